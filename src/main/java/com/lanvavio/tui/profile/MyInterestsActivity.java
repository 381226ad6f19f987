/*
 * Shows a paged list of interests fetched from a web service and lets the user add an interest,
 * delete one after confirming, or open a discovery screen for it. Every network call runs on its
 * own background thread, wraps the raw response into a Message with MsgWrapper.wrap and sends it
 * to one of four handlers built in onCreate: respHandler for the first load, pagerHandler for page
 * changes, postHandler for adds and delHandler for deletes. The fields start and resultCount hold
 * the paging state that the click listener, pullData and parseResultsPager share. Each row and its
 * clickable children are tagged with the interest text, which is how clicks and removals find
 * their interest.
 */
package com.lanvavio.tui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.InterestDiscoverActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.AddInterestWS;
import com.lanvavio.tui.webservice.endpoint.RemoveInterestWS;
import com.lanvavio.tui.webservice.endpoint.profile.MyInterestsWS;

public class MyInterestsActivity extends ActivityBase {
	// 窗口宽度
	private static int windowWidth = 0;
	/**
	 * Kept as a field so the anonymous threads and listeners can hand the activity to the web
	 * service classes and layout inflaters.
	 */
	private final Context context = this;

	private ImageView backBtnView;
	// 新添兴趣文字框
	private EditText interestInpView;
	// 添加按钮
	private Button addBtnView;
	// 数据加载盒子
	private LinearLayout dataLoadingBoxView;
	// 加载失败盒子
	private LinearLayout loadFailedBoxView;
	// 加载失败提示文字
	private TextView loadFailedTextView;
	// 刷新按钮
	private ImageView refreshBtnView;
	// 结果信息盒子
	private ScrollView resultsInfoBoxView;
	// 结果列表盒子
	private LinearLayout resultListBoxView;
	// 结果页码盒子
	private LinearLayout resultsPagerBoxView;
	// 上一页按钮
	private Button prevBtnView;
	// 下一页按钮
	private Button nextBtnView;
	// Home标签页导航择条
	private LinearLayout homeTabsWrapView;

	// 开始位置
	private int start = 0;
	// 结果数量
	private int resultCount = 0;
	// 接收数据响应句柄
	private Handler respHandler;
	// 提交数据句柄
	private Handler postHandler;
	// 删除兴趣句柄
	private Handler delHandler;
	// 待删除兴趣
	private String delInterest = null;
	// 删除确认框
	private CommonDialog delComfirmDialogView;
	// 分页器句柄
	private Handler pagerHandler;

