/*
 * Pages through the user's messages. pageRequest clears the list and fetches the page at start on
 * a worker thread, then respHandler fills the rows and sets the prev and next buttons. The row
 * buttons call activityListener, which is handed to MsgListAdapter, and each reads its message
 * fields from the view tag split on OBJECT_SP. Replies, friend accepts and skips run in
 * ActionThread and report to actionHandler, which toasts and reloads on success. A sequence number
 * ties each page reply to the latest request.
 */
package com.lanvavio.tui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.MsgListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.profile.AddFriendWS;
import com.lanvavio.tui.webservice.endpoint.profile.MyMsgsWS;
import com.lanvavio.tui.webservice.endpoint.profile.SendMsgWS;
import com.lanvavio.tui.webservice.endpoint.profile.SkipMsgWS;

import java.util.List;

/**
 * My messages, a page at a time: reply, accept a friend request or skip. Each action reloads the
 * page, as the server marks the message read.
 */
public class MyMsgsActivity extends ActivityBase {
	/**
	 * Kept so the anonymous listeners and worker threads can reach this activity as a Context.
	 */
	private final Context context = this;
	private ImageView backBtnView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private LinearLayout resultListBoxView;
	private LinearLayout resultsPagerBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	/**
	 * The reply dialog opened last; the send branch reads the answer from it and cancels it.
	 */
	private CommonDialog answerMsgDialogView;

	/**
	 * Offset of the first shown message; prev and next move it by pageSize, and it never goes
	 * below 0.
	 */
	private int start = 0;
	/**
	 * Total message count from the last accepted page reply; it decides whether next and the pager
	 * box show.
	 */
	private int resultCount = 0;
	/**
	 * Raised by each pageRequest; a page reply that carries an older value in arg2 is ignored.
	 */
	private int pageSeq = 0;

