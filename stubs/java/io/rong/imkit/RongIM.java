// Stand-in for RongCloud's IM kit. There is no IM server: connect() judges only the token the app passes, and
// answers on the main thread: a null or empty token -> onError(TOKEN_INCORRECT), any other -> onSuccess(the token
// itself, as the connected user id). startPrivateChat() opens nothing, as there is no chat service.
package io.rong.imkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;

public class RongIM {

	private static final RongIM instance = new RongIM();

	public static RongIM getInstance() {
		return instance;
	}

	public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (token == null || token.length() == 0) {
					callback.onError(RongIMClient.ConnectCallback.ErrorCode.TOKEN_INCORRECT);
				} else {
					callback.onSuccess(token);
				}
			}
		});
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
	}
}
