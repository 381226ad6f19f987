/*
 * Lists the businesses the owner has added and leads to adding or opening one. On create a
 * PullThread fetches the list from ShowBizsWS and posts it to respHandler on the UI thread. The
 * handler either shows an empty-state message or passes the OBJECT_SP-separated list to listBizs,
 * which adds the adapter's views to the result box. Each click is routed by view id, and an item
 * click reads the business id from the view's tag and opens BizActivity with it.
 */
package com.lanvavio.tui.bizowner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.BizOwnerBizItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.bizowner.ShowBizsWS;

import java.util.List;

public class BizsActivity extends ActivityBase {
	/**
	 * Rebuilt on each listBizs call; it receives activityListener so its item views can be routed
	 * by the same listener.
	 */
	private BizOwnerBizItemAdapter adapter;
	private final Context context = this;
	private ScrollView scrollBoxView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	
	private ImageView refreshBtnView;
	private ImageView backBtnView;
    private Button addABizView;
	private LinearLayout resultListBoxView;
	private Button prevBtnView;
	private Button nextBtnView;
	private LinearLayout homeTabsWrapView;
	private Handler respHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_bizowner_bizs);
		
        backBtnView = (ImageView) this.findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        dataLoadingBoxView = (LinearLayout) this.findViewById(R.id.dataLoadingBox);
        loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);
        addABizView = (Button) this.findViewById(R.id.addABiz);
        addABizView.setOnClickListener(activityListener);
        
        scrollBoxView = (ScrollView) this.findViewById(R.id.scrollBox);
        resultListBoxView = (LinearLayout) this.findViewById(R.id.resultListBox);
        resultListBoxView.setOnClickListener(activityListener);
        
	    prevBtnView = (Button) this.findViewById(R.id.prevBtn);
	    prevBtnView.setOnClickListener(activityListener);
	    nextBtnView = (Button) this.findViewById(R.id.nextBtn);
	    nextBtnView.setOnClickListener(activityListener);

		homeTabsWrapView = (LinearLayout) this.findViewById(R.id.homeTabsWrap);
		super.inflateBottomNavBar(0, homeTabsWrapView);		
        // Assigned before PullThread starts, so the worker thread always finds a handler to post
        // to.
        respHandler = new MessageHandler() {
        	@Override
			public void handleMessage(Message msg)
			{
        		try {
	        		// Hidden first so the loading state ends on every path, including the catch.
	        		dataLoadingBoxView.setVisibility(View.GONE);
		        	int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String bizs = bundle.getString(AppConst.RESULT_LIST);
						// An empty result is shown as a message rather than an error, and the
						// refresh button is hidden, leaving add as the action offered.
						if (LesDealer.isNullOrEmpty(bizs)) {
                            loadFailedTextView.setText("你还没有添加任何品牌");
                            refreshBtnView.setVisibility(View.GONE);
			    			loadFailedBoxView.setVisibility(View.VISIBLE);
                        } else {
                            listBizs(bizs);
                        }

                        // The add button and scroll area appear on success whether or not any
                        // businesses were listed.
                        addABizView.setVisibility(View.VISIBLE);
						scrollBoxView.setVisibility(View.VISIBLE);                        
	        		} else {
	        			// Any non-success reply shows the connection message; no login check is
	        			// made here.
	        			loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
	        			loadFailedBoxView.setVisibility(View.VISIBLE);
	        		}
	        	} catch (Exception ex) {
	        		loadFailedTextView.setText(LesConst.DATA_UNLOADED);
        			loadFailedBoxView.setVisibility(View.VISIBLE);
	        	}
			}
        };
        (new PullThread()).start();
	}

	View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				BizsActivity.this.back();
			} else if (R.id.prevBtn == v.getId()) {
				Intent bizsActivity = new Intent(BizsActivity.this, BizsActivity.class);
				startActivity(bizsActivity);
			} else if (R.id.nextBtn == v.getId()) {
				Intent bizsActivity = new Intent(BizsActivity.this, BizsActivity.class);
				startActivity(bizsActivity);
            } else if (R.id.addABiz == v.getId()) {
                Intent editBizStep1Activity = new Intent(BizsActivity.this, EditBizStep1Activity.class);
                startActivity(editBizStep1Activity);
            } else if (R.id.bizItem == v.getId()) {
                // Item views must carry the business id as their tag; a view with a null tag would
                // throw here.
                String bizId = v.getTag().toString();

                Bundle bizParams = new Bundle();
                bizParams.putString("biz_id", bizId);

                Intent bizActivity = new Intent(BizsActivity.this, BizActivity.class);
                bizActivity.putExtras(bizParams);
                startActivity(bizActivity);
            } else if (R.id.refreshBtn == v.getId()) {
				Intent bizsActivity = new Intent(BizsActivity.this, BizsActivity.class);
				startActivity(bizsActivity);
			}
		}
	};
	
	/**
	 * Calls pullData with start 0 and always posts the Message, filled or not.
	 */
	class PullThread extends Thread {
		public void run() {			
		    Message respMsg = new Message();
		    BizsActivity.this.pullData(respMsg, 0);
		    	
		    respHandler.sendMessage(respMsg);
		}
	}	

	/**
	 * ShowBizsWS is called with only the context, and MsgWrapper copies the reply into msg; an
	 * exception leaves msg as created.
	 */
	private void pullData(Message msg, int start)
	{
		try {			
			ShowBizsWS showBizsWS = new ShowBizsWS();
			String queryJson = showBizsWS.request(context);
			MsgWrapper.wrap(queryJson, msg);
		} catch (Exception ex) {			
			ex.printStackTrace();
		}
	}
	
	/**
	 * Splits the list on OBJECT_SP and lets the adapter build item views bound to
	 * activityListener.
	 */
	private void listBizs(String bizs) {
		String[] bizArr = bizs.split(LesConst.OBJECT_SP);
		adapter = new BizOwnerBizItemAdapter(context, activityListener, bizArr);
		
		List<View> views = adapter.getViews();
		if (views != null && views.size() > 0) {
			for (int i = 0; i < views.size(); i++) {
				View view = views.get(i);
				// Inserting at index i keeps adapter order ahead of any existing children: three
				// views land at positions 0, 1 and 2.
				resultListBoxView.addView(view, i);
			}
		}
	}
}
