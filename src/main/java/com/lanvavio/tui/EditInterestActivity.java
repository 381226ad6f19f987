/*
 * Lets a user view, add and remove the interest tags of the user named by the "user_id" extra.
 * onCreate builds the screen, then a background PullThread fetches the current list and posts it
 * to respHandler, which rebuilds the rows through listInterests. Add and delete clicks each start
 * a thread that calls a web service and posts the wrapped reply to postHandler or delHandler. An
 * add reply redraws the whole list, while a delete reply removes just the named row through
 * removeInterest. The three handlers and the row container are the state these paths share.
 */
package com.lanvavio.tui;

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
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.profile.CoreTabsActivity;
import com.lanvavio.tui.webservice.endpoint.AddInterestWS;
import com.lanvavio.tui.webservice.endpoint.RemoveInterestWS;
import com.lanvavio.tui.webservice.endpoint.profile.ShowCoreTagsWS;

public class EditInterestActivity extends ActivityBase {
	/**
	 * Kept as a field so the worker threads and the layout inflater can use the activity as their
	 * Context.
	 */
	private final Context context = this;

	private String userId;
	
	/**
	 * Read from the "from" extra; only the exact value "profile" changes where the finish button
	 * leads.
	 */
	private String from;
	
	private ImageView backBtnView;
	
	private TextView finishBtnView;
	
	private LinearLayout interestRowsView;
	
	private EditText interestInpView;
	
	private Button addBtnView;
	
	private Handler respHandler;
	
	private Handler postHandler;

