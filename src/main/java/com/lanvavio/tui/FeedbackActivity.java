/*
 * Collects an email, a title and an optional description, checks them, then submits them with
 * FeedbackWS from a worker thread. The worker wraps the response in a Message and posts it to
 * postHandler, which shows a success toast and opens MainActivity, or toasts the error text from
 * the data bundle. A failed check toasts a message, focuses the field at fault and sends nothing.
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
import com.lanvavio.tui.webservice.endpoint.FeedbackWS;
import com.lanvavio.util.Validator;

/**
 * 意见反馈
 */
public class FeedbackActivity extends ActivityBase {
	
	private final Context context = this;
	
	private Handler postHandler;	
	
	private ImageView backBtnView;
	private Button submitView;
	private EditText feedbackMail;
	private EditText feedbackTitle;
	private EditText feedbackDesc;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_feedback);
		
		//返回按钮
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		//提交按钮
		submitView = (Button)findViewById(R.id.submit);
		submitView.setOnClickListener(activityListener);
		
		feedbackMail = (EditText)findViewById(R.id.feedbackMail);
		feedbackTitle = (EditText)findViewById(R.id.feedbackTitle);
		feedbackDesc = (EditText)findViewById(R.id.feedbackDesc);
		
		// 创建 Handler 对象
		postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
            	try {
        			//result为返回结果
        			int res = msg.what;
        			if(res == LesConst.YES) {
        				Toast.makeText(FeedbackActivity.this, LesConst.DATA_POSTED, Toast.LENGTH_SHORT).show();

    					//返回主页
    					Intent homeIntent = new Intent(FeedbackActivity.this, MainActivity.class);
    					startActivity(homeIntent);
        			}else{
        				// Error text comes from the LesConst.SUBMIT key of the wrapped data
        				// bundle.
        				String errMsg = msg.getData().getString(LesConst.SUBMIT);
        				Toast.makeText(FeedbackActivity.this, errMsg, Toast.LENGTH_SHORT).show();
        			}
            	} catch (Exception e) {
            		Toast.makeText(FeedbackActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
            	}
			}
		};
	}
	
	/**
	 * 提交数据操作
	 */
	private void submitData() {
		//判断邮件地址
		final String email = feedbackMail.getText().toString();
		// Checks run in the order email, title, description, and the first failure returns, so
		// only one message shows at a time.
		if(!Validator.validateEmail(email)){
			Toast.makeText(FeedbackActivity.this, LesConst.EMAIL_NOT_VALID, Toast.LENGTH_SHORT).show();
    		feedbackMail.requestFocus();
			return;
		}
		
		// 标题
		String titleTemp = feedbackTitle.getText().toString();
		if(LesDealer.isNullOrEmpty(titleTemp)){
			Toast.makeText(FeedbackActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
    		feedbackTitle.requestFocus();//获取焦点    		
			return;
		}
		//判断标题的字符数
		if(titleTemp.length() > 400){
			Toast.makeText(FeedbackActivity.this, "标题最多400 字符", Toast.LENGTH_SHORT).show();
    		feedbackTitle.requestFocus();//获取焦点    		
			return;
		}
		
		// 内容
		String descTemp = feedbackDesc.getText().toString();
		// The description may be empty; only a non-empty one is limited, to 2000 chars.
		if (!LesDealer.isNullOrEmpty(descTemp)) {
			//判断描述字符数
			if(descTemp.length() > 2000){
				Toast.makeText(FeedbackActivity.this, "内容最多2000 字符", Toast.LENGTH_SHORT).show();
	    		feedbackDesc.requestFocus();//获取焦点    		
				return;
			}
		}
		
		// 过滤危险字符
		titleTemp = LesDealer.filterText(titleTemp, "");
		descTemp = LesDealer.filterText(descTemp, "");
		Toast.makeText(FeedbackActivity.this, LesConst.DATA_POSTING, Toast.LENGTH_SHORT).show();
		// titleTemp and descTemp are reassigned above, so final copies are needed for the
		// anonymous Thread to capture them.
		final String titleTemp01 = titleTemp;
		final String descTemp02 = descTemp;
		//启动线程
		new Thread() {
			@Override
			public void run() {
				FeedbackWS feedback = new FeedbackWS();
				String res = feedback.request(
						context, 
						email, 
						titleTemp01, 
						descTemp02);
				Message msg = new Message();
				MsgWrapper.wrap(res,msg);
				postHandler.sendMessage(msg);// 发送消息
			}
		}.start();
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.submit == v.getId()) {
				submitData();
			}
		}
	};
}
