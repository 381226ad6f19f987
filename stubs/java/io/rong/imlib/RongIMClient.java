// Stand-in for RongCloud's IM client: only the connect callback and its error code.
package io.rong.imlib;

public class RongIMClient {

	public static abstract class ConnectCallback {

		public enum ErrorCode {
			TOKEN_INCORRECT
		}

		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);
	}
}