	/** 创建窗口 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_interests);
		windowWidth = 0;

		// 返回按钮
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		// 新添兴趣文字框
		interestInpView = (EditText) findViewById(R.id.interestInp);
		// 新添按钮
		addBtnView = (Button) findViewById(R.id.addBtn);
		addBtnView.setOnClickListener(activityListener);

		// 数据加载盒子
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		// 加载失败盒子
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		// 加载失败提示文字
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		// 刷新按钮
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		// 结果信息盒子
		resultsInfoBoxView = (ScrollView) findViewById(R.id.scrollBox);
		// 结果列表盒子
		resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);

		// 页码块
		resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);
		// 上一页按钮
		prevBtnView = (Button) findViewById(R.id.prevBtn);
		prevBtnView.setOnClickListener(activityListener);
		// 下一页按钮
		nextBtnView = (Button) findViewById(R.id.nextBtn);
		nextBtnView.setOnClickListener(activityListener);

		// Home标签页导航择条
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);

		// 嵌入底部公用导航栏
		int tabIdx = 0;
		inflateBottomNavBar(tabIdx, homeTabsWrapView);

		// 接收数据响应句柄
		respHandler = new MessageHandler() {
			/**
			 * 利用响应内容刷新窗口
			 */
			public void handleMessage(Message msg) {
				// Every outcome hides the loading box first. Failures are checked in a fixed
				// order: login expiry, then 404, then 500. Only when none of those keys holds text
				// is the connection treated as unavailable, and the failure box with its refresh
				// button is shown.
				try {
					dataLoadingBoxView.setVisibility(View.GONE);

					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						readResults(bundle);
						// 解析结果分页
						parseResultsPager(bundle);
					} else {
						// 判断是否未登录
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							// 弹出登录窗口
							popupLoginWindow //
							("会话已过期，请重新登录");
						} else {
							// 判断是否存在接口404
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyInterestsActivity.this, //
										notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								// 判断是否存在框架缺陷
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyInterestsActivity.this, //
											errMsg, Toast.LENGTH_SHORT).show();
								} else {// 连接不可用
									loadFailedTextView//
											.setText(LesConst.CONN_NOT_AVAILABLE);
									loadFailedBoxView.setVisibility(View.VISIBLE);
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception thrown while reading the bundle or building rows falls back to
					// the failure box with the data-unloaded text.
					loadFailedTextView.setText(//
							LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// 分页器句柄
		pagerHandler = new MessageHandler() {
			/**
			 * 利用响应内容刷新窗口
			 */
			public void handleMessage(Message msg) {
				// Same checks as respHandler, except that the last two failures are only toasted.
				// The failure box is not shown, and the pager buttons stay as the click handler
				// left them.
				try {
					dataLoadingBoxView.setVisibility(View.GONE);

					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						readResults(bundle);
						// 解析结果分页
						parseResultsPager(bundle);
					} else {
						// 判断是否未登录
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							// 弹出登录窗口
							popupLoginWindow //
							("会话已过期，请重新登录");
						} else {
							// 判断是否存在接口404
							String notFoundMsg = bundle
									.getString(LesConst.ERROR_404);
							if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
								Toast.makeText(MyInterestsActivity.this, //
										notFoundMsg, Toast.LENGTH_SHORT).show();
							} else {
								// 判断是否存在框架缺陷
								String errMsg = bundle
										.getString(LesConst.ERROR_500);
								if (!LesDealer.isNullOrEmpty(errMsg)) {
									Toast.makeText(MyInterestsActivity.this, //
											errMsg, Toast.LENGTH_SHORT).show();
								} else {// 连接不可用
									Toast.makeText(MyInterestsActivity.this, //
											LesConst.CONN_NOT_AVAILABLE, //
											Toast.LENGTH_SHORT).show();
								}
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyInterestsActivity.this, //
							LesConst.DATA_UNLOADED, //
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// 拉取数据
		new PullThread().start();

		// 提交数据句柄
		postHandler = new MessageHandler() {
			/**
			 * 利用响应内容刷新窗口
			 */
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						String allInterests = //
						msg.getData().getString("interest");
						if (!LesDealer.isNullOrEmpty(allInterests)) {
							// On success the response's interest value is split into rows by
							// listInterests, replacing the whole list, and start returns to the
							// first page. resultCount and the pager buttons are not touched here.
							start = 0;
							listInterests(allInterests);
						}
					} else {
						// 判断是否存在框架缺陷
						String errMsg = msg.getData().getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(MyInterestsActivity.this, //
									errMsg, Toast.LENGTH_SHORT).show();
						} else {// 连接不可用
							Toast.makeText(MyInterestsActivity.this, //
									LesConst.CONN_NOT_AVAILABLE, //
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyInterestsActivity.this, //
							LesConst.POST_FAILED, //
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// 删除操作数据句柄
		delHandler = new MessageHandler() {
			/**
			 * 利用响应内容刷新窗口
			 */
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					if (res == LesConst.YES) {
						// The row to remove is named by the response's interest value. This local
						// shadows the delInterest field that was set when the delete box was
						// tapped.
						String delInterest = //
						msg.getData().getString("interest");
						// A null or unmatched value removes nothing, because removeInterest only
						// removes a row whose tag string equals it.
						removeInterest(delInterest);
					} else {
						// 判断是否存在框架缺陷
						String errMsg = msg.getData().getString(//
								LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(MyInterestsActivity.this, //
									errMsg, Toast.LENGTH_SHORT).show();
						} else {// 连接不可用
							Toast.makeText(MyInterestsActivity.this, //
									LesConst.CONN_NOT_AVAILABLE, //
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(MyInterestsActivity.this, //
							LesConst.POST_FAILED, //
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	// 注册事件监听器
	private View.OnClickListener activityListener //
	= new View.OnClickListener() {
		// Dispatches on view id. Rows, delete boxes and dialog buttons created later are wired to
		// this same listener, so their ids are handled here too.
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.addBtn == v.getId()) {
				addInterest();
			} else if (R.id.coreTabText == v.getId()) { // 发现好友
				// listInterests set this tag to the interest text, and the text is passed on under
				// the extra key interest.
				String interest = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("interest", interest);
				Intent interestDiscoverActivity = //
				new Intent(MyInterestsActivity.this, //
						InterestDiscoverActivity.class);
				interestDiscoverActivity.putExtras(extras);
				startActivity(interestDiscoverActivity);
			} else if (R.id.delItemBox == v.getId()) { // 删除块
				// The chosen interest is held in the field until the confirm button is pressed,
				// because the dialog buttons carry no tag of their own.
				delInterest = v.getTag().toString();
				// 弹出删除操作确认框
				popupComfirmDialog();
			} else if (R.id.delCancel == v.getId()) { // 取消
				delComfirmDialogView.cancel();
			} else if (R.id.delConfirm == v.getId()) { // 删除
				delComfirmDialogView.cancel();
				delInterest(delInterest);
			} else if (R.id.prevBtn == v.getId()) { // 上一页
				// With pageSize 10, start 20 becomes 10 and start 5 becomes 0. The floor at 0
				// keeps the offset from going negative.
				start = Math.max(start - pageSize, 0);
				if (start == 0) {
					prevBtnView.setVisibility(View.GONE);
				}
				// Next reappears when a full page fits between start and resultCount: start 10 and
				// resultCount 25 gives 20 <= 25.
				if ((start + pageSize) <= resultCount) {
					nextBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.nextBtn == v.getId()) { // 下一页
				// Next clamps start to resultCount. It is shown only below the last page, so with
				// pageSize 10 and resultCount 25, start goes from 10 to 20.
				start = Math.min(start + pageSize, resultCount);
				// After the clamp start can equal resultCount, and that hides next.
				if (start >= resultCount) {
					nextBtnView.setVisibility(View.GONE);
				}
				// Any offset of at least one page has an earlier page to return to.
				if (start >= pageSize) {
					prevBtnView.setVisibility(View.VISIBLE);
				}
				pageRequest();
			} else if (R.id.refreshBtn == v.getId()) {// 重试
				// Retry opens a new instance of this screen, whose onCreate pulls again from
				// offset 0. The current instance is not finished.
				Intent myInterestsActivity = //
				new Intent(MyInterestsActivity.this, //
						MyInterestsActivity.class);
				startActivity(myInterestsActivity);
			}
		}
	};

	// 拉取数据线程
	class PullThread extends Thread {
		@Override
		public void run() {
			// onCreate assigns respHandler before it starts this thread, so the handler exists
			// when the message is sent. Only the handler touches views.
			Message msg = new Message();

			// 拉取数据
			pullData(msg);

			// 发送消息数据至句柄
			respHandler.sendMessage(msg);
		}
	}

	// 数据获取
	private void pullData(Message msg) {
		// Reads start when the thread runs, so it uses the offset the click set just before
		// pageRequest. If the request or the wrapping throws, the stack trace is printed and the
		// caller still sends msg as it stands.
		try {
			MyInterestsWS myInterestsWS = new MyInterestsWS();
			String res = myInterestsWS.request(context, start, pageSize);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 读取结果
	private void readResults(Bundle bundle) {
		// resultCount is the total across all pages, parsed from its string with
		// LesDealer.toIntValue. Paging compares start against it.
		resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
		resultListBoxView.removeAllViews();
		String resultList = bundle.getString(AppConst.RESULT_LIST);
		// With no list key the rows stay cleared and the failure box is hidden.
		if (resultList != null) {
			listInterests(resultList);
		} else {
			loadFailedBoxView.setVisibility(View.GONE);
		}
	}

	// 解析结果分页
	private void parseResultsPager(Bundle bundle) {
		// windowWidth is static but reset in onCreate, so each instance measures it once.
		if (0 == windowWidth) {
			windowWidth = LesDealer.getWindowWidth(this);
		}

		// This branch is exactly two pages: more than one page but fewer than two full ones. With
		// pageSize 10, resultCount 11 to 19 lands here.
		if (pageSize < resultCount && resultCount < (pageSize * 2)) {
			resultsPagerBoxView.setVisibility(View.VISIBLE);
			if (start == 0) {
				prevBtnView.setVisibility(View.GONE);
				// The label gives the size of the second page: pageSize 10 and resultCount 15
				// gives 下5条, and the single button spans the whole width.
				nextBtnView.setText("下" + (resultCount - pageSize) + "条");
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setWidth(windowWidth);
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setWidth(windowWidth);
				prevBtnView.setText("上" + pageSize + "条");
				nextBtnView.setVisibility(View.GONE);
			}
		} else if (resultCount >= (pageSize * 2)) {
			// Two or more full pages. With pageSize 10 and resultCount 25, start 10 shows both
			// buttons at half width each. start 20 hides next because 30 >= 25, and prev takes the
			// full width.
			resultsPagerBoxView.setVisibility(View.VISIBLE);

			boolean previousBtnValid = true;
			boolean nextBtnValid = true;
			if (start == 0) {
				prevBtnView.setVisibility(View.GONE);
				previousBtnValid = false;
			} else {
				prevBtnView.setVisibility(View.VISIBLE);
				prevBtnView.setText("上" + pageSize + "条");
			}
			if (start + pageSize >= resultCount) {
				nextBtnView.setVisibility(View.GONE);
				nextBtnValid = false;
			} else {
				nextBtnView.setVisibility(View.VISIBLE);
				nextBtnView.setText("下" + pageSize + "条");
			}

			if (previousBtnValid && nextBtnValid) {
				prevBtnView.setWidth(windowWidth / 2);
				nextBtnView.setWidth(windowWidth / 2);
			} else if (previousBtnValid) {
				prevBtnView.setWidth(windowWidth);
			} else if (nextBtnValid) {
				nextBtnView.setWidth(windowWidth);
			}
		} else {
			// Covers resultCount up to pageSize, including exactly pageSize, because the first
			// branch needs more than pageSize.
			resultsPagerBoxView.setVisibility(View.GONE);
		}

	}

	// 分页请求
	public void pageRequest() {
		// The request is skipped once start has passed resultCount. The list is cleared first, so
		// the loading box shows alone until pagerHandler redraws the rows.
		if (start <= resultCount) {
			dataLoadingBoxView.setVisibility(View.VISIBLE);
			resultListBoxView.removeAllViews();
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					pullData(msg);
					pagerHandler.sendMessage(msg);
				}
			}.start();
		}
	}

	// 弹出删除操作确认框
	private void popupComfirmDialog() {
		View delComfirmView = //
		LayoutInflater.from(context).inflate( //
				R.layout.confirm_del, null);
		// The dialog is built on first use and then reused. Its buttons are looked up on the
		// dialog itself and given the shared listener on every call.
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}

		TextView delCancelView = //
		(TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);

		TextView delConfirmView = //
		(TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);

		delComfirmDialogView.show();
	}

	// 从列表中移除兴趣
	private void removeInterest(String interest) {
		// Linear scan over the rows. Only the first row whose tag string equals the interest is
		// removed, so a duplicate entry leaves its later copies in place.
		int interestCount = resultListBoxView.getChildCount();
		for (int i = 0; i < interestCount; i++) {
			View v = resultListBoxView.getChildAt(i);
			Object vTag = v.getTag();
			if (vTag != null && vTag.toString().equals(interest)) {
				resultListBoxView.removeViewAt(i);
				break;
			}
		}
	}

	// 新添兴趣
	private void addInterest() {
		final String interest = interestInpView.getText().toString();
		if (!LesDealer.isNullOrEmpty(interest)) {
			// String.length counts UTF-16 code units, so a character outside the basic plane
			// counts as two toward the 200 limit.
			if (interest.length() > 200) {
				Toast.makeText(this, //
						"内容过长，请精简至 200 字符", //
						Toast.LENGTH_SHORT).show();
				interestInpView.requestFocus();
			} else {
				// The try covers only creating and starting the thread. Anything thrown inside run
				// happens on that thread, outside this block.
				try {
					new Thread() {
						public void run() {
							AddInterestWS addInterestWS = new AddInterestWS();
							String res = addInterestWS //
									.request(context, null, //
											interest, LesConst.NO);
							Message msg = new Message();
							MsgWrapper.wrap(res, msg);
							postHandler.sendMessage(msg);
						}
					}.start();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	// 列出兴趣
	private void listInterests(String interests) {
		resultListBoxView.removeAllViews();
		// String.split takes a regular expression, so PAIR_SP is read as a pattern, and trailing
		// empty pieces are dropped.
		String[] interestArr = interests.split(LesConst.PAIR_SP);
		LayoutInflater factory = LayoutInflater.from(context);
		for (int i = 0; i < interestArr.length; i++) {
			String interest = interestArr[i];
			View interestBoxView = //
			factory.inflate(R.layout.core_tab_item, null);
			// The same interest text is set as the tag on the row, its label and its delete box.
			// removeInterest matches on the row tag; the click listener reads the other two.
			interestBoxView.setTag(interest);
			TextView interestTextView = //
			(TextView) interestBoxView.findViewById(R.id.coreTabText);
			interestTextView.setText(interest);
			interestTextView.setTag(interest);
			interestTextView.setOnClickListener(activityListener);
			LinearLayout delItemBoxView = //
			(LinearLayout) interestBoxView.findViewById(R.id.delItemBox);
			delItemBoxView.setTag(interest);
			delItemBoxView.setOnClickListener(activityListener);
			resultListBoxView.addView(interestBoxView, i);
		}

		// 滚动至顶端
		resultsInfoBoxView.post(new Runnable() {
			public void run() {
				resultsInfoBoxView.scrollTo(0, 0);
			}
		});
	}

	// 删除兴趣
	private void delInterest(final String interest) {
		try {
			// The request runs off the UI thread, and its wrapped result goes to delHandler, which
			// removes the row named in the response.
			new Thread() {
				public void run() {
					RemoveInterestWS removeInterestWS = //
							new RemoveInterestWS();
					String res = removeInterestWS //
							.request(context, null, interest);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					delHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
