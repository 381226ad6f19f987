/*
 * Displays extra property rows for a single product and links to its web page. onCreate reads the
 * product id and name from the intent, sets the title and the link, creates respHandler, then
 * starts PullThread. The thread fetches the product's additional info through ShowProductInfoWS
 * and posts the wrapped Message back to respHandler. The handler chooses among four outcomes:
 * key/value rows, an empty-data notice, a connection notice, or an unloaded notice if anything
 * throws while rendering. activityListener handles going back, opening the page in a browser, and
 * relaunching this screen to retry.
 */
package com.lanvavio.tui.product;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.AppTagHandler;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.product.ShowProductInfoWS;

public class MoreProductInfoActivity extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_pro_info);

		/* get the values passed by the last activity */
		Intent intent = getIntent();
		if (intent != null) {
			// The id arrives as a string extra and is converted to a long; the refresh click sends
			// it back as a string for this reason.
			proId = LesDealer.toLongValue(intent.getStringExtra("pro_id"), 0l);
			proName = LesDealer.toStringValue(intent.getStringExtra("pro_name"), "");
		}

		pageTitleView = (TextView)findViewById(R.id.pageTitle);
		pageTitleView.setText(proName);
		
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		dataLoadingBoxView = (LinearLayout)findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		scrollBoxView = (ScrollView)findViewById(R.id.scrollBox);
		proInfoListView = (LinearLayout)findViewById(R.id.proInfoList);
		
		viewWeb = (TextView)findViewById(R.id.viewWeb);
		// The link is the site root plus "lp/" plus the id, so id 42 gives the root followed by
		// "lp/42", rendered as HTML through AppTagHandler. The same URL is built again when
		// viewWebWrap is clicked.
		viewWeb.setText(Html.fromHtml(LesConst.WEBSITE_ROOT + "lp/" + proId, null, new AppTagHandler(context)));
		viewWeb.setMovementMethod(LinkMovementMethod.getInstance());
		viewWebWrapView = (RelativeLayout)findViewById(R.id.viewWebWrap);
		viewWebWrapView.setOnClickListener(activityListener);

		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String proAddiInfo = bundle.getString("pro_addi_info");
						// A null value means the product has no extra info, so the refresh button
						// is hidden, since retrying would not help.
						if (proAddiInfo == null) {
							proInfoListView.setVisibility(View.GONE);
							loadFailedTextView.setText(LesConst.DATA_EMPTY);
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						} else {
							listResults(proAddiInfo);
						}
						// The scroll box is shown for both successful outcomes but stays hidden
						// after a failed request.
						scrollBoxView.setVisibility(View.VISIBLE);
					} else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					// Exceptions from parsing rows also land here, so rows added before the
					// failure stay while the unloaded notice appears.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
			
		};
		
		/* start to pull data */
		new PullThread().start();
	}

	class PullThread extends Thread {

		@Override
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}

	}
	
	private void pullData(Message msg) {
		try {
			ShowProductInfoWS showProInfoWS = new ShowProductInfoWS();
			String res = showProInfoWS.request(context, proId);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void listResults(String propertiesInfo) {
		// Expected format: records separated by OBJECT_SP, each holding a header and a value
		// separated by VALUE_SP, both UTF-8 encoded. A record with fewer than two parts throws,
		// and handleMessage's catch turns that into the unloaded notice.
		String[] propertiesInfoArr = propertiesInfo.split(LesConst.OBJECT_SP);
		
		for (String propertyInfo : propertiesInfoArr) {
			String[] propertyInfoArr = propertyInfo.split(LesConst.VALUE_SP);
			String bizInfoHeader = LesDealer.decodeUTF8(propertyInfoArr[0]);
			String bizInfo = LesDealer.decodeUTF8(propertyInfoArr[1]);
			
			View rowItemView = addARow(bizInfoHeader, bizInfo);
			proInfoListView.addView(rowItemView);
		}
	}
	
	private View addARow(String bizInfoHeader, String bizInfo) {
		// Each row is inflated without a parent and then appended to proInfoListView by the
		// caller, so rows keep the server's order.
		LinearLayout rowItemView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.property_item, null);
		
		TextView kTxtView = (TextView)rowItemView.findViewById(R.id.k);
		kTxtView.setText(bizInfoHeader);
		
		TextView vTxtView = (TextView)rowItemView.findViewById(R.id.v);
		vTxtView.setText(bizInfo);
		
		return rowItemView;
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.viewWebWrap == v.getId()) {
				// A VIEW intent with the BROWSABLE category hands the product page to an external
				// browser.
				Intent intent = new Intent();
		        intent.setAction("android.intent.action.VIEW");
		        intent.addCategory("android.intent.category.BROWSABLE");
		        Uri content_url = Uri.parse(LesConst.WEBSITE_ROOT + "lp/" + proId);
		        intent.setData(content_url);
		        startActivity(intent);
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance of this activity with the same extras, which
				// repeats the whole load. This instance is not finished, so it stays on the back
				// stack.
				Bundle extras = new Bundle();
				extras.putString("pro_id", proId + "");
				extras.putString("pro_name", proName);
				Intent moreProductInfoActivity = new Intent(MoreProductInfoActivity.this, MoreProductInfoActivity.class);
				moreProductInfoActivity.putExtras(extras);
				startActivity(moreProductInfoActivity);
			}
		}
		
	};
	
	/**
	 * The activity itself, used for the tag handler, the web service request and inflating rows.
	 */
	final Context context = this;
	
	private long proId = 0;
	private String proName = null;
	
	private Handler respHandler;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView scrollBoxView;
	private LinearLayout proInfoListView;
	private TextView viewWeb;
	private RelativeLayout viewWebWrapView;
	
	private TextView pageTitleView;
	private ImageView backBtnView;
	
}
