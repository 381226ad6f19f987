/*
 * Lists tuis fetched through ShowProfileTuisWS one page at a time, opens a chosen tui in
 * TuiActivity, and deletes one through RemoveTuiWS after a confirmation dialog. Each network call
 * runs on its own thread. That thread wraps the reply into a Message with MsgWrapper and sends it
 * to one of three handlers: respHandler for the first page, moreTuisHandler for later pages and
 * tuiHandler for deletions. Only those handlers change the views. The offset of the last loaded
 * page lives in the tag of the more button, and the id chosen for deletion waits in tuiToDel until
 * the dialog is confirmed. List items and dialog buttons all share activityListener, which
 * dispatches by view id.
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
import com.lanvavio.tui.webservice.endpoint.profile.ShowProfileTuisWS;
import com.lanvavio.tui.webservice.endpoint.tui.RemoveTuiWS;

import java.util.ArrayList;

public class MyTuisActivity extends ActivityBase {

	private Handler respHandler;
	private Handler moreTuisHandler;
	private Handler tuiHandler;

	private final Context context = this;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView tuiListWrapperView;
	private LinearLayout tuiListBoxView;
	/**
	 * Total reported by the first response; it is only compared with the page size to decide
	 * whether the more button appears.
	 */
	private int tuiCount;

	private CommonDialog delComfirmDialogView;
	private ImageView backBtnView;
	private TextView moreTuisBtnView;
	/**
	 * Tag of the item whose delete button was pressed last; the confirm branch of activityListener
	 * reads it.
	 */
	private String tuiToDel = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_tui_list);

		// 返回
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);

		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);

		tuiListWrapperView = (ScrollView) findViewById(R.id.tuiListWrapper);
		tuiListBoxView = (LinearLayout) findViewById(R.id.tuiListBox);

		moreTuisBtnView = (TextView) findViewById(R.id.moreTuisBtn);
		moreTuisBtnView.setOnClickListener(activityListener);

		// Must be assigned before PullThread starts below, because that thread sends its result
		// here.
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(View.GONE);

					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// The count falls back to 0 when unparsable. A count exactly equal to
						// COMMON_PAGE_SIZE keeps the more button hidden, since the strict
						// comparison needs at least one item beyond a full page.
						tuiCount = LesDealer.toIntValue(bundle
								.getString(AppConst.RESULT_COUNT), 0);
						// 大于一页的数据，显示moreData btn
						if (tuiCount > LesConst.COMMON_PAGE_SIZE) {
							moreTuisBtnView.setVisibility(View.VISIBLE);
						}
						String tuis = bundle.getString(AppConst.RESULT_LIST);
						// An empty first page reuses the failure box for the "nothing found" text
						// and hides the refresh button, so no retry is offered.
						if (LesDealer.isNullOrEmpty(tuis)) {
							loadFailedTextView.setText("没有推广或找不到更多推广");
							loadFailedBoxView.setVisibility(View.VISIBLE);
							refreshBtnView.setVisibility(View.GONE);
						} else {
							listTui(tuis);
						}
					} else {
						// Error keys are checked in order: a 404 text, then a 500 text, each shown
						// as a toast. Only when neither is present does the failure box show the
						// connection message.
						String notFoundMsg = msg.getData().getString(
								LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
							Toast.makeText(MyTuisActivity.this, notFoundMsg,
									Toast.LENGTH_SHORT).show();
						} else {
							String errorMsg = msg.getData().getString(
									LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errorMsg)) {
								Toast.makeText(MyTuisActivity.this, errorMsg,
										Toast.LENGTH_SHORT).show();
							} else {
								loadFailedTextView
										.setText(LesConst.CONN_NOT_AVAILABLE);
								loadFailedBoxView.setVisibility(View.VISIBLE);
							}
						}
					}
				} catch (Exception e) {
					// Any exception while reading the reply or building the list ends in the
					// generic "data unloaded" state.
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};

		// Only the first page loads here; moreTuisHandler and tuiHandler, assigned below, are used
		// only after later clicks.
		new PullThread().start();

		// more tuis
		moreTuisHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				// pullTuis disabled the button, so it is enabled again first, whatever the
				// outcome.
				moreTuisBtnView.setEnabled(true);
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String tuis = bundle.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(tuis)) {
							// The offset advances only once a non-empty page arrives. Example: tag
							// 0, page size P, the request asked for offset P; on success the tag
							// becomes P, so the next click asks for 2P.
							int newStart = LesDealer
									.toIntValue(moreTuisBtnView.getTag(), 0)
									+ LesConst.COMMON_PAGE_SIZE;
							moreTuisBtnView.setTag(newStart);

							listTui(tuis);
						} else {
							// An empty page means nothing is left, so the button is hidden. A
							// failure leaves the tag unchanged, so the next click asks for the
							// same offset again.
							moreTuisBtnView.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(MyTuisActivity.this,
								LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(MyTuisActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		tuiHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// The reply carries the id of the removed tui, which is matched against
						// the tags of the list items.
						String tui = bundle.getString(LesConst.DATA_DELETED);
						if (!LesDealer.isNullOrEmpty(tui)) {
							int posToDel = -1;
							// Every child is scanned and the last match wins; no match leaves the
							// list untouched.
							for (int i = 0, len = tuiListBoxView
									.getChildCount(); i < len; i++) {
								if (tuiListBoxView.getChildAt(i).getTag()
										.toString().equals(tui))
									posToDel = i;
							}
							if (posToDel > -1) {
								tuiListBoxView.removeViewAt(posToDel);
							}

						} else {
							Toast.makeText(MyTuisActivity.this,
									LesConst.DATA_EMPTY, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(MyTuisActivity.this,
								LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {
					Toast.makeText(MyTuisActivity.this,
							LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	/**
	 * Always asks for offset 0 and one page. If the request throws, the message is left as built
	 * and PullThread still sends it.
	 */
	private void pullData(Message msg) {
		try {
			ShowProfileTuisWS showProfileTuisWS = new ShowProfileTuisWS();
			String res = showProfileTuisWS.request(context, 0,
					LesConst.COMMON_PAGE_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	class PullThread extends Thread {
		@Override
		public void run() {
			Message msg = new Message();

			pullData(msg);

			respHandler.sendMessage(msg);
		}
	}

	/**
	 * Shared by the back, more and refresh buttons, by every list item built in listTui and by the
	 * dialog buttons; the view id picks the branch.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.moreTuisBtn == v.getId()) {
				pullTuis();
			} else if (R.id.tuiItem == v.getId()) {
				// The pressed background is restored after 20 ms; the new activity starts at once
				// without waiting for it.
				v.setBackgroundResource(R.drawable.list_item_clicked_bg);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 等会儿要执行的代码段

						v.setBackgroundResource(R.drawable.list_item_bg);
					}
				}, 20);

				String tuiId = v.getTag().toString();
				Bundle b = new Bundle();
				b.putString("tui_id", tuiId);
				Intent intent = new Intent(MyTuisActivity.this,
						TuiActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			} else if (R.id.videoIconBox == v.getId()) {
				// The video icon sits three levels below the item box, so the highlight is applied
				// to the ancestor reached through three getParent calls.
				final LinearLayout itemInnerBox = (LinearLayout) v.getParent()
						.getParent().getParent();
				itemInnerBox.setBackgroundResource(R.drawable.list_item_clicked_bg);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// 等会儿要执行的代码段
						itemInnerBox.setBackgroundResource(R.drawable.list_item_bg);
					}
				}, 20);

				String tuiId = v.getTag().toString();
				Bundle b = new Bundle();
				b.putString("tui_id", tuiId);
				Intent intent = new Intent(MyTuisActivity.this,
						TuiActivity.class);
				intent.putExtras(b);
				startActivity(intent);
			} else if (R.id.delBtn == v.getId()) {
				// The login check runs before anything is stored, so tuiToDel changes only for a
				// signed-in user.
				if (AppConst.userState.isLoggedIn()) {
					tuiToDel = v.getTag().toString();
					popupComfirmDialog();
				} else {
					popupLoginWindow(LesConst.SESSION_INVALID);
				}
			} else if (R.id.delCancel == v.getId()) {
				delComfirmDialogView.cancel();
			} else if (R.id.delConfirm == v.getId()) {
				// Deletes the id saved by the last delete-button click. The dialog closes as soon
				// as the thread starts, and the result arrives later at tuiHandler.
				delTui(tuiToDel);
				delComfirmDialogView.cancel();
			} else if (R.id.refreshBtn == v.getId()) {
				// Starts a new instance of this activity, which loads again from offset 0.
				Intent intent = new Intent(MyTuisActivity.this,
						MyTuisActivity.class);
				startActivity(intent);
			}
		}
	};

	private void pullTuis() {
		// The tag holds the offset of the last loaded page; an unset tag falls back to 0, the
		// first page.
		final int start = LesDealer.toIntValue(moreTuisBtnView.getTag(), 0);
		moreTuisBtnView.setEnabled(false);

		try {
			new Thread() {
				@Override
				public void run() {
					ShowProfileTuisWS showProfileTuisWS = new ShowProfileTuisWS();
					// Asks for the page after the stored offset; the tag itself moves only in
					// moreTuisHandler.
					String res = showProfileTuisWS.request(context, start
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

	private void listTui(String tuiInfo) {
		tuiListWrapperView.setVisibility(View.VISIBLE);
		loadFailedBoxView.setVisibility(View.GONE);


		String tuiArr[] = tuiInfo.split(LesConst.OBJECT_SP);
		if (tuiArr != null) {
			// Passing activityListener routes item, video icon and delete clicks back into the
			// dispatcher above.
			TuiListItemAdapter dataAdapter = new TuiListItemAdapter(context,
					activityListener, imageGetter, tuiArr, true, true, true);
			ArrayList<View> views = dataAdapter.getViews();
			if (views != null && views.size() > 0) {
				// The child count is read once, so the new views go after the existing items in
				// adapter order.
				int childCount = tuiListBoxView.getChildCount();
				for (int i = 0; i < views.size(); i++) {
					tuiListBoxView.addView(views.get(i), childCount + i);
				}
			}
		}
	}

	/**
	 * The request runs off the UI thread; only thread start sits inside the try, so failures
	 * inside run are not caught here.
	 */
	public void delTui(final String tuiId) {
		try {
			new Thread() {
				@Override
				public void run() {
					RemoveTuiWS removeTuiWS = new RemoveTuiWS();
					String res = removeTuiWS.request(context, tuiId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);

					tuiHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 显示删除确认
	 */
	private void popupComfirmDialog() {
		View delComfirmView = LayoutInflater.from(context).inflate(
				R.layout.confirm_del, null);
		// The dialog is built once and reused; the listeners are set again on every show.
		if (delComfirmDialogView == null) {
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}

		TextView pageTitleView = (TextView) delComfirmDialogView
				.findViewById(R.id.pageTitle);
		pageTitleView.setText(getResources().getString(
				R.string.remove_tui_confirm));

		TextView delCancelView = (TextView) delComfirmDialogView
				.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);
		TextView delConfirmView = (TextView) delComfirmDialogView
				.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);

		delComfirmDialogView.show();
	}


}
