// Stand-in for the GDT ad SDK's ad request: there is no ad server, so its options change nothing.
package com.qq.e.ads;

public class AdRequest {

	public void setRefresh(int seconds) {
	}

	public void setShowCloseBtn(boolean show) {
	}
}
