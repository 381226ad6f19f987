/*
 * Final verification step, where the user enters skills and then submits the verification request.
 * As in the profession step, a PullThread loads the user record and respHandler pre-fills the
 * skill input and shows the form. Pressing finish runs two requests in sequence through
 * postHandler: the skill save, then the verification submit, whose reply is tagged with arg1 = 1.
 * Only a successful verification reply opens the confirmation dialog, whose button leads to
 * ProfileHomeActivity and closes this screen.
 */
package com.lanvavio.tui.bizowner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.profile.ProfileHomeActivity;
import com.lanvavio.tui.webservice.endpoint.AddSkillWS;
import com.lanvavio.tui.webservice.endpoint.profile.AddUserVerifyWS;
import com.lanvavio.tui.webservice.endpoint.profile.ShowUserWS;

public class BizVerify4Activity extends ActivityBase {
	/**
	 * The activity itself, kept for the worker threads, the web-service calls and the dialog's
	 * inflater.
	 */
	private final Context context = this;
	private ScrollView scrollBoxView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	
	private ImageView refreshBtnView;
	private ImageView backBtnView;
	private TextView finishBtnView;
	private RelativeLayout highlightBoxView;
	private TextView highlightTextView;
	private EditText skillInpView;
	private LinearLayout homeTabsWrapView;
	/**
	 * Built lazily by popupVerifiedTip on first use and reused afterwards; null until then.
	 */
	private CommonDialog bizVerifiedDialogView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_biz_verify_4);
		
        backBtnView = (ImageView) this.findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        // The finish button uses the nextStepBtn id, so the listener's nextStepBtn branch handles
        // it.
        finishBtnView = (TextView) this.findViewById(R.id.nextStepBtn);
        finishBtnView.setOnClickListener(activityListener);
        dataLoadingBoxView = (LinearLayout) this.findViewById(R.id.dataLoadingBox);
        loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);
        
        scrollBoxView = (ScrollView) this.findViewById(R.id.scrollBox);
        highlightBoxView = (RelativeLayout) this.findViewById(R.id.highlightBox);
        highlightTextView = (TextView) this.findViewById(R.id.highlightText);
        skillInpView = (EditText) this.findViewById(R.id.skillInp);

		homeTabsWrapView = (LinearLayout) this.findViewById(R.id.homeTabsWrap);
		super.inflateBottomNavBar(0, homeTabsWrapView);		
        // Assigned before PullThread starts, so the worker thread never posts to a null handler.
        respHandler = new MessageHandler() {
        	@Override
			public void handleMessage(Message msg)
			{
        		try {
	        		// Hidden first so the spinner also goes away when parsing throws into the
	        		// catch.
	        		dataLoadingBoxView.setVisibility(View.GONE);
		        	int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String userInfo = bundle.getString("user");
						if (!LesDealer.isNullOrEmpty(userInfo)) {
							// The record must have at least thirteen separated fields; fewer makes
							// the index below throw and shows DATA_UNLOADED.
							String userData[] = userInfo.split(LesConst.VALUE_SP);
							// the user record keeps the skills in field 12
							String skillData = LesDealer.decodeUTF8(userData[12]).trim();
							skillInpView.setText(skillData);
							// The hint appears only when skills are already stored; the form opens
							// regardless.
							if (!skillData.equals("")) {
								highlightTextView.setText("技能已添加，可以直接进入下一步");
								highlightBoxView.setVisibility(View.VISIBLE);
							}
						}
						
						finishBtnView.setVisibility(View.VISIBLE);
						scrollBoxView.setVisibility(View.VISIBLE);
	        		} else {
	        			String loginMsg = bundle.getString(LesConst.LOGGED_IN);
	        			// A non-empty LOGGED_IN entry means sign-in is needed; LoginActivity opens
	        			// with a prompt under "tip" and this screen stays open.
	        			if (!LesDealer.isNullOrEmpty(loginMsg)) {
	        				Bundle innerParams = new Bundle();
							innerParams.putString("tip", "请先登录你的帐户");
							Intent loginActivity = new Intent(BizVerify4Activity.this, LoginActivity.class);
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
        
        // Receives two kinds of replies: the skill save, whose new Message leaves arg1 at 0, and
        // the verification submit, which sets arg1 to 1.
        postHandler = new MessageHandler() {
        	@Override
			public void handleMessage(Message msg)
			{
        		try {
        			int res = msg.what;
					// Trace: a saved skill arrives with what YES and arg1 0, skips this branch and
					// starts the verification thread; that reply arrives with YES and arg1 1 and
					// opens the dialog. A failed reply from either request goes to the error
					// branch.
					if (res == LesConst.YES && msg.arg1 == 1) {
						popupVerifiedTip();
					} else if (res == LesConst.YES) {
                        // Once the skill is saved, the verification request runs on its own
                        // thread. Its reply comes back here with arg1 set to 1, and only its
                        // success shows the dialog.
                        new Thread() {
                            public void run() {
                                AddUserVerifyWS addUserVerifyWS = new AddUserVerifyWS();
                                Message verifyMsg = new Message();
                                // The request text comes from the open_biz_4_free string resource.
                                MsgWrapper.wrap(addUserVerifyWS.request(context, BizVerify4Activity.this.getResources().getString(R.string.open_biz_4_free)), verifyMsg);
                                // Written after wrap, so this mark is the last change to the
                                // message before it is sent.
                                verifyMsg.arg1 = 1;
                                postHandler.sendMessage(verifyMsg);
                            }
                        }.start();
        			} else {
        				// A server message under ERROR_500 is shown as is; otherwise a generic
        				// connection text is used.
        				String errMsg = msg.getData().getString(LesConst.ERROR_500);
        				if (!LesDealer.isNullOrEmpty(errMsg)) {
        					Toast.makeText(BizVerify4Activity.this, errMsg, Toast.LENGTH_SHORT).show();
                		} else {
                			Toast.makeText(BizVerify4Activity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                		}
        			}        		
	        	} catch (Exception ex) {
	        		Toast.makeText(BizVerify4Activity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
	        	}
			}
        };        
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				Intent bizVerify3Activity = new Intent(BizVerify4Activity.this, BizVerify3Activity.class);
				startActivity(bizVerify3Activity);
			} else if (R.id.nextStepBtn == v.getId()) {
				BizVerify4Activity.this.updateSkills();
			} else if (R.id.confirmDialogBtn == v.getId()) {
				bizVerifiedDialogView.cancel();
                Intent profileActivity = new Intent(BizVerify4Activity.this, ProfileHomeActivity.class);
                startActivity(profileActivity);

                BizVerify4Activity.this.finish();
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh reloads by starting a fresh instance; this one is not finished.
				Intent bizVerify4Activity = new Intent(BizVerify4Activity.this, BizVerify4Activity.class);
				startActivity(bizVerify4Activity);
			}
		}
	};
	
	/**
	 * Loads the user record off the UI thread and always posts the Message to respHandler.
	 */
	class PullThread extends Thread {
		public void run() {			
		    Message respMsg = new Message();
		    BizVerify4Activity.this.pullData(respMsg);
		    	
		    respHandler.sendMessage(respMsg);
		}
	}	

	/**
	 * Fetches the user with arguments 0 and TOP_10; on an exception msg is posted as created.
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
	private void updateSkills()
	{
		// Final so the worker thread can capture it; the text is trimmed before the empty check.
		final String skillText = skillInpView.getText().toString().trim();
		
		// Blank input only shows a toast and sends no request.
		if (LesDealer.isNullOrEmpty(skillText)) {
			Toast.makeText(BizVerify4Activity.this, "请填写技能", Toast.LENGTH_SHORT).show();
		} else {		
			try {
				new Thread() {
					public void run() {	
						AddSkillWS addSkillWS = new AddSkillWS();
						String queryJson = addSkillWS.request(context, null, skillText, LesConst.YES);
						Message msg = new Message();
						MsgWrapper.wrap(queryJson, msg);							
						// This reply keeps arg1 at 0, so postHandler treats its success as the cue
						// to submit verification.
						postHandler.sendMessage(msg);
					}
				}.start();
				
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

    /**
     * The first call inflates confirm_dialog, sets the tip text and hooks the confirm button to
     * activityListener; later calls only show the same dialog again.
     */
    private void popupVerifiedTip() {
        if (bizVerifiedDialogView == null) {
            LayoutInflater factory = LayoutInflater.from(context);
            View comfirmView = factory.inflate(R.layout.confirm_dialog, null);
            bizVerifiedDialogView = new CommonDialog(context, comfirmView);
            TextView tipTextView = (TextView) bizVerifiedDialogView.findViewById(R.id.tipText);
            tipTextView.setText("恭喜，认证申请已提交！通过后你就可以在推圈上发现更多乐趣，或进行品牌营销了。");
            TextView confirmDialogBtnView = (TextView) bizVerifiedDialogView.findViewById(R.id.confirmDialogBtn);
            confirmDialogBtnView.setOnClickListener(activityListener);
        }

        bizVerifiedDialogView.show();
    }
}
