/*
 * Shows the category navigation screen. onCreate binds the views to one shared click listener,
 * then starts a PullThread that calls ShowCategoryNavWS off the main thread and hands the wrapped
 * result to respHandler, which fills the popular and all-category sections. respHandler must be
 * assigned before the thread starts, because run() posts to it. Category rows built by the
 * adapters get the same listener, and their tags carry separator-joined category info that onClick
 * parses.
 */
package com.lanvavio.tui.biz;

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

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.AllCatsAdapter;
import com.lanvavio.adapter.PopCatsAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.checkout.CheckoutStep1Activity;
import com.lanvavio.tui.product.SearchActivity;
import com.lanvavio.tui.product.SearchHintActivity;
import com.lanvavio.tui.webservice.endpoint.ShowCategoryNavWS;

import java.util.ArrayList;

public class CategoryNavActivity extends ActivityBase {
	private final Context context = this;

	private Handler									respHandler;
	private LinearLayout						resultListLoadingBoxView;
	private LinearLayout						loadFailedBoxView;
	private TextView									loadFailedTextView;
	private ImageView									refreshBtnView;

	private TextView									popCatsHeaderView;
	private TextView									allCatsHeaderView;
	private LinearLayout						popCatListView;
	private TextView									everythingView;
	private LinearLayout						allCatListView;

	private ImageView									backBtnView;
	private RelativeLayout						checkoutBoxView;
	private RelativeLayout						searchBtnBoxView;
	private LinearLayout							homeTabsWrapView;

