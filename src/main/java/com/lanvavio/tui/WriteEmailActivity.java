/*
 * Composes and sends mail. The screen prefills the subject and body from the "title" and "text"
 * extras. On submit, send() reads the four fields, shows a progress dialog and sends the mail on a
 * background thread. That thread posts a single Message to mailHandler, whose what is LesConst.YES
 * or LesConst.NO. The handler then dismisses the dialog, shows a toast, and leaves the screen only
 * on success.
 */
package com.lanvavio.tui;

import android.app.ProgressDialog;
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
import com.lanvavio.util.MailSender;

/**
 * 写邮件页
 */
public class WriteEmailActivity extends ActivityBase {

	private String title;
	private String text;
	
	private ImageView backBtnView;
	private Button submitView;
	
	/**
	 * As send() uses them, inp1 holds the recipients, inp2 the CC addresses, inp3 the subject and
	 * inp4 the body.
	 */
	private EditText inp1View;
	private EditText inp2View;
	private EditText inp3View;
	private EditText inp4View;

	private Handler mailHandler;
	public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.activity_send_email);
	    
	    Intent intent = this.getIntent();
	    if (intent != null) {
	    	
	    	title = LesDealer.toStringValue(intent.getStringExtra("title"),"");
	    	text = LesDealer.toStringValue(intent.getStringExtra("text"),"");
	    }

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		submitView = (Button) findViewById(R.id.submit);
		submitView.setOnClickListener(activityListener);
		
	    inp1View = (EditText) findViewById(R.id.inp1);
	    inp2View = (EditText) findViewById(R.id.inp2);
	    inp3View = (EditText) findViewById(R.id.inp3);
	    inp3View.setText(title);
	    inp4View = (EditText) findViewById(R.id.inp4);
	    inp4View.setText(text);

	    mailHandler = new MessageHandler() {
	    	
	    	@Override
	    	public void handleMessage(Message msg) {
	    	
	    		try {
	    			
	    			// Dismissed first so the dialog closes whatever the result. Any exception in
	    			// the branch below still ends in the failure toast.
	    			progressDialog.dismiss();
	    			
	    			int res = msg.what;
		    		
					if (res == LesConst.YES) {
						
						Toast.makeText(WriteEmailActivity.this, LesConst.POST_SUCCEED, Toast.LENGTH_SHORT).show();
						back();
					}
					else {
						
						Toast.makeText(WriteEmailActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
					}
	    		} catch (Exception e) {
	    			
	    			Toast.makeText(WriteEmailActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
	    		}
	    	}
	  	};
	}

	private View.OnClickListener activityListener = new View.OnClickListener () {

		public void onClick(View v) {
			
			if (R.id.backBtn == v.getId() || R.id.returnBack == v.getId()) {

				back();
			}
			else if (R.id.submit == v.getId()) {
				
				send();
			}
		}
    };
    
    private void send() {
		
		String inp1 = inp1View.getText().toString();
		String inp2 = inp2View.getText().toString();
		String inp3 = inp3View.getText().toString();
		String inp4 = inp4View.getText().toString();
		
		// With no recipient text, nothing is sent and no feedback is shown.
		if (LesDealer.isNullOrEmpty(inp1)) {

	    	return;
	    }
		else {
			
			progressDialog = ProgressDialog.show(this, null, LesConst.SENDING);
			
			new Thread() {
				 
				@Override
				public void run() {
					
		    		Message msg = new Message();
		    		
					// Addresses are separated by single spaces. Runs of spaces produce empty
					// entries, which the trim checks below skip.
					String[] toArr = inp1.split(" ");
					
					String[] ssArr = null;
					if (!LesDealer.isNullOrEmpty(inp2)) {
						
						ssArr = inp2.split(" ");
					}
					
	    			try {
	    				for (String to : toArr) {
	    					
	    					if (!to.trim().equals("")) {
	    						
	    						// Without CC text, each recipient gets one mail. With CC text, one
	    						// mail goes out per recipient and CC pair, each with a single CC,
	    						// so 2 recipients and 3 CC addresses give 6 mails.
	    						if (ssArr == null) {
	    							
	    		    				MailSender mailSender = new MailSender();    		    				
	    		    				mailSender.setEmailType(LesConst.TEXT_HTML);
	    		    				mailSender.setTo(to.trim());
	    		    				mailSender.setSubject(inp3);
	    		    				mailSender.setContent(inp4);
	    		    				mailSender.send();
	    						}
	    						else {
	    							
	        						for (String ss : ssArr) {
	        							
	        							if (!ss.trim().equals("")) {
	        								
	        		    					MailSender mailSender = new MailSender();
	        		    					mailSender.setEmailType(LesConst.TEXT_HTML);
	        		    					mailSender.setTo(to.trim());
	        		    					mailSender.setCc(ss.trim());
	        		    					mailSender.setSubject(inp3);
	        		    					mailSender.setContent(inp4);
	        		    					mailSender.send();
	        							}	
	        						}
	    						}
	    					}
	    				}
	    				
						// Reached only if every send returned normally. The first exception skips
						// the remaining sends and reports NO, although earlier mails have already
						// gone out.
						msg.what = LesConst.YES;
	    			} catch (Exception e) {

	    				msg.what = LesConst.NO;
	    				e.printStackTrace();
					}
	    			
	    			mailHandler.sendMessage(msg);
				}
				
			}.start();
		}
    }
}
