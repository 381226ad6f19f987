/*
 * Shows the responses posted to one activity, identified by the tui_id extra, and lets the user
 * page through them, unlock them with a code, post a response, and share or email the activity.
 * Each web-service call runs on a worker thread, wraps its raw result into a Message with
 * MsgWrapper, and sends it to a Handler that updates the views. The first-page handler parses the
 * activity info into actType and actDetails, which later drive the respond dialog, its input
 * checks and the expiry test. Paging depends on the shared flags codeValid, hasMore and loading,
 * and on the total count kept in the result box's tag.
 */
package com.lanvavio.tui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.ActRespListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.tui.PostActRespWS;
import com.lanvavio.tui.webservice.endpoint.tui.PrepareActRespWS;
import com.lanvavio.tui.webservice.endpoint.tui.ShowActRespListByCodeWS;
import com.lanvavio.tui.webservice.endpoint.tui.ShowActRespWS;
import com.lanvavio.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * Acts as its own scroll listener, so that a stop on the footer row can start the next page load.
 */
public class ActResponseActivity extends ListActivityBase implements AbsListView.OnScrollListener {
	private final Context context = this;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private RelativeLayout moreOptsBoxView;
	private ImageView backBtnView;
	private TextView pageTitleView;
	private ImageView refreshBtnView;
	private TextView actTypeView;
	private TextView actTimeView;
	private TextView actResponseTypeView;
	private Button responseNowView;
	private LinearLayout actInfoView;
	private LinearLayout actCodeInpView;
	private TextView codeInpSubmitView;
	private LinearLayout resultListBoxView;
	private EditText codeInpView;
	private PopupWindow settingsWindow;
	/**
	 * Shown as the page title and passed on to the email screen; stays empty when the extra is
	 * missing.
	 */
	private String tuiTitle = "";
	private ListView settingsOptItemsView;
	private String[] settingsOptItemList;
	/**
	 * Sent with every web-service call and used in the share link and in the refresh and email
	 * intents.
	 */
	private String tuiId;
	/**
	 * Total response count reported by the server; the email menu entry opens its screen only
	 * while this is above zero.
	 */
	private int totalRc;
	/**
	 * First field of the activity info. Values 1 and 2 show one radio button and post respType
	 * "0"; value 3 shows two radio buttons whose choice becomes "0" or "1".
	 */
	private int actType;
	/**
	 * Both are written by onScroll and read when detecting the footer row and when restoring the
	 * selection after new rows arrive.
	 */
	private int visibleItemCount;
	private int visibleLastIndex = 0;
	private ListView listViewView;
	private View loadMoreView;
	private Handler moreResultsHandler;
	private ActRespListAdapter adapter;
	private Handler respDataHandler;
	private Handler respDataByCodeHandler;
	private Handler respPostHandler;
	private CommonDialog actRespDialogView;
	private Handler respHandler;
	public ProgressDialog progressDialog;
	/**
	 * After parsing this holds three entries: the response-type list prefixed "1:", the start time
	 * prefixed "3:" and the end time prefixed "4:".
	 */
	private String[] actDetails;
	/**
	 * Stays false until the server allows export or an entered code returns rows;
	 * onScrollStateChanged loads further pages only while it is true.
	 */
	private boolean codeValid = false;
	/**
	 * Cleared once a page comes back shorter than DEFAULT_LIST_SIZE, which stops loadMore from
	 * asking for more.
	 */
	private boolean hasMore = true;
	/**
	 * Keeps a second page request from starting while one is already running.
	 */
	private boolean loading = false;

