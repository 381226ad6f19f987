/*
 * Lists detailed profile information for one user, taken from the user_id and user_name extras.
 * onCreate binds the views, builds respHandler and then starts PullThread, which calls
 * ShowUserInfoWS off the main thread and posts the wrapped reply back. On success displayUserInfo
 * splits the reply into records and hands them to a UserInfoSetAdapter shown as the list. Failures
 * show a toast or the failure box.
 */
package com.lanvavio.tui.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.UserInfoSetAdapter;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.user.ShowUserInfoWS;

@SuppressLint("HandlerLeak")
public class MoreUserInfoActivity extends ListActivityBase {
	
	private final Context context = this;

	private String userId;
	private String userName;
	
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	
	private RelativeLayout infoSetView;
	
	private TextView pageTitleView;
	
	private ImageView backBtnView;
	
	private Handler respHandler;
	
	private UserInfoSetAdapter adapter;
	
	public void onCreate(Bundle savedInstanceState) {		
        super.onCreate(savedInstanceState); 
	    setContentView(R.layout.activity_more_user_info);
	    
	    Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("user_id");
			userName = bundle.getString("user_name");
		}
	    
	    backBtnView = (ImageView) this.findViewById(R.id.backBtn);
	    backBtnView.setOnClickListener(activityListener);
	    
	    pageTitleView = (TextView) this.findViewById(R.id.pageTitle);
	    // Appends the name to the layout's title text, so the title depends on user_name being
	    // passed.
	    pageTitleView.setText(pageTitleView.getText() + userName);
	    
	    dataLoadingBoxView = (LinearLayout) this.findViewById(R.id.dataLoadingBox);
        loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
        
        refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);
        
        infoSetView = (RelativeLayout) findViewById(R.id.infoSet);
	    
        // Hides the loading box first, then on success shows the info area and fills the list. A
        // 404 or 500 message gives only a toast, and with neither the connection-unavailable box
        // appears. Exceptions from parsing or the adapter also show the failure box.
        respHandler = new ListActivityBase.MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					
					if (res == LesConst.YES) {
						infoSetView.setVisibility(View.VISIBLE);
						
						String userInfo = msg.getData().getString("user");
						if (!LesDealer.isNullOrEmpty(userInfo)) {
							displayUserInfo(userInfo);
						} else {
							loadFailedTextView.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
					} else {
						String notFoundMsg = msg.getData().getString(LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
							Toast.makeText(MoreUserInfoActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
						} else {
							String errorMsg = msg.getData().getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errorMsg)) {
								Toast.makeText(MoreUserInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
							} else {
								loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
        	
        };
        // Started after respHandler is assigned, since the thread sends to it.
        new PullThread().start();
	}
	
	/**
	 * The message is sent even when pullData fails, so the loading box is always hidden.
	 */
	class PullThread extends Thread {
        public void run() {        	
            Message msg = new Message(); 
            pullData(msg);   
            
            respHandler.sendMessage(msg);
        }
    }
	
	/**
	 * Any exception is printed and msg is left as created.
	 */
	private void pullData(Message msg) {
		try {
			ShowUserInfoWS showUserInfo = new ShowUserInfoWS();
		
			String res = showUserInfo.request(context, userId);
		
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		} 
    }
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
        	if (R.id.backBtn == v.getId()) {
        		back();
        	} else if (R.id.refreshBtn == v.getId()) {
            	Bundle bundle = new Bundle();
            	
            	bundle.putString("user_id", userId);
            	bundle.putString("user_name", userName);
            	
            	Intent moreUserInfoActivity = new Intent(MoreUserInfoActivity.this,MoreUserInfoActivity.class);
            	moreUserInfoActivity.putExtras(bundle);
                startActivity(moreUserInfoActivity);
        	}
        }
    };
    
    /**
     * Splits by LesConst.OBJECT_SP rather than VALUE_SP, so each array element is one record for
     * the adapter. The adapter is rebuilt on every call.
     */
    private void displayUserInfo(String userInfo) {
    	String[] userInfoArr = userInfo.split(LesConst.OBJECT_SP);
    	
    	initAdapter(userInfoArr);
        setListAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
	
	/**
	 * addViews runs right after construction, before displayUserInfo attaches the adapter to the
	 * list.
	 */
	private void initAdapter(String[] userArr) {
		adapter = new UserInfoSetAdapter(this.context, userArr);
		adapter.addViews();
	}
}
