/*
 * Sends the email addresses typed on this screen for the item id passed in the intent, and goes
 * back once the send succeeds. send shows a progress dialog and starts a worker thread that calls
 * MailActRespWS and posts the wrapped reply to mailHandler. mailHandler dismisses the dialog and
 * reports the outcome.
 */
package com.lanvavio.tui;

import android.app.ProgressDialog;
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
import com.lanvavio.tui.webservice.endpoint.tui.MailActRespWS;

public class EmailActRespActivity extends ActivityBase 
{	
	private final Context context=this;
	
	private String tuiId;
	/**
	 * Defaults to empty text and is placed in the third input.
	 */
	private String tuiTitle="";
	
	private ImageView backBtnView;
	private Button submitView;	
	private EditText inp1View;
	private EditText inp2View;
	private EditText inp3View;	
	
	private Handler mailHandler;
	/**
	 * Set in send before the request thread starts, so the dialog exists by the time mailHandler
	 * handles the reply.
	 */
	public ProgressDialog progressDialog;
			
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_email_act_resp);
		
		Intent intentGet=this.getIntent();
		if(intentGet!=null)
		{
			tuiId=LesDealer.toStringValue(intentGet.getStringExtra("tui_id"),null);
			tuiTitle=LesDealer.toStringValue(intentGet.getStringExtra("tui_title"),"");
		}
		
		backBtnView=(ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);	
		
		submitView=(Button)findViewById(R.id.submit);
		submitView.setOnClickListener(activityListener);	
		
		inp1View=(EditText)findViewById(R.id.inp1);
		inp2View=(EditText)findViewById(R.id.inp2);
		inp3View=(EditText)findViewById(R.id.inp3);
		inp3View.setText(tuiTitle);
				
	    mailHandler=new MessageHandler()
		{
			public void handleMessage(Message msg)
			{
				try
				{					
					// Dismissed before anything else, so the dialog closes on success, on failure
					// and when a later step throws.
					EmailActRespActivity.this.progressDialog.dismiss();

					int res=msg.what;
					if(res==LesConst.YES)
					{
						Toast.makeText(EmailActRespActivity.this,LesConst.POST_SUCCEED,Toast.LENGTH_SHORT).show();
						back(); 
					}
					else
					{								
						Toast.makeText(EmailActRespActivity.this,LesConst.POST_FAILED,Toast.LENGTH_SHORT).show();					
					}
				}
				catch (Exception e)
				{
					Toast.makeText(EmailActRespActivity.this,LesConst.POST_FAILED,Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	private void send()
	{
		final String email1=inp1View.getText().toString();
		final String email2=inp2View.getText().toString();
		// Only the first address is required; the second is sent as typed, possibly empty. While
		// the first is empty, nothing is sent and no dialog appears.
		if(!LesDealer.isNullOrEmpty(email1))
		{
			this.progressDialog=ProgressDialog.show(this,null,LesConst.SENDING);
			
			try
			{
				new Thread()
				{
					public void run()
					{
						MailActRespWS profileWS=new MailActRespWS();					
						String res=profileWS.request(context,tuiId+"",email1,email2);
						
						Message msg=new Message();	
						MsgWrapper.wrap(res,msg);						
						mailHandler.sendMessage(msg);				
					}
				}.start();			
			}
			catch (Exception ex)
			{
		    	ex.printStackTrace();	  
			}
		}
	}
	
	private View.OnClickListener activityListener=new View.OnClickListener()
	{
		public void onClick(View v)
		{		
			// Both ids lead to back().
			if(R.id.backBtn==v.getId() || R.id.returnBack==v.getId())
			{
				back();
			}
			else if(R.id.submit==v.getId())
			{
				send();
			}
		}
	}; 
}