	private Handler respHandler;
	private Handler actionHandler;

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.refreshBtn == v.getId()) {
				pageRequest();
			} else if (R.id.prevBtn == v.getId()) {
				// Example with pageSize 10: start 5 goes to 0, not to -5.
				start = Math.max(start - pageSize, 0);
				pageRequest();
			} else if (R.id.nextBtn == v.getId()) {
				// There is no upper clamp here, but next is shown only while start + pageSize <
				// resultCount.
				start += pageSize;
				pageRequest();
			} else if (R.id.posterPhoto == v.getId() || R.id.posterName == v.getId()) {
				// Tag: poster id, type, encoded name.
				Bundle extras = new Bundle();
				// The first tag field is the poster id, which is opened in that user's home
				// screen.
				extras.putString("user_id", v.getTag().toString().split(LesConst.OBJECT_SP)[0]);
				Intent userActivity = new Intent(MyMsgsActivity.this, UserHomeActivity.class);
				userActivity.putExtras(extras);
				startActivity(userActivity);
			} else if (R.id.answerMsg == v.getId()) {
				// Tag (and the send button's): message id, type, poster id, encoded poster name.
				String[] msgInfoArr = v.getTag().toString().split(LesConst.OBJECT_SP);
				View msgAnswerPopupView = LayoutInflater.from(context).inflate(R.layout.msg_answer_box, null);
				EditText answerInp = (EditText) msgAnswerPopupView.findViewById(R.id.answerInp);
				// The hint is the message_to string with '#' turned into '@' and 'T' replaced by
				// the poster's decoded name.
				answerInp.setHint(getResources().getString(R.string.message_to).replace("#", "@")
						.replace("T", LesDealer.decodeUTF8(msgInfoArr[3])));
				TextView sendBtnView = (TextView) msgAnswerPopupView.findViewById(R.id.sendBtn);
				// The send button carries the same tag, so the send step knows the message id and
				// the poster id.
				sendBtnView.setTag(v.getTag());
				sendBtnView.setOnClickListener(activityListener);
				answerMsgDialogView = new CommonDialog(context, msgAnswerPopupView);
				answerMsgDialogView.show();
			} else if (R.id.sendBtn == v.getId()) {
				final String[] msgInfoArr = v.getTag().toString().split(LesConst.OBJECT_SP);
				// The answer is read before the dialog is cancelled, and the request thread gets
				// these final copies.
				final String msgAnswer = ((EditText) answerMsgDialogView.findViewById(R.id.answerInp)).getText().toString();
				answerMsgDialogView.cancel();
				new ActionThread(LesConst.MSG_POSTED) {
					String request() {
						// The answer goes to the poster (third tag field) as a user-to-user
						// message that names the answered message.
						return new SendMsgWS().request(context, msgInfoArr[0], LesConst.USER_TO_USER + "", msgInfoArr[2], msgAnswer);
					}
				}.start();
			} else if (R.id.addFriend == v.getId()) {
				final String[] msgInfoArr = v.getTag().toString().split(LesConst.OBJECT_SP);
				new ActionThread(LesConst.FRIEND_ADDED) {
					String request() {
						// Accepting a friend request sends the message id and the requester's id.
						return new AddFriendWS().request(context, msgInfoArr[0], msgInfoArr[2]);
					}
				}.start();
			} else if (R.id.skipMsg == v.getId()) {
				final String[] msgInfoArr = v.getTag().toString().split(LesConst.OBJECT_SP);
				// A null doneMsg means a skip shows no toast, but the page still reloads on
				// success.
				new ActionThread(null) {
					String request() {
						return new SkipMsgWS().request(context, msgInfoArr[0], msgInfoArr[1]);
					}
				}.start();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_friends);

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
		resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);
		prevBtnView = (Button) findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		nextBtnView = (Button) findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);

		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				// Example: tapping next twice sends seq 2 and then 3. If reply 2 arrives after
				// request 3 was sent, it is dropped, so the rows shown match the current start.
				if (msg.arg2 != pageSeq) {
					return;
				}
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					Bundle bundle = msg.getData();
					if (msg.what == LesConst.YES) {
						resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
						String resultList = bundle.getString(AppConst.RESULT_LIST);
						if (resultList != null) {
							listResults(resultList);
						} else {
							loadFailedTextView.setText("没有消息");
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						}
						prevBtnView.setText("上" + pageSize + "条");
						prevBtnView.setVisibility(start > 0 ? View.VISIBLE : View.GONE);
						nextBtnView.setText("下" + pageSize + "条");
						// Example with pageSize 10 and 30 messages: at start 20, 30 < 30 is false,
						// so next hides on the last page.
						nextBtnView.setVisibility(start + pageSize < resultCount ? View.VISIBLE : View.GONE);
						// The pager box shows only when the messages fill more than one page.
						resultsPagerBoxView.setVisibility(resultCount > pageSize ? View.VISIBLE : View.GONE);
					} else if (!showError(bundle)) {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// msg.obj holds the toast for a done action (none for a skip).
		actionHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == LesConst.YES) {
						if (msg.obj != null) {
							Toast.makeText(MyMsgsActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						}
						// The page reloads only on success; a failed action leaves the page as it
						// is.
						pageRequest();
					} else if (!showError(msg.getData())) {
						Toast.makeText(MyMsgsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MyMsgsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		pageRequest();
	}

	/**
	 * Opens the login screen when the session has expired, or toasts a 404 or 500 message. Returns
	 * false when the reply holds none of them.
	 */
	private boolean showError(Bundle bundle) {
		// Only the first key found is acted on: an expired login is checked before 404, and 404
		// before 500.
		if (!LesDealer.isNullOrEmpty(bundle.getString(LesConst.LOGGED_IN))) {
			Bundle extras = new Bundle();
			extras.putString("tip", "请先登录你的帐户");
			Intent loginActivity = new Intent(MyMsgsActivity.this, LoginActivity.class);
			loginActivity.putExtras(extras);
			startActivity(loginActivity);
		} else if (!LesDealer.isNullOrEmpty(bundle.getString(LesConst.ERROR_404))) {
			Toast.makeText(MyMsgsActivity.this, bundle.getString(LesConst.ERROR_404), Toast.LENGTH_SHORT).show();
		} else if (!LesDealer.isNullOrEmpty(bundle.getString(LesConst.ERROR_500))) {
			Toast.makeText(MyMsgsActivity.this, bundle.getString(LesConst.ERROR_500), Toast.LENGTH_SHORT).show();
		} else {
			return false;
		}
		return true;
	}

	private void listResults(String resultsInfo) {
		// The rows are split on OBJECT_SP, and the adapter gets activityListener so that its
		// buttons report back to this screen.
		MsgListAdapter adapter = new MsgListAdapter(context, activityListener, resultsInfo.split(LesConst.OBJECT_SP));
		adapter.addViews();
		List<View> views = adapter.getItems();
		if (views != null) {
			for (View view : views) {
				resultListBoxView.addView(view);
			}
		}
	}

	/** Loads the page at start (all types, all states) into respHandler. */
	private void pageRequest() {
		dataLoadingBoxView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
		// The old rows are removed first, so the new reply's rows don't stack under them.
		resultListBoxView.removeAllViews();
		// seq is captured for this request and sent back in arg2, where the handler compares it
		// with pageSeq.
		final int seq = ++pageSeq;
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					// Asks for every type and every read state: pageSize messages starting at
					// start.
					String res = new MyMsgsWS().request(context, LesConst.ALL, LesConst.ALL, start, pageSize);
					MsgWrapper.wrap(res, msg);
				} catch (Exception ex) {
					// A thrown request still sends msg, so the handler can clear the loading box
					// for this seq.
					ex.printStackTrace();
				}
				msg.arg2 = seq;
				respHandler.sendMessage(msg);
			}
		}.start();
	}

	/** Runs one message action off the UI thread; its reply goes to actionHandler with doneMsg. */
	private abstract class ActionThread extends Thread {
		private final String doneMsg;

		ActionThread(String doneMsg) {
			this.doneMsg = doneMsg;
		}

		abstract String request();

		public void run() {
			Message msg = new Message();
			try {
				MsgWrapper.wrap(request(), msg);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The done text travels in obj, and actionHandler shows it only on success.
			msg.obj = doneMsg;
			actionHandler.sendMessage(msg);
		}
	}
}
