/*
 * Lets a user view, add and remove the profession tags of the user named by the "user_id" extra.
 * onCreate sets up the views, then PullThread fetches the list and posts it to respHandler, which
 * rebuilds the rows with listProfessions. Add and delete clicks each run a web call on a new
 * thread and post the wrapped reply to one of two handlers. postHandler redraws the full list,
 * while delHandler drops the single named row through removeProfession.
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
import com.lanvavio.tui.webservice.endpoint.AddProfessionWS;
import com.lanvavio.tui.webservice.endpoint.RemoveProfessionWS;
import com.lanvavio.tui.webservice.endpoint.profile.ShowCoreTagsWS;

public class EditProfessionActivity extends ActivityBase {
	/**
	 * Kept as a field so the worker threads and the layout inflater can use the activity as their
	 * Context.
	 */
	private final Context context = this;

	private String userId;
	
	private ImageView backBtnView;
	
	private TextView finishBtnView;
	
	private LinearLayout professionRowsView;
	
	private EditText professionInpView;
	
	private Button addBtnView;
	
	private Handler respHandler;
	
	private Handler postHandler;

	private Handler delHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_edit_profession);
		
		Intent intent = getIntent();
		if (intent != null) {
			userId = LesDealer.toStringValue(intent.getStringExtra("user_id"), null);
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		finishBtnView = (TextView) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		
		professionRowsView = (LinearLayout) findViewById(R.id.professionRows);
		
		professionInpView = (EditText) findViewById(R.id.professionInp);
		addBtnView = (Button) findViewById(R.id.addBtn);
		addBtnView.setOnClickListener(activityListener);
		
		
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					// Only a YES reply with a non-empty "profession" string redraws the list. Any
					// other reply leaves the rows untouched and shows a load error.
					if (res == LesConst.YES) {
						String professionInfo = bundle.getString("profession");
						if (! LesDealer.isNullOrEmpty(professionInfo)) {
							EditProfessionActivity.this.listProfessions(professionInfo);
						}
					} else {
						Toast.makeText(EditProfessionActivity.this, LesConst.DATA_UNLOADED,
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(EditProfessionActivity.this, LesConst.DATA_UNLOADED,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Started only after respHandler is assigned above, since run() posts to it; the other two
		// handlers are only needed by threads started from later clicks.
		PullThread t = new PullThread();
		t.start();
		
		// A successful add reply carries the full updated list under "profession", so the rows are
		// rebuilt. A failure shows the ERROR_500 text if the reply has one, otherwise a connection
		// message.
		postHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						String allProfessions = msg.getData().getString("profession");
						if (! LesDealer.isNullOrEmpty(allProfessions)) {
							EditProfessionActivity.this.listProfessions(allProfessions);
						}
					
					} else {
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (! LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(EditProfessionActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditProfessionActivity.this, LesConst.CONN_NOT_AVAILABLE, 
									Toast.LENGTH_SHORT).show();
						}
					}
					
				} catch (Exception ex) {
					Toast.makeText(EditProfessionActivity.this, LesConst.POST_FAILED,
							Toast.LENGTH_SHORT).show();
				}
			
			}
		};
		
		// On success only the row whose tag equals the returned name is removed; a null or unknown
		// name leaves the rows unchanged.
		delHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						String delProfession = msg.getData().getString("profession");
						EditProfessionActivity.this.removeProfession(delProfession);
					} else {
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (! LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(EditProfessionActivity.this, errMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditProfessionActivity.this, LesConst.CONN_NOT_AVAILABLE, 
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception ex) {
					Toast.makeText(EditProfessionActivity.this, LesConst.POST_FAILED,
							Toast.LENGTH_SHORT).show();
				}
			
			}
		};
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				EditProfessionActivity.this.back();
			
			} else if (R.id.addBtn == v.getId()) {
				EditProfessionActivity.this.addProfession();
			
			} else if (R.id.finishBtn == v.getId()) {
				// The finish button always leads to CoreTabsActivity here; this screen reads no
				// "from" extra.
				Intent mineActivity = new Intent(EditProfessionActivity.this, CoreTabsActivity.class);
				startActivity(mineActivity);
			
			} else if (R.id.coreTabText == v.getId()) {
				// The tag set in listProfessions is the profession string. It is passed to
				// InterestDiscoverActivity under the "interest" key, the same key that screen is
				// given for interests.
				String professionText = v.getTag().toString();
				Bundle myBundle = new Bundle();
				myBundle.putString("interest", professionText);
				Intent interestDiscoverActivity = new Intent(EditProfessionActivity.this, InterestDiscoverActivity.class);
				interestDiscoverActivity.putExtras(myBundle);
				startActivity(interestDiscoverActivity);
			
			} else if (R.id.delItemBox == v.getId()) {
				String professionText = v.getTag().toString();
				EditProfessionActivity.this.delProfession(professionText);
			}
		}
	};

	class PullThread extends Thread {
		@Override
		public void run() {
			// The message is sent even if pullData's request threw, carrying whatever was set
			// before the failure.
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	private void pullData(Message msg) {
		try {
			ShowCoreTagsWS showCoreTagsWS = new ShowCoreTagsWS();
			String res = showCoreTagsWS.request(context, userId, "profession");
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Empties the container and inflates one core_tab_item row per item split by PAIR_SP, so for
	 * example two items give rows at indexes 0 and 1. Each row root, text view and delete box is
	 * tagged with the profession string; removeProfession matches on the root tag.
	 */
	private void listProfessions(String professions) {
		professionRowsView.removeAllViews();
		String[] professionArr = professions.split(LesConst.PAIR_SP);
		LayoutInflater factory = LayoutInflater.from(context);
		for (int i = 0; i < professionArr.length; i++) {
			String profession = professionArr[i];
			View interestBoxView = factory.inflate(R.layout.core_tab_item, null);
			interestBoxView.setTag(profession);
			TextView professionTextView = (TextView) interestBoxView.findViewById(R.id.coreTabText);
			professionTextView.setText(profession);
			professionTextView.setTag(profession);
			professionTextView.setOnClickListener(activityListener);
			LinearLayout delItemBoxView = (LinearLayout) interestBoxView.findViewById(R.id.delItemBox);
			delItemBoxView.setTag(profession);
			delItemBoxView.setOnClickListener(activityListener);
			professionRowsView.addView(interestBoxView, i);
		}
	}

	/**
	 * Removes only the first matching row. The break is needed because the cached count would
	 * otherwise let the loop read past the shrunken child list and get null.
	 */
	private void removeProfession(String profession) {
		int professionCount = professionRowsView.getChildCount();
		for (int i = 0; i < professionCount; i++) {
			View delView = professionRowsView.getChildAt(i);
			Object vTag = delView.getTag();
			if (vTag != null && vTag.toString().equals(profession)) {
				professionRowsView.removeViewAt(i);
				break;
			}
		}
	}
	
	/**
	 * Only blank input is skipped; no length check is made before sending.
	 */
	private void addProfession() {
		final String professionText = professionInpView.getText().toString();
		if (! LesDealer.isNullOrEmpty(professionText)) {
			try {
				Thread thread = new Thread() {
					public void run() {
						AddProfessionWS addProfessionWS = new AddProfessionWS();
						String res = addProfessionWS.request(context, userId, professionText, LesConst.NO);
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
	
	/**
	 * The profession comes from the tapped delete box's tag; the wrapped reply goes to delHandler,
	 * which updates the rows only on success.
	 */
	private void delProfession(final String profession) {
		try {
			Thread thread = new Thread() {
				public void run() {
					RemoveProfessionWS removeProfessionWS = new RemoveProfessionWS();
					String res = removeProfessionWS.request(context, userId, profession);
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
