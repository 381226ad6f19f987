/*
 * Lets the user rate a product with stars, write a review and post it. The stars are the children
 * of the rating box whose tag is a positive number; tapping one stores that number in the
 * reviewRating view's tag and recolours the stars. submitReview checks the rating and the text
 * length, shows a progress dialog and posts from a worker thread. reviewHandler then dismisses the
 * dialog and either opens the product screen with the new review id or reports the failure,
 * opening the login popup when the response flags the session.
 */
package com.lanvavio.tui.product;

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

public class WriteAReviewActivity extends ActivityBase{
	private final Context context = this;
	private TextView reviewRatingView, ratingTipView,finishBtnView;
	private EditText reviewInpView;
	private LinearLayout reviewRatingBoxView;
	private long proId=0;
	private String proName=null;
	/**
	 * Read from the "review_type" extra with a null default and passed unchanged to
	 * WriteAReviewWS.
	 */
	private String reviewType=null;
	public ProgressDialog progressDialog;
	private ImageView backBtnView;
	private Handler reviewHandler;
	private View.OnClickListener activityListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()){
				back();
			} else if (R.id.finishBtn == v.getId()){
				submitReview();
			} else if (R.id.reviewRatingGreyBtn1 == v.getId() || R.id.reviewRatingGreyBtn2 == v.getId() || R.id.reviewRatingGreyBtn3 == v.getId() || R.id.reviewRatingGreyBtn4 == v.getId() || R.id.reviewRatingGreyBtn5 == v.getId()){
				// The star's tag holds its rating value, which is saved as a string in
				// reviewRating's tag for submitReview to read.
				int ratings=LesDealer.toIntValue(v.getTag().toString());
				reviewRatingView.setTag(ratings+"");
				String ratingTip=WriteAReviewActivity.this.reviewTip(ratings);
				// Falls back to the generic rating hint when reviewTip returns nothing for this
				// value.
				if(LesDealer.isNullOrEmpty(ratingTip)){
					ratingTipView.setText(R.string.rating_hint);
				}else{
					ratingTipView.setText(ratingTip);
				}
				int ratingCount=reviewRatingBoxView.getChildCount();
				View ratingImg;
				// Colour is set by child position: tapping the star tagged 3 turns children 0 to 2
				// yellow and the later ones grey. Only children with a positive tag are changed.
				for(int i=0;i<ratingCount;i++){
					ratingImg=reviewRatingBoxView.getChildAt(i);
					if(LesDealer.toIntValue(ratingImg.getTag())>0){
						if(i<ratings){
							((ImageView)ratingImg).setImageDrawable(getResources().getDrawable(R.drawable.stars_yel));
						}else{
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
		Intent mainIntent = getIntent();
		if(mainIntent!=null){
			proId = LesDealer.toLongValue(mainIntent.getStringExtra("pro_id"), 0);
			proName = LesDealer.toStringValue(mainIntent.getStringExtra("pro_name"), null);
			reviewType=LesDealer.toStringValue(mainIntent.getStringExtra("review_type"), null);
		}
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		finishBtnView = (TextView)findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		reviewRatingView=(TextView)findViewById(R.id.reviewRating);
		reviewRatingBoxView=(LinearLayout)findViewById(R.id.reviewRatingBox);
		int ratingCount=reviewRatingBoxView.getChildCount();
		View ratingImg;
		for(int i=0;i<ratingCount;i++){
			ratingImg=reviewRatingBoxView.getChildAt(i);
			// Only children with a positive number tag become clickable stars; any other children
			// in the box get no listener.
			if(LesDealer.toIntValue(ratingImg.getTag())>0){
				ratingImg.setOnClickListener(activityListener);
			}
		}
		ratingTipView =(TextView)findViewById(R.id.ratingTip);
    	reviewInpView =(EditText)findViewById(R.id.reviewInp);
		reviewHandler=new ActivityBase.MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					// Dismissed first so the dialog closes on every outcome, including an
					// exception below.
					progressDialog.dismiss();
			        int res = msg.what;
			        Bundle bundle = msg.getData();
		        	if (res==LesConst.YES){
		        		// A success code without a new review id still counts as a failed post.
		        		String reviewIdNew=bundle.getString(LesConst.DATA_INSERTED);
		        		if (LesDealer.isNullOrEmpty(reviewIdNew)){
		            		Toast.makeText(WriteAReviewActivity.this,LesConst.POST_FAILED,Toast.LENGTH_SHORT).show();
		            	} else {
		            		Toast.makeText(WriteAReviewActivity.this,LesConst.DATA_POSTED,Toast.LENGTH_SHORT).show();
				            Bundle bundle1 = new Bundle();
				            bundle1.putString("pro_id",(proId+""));
				            bundle1.putString("pro_name",proName);
				            // The new review id is passed on under the DATA_INSERTED key together
				            // with the product id and name.
				            bundle1.putString(LesConst.DATA_INSERTED,reviewIdNew);
		        			Intent productIntent=new Intent(WriteAReviewActivity.this,ProductActivity.class);
		        			productIntent.putExtras(bundle1);
		        			startActivity(productIntent);
		            	}
		            } else {
		            	// A non-empty LOGGED_IN value in a failed response opens the login popup
		            	// with the session-invalid message instead of showing a toast.
		            	String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if(!LesDealer.isNullOrEmpty(loginMsg)){
				    		popupLoginWindow(LesConst.SESSION_INVALID);
		            	}else{
		            		Toast.makeText(WriteAReviewActivity.this,LesConst.POST_FAILED,Toast.LENGTH_SHORT).show();
		            	}
	            	}
	            } catch (Exception ex){
	            	Toast.makeText(WriteAReviewActivity.this,LesConst.POST_FAILED,Toast.LENGTH_SHORT).show();
		        }
			}
		};
	}
	private void submitReview(){
		// Reads the rating a star tap stored, where 0 means no star was chosen. It is final so the
		// worker thread below can capture it.
		final String reviewRating=reviewRatingView.getTag().toString();
		if(LesDealer.toIntValue(reviewRating)==0){
			Toast.makeText(this,"请选择评分",Toast.LENGTH_SHORT).show();
		}else{
			final String reviewText = reviewInpView.getText().toString();
			// Counts characters, so a 9-character text is rejected and a 10-character text is
			// accepted.
			if(LesDealer.isNullOrEmpty(reviewText)||reviewText.length()<10){
        		Toast.makeText(this,"评论不能少于10个字符",Toast.LENGTH_SHORT).show();
        	}else{
				// The dialog stays up until reviewHandler dismisses it.
				progressDialog=ProgressDialog.show(this, null, LesConst.DATA_POSTING);
        		try{
		        	new Thread(){
		        		@Override
		        		public void run(){
		        			WriteAReviewWS writeAReviewWS=new WriteAReviewWS();
				    		// The request runs off the UI thread, and its result reaches the views
				    		// only through reviewHandler.
				    		String res=writeAReviewWS.request(context,proId,reviewRating,reviewText,reviewType);
			        		Message msg = new Message();
			        		MsgWrapper.wrap(res, msg);
			    			reviewHandler.sendMessage(msg);
		        		}
		        	}.start();
	            } catch (Exception ex){
	                ex.printStackTrace();
	            }
        	}
		}
	}
}
