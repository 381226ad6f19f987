/*
 * Lists the signed-in owner's brands and forwards a tapped brand to its products or its reviews.
 * onCreate wires the buttons, then PullThread fetches the list through ShowBizsWS and posts it to
 * respHandler. respHandler either shows an empty-list notice or builds rows through listBizs. Each
 * row's tag holds the brand id and encoded name, which activityListener splits back out to fill
 * the extras for BizProsActivity or BizReviewsActivity, chosen by the "to" extra. Previous, next
 * and refresh each restart this activity with the same "to".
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
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.biz.BizProsActivity;
import com.lanvavio.tui.webservice.endpoint.bizowner.ShowBizsWS;

/**
 * 选择品牌
 */
public class PickABizActivity extends ActivityBase {

	private final Context context = this;
	/**
	 * Chooses where a tapped brand goes: "pros" or "reviews". Any other value, null included,
	 * makes a row tap do nothing.
	 */
	private String to = null;

	private ImageView backBtnView;
	private Button prevBtnView;
	private Button nextBtnView;
	private Button addABizView;
	private LinearLayout resultListBoxView;
	private ScrollView scrollBoxView;

	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;

	private Handler respHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bizowner_pick_a_biz);

		Intent intent = this.getIntent();
		if (intent != null) {
			to = intent.getStringExtra("to");
		}

		backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		dataLoadingBoxView = (LinearLayout) this
				.findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) this
				.findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		addABizView = (Button) this.findViewById(R.id.addABiz);
		addABizView.setOnClickListener(activityListener);

		scrollBoxView = (ScrollView) this.findViewById(R.id.scrollBox);
		resultListBoxView = (LinearLayout) this
				.findViewById(R.id.resultListBox);
		resultListBoxView.setOnClickListener(activityListener);

		prevBtnView = (Button) this.findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		nextBtnView = (Button) this.findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);

		// After a YES code, the scroll box is shown whether or not the list is empty. An empty
		// list shows the notice and hides refresh, since reloading would not add brands.
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);
					addABizView.setVisibility(View.VISIBLE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String bizs = bundle.getString(AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(bizs)) {
							loadFailedTextView.setText("你还没有添加任何品牌");
							refreshBtnView.setVisibility(View.GONE);
							loadFailedBoxView.setVisibility(View.VISIBLE);
						} else {
							listBizs(bizs);
						}
						scrollBoxView.setVisibility(View.VISIBLE);
					} else {
						loadFailedTextView
								.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		new PullThread().start();
	}

	View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.addABiz == v.getId()) {
				Intent editBizStep1Activity = new Intent(
						PickABizActivity.this, com.lanvavio.tui.bizowner.EditBizStep1Activity.class);
				startActivity(editBizStep1Activity);
			} else if (R.id.prevBtn == v.getId()) {
				// 上一页
				Intent bizsActivity = new Intent(PickABizActivity.this,
						PickABizActivity.class);
				bizsActivity.putExtra("to", to);
				startActivity(bizsActivity);
			} else if (R.id.nextBtn == v.getId()) {
				// 下一页
				Intent bizsActivity = new Intent(PickABizActivity.this,
						PickABizActivity.class);
				bizsActivity.putExtra("to", to);
				startActivity(bizsActivity);
			} else if (R.id.listItem == v.getId()) {
				// 打开所选品牌的产品或点评
				String[] bizInfo = v.getTag().toString()
						.split(LesConst.OBJECT_SP);
				String bizId = bizInfo[0];
				String bizName = LesDealer.decodeUTF8(bizInfo[1]);

				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId);
				extras.putString("biz_name", bizName);

				Intent toActivity = null;
				// Comparing against the literal keeps this null-safe when no "to" extra was given.
				if ("pros".equals(to)) {
					toActivity = new Intent(PickABizActivity.this,
							BizProsActivity.class);
				} else if ("reviews".equals(to)) {
					toActivity = new Intent(PickABizActivity.this,
							com.lanvavio.tui.biz.BizReviewsActivity.class);
				}
				if (toActivity != null) {
					toActivity.putExtras(extras);
					startActivity(toActivity);
				}
			} else if (R.id.refreshBtn == v.getId()) {
				Intent bizsActivity = new Intent(PickABizActivity.this,
						PickABizActivity.class);
				bizsActivity.putExtra("to", to);
				startActivity(bizsActivity);
			}
		}
	};

	class PullThread extends Thread {
		@Override
		public void run() {
			// The message is sent even if pullData caught an exception, so the loading box is
			// always hidden.
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	private void pullData(Message msg, int start) {
		try {
			ShowBizsWS showBizsWS = new ShowBizsWS();
			String res = showBizsWS.request(context);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Records are split on OBJECT_SP and fields on VALUE_SP, with the id first and the encoded
	 * name second. For example, "12", VALUE_SP, then an encoded name, followed by OBJECT_SP and
	 * "15", VALUE_SP and another name, gives two rows.
	 */
	private void listBizs(String bizs) {
		String[] bizArr = bizs.split(LesConst.OBJECT_SP);
		for (int i = 0; i < bizArr.length; i++) {
			String bizItem = bizArr[i];
			String[] bizItemInfo = bizItem.split(LesConst.VALUE_SP);
			String bizId = bizItemInfo[0];
			String bizName = LesDealer.decodeUTF8(bizItemInfo[1]);

			LinearLayout bizItemView = (LinearLayout) View.inflate(context,
					R.layout.list_row_box, null);
			// The tag uses OBJECT_SP as its separator to match the split in activityListener's
			// listItem branch.
			bizItemView.setTag(bizId + LesConst.OBJECT_SP
					+ LesDealer.encodeUTF8(bizName));
			bizItemView.setOnClickListener(activityListener);

			TextView bizNameView = (TextView) bizItemView
					.findViewById(R.id.itemName);
			bizNameView.setText(bizName);

			// Adding at index i keeps rows in the order the response lists them.
			resultListBoxView.addView(bizItemView, i);
		}
	}
}
