/*
 * Lets the user enter their professions as one step of a verification flow. On create it fetches
 * the current user's record on a PullThread and hands the reply to respHandler, which pre-fills
 * the input and reveals the form. Pressing next sends the trimmed text from a second worker
 * thread, and postHandler either moves on to BizVerify4Activity or shows a toast. Both handlers
 * are created in onCreate and run on the UI thread, so worker threads never touch views directly.
 */
package com.lanvavio.tui.bizowner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.AddProfessionWS;
import com.lanvavio.tui.webservice.endpoint.profile.ShowUserWS;

public class BizVerify3Activity extends ActivityBase {
	/**
	 * Holds the activity itself so the worker threads and web-service calls can pass a Context
	 * without naming the outer instance.
	 */
	private final Context context = this;
	private ScrollView scrollBoxView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	
	private ImageView refreshBtnView;
	private ImageView backBtnView;
	private TextView nextStepBtnView;
	private RelativeLayout highlightBoxView;
	private TextView highlightTextView;
	private EditText professionInpView;
	private LinearLayout homeTabsWrapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_biz_verify_3);
		
        backBtnView = (ImageView) this.findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        nextStepBtnView = (TextView) this.findViewById(R.id.nextStepBtn);
        nextStepBtnView.setOnClickListener(activityListener);
        dataLoadingBoxView = (LinearLayout) this.findViewById(R.id.dataLoadingBox);
        loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);
        
        scrollBoxView = (ScrollView) this.findViewById(R.id.scrollBox);
        highlightBoxView = (RelativeLayout) this.findViewById(R.id.highlightBox);
        highlightTextView = (TextView) this.findViewById(R.id.highlightText);
        professionInpView = (EditText) this.findViewById(R.id.professionInp);

		homeTabsWrapView = (LinearLayout) this.findViewById(R.id.homeTabsWrap);
		super.inflateBottomNavBar(0, homeTabsWrapView);		
        // Assigned before PullThread is started below, so the thread's sendMessage never finds
        // this field null.
        respHandler = new MessageHandler() {
        	@Override
			public void handleMessage(Message msg)
			{
        		try {
	        		// Hidden before anything else, so the spinner also disappears when a later
	        		// step throws and the catch shows the failure box.
	        		dataLoadingBoxView.setVisibility(View.GONE);
		        	int res = msg.what;
					Bundle bundle = msg.getData();
					// MsgWrapper.wrap has turned the JSON reply into msg.what plus Bundle fields,
					// and LesConst.YES marks success.
					if (res == LesConst.YES) {
						String userInfo = bundle.getString("user");
						if (!LesDealer.isNullOrEmpty(userInfo)) {
							// A record with fewer than twelve separated fields makes the index
							// below throw, which lands in the catch and shows DATA_UNLOADED.
							String userData[] = userInfo.split(LesConst.VALUE_SP);
							// the user record keeps the professions in field 11
							String professionData = LesDealer.decodeUTF8(userData[11]).trim();
							professionInpView.setText(professionData);
							// The hint is shown only when a profession is already stored; the form
							// still opens either way.
							if (!professionData.equals("")) {
								highlightTextView.setText("职业已添加，可以直接进入下一步");
								highlightBoxView.setVisibility(View.VISIBLE);
							}
						}
						
						// Revealed even when the "user" field is empty, so the user can still type
						// professions and continue.
						nextStepBtnView.setVisibility(View.VISIBLE);
						scrollBoxView.setVisibility(View.VISIBLE);
	        		} else {
	        			// A non-empty LOGGED_IN entry on a failed reply means the user must sign
	        			// in, so LoginActivity opens with a prompt under the "tip" key; this
	        			// screen stays on the back stack.
	        			String loginMsg = bundle.getString(LesConst.LOGGED_IN);
	        			if (!LesDealer.isNullOrEmpty(loginMsg)) {
	        				Bundle innerParams = new Bundle();
							innerParams.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(BizVerify3Activity.this, LoginActivity.class);
							loginActivity.putExtras(innerParams);
							startActivity(loginActivity);
	        			} else {
	        				loadFailedTextView.setText(LesConst.CONN_UNAVAILABLE);
		        			loadFailedBoxView.setVisibility(View.VISIBLE);
	        			}	        			
	        		}
	        	} catch (Exception ex) {
	        		loadFailedTextView.setText(LesConst.DATA_UNLOADED);
        			loadFailedBoxView.setVisibility(View.VISIBLE);
	        	}
			}
        };
        (new PullThread()).start();
        
        // Created after PullThread starts, but only updateProfessions' thread uses it, and that
        // runs only after a click.
        postHandler = new MessageHandler() {
        	@Override
			public void handleMessage(Message msg)
			{
        		try {
        			int res = msg.what;
					if (res == LesConst.YES) {						
						Intent bizVerify4Activity = new Intent(BizVerify3Activity.this, BizVerify4Activity.class);
	        			startActivity(bizVerify4Activity);
	        			// Finishing removes this step from the back stack once the professions are
	        			// saved.
	        			finish();
        			} else {
        				// A server message under ERROR_500 is shown verbatim; without one a
        				// generic connection message is used.
        				String errMsg = msg.getData().getString(LesConst.ERROR_500);
        				if (!LesDealer.isNullOrEmpty(errMsg)) {
        					Toast.makeText(BizVerify3Activity.this, errMsg, Toast.LENGTH_SHORT).show();
                		} else {
                			Toast.makeText(BizVerify3Activity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                		}
        			}        		
	        	} catch (Exception ex) {
	        		Toast.makeText(BizVerify3Activity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
	        	}
			}
        };
	}
	
	/**
	 * One listener serves every button and dispatches on the clicked view's id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				Intent bizVerify2Activity = new Intent(BizVerify3Activity.this, BizVerify2Activity.class);
				startActivity(bizVerify2Activity);
			} else if (R.id.nextStepBtn == v.getId()) {
				BizVerify3Activity.this.updateProfessions();
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance of this screen, which reloads from scratch; the
				// current instance is not finished.
				Intent bizVerify3Activity = new Intent(BizVerify3Activity.this, BizVerify3Activity.class);
				startActivity(bizVerify3Activity);
			}
		}
	};
	
	/**
	 * Runs pullData off the UI thread and always posts the Message to respHandler, filled or not.
	 */
	class PullThread extends Thread {
		public void run() {			
		    Message respMsg = new Message();
		    BizVerify3Activity.this.pullData(respMsg);
		    	
		    respHandler.sendMessage(respMsg);
		}
	}	

	/**
	 * Asks ShowUserWS for the user record with arguments 0 and TOP_10 and copies the reply into
	 * msg; on an exception msg is sent as created.
	 */
	private void pullData(Message msg)
	{
		try {						
			ShowUserWS showUser = new ShowUserWS();
			String queryJson = showUser.request(context, 0, LesConst.TOP_10);
			MsgWrapper.wrap(queryJson, msg);
		} catch (Exception ex) {			
			ex.printStackTrace();
		}
	}
	
	private Handler respHandler;
	private Handler postHandler;
	private void updateProfessions()
	{		
		// Final so the anonymous thread below can capture it; leading and trailing blanks are
		// dropped before the empty check.
		final String professionText = professionInpView.getText().toString().trim();
		
		// Empty input only shows a toast and sends nothing.
		if (LesDealer.isNullOrEmpty(professionText)) {
			Toast.makeText(BizVerify3Activity.this, "请填写职业", Toast.LENGTH_SHORT).show();
		} else {		
			try {
				new Thread() {
					public void run() {	
						AddProfessionWS addProfessionWS = new AddProfessionWS();
						String queryJson = addProfessionWS.request(context, null, professionText, LesConst.YES);
						Message msg = new Message();
						MsgWrapper.wrap(queryJson, msg);							
						postHandler.sendMessage(msg);
					}
				}.start();			
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
}