	/**
	 * Positions follow the act_resp_settings_items array: 0 shares the activity and 1 opens the
	 * email screen.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == 0) {
				settingsWindow.dismiss();
				// The fixed app drawable becomes the image attached to the share.
				Drawable imageDrawable = getResources().getDrawable(R.drawable.tui_android);
				shareTo(imageDrawable);
			} else if (position == 1) {
				settingsWindow.dismiss();
				// With no responses there is nothing to email, so only a toast is shown.
				if (totalRc > 0) {
					Bundle extras = new Bundle();
					extras.putString("tui_id", tuiId);
					extras.putString("tui_title", tuiTitle);
					Intent emailActRespActivity = new Intent(ActResponseActivity.this, EmailActRespActivity.class);
					emailActRespActivity.putExtras(extras);
					startActivity(emailActRespActivity);
				} else {
					Toast.makeText(ActResponseActivity.this, LesConst.DATA_EMPTY, Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener respItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The footer is a list row as well, so clicks on it are ignored here.
			if (v == loadMoreView) {
				return;
			}
			// Reads the row view's tag as the responder's user id; a row without a tag would throw
			// here.
			String userId = v.getTag().toString();
			Bundle extras = new Bundle();
			extras.putString("user_id", userId);
			Intent userIntent = new Intent(ActResponseActivity.this, UserHomeActivity.class);
			userIntent.putExtras(extras);
			startActivity(userIntent);
		}
	};
	
	private void shareTo(Drawable imageDrawable) {
		// Built from the three header labels, so the text matches whatever respHandler has already
		// put there.
		String itemTitle = "【扫描二维码参加活动】" + "活动类型：" + actTypeView.getText() + " " + 
				"活动时间：" + actTimeView.getText() + " " + 
				"参与方式：" + actResponseTypeView.getText();
		String url = LesConst.WEBSITE_ROOT + "tui/" + tuiId;
		String content = itemTitle + " 活动详情：" + url;
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, itemTitle);
		shareIntent.putExtra(Intent.EXTRA_TEXT, content);
		// The same text is repeated under extra keys that some receivers read instead of
		// EXTRA_TEXT.
		shareIntent.putExtra("sms_body", content); 
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.putExtra("Kdescription", content);
		shareIntent.setType("image/*");
		Bitmap imageBitmap = null;
		try {
			imageBitmap = ImageUtil.drawableToBitmap(imageDrawable);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
	    // PNG is lossless, so the quality argument of 0 has no effect on the output.
	    imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
	    byte[] bitmapData = bos.toByteArray();
	    // The bitmap is written to a file so that a file Uri can be shared; the stream is closed
	    // in finally even if the write fails.
	    File imageFile = createImageFile();
	    FileOutputStream fos = new FileOutputStream(imageFile);
	    try {
	    	fos.write(bitmapData);
	    } finally {
	    	fos.close();
	    }
	    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
	    startActivity(Intent.createChooser(shareIntent, "分享活动到"));
    } catch (Exception e) {
    	e.printStackTrace();
    }
	}
	
	/**
	 * The popup window is built on the first call and reused on every later call.
	 */
	private void popupSettings() {
		String[] actRespSettings = getResources().getStringArray(R.array.act_resp_settings_items);
		// Inflated on every call, but this view is used only when the window is first created.
		View settingsOptsView = LayoutInflater.from(context).inflate(R.layout.popup_opts, null);
		if (settingsWindow == null) {
			settingsOptItemsView = (ListView)settingsOptsView.findViewById(R.id.popupOptItems);
			settingsOptItemsView.setOnItemClickListener(itemClickListener);
			settingsOptItemList = actRespSettings;
			settingsOptItemsView.setAdapter(new SettingsOptItemsAdapter());
			// The width is fixed at 240 pixels and the height wraps. A background drawable is set
			// so that outside touches and the back key can dismiss the window.
			settingsWindow = new PopupWindow(settingsOptsView, 240, ViewGroup.LayoutParams.WRAP_CONTENT);
			settingsWindow.setBackgroundDrawable(new BitmapDrawable());
			settingsWindow.setFocusable(true);
			settingsWindow.setOutsideTouchable(true);
		}
		// The negative x offset moves the drop-down left of its anchor, the options box.
		settingsWindow.showAsDropDown(moreOptsBoxView, -165, 0);
		settingsWindow.update();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_act_response);
		Intent intent = getIntent();
		if (intent != null)  {
			// tuiId is null when the extra is missing, and every later request then carries null.
			tuiId = LesDealer.toStringValue(intent.getStringExtra("tui_id"), null); 
			tuiTitle = LesDealer.toStringValue(intent.getStringExtra("tui_title"), "");
		}
		// initialize text view of work bar
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		pageTitleView = (TextView)findViewById(R.id.pageTitle);
		pageTitleView.setText(tuiTitle);
		pageTitleView.setOnClickListener(activityListener);
		moreOptsBoxView = (RelativeLayout)findViewById(R.id.moreOptsBox);
		moreOptsBoxView.setOnClickListener(activityListener);
		dataLoadingBoxView = (LinearLayout)findViewById(R.id.resultListLoadingBox);		
		loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		// initialize text view of page head bar
		actTypeView = (TextView)findViewById(R.id.actType);
		actTimeView = (TextView)findViewById(R.id.actTime);
		actResponseTypeView = (TextView)findViewById(R.id.actResponseType);
		responseNowView = (Button)findViewById(R.id.responseNow);
		responseNowView.setOnClickListener(activityListener);
		actInfoView = (LinearLayout)findViewById(R.id.actInfo);
		actCodeInpView = (LinearLayout)findViewById(R.id.actCodeInp);
		codeInpSubmitView = (TextView)findViewById(R.id.codeInpSubmit);
		codeInpSubmitView.setOnClickListener(activityListener);
		codeInpView = (EditText)findViewById(R.id.codeInp);
		resultListBoxView = (LinearLayout)findViewById(R.id.resultListBox);
		// initialize list view of page body
		listViewView = getListView();
		listViewView.setSelector(R.drawable.transparent_bg);
		listViewView.setOnItemClickListener(respItemClickListener);
		// The footer is added after all adapter rows, so its position equals adapter.getCount(),
		// which onScrollStateChanged relies on.
		loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
		listViewView.addFooterView(loadMoreView);
		listViewView.setOnScrollListener(this);
		// listen handler of activity response result
		respHandler = new MessageHandler(){
			public void handleMessage(Message msg) {
				try {
					// The loading box is hidden whatever the outcome, before the result is
					// checked.
					dataLoadingBoxView.setVisibility(View.GONE);
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String tuiInfo = bundle.getString("act_info");
						actTypeView.setText(activityText(tuiInfo));
						// act_info holds the type, then OBJECT_SP, then the details joined by
						// PAIR_SP. For example, a first detail of "1:1-2" becomes ["1","2"], each
						// code is turned into text by respText, and the texts are joined by "/"
						// once the leading slash is removed.
						String[] tuiInfoParams = tuiInfo.split(LesConst.OBJECT_SP);
						actType = LesDealer.toIntValue(tuiInfoParams[0]);
						actDetails = tuiInfoParams[1].split(LesConst.PAIR_SP);
						StringBuffer respTypeBuf = new StringBuffer();
						String respType = actDetails[0]; 
						String[] respTypeArr = respType.replace("1:", "").split("-");
						for (String respTypeStr : respTypeArr) {
							respTypeBuf.append("/").append(respText(LesDealer.toIntValue(respTypeStr)));
						}
						if (respTypeBuf.length() > 0) {
							respTypeBuf.deleteCharAt(0);
						}

						actResponseTypeView.setText(respTypeBuf.toString());
						StringBuffer actTimeBuf = new StringBuffer();
						// Times arrive encoded, with '#' standing for a space and '_' for a colon,
						// and are restored before being formatted as yyyy/MM/dd HH:mm.
						String respTime1 = actDetails[1].replace("3:", "").replace("#", " ").replace("_", ":");
						String respTime2 = actDetails[2].replace("4:", "").replace("#", " ").replace("_", ":");
						if (!LesDealer.isNullOrEmpty(respTime1)) {
							actTimeBuf.append(LesDealer.formatString(respTime1, "yyyy/MM/dd HH:mm"));
						}
						if (!LesDealer.isNullOrEmpty(respTime2)) {
							if (actTimeBuf.length() > 0) {
								actTimeBuf.append(" - ");
							}
							actTimeBuf.append(LesDealer.formatString(respTime2, "yyyy/MM/dd HH:mm"));
						}
						// When neither time is present the label reads "开放" (open).
						actTimeView.setText("".equals(actTimeBuf.toString()) ? "开放" : actTimeBuf.toString());
						String actCode = bundle.getString("act_code");
						// A flag of "1" shows the code input. A missing act_code or act_export
						// throws, and the catch below then shows DATA_UNLOADED.
						if (actCode.equals("1")) {
							actCodeInpView.setVisibility(View.VISIBLE);
						}
						String actExport = bundle.getString("act_export");
						// The export flag both unlocks paging and shows the options menu.
						if (actExport.equals("1")) {
							codeValid = true;
							moreOptsBoxView.setVisibility(View.VISIBLE);
						}
						// The count falls back to 0 and is also kept in the tag, which loadMore
						// reads as its upper bound.
						totalRc = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
						resultListBoxView.setTag(totalRc);
						String results = bundle.getString(AppConst.RESULT_LIST);
						// With an empty list no adapter is created, so adapter stays null until a
						// code lookup or a posted response supplies rows.
						if (!LesDealer.isNullOrEmpty(results)) {				
							initAdapter(results);
							setListAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						// The header is shown only after every field above has parsed without
						// error.
						actInfoView.setVisibility(View.VISIBLE);
					} else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		// execute thread to get data 
		new PullThread().start();
		moreResultsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// The footer is hidden and loading is cleared before the result is checked, so
					// another page can be requested after a failure.
					loadMoreView.setVisibility(View.GONE);
					loading = false;
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String results = bundle.getString(AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(results)) {
							Toast.makeText(ActResponseActivity.this, LesConst.DATA_EMPTY, Toast.LENGTH_SHORT).show();
						} else {
							listResults(results);
							adapter.notifyDataSetChanged();
							// For example, with visibleLastIndex 10 and visibleItemCount 5 this
							// selects 7, the row just after the first visible row 6, so the view
							// stays near its place.
							listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
						}
					} else {
						Toast.makeText(ActResponseActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ActResponseActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Handles the prepare call made from "respond now", and opens the dialog only when
		// act_info is non-empty.
		respDataHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String actInfo = bundle.getString("act_info");
						String contactInfo = bundle.getString("contact_info");
						if (LesDealer.isNullOrEmpty(actInfo)) {
							Toast.makeText(ActResponseActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
						} else {
							popupActResponseDialog(actInfo, contactInfo);
						}
					} else {
						Toast.makeText(ActResponseActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ActResponseActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Handles the lookup by entered code, which replaces the whole list with the first page
		// for that code.
		respDataByCodeHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						String respInfo = bundle.getString(AppConst.RESULT_LIST);
						if (LesDealer.isNullOrEmpty(respInfo)) {
							Toast.makeText(ActResponseActivity.this, LesConst.DATA_EMPTY, Toast.LENGTH_SHORT).show();
						} else {
							// A code that returns rows unlocks paging in the same way as the
							// export flag.
							codeValid = true;
							totalRc = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
							resultListBoxView.setTag(totalRc);
							String results = bundle.getString(AppConst.RESULT_LIST);
							if (!LesDealer.isNullOrEmpty(results)) {
								initAdapter(results);
								setListAdapter(adapter);
								adapter.notifyDataSetChanged();
								listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
							}
						}
					} else {
						// Error text is taken from ERROR_404 first, then from ERROR_500, and only
						// then falls back to the generic connection message.
						String notFoundMsg = bundle.getString(LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
							Toast.makeText(ActResponseActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
						} else {
							String errMsg = bundle.getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(ActResponseActivity.this, errMsg, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(ActResponseActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}
				} catch (Exception e) {
					Toast.makeText(ActResponseActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		// Dismisses the progress dialog before anything else, so it closes on success and on
		// failure alike.
		respPostHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
				try {
					int res = msg.what;
					Bundle bundle = msg.getData();
					if (res == LesConst.YES) {
						// The dialog closes only on success, which keeps the user's entries in
						// place after a failure.
						actRespDialogView.cancel();
						String respInfo = bundle.getString("resp_info");
						if (!LesDealer.isNullOrEmpty(respInfo)) {
							// Adds the returned row through the two-argument listResults, which
							// also copes with a list that has no adapter yet.
							listResults(respInfo, 0);
							adapter.notifyDataSetChanged();
							Toast.makeText(ActResponseActivity.this, LesConst.POST_SUCCEED, Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ActResponseActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(ActResponseActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
	/**
	 * Runs on a worker thread and fills msg in place. On an exception msg is left empty, yet
	 * callers send it anyway.
	 */
	private void pullData(Message msg, int start) {
		try {
			ShowActRespWS showActRespWS = new ShowActRespWS();
			String res = showActRespWS.request(context, tuiId, start, LesConst.DEFAULT_LIST_SIZE);
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void pullRespList() {
		// The code is read and trimmed before the thread starts, and the lookup always begins at
		// offset 0.
		final String code = codeInpView.getText().toString().trim();
		new Thread() {
			@Override
			public void run() {
				try {
					ShowActRespListByCodeWS showActRespListByCodeWS = new ShowActRespListByCodeWS();
					String res = showActRespListByCodeWS.request(context, tuiId, code, 0, LesConst.DEFAULT_LIST_SIZE);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					respDataByCodeHandler.sendMessage(msg);      		
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}}.start();
	}
	
	/**
	 * Asks the server for the data the respond dialog needs, and hands the result to
	 * respDataHandler.
	 */
	private void pullRespData() {
		new Thread() {
			@Override
			public void run() {
				try {
					PrepareActRespWS prepareActRespWS = new PrepareActRespWS();
					String res = prepareActRespWS.request(context, tuiId);
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					respDataHandler.sendMessage(msg);      		
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}}.start();
	}
	
	/**
	 * Reads the three contact fields, checks them against the activity's allowed response types,
	 * derives respType from actType, and posts everything on a worker thread.
	 */
	private void postRespData() {
		EditText phoneView = (EditText)actRespDialogView.findViewById(R.id.respType1);
		final String phone = phoneView.getText().toString().trim();
		EditText qqView = (EditText)actRespDialogView.findViewById(R.id.respType2);
		final String qq = qqView.getText().toString().trim();
		EditText weixinView = (EditText)actRespDialogView.findViewById(R.id.respType3);
		final String weixin = weixinView.getText().toString().trim();
		// The first element of the list is never checked. Four elements require any one of phone,
		// QQ or WeChat. With three elements, for example "x-1-3", the pair "13" requires phone or
		// WeChat. Two elements require the single listed field. Any other length skips these
		// checks.
		String[] inpts = actDetails[0].replace("1:", "").split("-");
		if (inpts.length == 4 && LesDealer.isNullOrEmpty(phone) && 
				LesDealer.isNullOrEmpty(qq) && LesDealer.isNullOrEmpty(weixin)) {
			Toast.makeText(this, "请输入电话，QQ，微信中任何一个", Toast.LENGTH_SHORT).show();
			return;
		} else if (inpts.length == 3) {
			String nextOpt = inpts[1];
			String lastOpt = inpts[2];
			String optStr = nextOpt + lastOpt;
			if (optStr.equals("12") && LesDealer.isNullOrEmpty(phone) && LesDealer.isNullOrEmpty(qq)) {
				Toast.makeText(this, "请输入电话，QQ中任何一个", Toast.LENGTH_SHORT).show();
				return;
			} else if (optStr.equals("13") && LesDealer.isNullOrEmpty(phone) && LesDealer.isNullOrEmpty(weixin)) {
				Toast.makeText(this, "请输入电话，微信中任何一个", Toast.LENGTH_SHORT).show();
				return;
			} else if (optStr.equals("23") && LesDealer.isNullOrEmpty(qq) && LesDealer.isNullOrEmpty(weixin)) {
				Toast.makeText(this, "请输入QQ，微信中任何一个", Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (inpts.length == 2) {
			String lastOpt = inpts[1];
			if (lastOpt.equals("1") && LesDealer.isNullOrEmpty(phone)) {
				Toast.makeText(this, "请输入电话", Toast.LENGTH_SHORT).show();
				return;
			} else if (lastOpt.equals("2") && LesDealer.isNullOrEmpty(qq)) {
				Toast.makeText(this, "请输入QQ", Toast.LENGTH_SHORT).show();
				return;
			} else if (lastOpt.equals("3") && LesDealer.isNullOrEmpty(weixin)) {
				Toast.makeText(this, "请输入微信", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Types 1 and 2 always send "0"; type 3 sends the checked radio choice; any other type, or
		// type 3 with nothing checked, leaves it empty.
		String respType = "";
		if (actType == 1 || actType == 2) {
			respType = "0";
		} else if (actType == 3) {
			RadioButton radioButton3View = (RadioButton)actRespDialogView.findViewById(R.id.radioButton3);
			radioButton3View.setOnClickListener(activityListener);
			RadioButton radioButton4View = (RadioButton)actRespDialogView.findViewById(R.id.radioButton4);
			radioButton4View.setOnClickListener(activityListener);
			if (radioButton3View.isChecked()) {
				respType = "0";
			} else if (radioButton4View.isChecked()) {
				respType = "1";
			}
		}
		final String respTypeTemp = respType;
		EditText respWordsView = (EditText)actRespDialogView.findViewById(R.id.respWords);
		final String respWords = respWordsView.getText().toString().trim();
		// Because types 1 and 2 set respType to "0", this all-empty prompt can appear only when
		// respType stayed empty.
		if (LesDealer.isNullOrEmpty(phone) && LesDealer.isNullOrEmpty(qq) &&  
				LesDealer.isNullOrEmpty(weixin) && LesDealer.isNullOrEmpty(respType) && 
				LesDealer.isNullOrEmpty(respWords)) {
			Toast.makeText(this, "请输入" + getResources().getString(R.string.res_to_words), Toast.LENGTH_SHORT).show();
		} else {
			// The progress dialog is opened here and closed only by respPostHandler.
			progressDialog = ProgressDialog.show(ActResponseActivity.this, null, LesConst.DATA_POSTING);
			new Thread() {
				@Override
				public void run() {
					try {
						PostActRespWS postActRespWS = new PostActRespWS();
						String res = postActRespWS.request(context, tuiId, 
							phone, qq, weixin, respTypeTemp, respWords);
						Message msg = new Message();
						MsgWrapper.wrap(res, msg);
						respPostHandler.sendMessage(msg);      		
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}}.start();
		}
	}
	
	/**
	 * Builds a fresh adapter from a full result string; a null string passes a null array to the
	 * adapter.
	 */
	private void initAdapter(String results) {
		String[] resultArr = null;
		if (results != null) {
			resultArr = results.split(LesConst.OBJECT_SP);
		}
		adapter = new ActRespListAdapter(context, activityListener, resultArr);
		adapter.addViews();
	}
	
	/**
	 * Appends one page. For example, with a page size of 10 and 7 rows returned, hasMore turns
	 * false and loadMore stops asking for more.
	 */
	private void listResults(String results) {
		String[] resultArr = results.split(LesConst.OBJECT_SP);
		adapter.addViews(resultArr);
		if (resultArr.length < LesConst.DEFAULT_LIST_SIZE) {
			hasMore = false;
		}
	}
	
	private void listResults(String results, int loc) {
		String[] resultArr = results.split(LesConst.OBJECT_SP);
		// Before the first row arrives there is no adapter, so one is created and attached here.
		// Otherwise the rows are added through addView. A posted row is not a page, so hasMore
		// stays as it is.
		if (adapter == null) {
			adapter = new ActRespListAdapter(context, activityListener, resultArr);
			adapter.addViews();
			setListAdapter(adapter);
		} else {
			adapter.addView(resultArr);
		}
	}
	
	/**
	 * Creates a new dialog on every call and replaces actRespDialogView, which postRespData and
	 * the radio-button handlers read.
	 */
	private void popupActResponseDialog(String actInfo, String contactInfo) {
		LayoutInflater factory = LayoutInflater.from(context);
		final View respPopupView = factory.inflate(R.layout.act_resp_popup_box, null);
		actRespDialogView = new CommonDialog(context, respPopupView);
		Button respBtnView = (Button)actRespDialogView.findViewById(R.id.respBtn);
		respBtnView.setOnClickListener(activityListener);
		if (actType == 1) {
			RadioButton radioButton1View = (RadioButton)actRespDialogView.findViewById(R.id.radioButton1);
			radioButton1View.setVisibility(View.VISIBLE);
		} else if (actType == 2) {
			RadioButton radioButton2View = (RadioButton)actRespDialogView.findViewById(R.id.radioButton2);
			radioButton2View.setVisibility(View.VISIBLE);
		} else if (actType == 3) {
			RadioButton radioButton3View = (RadioButton)actRespDialogView.findViewById(R.id.radioButton3);
			radioButton3View.setOnClickListener(activityListener);
			RadioButton radioButton4View = (RadioButton)actRespDialogView.findViewById(R.id.radioButton4);
			radioButton4View.setOnClickListener(activityListener);
			radioButton3View.setVisibility(View.VISIBLE);
			radioButton4View.setVisibility(View.VISIBLE);
		}
		// Contact info is split into phone, QQ and WeChat, each decoded and trimmed. Fewer than
		// three parts throw, and respDataHandler's catch then shows DATA_UNLOADED.
		String[] contactInfoArr = contactInfo.split(LesConst.VALUE_SP);
		String phone = LesDealer.decodeUTF8(contactInfoArr[0]).trim();
		EditText phoneView = (EditText)actRespDialogView.findViewById(R.id.respType1);
		phoneView.setText(phone);
		String qq = LesDealer.decodeUTF8(contactInfoArr[1]).trim();
		EditText respType2View = (EditText)actRespDialogView.findViewById(R.id.respType2);
		respType2View.setText(qq);
		String weixin = LesDealer.decodeUTF8(contactInfoArr[2]).trim();
		EditText weixinView = (EditText)actRespDialogView.findViewById(R.id.respType3);
		weixinView.setText(weixin);
		LinearLayout phoneRowView = (LinearLayout)actRespDialogView.findViewById(R.id.phoneRow);
		LinearLayout qqRowView = (LinearLayout)actRespDialogView.findViewById(R.id.qqRow);
		LinearLayout weixinRowView = (LinearLayout)actRespDialogView.findViewById(R.id.weixinRow);
		// The visible rows come from the actInfo passed in by the prepare call, not from the
		// actDetails parsed at page load.
		String respType = actInfo.split(LesConst.OBJECT_SP)[1].split(LesConst.PAIR_SP)[0].replace("1:", ""); 
		String[] respTypeArr = respType.split("-");
		// Codes 1, 2 and 3 show the phone, QQ and WeChat rows; any other code is ignored.
		for (String rt : respTypeArr) {
			if (rt.equals("1")) {
				phoneRowView.setVisibility(View.VISIBLE);	
			} else if (rt.equals("2")) {
				qqRowView.setVisibility(View.VISIBLE);
			} else if (rt.equals("3")) {
				weixinRowView.setVisibility(View.VISIBLE);
			} 
		}
		actRespDialogView.show();
	}
	
	/**
	 * One listener serves the header buttons, the respond dialog's controls and the list adapter.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener(){
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.refreshBtn == v.getId()) {
				// Starts another copy of this screen that carries only tui_id, so the new copy's
				// title comes from its default.
				Bundle extras = new Bundle();
				extras.putString("tui_id", tuiId); 
				Intent tuiResponseActivity = new Intent(ActResponseActivity.this, ActResponseActivity.class);
				tuiResponseActivity.putExtras(extras);
				startActivity(tuiResponseActivity);
			} else if (R.id.moreOptsBox == v.getId()) {
				popupSettings();
			} else if (R.id.responseNow == v.getId()) {
				// The expiry check needs all three details. An empty end time means no end, so the
				// activity is never treated as expired.
				if (actDetails != null && actDetails.length == 3) {
					boolean outdate = false;
					String endTime = actDetails[2].replace("4:", "").replace("#", " ").replace("_", ":");
					if (!"".equals(endTime)) {
						Date endTimeDate = LesDealer.deformat(endTime);
						if (endTimeDate.before(new Date())) {
							outdate = true;
						}
					}
					if (outdate) {
						Toast.makeText(ActResponseActivity.this, "活动已过期", Toast.LENGTH_LONG).show();
					} else {
						pullRespData();
					}
				} else {
					Toast.makeText(ActResponseActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			} else if (R.id.respBtn == v.getId()) {
				postRespData();
			} else if (R.id.radioButton3 == v.getId()) {
				// Radio buttons 3 and 4 are toggled by hand, so checking one always clears the
				// other.
				RadioButton radioButton3View = (RadioButton)actRespDialogView.findViewById(R.id.radioButton3);
				radioButton3View.setChecked(true);
				RadioButton radioButton4View = (RadioButton)actRespDialogView.findViewById(R.id.radioButton4);
				radioButton4View.setChecked(false);
			} else if (R.id.radioButton4 == v.getId()) {
				RadioButton radioButton3View = (RadioButton)actRespDialogView.findViewById(R.id.radioButton3);
				radioButton3View.setChecked(false);
				RadioButton radioButton4View = (RadioButton)actRespDialogView.findViewById(R.id.radioButton4);
				radioButton4View.setChecked(true);
			} else if (R.id.codeInpSubmit == v.getId()) {
				pullRespList();
			}
		}	
	};
    
  /**
   * Supplies the popup menu rows from settingsOptItemList, which popupSettings fills before
   * attaching this adapter.
   */
  private final class SettingsOptItemsAdapter extends BaseAdapter {
  	@Override
      public int getCount() {
	      return settingsOptItemList.length;
      }
    
      @Override
      public Object getItem(int position) {
	      return settingsOptItemList[position];
      }
	
      @Override
      public long getItemId(int position) {
	      return position;
      }
	
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
      	// A holder caches each row's TextView in the view's tag, so recycled rows skip
      	// findViewById.
      	ViewHolder holder = null;
      	if (convertView == null) {
      		convertView = LayoutInflater.from(context).inflate(R.layout.popup_opt_item, null);
      		holder = new ViewHolder();
					holder.popupOptItem = (TextView)convertView.findViewById(R.id.popupOptItem);
					convertView.setTag(holder);
      	} else {
      		holder = (ViewHolder)convertView.getTag();
      	}
      	holder.popupOptItem.setText(settingsOptItemList[position]);
	      return convertView;
      }
      
      private final class ViewHolder {
      	TextView popupOptItem;
      }
  }
	
  /**
   * Loads the first page from offset 0 and always sends the message, even when pullData failed.
   */
  class PullThread extends Thread {
    public void run() {
      Message msg = new Message();
      pullData(msg, 0);
      respHandler.sendMessage(msg);      		
    }
  }
    
	@Override  
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, with firstVisibleItem 6 and visibleItemCount 5 the last visible position is
		// 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override  
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastIndex equals adapter.getCount(), which is the footer's position. With 20 rows, a
		// load starts once the list stops with position 20 visible last.
		int itemsLastIndex = adapter.getCount() - 1;
		int lastIndex = itemsLastIndex + 1;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 
				visibleLastIndex == lastIndex && !loading && codeValid) {
			loadMore(lastIndex);
			loading = true;
		}
	}
  
	/**
	 * start is the number of rows already listed and is used as the server offset for the next
	 * page.
	 */
	public void loadMore(final int start) {
		// The total count comes from the tag set by the first-page or code handler, so no request
		// is made once start reaches it.
		int tc = LesDealer.toIntValue(resultListBoxView.getTag());
		if (start < tc && hasMore) {
			loadMoreView.setVisibility(View.VISIBLE);
			new Thread() {
    		public void run() {
    			Message msg = new Message();
    			pullData(msg, start);
    			moreResultsHandler.sendMessage(msg);
    		}
    	}.start();
		} else {
			loading = false;
		}
	}
	
}