	/**
	 * One listener serves the header buttons and every category row the adapters create, so it
	 * branches on view id rather than on the view instance.
	 */
	private View.OnClickListener				clickListener	= new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(R.id.backBtn==v.getId()) {
					back();
				} else if(R.id.checkoutBox==v.getId()) {
					// Checkout opens only for a logged-in user; otherwise the login popup is shown
					// with no message.
					if(AppConst.userState.isLoggedIn()) {
						Intent checkoutIntent=new Intent(CategoryNavActivity.this,CheckoutStep1Activity.class);
						startActivity(checkoutIntent);
					} else {
						popupLoginWindow(null);
					}
				} else if(R.id.searchBtnBox==v.getId()) {
					Intent searchHintIntent=new Intent(CategoryNavActivity.this,SearchHintActivity.class);
					startActivity(searchHintIntent);
				} else if(R.id.catItemSearch==v.getId()) {
					// A two-part tag is id then encoded name; a three-part tag skips its first
					// part, so id and name come from parts 1 and 2. With any other part count both
					// stay null and the search still starts with null extras.
					String catInfo=(String)v.getTag();
					String catId=null;
					String catName=null;
					String[] catInfoArr=catInfo.split(LesConst.VALUE_SP);
					if(catInfoArr.length==2) {
						catId=catInfoArr[0];
						catName=LesDealer.decodeUTF8(catInfoArr[1]);
					} else if(catInfoArr.length==3) {
						catId=catInfoArr[1];
						catName=LesDealer.decodeUTF8(catInfoArr[2]);
					}
					Bundle extras=new Bundle();
					extras.putString("cat_id",catId);
					extras.putString("cat_name",catName);
					// Page size is passed as a string under the key "l".
					extras.putString("l",(LesConst.COMMON_PAGE_SIZE)+"");
					Intent searchIntent=new Intent(CategoryNavActivity.this,SearchActivity.class);
					searchIntent.putExtras(extras);
					startActivity(searchIntent);
				} else if(R.id.everything==v.getId()) {
					// Opens the search screen with no extras, so no category id or name is given.
					Intent searchIntent=new Intent(CategoryNavActivity.this,SearchActivity.class);
					startActivity(searchIntent);
				} else if(R.id.catItemView==v.getId()) {
					// These tags need at least three parts, with id at index 1 and name at index
					// 2; a shorter tag throws ArrayIndexOutOfBoundsException here.
					String catInfo=(String)v.getTag();
					String[] catInfoArr=catInfo.split(LesConst.VALUE_SP);
					Bundle extras=new Bundle();
					extras.putString("cat_id",catInfoArr[1]);
					extras.putString("cat_name",LesDealer.decodeUTF8(catInfoArr[2]));
					Intent catListIntent=new Intent(CategoryNavActivity.this,CategoryListActivity.class);
					catListIntent.putExtras(extras);
					startActivity(catListIntent);
				} else if(R.id.refreshBtn==v.getId()) {
					// Refresh starts a new instance of this same activity, whose onCreate repeats
					// the whole load.
					Intent catNavActivity=new Intent(CategoryNavActivity.this,CategoryNavActivity.class);
					startActivity(catNavActivity);
				}
			}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cat_nav);

		backBtnView=(ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(clickListener);
		resultListLoadingBoxView=(LinearLayout)findViewById(R.id.resultListLoadingBox);
		loadFailedBoxView=(LinearLayout)findViewById(R.id.loadFailedBox);
		loadFailedTextView=(TextView)findViewById(R.id.loadFailedText);
		refreshBtnView=(ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(clickListener);
		popCatsHeaderView=(TextView)findViewById(R.id.popCatsHeader);
		allCatsHeaderView=(TextView)findViewById(R.id.allCatsHeader);
		popCatListView=(LinearLayout)findViewById(R.id.popCatList);
		everythingView=(TextView)findViewById(R.id.everything);
		everythingView.setOnClickListener(clickListener);
		allCatListView=(LinearLayout)findViewById(R.id.allCatList);
		checkoutBoxView=(RelativeLayout)findViewById(R.id.checkoutBox);
		checkoutBoxView.setOnClickListener(clickListener);
		searchBtnBoxView=(RelativeLayout)findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(clickListener);
		homeTabsWrapView=(LinearLayout)findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0,homeTabsWrapView);

		// Hides the loading box for every outcome first. On YES each non-empty list is rendered,
		// and the failure box appears only when both are empty; any other result shows
		// CONN_NOT_AVAILABLE, and an exception while rendering shows DATA_UNLOADED.
		respHandler=new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					resultListLoadingBoxView.setVisibility(View.GONE);
					int res=msg.what;
					if(res==LesConst.YES) {
						String popCatsInfo=msg.getData().getString(LesConst.POP_CATEGORIES);
						if(!LesDealer.isNullOrEmpty(popCatsInfo)) {
							displayPopCats(popCatsInfo);
						}
						String allCatsInfo=msg.getData().getString(LesConst.ALL_CATEGORIES);
						if(!LesDealer.isNullOrEmpty(allCatsInfo)) {
							displayAllCats(allCatsInfo);
						}
						if(LesDealer.isNullOrEmpty(popCatsInfo)&&LesDealer.isNullOrEmpty(allCatsInfo)) {
							loadFailedTextView.setText(LesConst.DATA_UNLOADED);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						}
					} else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch(Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// get data
		new PullThread().start();
	}

	/**
	 * Sends msg even when pullData caught an exception, so the handler always runs and hides the
	 * loading box.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg=new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * Exceptions are printed and swallowed so that PullThread still reaches sendMessage.
	 */
	private void pullData(Message msg) {
		try {
			ShowCategoryNavWS showCategoryNavWS=new ShowCategoryNavWS();
			String res=showCategoryNavWS.request(context);
			MsgWrapper.wrap(res,msg);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each OBJECT_SP-separated element is one category for the adapter; views are inserted at
	 * index i, so they keep adapter order ahead of any existing children.
	 */
	private void displayPopCats(String cats) {
		String[] catArr=cats.split(LesConst.OBJECT_SP);
		popCatsHeaderView.setVisibility(View.VISIBLE);
		popCatListView.setVisibility(View.VISIBLE);
		PopCatsAdapter dataAdapter=new PopCatsAdapter(context,clickListener,catArr);
		ArrayList<View> views=dataAdapter.getViews();
		// A null or empty view list leaves the header and list visible but with no rows.
		if(views!=null&&views.size()>0) {
			for(int i=0;i<views.size();i++) {
				popCatListView.addView(views.get(i),i);
			}
		}
	}

	/**
	 * Same flow as displayPopCats, but it checks for empty input itself and keeps both sections
	 * hidden in that case.
	 */
	private void displayAllCats(String cats) {
		if(!LesDealer.isNullOrEmpty(cats)) {
			allCatsHeaderView.setVisibility(View.VISIBLE);
			allCatListView.setVisibility(View.VISIBLE);
			String[] catArr=cats.split(LesConst.OBJECT_SP);
			AllCatsAdapter dataAdapter=new AllCatsAdapter(context,clickListener,catArr);
			ArrayList<View> views=dataAdapter.getViews();
			if(views!=null&&views.size()>0) {
				for(int i=0;i<views.size();i++) {
					allCatListView.addView(views.get(i),i);
				}
			}
		}
	}
}