	private Handler delHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_edit_interest);
		
		Intent intent = getIntent();
		if (intent != null) {
			userId = LesDealer.toStringValue(intent.getStringExtra("user_id"), null);
			from = LesDealer.toStringValue(intent.getStringExtra("from"), null);
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		finishBtnView = (TextView) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		
		interestRowsView = (LinearLayout) findViewById(R.id.interestRows);
		
		interestInpView = (EditText) findViewById(R.id.interestInp);
		addBtnView = (Button) findViewById(R.id.addBtn);
		addBtnView.setOnClickListener(activityListener);
		
		
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					// Only a YES reply with a non-empty "interest" string redraws the list. Any
					// other reply leaves the rows as they were and shows a load error.
					if (res == LesConst.YES) {
						String interestInfo = bundle.getString("interest");
						if (! LesDealer.isNullOrEmpty(interestInfo)) {
							EditInterestActivity.this.listInterests(interestInfo);
						}
					} else {
						Toast.makeText(EditInterestActivity.this, LesConst.DATA_UNLOADED,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(EditInterestActivity.this, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Started only after respHandler is assigned above, because run() posts to it and would
		// hit a null field otherwise. postHandler and delHandler are set afterwards; only threads
		// started by later clicks use them.
		PullThread t = new PullThread();
		t.start();
		
		// A successful add reply is expected to carry the whole updated list under "interest", so
		// the rows are rebuilt from it. On failure, server error text stored under ERROR_500 is
		// shown if present, else a generic connection message.
		postHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						String allInterests = msg.getData().getString("interest");
						if (! LesDealer.isNullOrEmpty(allInterests)) {
							EditInterestActivity.this.listInterests(allInterests);
						}
					
					} else {
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (! LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(EditInterestActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditInterestActivity.this, LesConst.CONN_NOT_AVAILABLE, 
									Toast.LENGTH_SHORT).show();
						}
					}
					
				} catch (Exception ex) {
					Toast.makeText(EditInterestActivity.this, LesConst.POST_FAILED,
							Toast.LENGTH_SHORT).show();
				}
			
			}
		};
		
		// A successful delete reply names the removed interest, and only that row is dropped
		// instead of redrawing the list; a null name matches no row, so nothing changes.
		delHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						String delInterest = msg.getData().getString("interest");
						EditInterestActivity.this.removeInterest(delInterest);
					
					} else {
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (! LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(EditInterestActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditInterestActivity.this, LesConst.CONN_NOT_AVAILABLE, 
									Toast.LENGTH_SHORT).show();
						}
					}
					
				} catch (Exception ex) {
					Toast.makeText(EditInterestActivity.this, LesConst.POST_FAILED,
							Toast.LENGTH_SHORT).show();
				}
			
			}
		};
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				EditInterestActivity.this.back();
			
			} else if (R.id.addBtn == v.getId()) {
				EditInterestActivity.this.addInterest();
			
			} else if (R.id.finishBtn == v.getId()) {
				// Comparing from the constant side means a missing "from" extra (null) falls to
				// the login branch, which asks LoginActivity to go home through the "redir" extra.
				if ("profile".equals(from)) {
					Intent mineActivity = new Intent(EditInterestActivity.this, CoreTabsActivity.class);
					startActivity(mineActivity);
				} else {
					Bundle myBundle = new Bundle();
					myBundle.putString("redir", "home");
					Intent loginActivity = new Intent(EditInterestActivity.this, LoginActivity.class);
					loginActivity.putExtras(myBundle);
					startActivity(loginActivity);
				}
			
			} else if (R.id.coreTabText == v.getId()) {
				// listInterests tags the text and delete views with the interest string, so the
				// tag is the value to open or delete.
				String interestText = v.getTag().toString();
				Bundle myBundle = new Bundle();
				myBundle.putString("interest", interestText);
				Intent interestDiscoverActivity = new Intent(EditInterestActivity.this, InterestDiscoverActivity.class);
				interestDiscoverActivity.putExtras(myBundle);
				startActivity(interestDiscoverActivity);
			
			} else if (R.id.delItemBox == v.getId()) {
				String interestText = v.getTag().toString();
				EditInterestActivity.this.delInterest(interestText);
			}
		}
	};

	class PullThread extends Thread {
		@Override
		public void run() {
			// pullData fills msg; if the request throws, the message is still sent with whatever
			// was set before the failure, and respHandler decides what to show.
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	private void pullData(Message msg) {
		try {
			ShowCoreTagsWS showCoreTagsWS = new ShowCoreTagsWS();
			String res = showCoreTagsWS.request(context, userId, "interest");
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Clears all rows and rebuilds them from the joined string. For example, a reply holding three
	 * items split by PAIR_SP gives three rows at indexes 0, 1 and 2. split treats PAIR_SP as a
	 * regular expression and drops trailing empty items. The row root, its text view and its
	 * delete box carry the same tag: removeInterest matches the root tag, and the other two feed
	 * onClick.
	 */
	private void listInterests(String interests) {
		interestRowsView.removeAllViews();
		String[] interestArr = interests.split(LesConst.PAIR_SP);
		LayoutInflater factory = LayoutInflater.from(context);
		for (int i = 0; i < interestArr.length; i++) {
			String interest = interestArr[i];
			View interestBoxView = factory.inflate(R.layout.core_tab_item, null);
			interestBoxView.setTag(interest);
			TextView interestTextView = (TextView) interestBoxView.findViewById(R.id.coreTabText);
			interestTextView.setText(interest);
			interestTextView.setTag(interest);
			interestTextView.setOnClickListener(activityListener);
			LinearLayout delItemBoxView = (LinearLayout) interestBoxView.findViewById(R.id.delItemBox);
			delItemBoxView.setTag(interest);
			delItemBoxView.setOnClickListener(activityListener);
			interestRowsView.addView(interestBoxView, i);
		}
	}

	/**
	 * Removes only the first row whose root tag equals the name. The break matters because the
	 * loop bound is cached: continuing after a removal could read past the last child and get
	 * null.
	 */
	private void removeInterest(String interest) {
		int interestCount = interestRowsView.getChildCount();
		for (int i = 0; i < interestCount; i++) {
			View delView = interestRowsView.getChildAt(i);
			Object vTag = delView.getTag();
			if (vTag != null && vTag.toString().equals(interest)) {
				interestRowsView.removeViewAt(i);
				break;
			}
		}
	}
	
	/**
	 * Blank input does nothing. Input over 200 characters is refused with a message and focus
	 * returns to the field, so for example 201 characters never reach the server.
	 */
	private void addInterest() {
		final String interestText = interestInpView.getText().toString();
		if (! LesDealer.isNullOrEmpty(interestText)) {
			if (interestText.length() > 200) {
				Toast.makeText(this, "内容过长，请精简至 200 字符", Toast.LENGTH_SHORT).show();
				interestInpView.requestFocus();
			} else {
				try {
					// The web call runs on its own thread and hands its wrapped reply to
					// postHandler, which does the view update.
					Thread thread = new Thread() {
						public void run() {
							AddInterestWS addInterestWS = new AddInterestWS();
							String res = addInterestWS.request(context, userId, interestText, LesConst.NO);
							Message msg = new Message();
							MsgWrapper.wrap(res, msg);
							postHandler.sendMessage(msg);
						}
					};
					thread.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The name comes from the tapped row's tag. The reply goes to delHandler, which removes the
	 * row only when the reply is YES.
	 */
	private void delInterest(final String interest) {
		try {
			Thread thread = new Thread() {
				public void run() {
					RemoveInterestWS removeInterestWS = new RemoveInterestWS();
					String res = removeInterestWS.request(context, userId, interest);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					delHandler.sendMessage(msg);
				}
			};
			thread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
