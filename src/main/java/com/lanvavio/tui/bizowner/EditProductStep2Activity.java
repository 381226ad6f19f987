/*
 * Loads a product's title, description and tag from a web service on a background thread, lets the
 * owner edit them, and submits the edits before opening the third edit step. onCreate reads the
 * ids from the launching intent, binds the views and starts PullThread, whose result goes to
 * respHandler; that handler either fills the form or shows the failure box. The Finish button runs
 * addBiz, which validates the inputs, posts them on a new thread and shows a progress dialog.
 * postHandler dismisses that dialog, then either opens EditProductStep3Activity or shows a toast.
 */
package com.lanvavio.tui.bizowner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.product.ShowBaseProductWS;
import com.lanvavio.tui.webservice.endpoint.product.SubmitProductStep2WS;

public class EditProductStep2Activity extends ActivityBase {
	
	/**
	 * The activity itself, kept so the worker threads can pass it to the web service requests.
	 */
	private final Context context = this;
	
	private ImageView backBtnView;
	private TextView finishBtnView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView scrollBoxView;
	private EditText bizProTitleInpView;
	private EditText bizProTagInpView;
	private EditText bizProDescInpView;
	private LinearLayout homeTabsWrapView;
	
	private String bizId;
	private String proId;
	private String from;
	
