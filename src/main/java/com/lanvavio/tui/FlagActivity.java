/*
 * Collects a reason for reporting an item and sends it to the server. onCreate reads the item id
 * and type from the launching intent, wires the buttons and creates postHandler. A submit click
 * validates and filters the text, then runs FlagWS on a worker thread. The worker packs the
 * response into a Message through MsgWrapper and posts it to postHandler, which shows the outcome
 * and leaves on success. postHandler is assigned in onCreate, so it exists before any click can
 * start a worker.
 */
package com.lanvavio.tui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.webservice.endpoint.tui.FlagWS;

public class FlagActivity extends ActivityBase {
	/**
	 * Keeps a reference to the activity so the anonymous worker thread can pass it to the web
	 * service.
	 */
	private final Context context = this;
	
	private String itemId;
	private String type;
	
	private ImageView backBtnView;
	
	private EditText flagDescView;
	private Button returnBackView;
	private Button submitView;
	private Handler postHandler;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_flag);
		
		Intent intent = getIntent();
		
		if(intent != null) {
			// Both values go to FlagWS unchanged; if there is no intent they stay null.
			itemId = LesDealer.toStringValue(intent.getStringExtra("item_id"), null);
			type = LesDealer.toStringValue(intent.getStringExtra("type"), null);
		}
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener); 
		
		flagDescView = (EditText) findViewById(R.id.flagDesc);
		
		returnBackView = (Button) findViewById(R.id.returnBack);
		returnBackView.setOnClickListener(activityListener); 
		
		submitView = (Button) findViewById(R.id.submit);
		submitView.setOnClickListener(activityListener); 
		
		// Runs each result message from the worker. what == LesConst.YES means the report was
		// accepted: a toast is shown and the screen closes. Any other code shows the server's
		// text, stored in the data bundle under LesConst.SUBMIT. An exception here, for example
		// from a missing text, shows the generic DATA_UNLOADED toast instead.
		postHandler = new MessageHandler() {
    		public void handleMessage(Message msg) {
				try {
	    			int res = msg.what;
	    			
	    			if(res == LesConst.YES) {
	    				Toast.makeText(FlagActivity.this, LesConst.DATA_POSTED, Toast.LENGTH_SHORT).show();
	    				
	    				back();
					} else {
						String errMsg = msg.getData().getString(LesConst.SUBMIT);
						
						Toast.makeText(FlagActivity.this, errMsg, Toast.LENGTH_SHORT).show();
					};
					
				} catch(Exception e) {
					Toast.makeText(FlagActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
    		}
    	};
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The header back icon and the return button both leave without submitting.
			if(R.id.backBtn == v.getId() || R.id.returnBack == v.getId()) {
				back();
			} else if(R.id.submit == v.getId()) {
				submitData();
			} 
		}
	};
	
	private void submitData() {
		String detail = flagDescView.getText().toString();
		
		// Empty input and input longer than 2000 characters are rejected with a toast, and focus
		// returns to the field. For example, 2000 characters pass and 2001 are refused.
		if (LesDealer.isNullOrEmpty(detail)) {
			Toast.makeText(this, "请输入举报理由", Toast.LENGTH_SHORT).show();
			flagDescView.requestFocus();
		} else if(detail.length() > 2000) {
			Toast.makeText(this, "举报理由最多2000 字符", Toast.LENGTH_SHORT).show();
			flagDescView.requestFocus();
		} else {
			detail = LesDealer.filterText(detail, "");
			
			// A final copy is needed because detail is reassigned above, and the anonymous thread
			// can capture only a final or effectively final local.
			final String detailTemp = detail;
			
			new Thread() {
				public void run() {
					FlagWS flagWS = new FlagWS();
					String res = flagWS.request(context, itemId, type, detailTemp);
					
					Message msg = new Message();
					
					// MsgWrapper sets what and the data bundle that postHandler reads.
					MsgWrapper.wrap(res, msg);
					
					// Hands the result back to postHandler, so the toast and back() run there
					// rather than on the worker thread.
					postHandler.sendMessage(msg);
				}
			}.start();
		}
	}
}
