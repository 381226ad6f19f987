// Stand-in for the QQ connect SDK's error report (the stand-in SDK never sends one).
package com.tencent.tauth;

public class UiError {
}