	/**
	 * respHandler receives the loaded product and postHandler receives the submit result; both are
	 * fed by MsgWrapper.wrap on worker threads.
	 */
	private Handler respHandler;
	private Handler postHandler;
	public ProgressDialog progressDialog;	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_product_step2);

        Intent intent = getIntent();
		// If there is no intent, bizId, proId and from stay null; later code checks bizId and from
		// for null before forwarding them.
		if (intent != null) {
			bizId = LesDealer
					.toStringValue(intent.getStringExtra("biz_id"), null);
			proId = LesDealer
					.toStringValue(intent.getStringExtra("pro_id"), null);
			from = LesDealer.toStringValue(intent.getStringExtra("from"), null);
		}
        
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		finishBtnView = (TextView) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		bizProTitleInpView = (EditText) findViewById(R.id.bizProTitleInp);
		bizProTagInpView = (EditText) findViewById(R.id.bizProTagInp);
		bizProDescInpView = (EditText) findViewById(R.id.bizProDescInp);
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		
		inflateBottomNavBar(0, homeTabsWrapView);
		
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					// The loading box is hidden on every outcome, including the exception path.
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					// msg.what carries the status that MsgWrapper.wrap set; anything but YES
					// counts as a connection failure.
					if (res == LesConst.YES) {
						String proInfo = bundle.getString("pro");
						if (!LesDealer.isNullOrEmpty(proInfo)) {
							// fields used: 2 title, 3 description, 10 tag id, 11 tag name
							String[] proInfoArr = proInfo
									.split(LesConst.VALUE_SP);

							// If the split yields fewer than 12 fields, the index access throws
							// and the catch block shows DATA_UNLOADED instead.
							String proTitle = LesDealer.decodeUTF8(
									proInfoArr[2]).trim();
							bizProTitleInpView.setText(proTitle);
							
							String proDesc = LesDealer.decodeUTF8(
									proInfoArr[3]).trim();
							bizProDescInpView.setText(proDesc);
							
							String proTagId = proInfoArr[10];
							String proTag = LesDealer.decodeUTF8(
									proInfoArr[11]).trim();
							bizProTagInpView.setText(proTag);
							bizProTagInpView.setTag(proTagId);
						}

						// The form and the Finish button appear even when proInfo was empty,
						// leaving the inputs blank for a fresh entry.
						finishBtnView.setVisibility(View.VISIBLE);
						scrollBoxView.setVisibility(View.VISIBLE);
					} else {
						loadFailedTextView
								.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		new PullThread().start();
		
		postHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					progressDialog.dismiss();
					
					int res = msg.what;
					if (res == LesConst.YES) {
						Bundle extras = new Bundle();
						// from and bizId are forwarded only when present, but pro_id is always
						// put, even if null.
						if (from != null) {
							extras.putString("from", from);
						}

						if (bizId != null) {
							extras.putString("biz_id", bizId);
						}

						extras.putString("pro_id", proId);

						Intent gotoView = new Intent(
								EditProductStep2Activity.this,
								EditProductStep3Activity.class);
						gotoView.putExtras(extras);
						startActivity(gotoView);
					} else {
						Bundle bundle = msg.getData();
						// A server error text stored under ERROR_500 is preferred; otherwise the
						// generic connection message is shown.
						String errMsg = bundle.getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(EditProductStep2Activity.this,
									errMsg, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(EditProductStep2Activity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(EditProductStep2Activity.this,
							LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
    }
    
    private View.OnClickListener activityListener = new View.OnClickListener() {
    	
		@Override
		public void onClick(View view) {
			if (R.id.backBtn == view.getId()) {
				back();
			} else if (R.id.finishBtn == view.getId()) {
				addBiz();
			} else if (R.id.refreshBtn == view.getId()) {
				// Refresh starts a new instance of this activity with the same extras rather than
				// rerunning PullThread; this code does not finish the current instance.
				Bundle extras = new Bundle();
				if (bizId != null) {
					extras.putString("biz_id", bizId);
				}
				if (proId != null) {
					extras.putString("pro_id", proId);
				}
				if (from != null) {
					extras.putString("from", from);
				}

				Intent refresh = new Intent(EditProductStep2Activity.this,
						EditProductStep2Activity.class);
				refresh.putExtras(extras);
				startActivity(refresh);
			}
		}
	};
	
	class PullThread extends Thread {
		@Override
		public void run() {
			// The message is sent even if pullData throws, so respHandler still runs and can hide
			// the loading box.
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	private void pullData(Message msg) {
		try {
			ShowBaseProductWS baseProRequest = new ShowBaseProductWS();
			// Fetches the product by proId only; bizId is not part of this request.
			String res = baseProRequest.request(context, proId);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void addBiz() {
		{
			int maxLen = 200;
			final String bizProTitle = bizProTitleInpView.getText().toString()
					.trim();
			// The length is measured after trimming, so surrounding spaces do not count toward the
			// 200-character limit.
			if (bizProTitle.length() > maxLen) {
				Toast.makeText(this, "小标题过长，请精简至 " + maxLen + " 字符",
						Toast.LENGTH_SHORT).show();
				bizProTitleInpView.requestFocus();
				return;
			}
		}

		{
			String bizProTag = bizProTagInpView.getText().toString().trim();
			// Both the full-width and the ASCII comma become PAIR_SP before splitting, so
			// "a,b，c,d" gives four tags and is rejected, while three tags pass. An empty input
			// skips the check.
			bizProTag = bizProTag.replace("，", LesConst.PAIR_SP).replace(",",
					LesConst.PAIR_SP);
			String[] bizProTagArr = bizProTag.split(LesConst.PAIR_SP);
			if (!LesDealer.isNullOrEmpty(bizProTag) && bizProTagArr.length > 3) {
				Toast.makeText(this, "最多可添加 3 个品牌", Toast.LENGTH_SHORT).show();
				bizProTagInpView.requestFocus();
				return;
			}
		}

		{
			int maxLen = 2000;
			final String bizProDesc = bizProDescInpView.getText().toString()
					.trim();
			if (bizProDesc.length() > maxLen) {
				Toast.makeText(this, "商品描述过长，请精简至 " + maxLen + " 字符",
						Toast.LENGTH_SHORT).show();
				bizProDescInpView.requestFocus();
				return;
			}
		}

		// The inputs are read again because the validated values only existed inside the blocks
		// above. They are final so the anonymous thread can capture them.
		final String bizProTitle = bizProTitleInpView.getText().toString().trim();
		final String bizProTag = bizProTagInpView.getText().toString().trim()
				.replace("，", LesConst.PAIR_SP).replace(",", LesConst.PAIR_SP);
		final String bizProDesc = bizProDescInpView.getText().toString().trim();
		try {
			// The request runs off the UI thread. Its raw response is wrapped into a Message and
			// handed to postHandler, which shows the toast or opens the next step.
			new Thread() {
				@Override
				public void run() {
					SubmitProductStep2WS baseProRequest = new SubmitProductStep2WS();
					String res = baseProRequest.request(context, proId,
							bizProTitle, bizProTag, bizProDesc);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					postHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// The dialog is created after the thread starts, and only postHandler dismisses it, on
		// every path.
		progressDialog = ProgressDialog.show(this, null, LesConst.DATA_POSTING);
	}
}
