/*
 * Shows the signed-in user's saved itineraries and lets them page through more or remove one.
 * onCreate binds the views and three handlers, then starts a background fetch from offset 0. Each
 * network call runs on its own thread, packs the reply into a Message via MsgWrapper and passes it
 * to respHandler, moreTuisHandler or favHandler, so the worker threads never touch views. Clicks
 * all go through the single activityListener, which dispatches on view id and reads item ids from
 * view tags. The id to remove sits in favToDel between the delete click and the dialog's confirm
 * click.
 */
package com.lanvavio.tui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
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
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.R;
import com.lanvavio.tui.TuiActivity;
import com.lanvavio.tui.webservice.endpoint.profile.MyTuiFavsWS;
import com.lanvavio.tui.webservice.endpoint.tui.FavTuiWS;

import java.util.ArrayList;

public class MyTuiFavsActivity extends ActivityBase {
	// 组件
	private ImageView backBtnView; // 返回按钮
	private TextView pageTitleView; // 页面标题
	private LinearLayout dataLoadingBoxView; // 数据加载盒子
	private LinearLayout loadFailedBoxView; // 数据加载失败盒子
	private TextView loadFailedTextView; // 数据加载失败文本
	private ImageView refreshBtnView; // 数据加载失败：刷新按钮
	/**
	 * Hidden until listTui first shows it, so a failed or empty first load leaves only the failure
	 * box visible.
	 */
	private ScrollView tuiListWrapperView;
	private LinearLayout tuiListBoxView;
	/**
	 * Its tag holds the offset of the last page shown; a null tag is read as 0 by the pull code.
	 */
	private TextView moreTuisBtnView;
	// 确认取消收藏对话框
	private CommonDialog delComfirmDialogView;
	
	/**
	 * Held so the anonymous threads and listener can pass the activity as a Context without
	 * qualifying this.
	 */
	private final Context context = this;
	// 句柄
	private Handler respHandler, moreTuisHandler, favHandler;
	// 数量
	private int tuiCount;

	// 准备删除的收藏
	private String favToDel = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById call below, or they all return null.
		setContentView(R.layout.activity_tui_fav_list);

		// 返回按钮设置
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		// 页面标题
		pageTitleView = (TextView) findViewById(R.id.pageTitle);
		pageTitleView.setText(getResources().getString(R.string.tui_favs));
		pageTitleView.setOnClickListener(activityListener);

