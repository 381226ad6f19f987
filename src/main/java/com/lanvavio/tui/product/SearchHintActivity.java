/*
 * Entry screen for a keyword search. A non-blank trimmed keyword goes under "k" to
 * BizProsActivity, with the business id and name, when the screen was opened with a positive
 * "biz_id". Otherwise it goes to SearchActivity with pageSize as the "l" extra. The checkout box
 * opens the first checkout step for a logged-in user and shows the login popup for anyone else.
 */
package com.lanvavio.tui.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.tui.R;
import com.lanvavio.tui.biz.BizProsActivity;
import com.lanvavio.tui.checkout.CheckoutStep1Activity;

public class SearchHintActivity extends ActivityBase{
	private EditText searchInpView;
	private ImageView backBtnView;
	private TextView pageTitleView;
	private RelativeLayout checkoutBoxView;
	private LinearLayout searchBtnBoxView;
	/**
	 * 0 means the search is not limited to a business; onCreate sets it from the "biz_id" extra.
	 */
	private long bizId = 0;
	private String bizName;
	
	private View.OnClickListener clickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.checkoutBox == v.getId()) {
				if (AppConst.userState.isLoggedIn()) {
					Intent checkoutIntent=new Intent(SearchHintActivity.this,CheckoutStep1Activity.class);
					startActivity(checkoutIntent);
				} else {
					popupLoginWindow(null);
				}
			} else if (R.id.searchBtnBox == v.getId()) {
				String key = searchInpView.getText().toString().trim();
				// A blank or whitespace-only keyword does nothing.
				if (!LesDealer.isNullOrEmpty(key)) {
					Bundle bundle=new Bundle();
					bundle.putString("k", key);
					if(bizId>0){
						// bizId is sent as a string, the same form in which this screen reads its
						// own "biz_id" extra.
						bundle.putString("biz_id", (bizId+""));
						bundle.putString("biz_name", bizName);
						Intent bizProsActivity=new Intent(SearchHintActivity.this,BizProsActivity.class);
						bizProsActivity.putExtras(bundle);
						startActivity(bizProsActivity);
					}else{
						bundle.putString("l", (pageSize+""));
						Intent searchIntent=new Intent(SearchHintActivity.this,SearchActivity.class);
						searchIntent.putExtras(bundle);
						startActivity(searchIntent);
					}
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_hint);
		Intent mainIntent = getIntent();
		if(mainIntent!=null){
			bizId = LesDealer.toLongValue(mainIntent.getStringExtra("biz_id"),0);
			bizName = LesDealer.toStringValue(mainIntent.getStringExtra("biz_name"), "");
		}
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(clickListener);
		pageTitleView = (TextView)findViewById(R.id.pageTitle);
		if(!LesDealer.isNullOrEmpty(bizName)){
			// Appends ": " and the business name to the layout's title only when a name was passed
			// in.
			pageTitleView.setText(pageTitleView.getText()+": "+bizName);
		}
		checkoutBoxView = (RelativeLayout) findViewById(R.id.checkoutBox);
		checkoutBoxView.setOnClickListener(clickListener);
		searchBtnBoxView=(LinearLayout)findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(clickListener);
	    searchInpView=(EditText)findViewById(R.id.searchInp);
	    // The listener is attached, but onClick has no branch for searchInp, so a tap here only
	    // moves focus.
	    searchInpView.setOnClickListener(clickListener);
	    searchInpView.setFocusableInTouchMode(true);
    }
}
