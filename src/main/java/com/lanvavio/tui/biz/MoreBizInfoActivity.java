/*
 * Shows extra information for one business. onCreate reads biz_id and biz_name from the intent,
 * sets the title, shows the website address built from the id, and starts a PullThread that
 * fetches product info through ShowProductInfoWS. respHandler then renders the "pro_addi_info"
 * string as header and value rows.
 */
package com.lanvavio.tui.biz;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.AppTagHandler;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.product.ShowProductInfoWS;

public class MoreBizInfoActivity extends ActivityBase {
	final Context context=this;

	private Handler					respHandler;

	private TextView				pageTitleView;
	private ImageView				backBtnView;
	private ImageView				goToWeb;
	private LinearLayout		bizInfoListView;
	private TextView				viewWeb;
	/**
	 * Stays 0 when the activity has no intent; the same value goes into the web address and the
	 * request.
	 */
	private long						bizId=0;
	private String					bizName=null;
	
	private View.OnClickListener	activityListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(R.id.backBtn==v.getId()) {
				back();
			} else if( R.id.goToWeb==v.getId()) {
				Intent intent =new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				// The address is WEBSITE_ROOT plus "lp/" plus bizId, the same text shown in
				// viewWeb, and it opens in a browsable activity.
				intent.setData(Uri.parse(LesConst.WEBSITE_ROOT+"lp/"+bizId));//设置加载内容的网址。
				startActivity(intent);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_pro_info);

		Intent intent=this.getIntent();
		if(intent!=null) {
			bizId=LesDealer.toLongValue(intent.getStringExtra("biz_id"),0);
			bizName=LesDealer.toStringValue(intent.getStringExtra("biz_name"),"");
		}

		pageTitleView=(TextView)findViewById(R.id.pageTitle);
		pageTitleView.setText(bizName);
		backBtnView=(ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		bizInfoListView=(LinearLayout)findViewById(R.id.bizInfoList);
		viewWeb=(TextView)findViewById(R.id.viewWeb);
		// The address passes through Html.fromHtml with AppTagHandler, and LinkMovementMethod
		// makes any link spans in it clickable.
		viewWeb.setText(Html.fromHtml(LesConst.WEBSITE_ROOT+"lp/"+bizId,null,new AppTagHandler(context)));
		viewWeb.setMovementMethod(LinkMovementMethod.getInstance());
		goToWeb=(ImageView)findViewById(R.id.goToWeb);
		goToWeb.setOnClickListener(activityListener);

		// A missing "pro_addi_info" hides the list; a present one shows and fills it. A non-YES
		// result shows CONN_NOT_AVAILABLE, and any exception while rendering shows DATA_UNLOADED.
		respHandler=new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res=msg.what;
					Bundle bundle=msg.getData();
					if(res==LesConst.YES) {
						String proAddiInfo=bundle.getString("pro_addi_info");
						if(proAddiInfo==null) {
							bizInfoListView.setVisibility(View.GONE);
						} else {
							bizInfoListView.setVisibility(View.VISIBLE);
							printProAddiInfo(proAddiInfo);
						}
					} else {
						Toast.makeText(MoreBizInfoActivity.this,LesConst.CONN_NOT_AVAILABLE,Toast.LENGTH_SHORT).show();
					}
				} catch(Exception e) {
					Toast.makeText(MoreBizInfoActivity.this,LesConst.DATA_UNLOADED,Toast.LENGTH_SHORT).show();
				}
			}
		};

		// get data
		new PullThread().start();
	}

	/**
	 * Posts msg even if pullData failed, so the handler always runs.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg=new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
	
	private void pullData(Message msg) {
		try {
			ShowProductInfoWS showProInfoWS=new ShowProductInfoWS();
			String res=showProInfoWS.request(context,bizId);
			MsgWrapper.wrap(res,msg);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Entries are split on OBJECT_SP, each into header and value on VALUE_SP, and both are UTF-8
	 * decoded. An entry without a separator throws at kv[1], leaving the earlier rows added and
	 * sending control to the handler's catch.
	 */
	private void printProAddiInfo(String proAddiInfoParam) {
		String[] proAddiInfoArr=proAddiInfoParam.split(LesConst.OBJECT_SP);
		for(String proAddiInfo:proAddiInfoArr) {
			String[] kv=proAddiInfo.split(LesConst.VALUE_SP);
			LinearLayout proInfoItem=(LinearLayout)View.inflate(context,R.layout.info_item,null);
			TextView infoHeader=(TextView)proInfoItem.findViewById(R.id.infoHeader);
			infoHeader.setText(LesDealer.decodeUTF8(kv[0]));
			TextView info=(TextView)proInfoItem.findViewById(R.id.info);
			info.setText(LesDealer.decodeUTF8(kv[1]));
			bizInfoListView.addView(proInfoItem);
		}
	}
}
