/*
 * Lets the user pick a star rating and write a review for one business, then posts it. Star clicks
 * store the chosen rating in reviewRatingView's tag; submitReview checks that tag and the text,
 * shows a progress dialog, and posts through WriteAReviewWS on a new thread. reviewHandler
 * dismisses the dialog, then opens BizActivity with the new review id or reports failure or an
 * invalid session.
 */
package com.lanvavio.tui.biz;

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
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.WriteAReviewWS;

public class WriteAReviewActivity extends ActivityBase {
	final Context context=this;

	/**
	 * Created in submitReview before the posting thread starts; reviewHandler dismisses it, and
	 * only that thread sends to the handler.
	 */
	public ProgressDialog							progressDialog;
	private Handler										reviewHandler;

	private TextView									finishBtnView;
	private TextView									reviewRatingView;
	private LinearLayout							reviewRatingBoxView;
	private TextView									ratingTipView;
	private EditText									reviewInpView;
	private ImageView									backBtnView;

	private long											bizId						=0;
	private String										bizName					=null;
	/**
	 * Passed to WriteAReviewWS unchanged, and may be null.
	 */
	private String										reviewType			=null;

	private View.OnClickListener			activityListener	=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(R.id.backBtn==v.getId()) {
					back();
				} else if(R.id.finishBtn==v.getId()) {
					submitReview();
				} else if(R.id.reviewRatingGreyBtn1==v.getId()
						||R.id.reviewRatingGreyBtn2==v.getId()
						||R.id.reviewRatingGreyBtn3==v.getId()
						||R.id.reviewRatingGreyBtn4==v.getId()
						||R.id.reviewRatingGreyBtn5==v.getId()) {
					// The clicked star's tag holds its rating and becomes reviewRatingView's tag,
					// which submitReview reads. Stars at child index below the rating turn yellow:
					// a rating of 3 colours indexes 0, 1 and 2.
					int ratings=LesDealer.toIntValue(v.getTag().toString());
					reviewRatingView.setTag(ratings+"");
					String ratingTip=reviewTip(ratings);
					// An empty tip from reviewTip falls back to the rating_hint string.
					if(LesDealer.isNullOrEmpty(ratingTip)) {
						ratingTipView.setText(R.string.rating_hint);
					} else {
						ratingTipView.setText(ratingTip);
					}
					int ratingCount=reviewRatingBoxView.getChildCount();
					for(int i=0;i<ratingCount;i++) {
						View ratingImg=reviewRatingBoxView.getChildAt(i);
						// Only children whose tag parses above 0 are stars, but the index counts
						// every child, so star positions must match their rating order.
						if(LesDealer.toIntValue(ratingImg.getTag())>0) {
							if(i<ratings) {
								((ImageView)ratingImg).setImageDrawable(getResources().getDrawable(R.drawable.stars_yel));
							} else {
								((ImageView)ratingImg).setImageDrawable(getResources().getDrawable(R.drawable.stars_grey));
							}
						}
					}
				}
			}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_a_review);

		Intent intent=this.getIntent();
		if(intent!=null) {
			bizId=LesDealer.toLongValue(intent.getStringExtra("biz_id"),0);
			bizName=LesDealer.toStringValue(intent.getStringExtra("biz_name"),null);
			reviewType=LesDealer.toStringValue(intent.getStringExtra("review_type"),null);
		}

		backBtnView=(ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		finishBtnView=(TextView)findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		reviewRatingView=(TextView)findViewById(R.id.reviewRating);
		reviewRatingBoxView=(LinearLayout)findViewById(R.id.reviewRatingBox);
		// A listener is attached only to children whose tag parses above 0, the same test onClick
		// uses to recolour stars.
		int ratingCount=reviewRatingBoxView.getChildCount();
		for(int i=0;i<ratingCount;i++) {
			View ratingImg=reviewRatingBoxView.getChildAt(i);
			if(LesDealer.toIntValue(ratingImg.getTag())>0) {
				ratingImg.setOnClickListener(activityListener);
			}
		}
		ratingTipView=(TextView)findViewById(R.id.ratingTip);
		reviewInpView=(EditText)findViewById(R.id.reviewInp);

		reviewHandler=new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The dialog is dismissed first so it closes on every path, including the
					// catch.
					progressDialog.dismiss();
					int res=msg.what;
					Bundle bundle=msg.getData();
					if(res==LesConst.YES) {
						// A non-empty DATA_INSERTED value is the new review id and marks success;
						// it is forwarded to BizActivity with biz_id and biz_name.
						String reviewIdNew=bundle.getString(LesConst.DATA_INSERTED);
						if(LesDealer.isNullOrEmpty(reviewIdNew)) {
							Toast.makeText(WriteAReviewActivity.this,LesConst.POST_FAILED,Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(WriteAReviewActivity.this,LesConst.DATA_POSTED,Toast.LENGTH_SHORT).show();
							Bundle extras=new Bundle();
							extras.putString("biz_id",bizId+"");
							extras.putString("biz_name",bizName);
							extras.putString(LesConst.DATA_INSERTED,reviewIdNew);
							Intent bizIntent=new Intent(WriteAReviewActivity.this,BizActivity.class);
							bizIntent.putExtras(extras);
							startActivity(bizIntent);
						}
					} else {
						// A non-empty LOGGED_IN value on failure means the session is invalid, so
						// the login popup is shown instead of the failure toast.
						String loginMsg=bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow(LesConst.SESSION_INVALID);
						} else {
							Toast.makeText(WriteAReviewActivity.this,LesConst.POST_FAILED,Toast.LENGTH_SHORT).show();
						}
					}
				} catch(Exception e) {
					Toast.makeText(WriteAReviewActivity.this,LesConst.POST_FAILED,Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	private void submitReview() {
		// A tag that parses to 0 means no star has been picked yet.
		final String reviewRating=reviewRatingView.getTag().toString();
		if(LesDealer.toIntValue(reviewRating)==0) {
			Toast.makeText(WriteAReviewActivity.this,"请选择评分",Toast.LENGTH_SHORT).show();
			return;
		}
		final String reviewText=reviewInpView.getText().toString();
		// Text must be at least 10 characters by String.length: 9 is rejected, 10 is accepted.
		if(LesDealer.isNullOrEmpty(reviewText)||reviewText.length()<10) {
			Toast.makeText(WriteAReviewActivity.this,"评论不能少于10个字符",Toast.LENGTH_SHORT).show();
			return;
		}
		// Shown before the thread starts, so reviewHandler always finds the dialog to dismiss.
		progressDialog=ProgressDialog.show(this,null,LesConst.DATA_POSTING);
		// This catch covers only creating and starting the thread; exceptions thrown inside run()
		// do not reach it.
		try {
			new Thread() {
				@Override
				public void run() {
					WriteAReviewWS writeAReviewWS=new WriteAReviewWS();
					String res=writeAReviewWS.request(context,bizId,reviewRating,reviewText,reviewType);
					Message msg=new Message();
					MsgWrapper.wrap(res,msg);
					reviewHandler.sendMessage(msg);
				}
			}.start();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
