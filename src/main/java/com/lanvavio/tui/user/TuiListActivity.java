/*
 * Shows one user's promotions page by page. onCreate reads the user id, binds the views to the
 * shared click listener and starts PullThread for the first page. PullThread calls pullData and
 * hands the filled message to respHandler. respHandler sets the title, decides whether the more
 * button appears, and renders the items through listTui or shows the failure box. Later pages come
 * from pullTuis, whose reply goes to moreTuisHandler. The more button's tag holds the paging
 * offset, and the button stays disabled while a page request is running.
 */
package com.lanvavio.tui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.TuiListItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.TuiActivity;
import com.lanvavio.tui.webservice.endpoint.user.ShowUserTuisWS;

import java.util.ArrayList;

/**
 * 用户推广列表
 * 
 */
public class TuiListActivity extends ActivityBase {
	private final Context context = this;

	// UI组件 begin
	private ImageView backBtnView;
	private TextView pageTitleView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView tuiListWrapperView;
	private LinearLayout tuiListBoxView;
	private TextView moreTuisBtnView;
	// UI组件 end

	private long userId;
	/**
	 * Total result count from the first reply. It is only compared with the page size to decide
	 * whether a second page exists.
	 */
	private int tuiCount;
	private Handler respHandler;
	private Handler moreTuisHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_tui_list);

		// 接收传入参数(Bundle)
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			// Without an extras bundle userId stays 0; otherwise the string extra is converted
			// with 0 as the fallback.
			userId = LesDealer.toLongValue(bundle.getString("user_id"), 0L);
		}

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		// activityListener is set by a field initializer, so it already exists when onCreate runs.
		backBtnView.setOnClickListener(activityListener);

		pageTitleView = (TextView) findViewById(R.id.pageTitle);

		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);

		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		tuiListWrapperView = (ScrollView) findViewById(R.id.tuiListWrapper);
		tuiListBoxView = (LinearLayout) findViewById(R.id.tuiListBox);
		moreTuisBtnView = (TextView) findViewById(R.id.moreTuisBtn);
		moreTuisBtnView.setOnClickListener(activityListener);

		// 初始化一个处理器，等待用户推广结果的加载
		respHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				try {
					// Hidden on every reply, success or failure, so the loading box never stays up
					// after the first load.
					dataLoadingBoxView.setVisibility(View.GONE);

					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String userName = LesDealer.toStringValue(
								bundle.getString("user_name"), "");
						pageTitleView.setText(new StringBuilder()
								.append(userName).append("的推广").toString());

						// 得到结果信息总数
						tuiCount = LesDealer.toIntValue(
								bundle.getString(AppConst.RESULT_COUNT), 0);
						// Example: with a page size of 10 and 25 results the button appears; with
						// exactly 10 results it stays hidden because there is only one page.
						if (tuiCount > LesConst.COMMON_PAGE_SIZE)
							moreTuisBtnView.setVisibility(View.VISIBLE);

						String tuOutline = bundle
								.getString(AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(tuOutline)) {
							loadFailedTextView.setText("没有推广或找不到更多推广");
							loadFailedBoxView.setVisibility(View.VISIBLE);
							// An empty list is treated as final, so the refresh button is hidden
							// instead of offered.
							refreshBtnView.setVisibility(View.GONE);
						} else {
							listTui(tuOutline);
						}
					} else {
						// Error texts are checked in order, the 404 text first and then the 500
						// text. Each shows a toast and returns without the failure box. Only when
						// neither is present does the connection-unavailable text appear in the
						// box.
						String errorMsg = msg.getData().getString(
								LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(errorMsg)) {
							Toast.makeText(TuiListActivity.this, errorMsg,
									Toast.LENGTH_SHORT).show();
							return;
						}

						errorMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errorMsg)) {
							Toast.makeText(TuiListActivity.this, errorMsg,
									Toast.LENGTH_SHORT).show();
							return;
						}

						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// Any exception while handling the reply ends in the data-unloaded text in the
					// failure box.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		// Started only after respHandler is assigned, because the thread sends its message to it.
		new PullThread().start();

		moreTuisHandler = new MessageHandler() {

			@Override
			public void handleMessage(Message msg) {
				// Re-enabled before anything can throw, so a failed page still lets the user tap
				// again.
				moreTuisBtnView.setEnabled(true);
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String tuOutline = bundle
								.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(tuOutline)) {
							// 改变标签中的分页参数值
							int newStart = LesDealer.toIntValue(
									moreTuisBtnView.getTag(), 0)
									+ LesConst.COMMON_PAGE_SIZE;
							// The offset advances only when a non-empty page arrived. Example with
							// a page size of 10: the tag is 0, the first request asks from 10, the
							// tag becomes 10, and the next request asks from 20.
							moreTuisBtnView.setTag(newStart);

							// 显示用户推广项到界面
							listTui(tuOutline);
						} else {
							// An empty page means the list is exhausted, so the button is removed.
							moreTuisBtnView.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(TuiListActivity.this,
								LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(TuiListActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Fetches the first page in the background. It sends to respHandler even when pullData failed,
	 * so a reply always arrives.
	 */
	class PullThread extends Thread {
		@Override
		public void run() {
			// 向web服务器请求数据
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	};

	/**
	 * Fills msg in place with the first page (offset 0, one page long). On any exception only the
	 * trace is printed and msg goes out as created.
	 */
	private void pullData(Message msg) {
		try {
			ShowUserTuisWS showUserTuisWS = new ShowUserTuisWS();
			String res = showUserTuisWS.request(context, userId, 0,
					LesConst.COMMON_PAGE_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void pullTuis() {
		// A missing tag counts as offset 0, the first page.
		final int start = LesDealer.toIntValue(moreTuisBtnView.getTag(), 0);
		// Disabled until moreTuisHandler answers, so repeated taps can't request the same page
		// twice.
		moreTuisBtnView.setEnabled(false);
		try {
			new Thread() {
				public void run() {
					ShowUserTuisWS showUserTuisWS = new ShowUserTuisWS();
					// Asks for the page after the tag offset. Only moreTuisHandler moves the tag
					// itself.
					String res = showUserTuisWS
							.request(context, userId, start
									+ LesConst.COMMON_PAGE_SIZE,
									LesConst.COMMON_PAGE_SIZE);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					moreTuisHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Splits the packed item string and appends the adapter's views after the existing children,
	 * so each page extends the list instead of replacing it.
	 */
	private void listTui(String tuiInfo) {
		tuiListWrapperView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);

		String[] tuArr = tuiInfo.split(LesConst.OBJECT_SP);
		if (tuArr != null) {
			TuiListItemAdapter dataAdapter = new TuiListItemAdapter(context,
					activityListener, imageGetter, tuArr, false, false, true);
			ArrayList<View> views = dataAdapter.getViews();
			if (null != views && views.size() > 0) {
				int childCount = tuiListBoxView.getChildCount();
				for (int i = 0; i < views.size(); i++) {
					tuiListBoxView.addView(views.get(i), childCount + i);
				}
			}
		}
	}

	/**
	 * One click handler for the page's buttons and for every item view built in listTui, branching
	 * on the view id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.moreTuisBtn == v.getId()) {
				pullTuis();
			} else if (R.id.tuiItem == v.getId()) {
				// Swaps in the pressed background and restores the normal one after 20 ms.
				v.setBackgroundResource(R.drawable.list_item_clicked_bg);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						v.setBackgroundResource(R.drawable.list_item_bg);
					}
				}, 20);

				// Item views carry the promotion id in their tag. It is passed to TuiActivity as
				// tui_id.
				String tuiId = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("tui_id", tuiId);
				Intent tuiIntent = new Intent(TuiListActivity.this,
						TuiActivity.class);
				tuiIntent.putExtras(extras);
				startActivity(tuiIntent);
			} else if (R.id.videoIconBox == v.getId()) {
				// The icon sits three levels below the item box, so the highlight goes on that
				// ancestor.
				final LinearLayout itemInnerBox = (LinearLayout) v.getParent()
						.getParent().getParent();
				itemInnerBox.setBackgroundResource(R.drawable.list_item_clicked_bg);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						itemInnerBox.setBackgroundResource(R.drawable.list_item_bg);
					}
				}, 20);

				String tuiId = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("tui_id", tuiId);
				Intent tuiIntent = new Intent(TuiListActivity.this,
						TuiActivity.class);
				tuiIntent.putExtras(extras);
				startActivity(tuiIntent);
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance of this screen for the same user instead of
				// reloading in place.
				Bundle extras = new Bundle();
				extras.putString("user_id", new StringBuilder()
						.append(userId).toString());
				Intent tuiListActivity = new Intent(TuiListActivity.this,
						TuiListActivity.class);
				tuiListActivity.putExtras(extras);
				startActivity(tuiListActivity);
			}
		}
	};

}