		// 获取数据列表容器
		tuiListWrapperView = (ScrollView) findViewById(R.id.tuiListWrapper);
		// 初始化获取数据过程中的提示
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.resultListLoadingBox);

		// 拼装显示结果的布局
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		
		// 初始化按钮
		tuiListBoxView = (LinearLayout) findViewById(R.id.tuiListBox);
		moreTuisBtnView = (TextView) findViewById(R.id.moreTuisBtn);
		moreTuisBtnView.setOnClickListener(activityListener);
		
		// 初始化句柄
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// 关闭正在加载的提示
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// 获取总共有多少项
						tuiCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
						if (tuiCount > LesConst.COMMON_PAGE_SIZE) {
							// 显示更多行程按钮
							moreTuisBtnView.setVisibility(View.VISIBLE);
						}
						String tuis = bundle.getString(AppConst.RESULT_LIST);
						// An empty list is a success with nothing to show, so the refresh button
						// is hidden rather than offered.
						if (LesDealer.isNullOrEmpty(tuis)) {
							loadFailedTextView.setText("没有收藏或找不到更多收藏");
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						} else {
							listTui(tuis);
						}
					} else {
						// 加载失败
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception ex) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// 开启线程抓取内容
		new PullThread().start();
		
		moreTuisHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				// Re-enabled first so a failed or thrown fetch does not leave the button stuck
				// disabled.
				moreTuisBtnView.setEnabled(true);
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String tuis = bundle.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(tuis)) {
							// 调整页数偏移 STR
							int newStart = LesDealer.toIntValue(moreTuisBtnView.getTag(), 0) + LesConst.COMMON_PAGE_SIZE;
							moreTuisBtnView.setTag(newStart);
							listTui(tuis);
							// 调整页数偏移 END
						} else {
							// An empty page means the end of the list, so the button is removed
							// instead of paging further.
							moreTuisBtnView.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(MyTuiFavsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MyTuiFavsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		favHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// The server reply names the removed item; its string is matched against
						// each row's tag below.
						String tuiFav = bundle.getString("tui_id");
						// 提示删除失败数据不存在
						if (LesDealer.isNullOrEmpty(tuiFav)) {
							Toast.makeText(MyTuiFavsActivity.this, LesConst.DATA_EMPTY, Toast.LENGTH_SHORT).show();
						}
						// 从列表中删除当前行程对应的view
						int childCount = tuiListBoxView.getChildCount();
						for (int i = 0; i < childCount; i++) {
							View view = tuiListBoxView.getChildAt(i);
							if (view == null || view.getTag() == null) {
								continue;
							}
							if (view.getTag().toString().equals(tuiFav)) {
								tuiListBoxView.removeViewAt(i);
							}
						}
					} else {
						Toast.makeText(MyTuiFavsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(MyTuiFavsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * 获取数据线程封装类
	 */
	class PullThread extends Thread {
		public void run() {
			// The Message is filled in on this thread and then handed to the handler, which
			// applies it to the views.
			Message msg = new Message();
			pullData(msg, 0);
			respHandler.sendMessage(msg);
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param msg
	 * @param start
	 */
	private void pullData(Message msg, int start) {
		try {
			MyTuiFavsWS myTuiFavsWS = new MyTuiFavsWS();
			// Any exception leaves msg as it was, and respHandler then takes the not-YES branch
			// unless what happens to equal LesConst.YES.
			String res = myTuiFavsWS.request(context, start, LesConst.DEFAULT_LIST_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 列举行程
	 * 
	 * @param tuiInfo
	 */
	private void listTui(String tuiInfo) {
		tuiListWrapperView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);
		// Each element is one serialized item; the adapter turns each into a row view tagged with
		// its id, wired to activityListener.
		String[] tuiArr = tuiInfo.split(LesConst.OBJECT_SP);
		if (tuiArr != null) {
			TuiListItemAdapter dataAdapter = new TuiListItemAdapter(context, activityListener, imageGetter, tuiArr, true, true, true);
			ArrayList<View> views = dataAdapter.getViews();
			if (views != null && views.size() > 0) {
				// New rows are inserted from the current child count, so later pages keep their
				// order after the rows already shown.
				int childCount = tuiListBoxView.getChildCount();
				for (int i = 0; i < views.size(); i++) {
					tuiListBoxView.addView(views.get(i), childCount + i);
				}
			}
		}
	}
	
	/**
	 * 更多行程
	 */
	private void pullTuis() {
		// 获取启始页数偏移
		final int start = LesDealer.toIntValue(moreTuisBtnView.getTag(), 0);
		// Disabled until moreTuisHandler answers, so repeated taps cannot start overlapping
		// fetches for the same offset.
		moreTuisBtnView.setEnabled(false);
		try {
			Thread pullThread = new Thread() {
				public void run() {
					MyTuiFavsWS myTuiFavsWS = new MyTuiFavsWS();
					String res = myTuiFavsWS.request(context, start + LesConst.COMMON_PAGE_SIZE, LesConst.COMMON_PAGE_SIZE);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					moreTuisHandler.sendMessage(msg);
				}
			};
			pullThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 删除收藏
	 * 
	 * @param tuiId
	 */
	public void delFav(final String tuiId) {
		try {
			Thread delThread = new Thread() {
				public void run() {
					FavTuiWS favTuiWS = new FavTuiWS();
					String res = favTuiWS.request(context, tuiId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					favHandler.sendMessage(msg);
				}
			};
			// 启动线程
			delThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * 点击事件
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatch is by view id, so row and delete views built by the adapter reach this
			// listener too and carry their item id in the tag.
			if (R.id.backBtn == v.getId()) {
				// 返回
				back();
			} else if (R.id.tuiItem == v.getId()) {
				// 跳转到行程详情
				String tuiId = v.getTag().toString();
				Bundle extras = new Bundle();
				extras.putString("tui_id", tuiId);
				Intent tuiIntent = new Intent(MyTuiFavsActivity.this, TuiActivity.class);
				tuiIntent.putExtras(extras);
				startActivity(tuiIntent);
			} else if (R.id.moreTuisBtn == v.getId()) {
				// 获取更多行程
				pullTuis();
			} else if (R.id.delBtn == v.getId()) {
				// The id is only stored, and the dialog only opened, for a logged-in user;
				// otherwise the login window is shown instead.
				if (AppConst.userState.isLoggedIn()) {
					favToDel = v.getTag().toString();
					popupComfirmDialog();
				} else {
					// 重新登录
					popupLoginWindow(LesConst.SESSION_INVALID);
				}
			} else if (R.id.delCancel == v.getId()) {
				// 取消删除
				delComfirmDialogView.cancel();
			} else if (R.id.delConfirm == v.getId()) {
				// Uses the id stored by the last delete click; the dialog sits between the two
				// clicks so the value is set first.
				delFav(favToDel);
				// 关闭删除对话框
				delComfirmDialogView.cancel();
			} else if (R.id.refreshBtn == v.getId()) {
				// Starts a fresh copy of this activity, which reruns onCreate and its initial
				// fetch.
				Intent myTuiFavsActivity = new Intent(MyTuiFavsActivity.this, MyTuiFavsActivity.class);
				startActivity(myTuiFavsActivity);
			}
		}
	};
	
	/**
	 * 弹出确认取消收藏窗口
	 */
	private void popupComfirmDialog() {
		// A new layout is inflated on each call, but only the first call's view becomes the dialog
		// content; later calls reuse that dialog.
		View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}
		
		// The title and buttons are looked up inside the dialog, not the activity, and the
		// listeners are bound again on each show.
		TextView pageTitleView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
		pageTitleView.setText(getResources().getString(R.string.remove_fav_confirm));
		TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);
		delComfirmDialogView.show();
	}
	
}
