/*
 * Starts password recovery for an email address: sendCode checks the address, then a worker thread
 * calls FindPassWS and posts the wrapped response, tagged with that email, to postHandler. On
 * success the handler stores the email in sentEmail and swaps the input area and submit button for
 * the result row. The code button then opens FindPassCodeActivity with sentEmail as user_name.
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
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.webservice.endpoint.FindPassWS;
import com.lanvavio.util.Validator;

/**
 * 找回密码
 */
public class FindPassActivity extends ActivityBase {
	
	private final Context context = this;
	private Handler postHandler;
	
	private ImageView backBtnView;
	private LinearLayout inputsWrapperView;
	private LinearLayout findResultRowView;
	private EditText userNameInpView;
	private Button submitBtnView;
	private Button codeInpBtnView;
	/**
	 * Set only by a successful response; read when the code button is pressed.
	 */
	private String sentEmail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_find_pass);
		
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		inputsWrapperView = (LinearLayout)findViewById(R.id.inputsWrapper);
		findResultRowView = (LinearLayout)findViewById(R.id.findResultRow);
		userNameInpView = (EditText)findViewById(R.id.userNameInp);		
		submitBtnView = (Button)findViewById(R.id.submitBtn);
		submitBtnView.setOnClickListener(activityListener);
		codeInpBtnView = (Button)findViewById(R.id.codeInpBtn);
		codeInpBtnView.setOnClickListener(activityListener);
		
		// 创建 Handler 对象
		postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
            	try {
        			//result为返回结果
        			int res = msg.what;
        			if(res == LesConst.YES) {
        				// obj holds the email the worker submitted, so a later edit of the input
        				// box does not change which address goes on to the next step.
        				sentEmail = (String) msg.obj;
        				//视图
        				inputsWrapperView.setVisibility(View.GONE);
        				submitBtnView.setVisibility(View.GONE);
        				findResultRowView.setVisibility(View.VISIBLE);
        			} else {
        				// Uses the server text under LesConst.ERROR_500 when present; otherwise a
        				// generic connection message is shown.
        				String errMsg = msg.getData().getString(LesConst.ERROR_500);
        				if(!LesDealer.isNullOrEmpty(errMsg)){
	        				Toast.makeText(FindPassActivity.this, errMsg, Toast.LENGTH_SHORT).show();
        				} else {
            				Toast.makeText(FindPassActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
        				}
        			}
            	} catch (Exception e) {
            		Toast.makeText(FindPassActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
            	}
			}
		};
	}
	
	/**
	 * 发送找回密码请求
	 */
	private void sendCode() {
		//判断邮件地址
		final String email = userNameInpView.getText().toString();
		// An invalid address stops here with focus back on the input, and no request is sent.
		if(!Validator.validateEmail(email)){
    		Toast.makeText(FindPassActivity.this, "邮箱地址错误", Toast.LENGTH_SHORT).show();
    		userNameInpView.requestFocus();//获取焦点
			return;
		}
		
		//启动线程
		try {
			new Thread() {
				@Override
				public void run() {
					FindPassWS findPassWS = new FindPassWS();
					String res = findPassWS.request(context, email);
					Message msg = new Message();
					MsgWrapper.wrap(res,msg);
					// Set after MsgWrapper.wrap, carrying the submitted address to the handler
					// alongside the result.
					msg.obj = email;
					postHandler.sendMessage(msg);// 发送消息
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.submitBtn == v.getId()) {
				sendCode();
			} else if (R.id.codeInpBtn == v.getId()) {
				//页面跳转到下一步
				Bundle extras = new Bundle();				
				// sentEmail is still null if no request has succeeded yet, so the next screen then
				// gets a null user_name.
				extras.putString("user_name", sentEmail);
				
				//找密码码输入页面
				Intent findPassCodeActivity = new Intent(FindPassActivity.this, FindPassCodeActivity.class);
				findPassCodeActivity.putExtras(extras);
				startActivity(findPassCodeActivity);
			}
		}
	};
}
