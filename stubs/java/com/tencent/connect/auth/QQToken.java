// Stand-in for the QQ connect SDK's access token: the stand-in SDK signs no one in, so it holds nothing.
package com.tencent.connect.auth;

public class QQToken {
}
