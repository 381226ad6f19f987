// Stand-in for the GDT ad SDK's banner sizes.
package com.qq.e.ads;

public enum AdSize {
	BANNER
}
