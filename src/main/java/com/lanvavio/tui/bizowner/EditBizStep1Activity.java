/*
 * First step of a form that creates a business or edits an existing one, chosen by whether a
 * biz_id extra is present. In edit mode PullThread fetches the record through ShowBaseBizWS, and
 * respHandler fills the inputs on the handler side. The category picker requests lists through
 * pullCats; catsHandler caches the first list and opens a dialog whose taps either add a category
 * or ask for the next level. addBiz validates the inputs, submits them on a background thread, and
 * postHandler then opens EditBizStep2Activity and finishes this one. Background threads touch no
 * views; each sends a wrapped Message to one of the three handlers.
 */
package com.lanvavio.tui.bizowner;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.biz.ShowBaseBizWS;
import com.lanvavio.tui.webservice.endpoint.biz.ShowSubCatsWS;
import com.lanvavio.tui.webservice.endpoint.biz.SubmitBizStep1WS;

/**
 * 商家信息修改第一步
 */

public class EditBizStep1Activity extends ActivityBase {
    private final Context context = EditBizStep1Activity.this;
	/**
	 * A null value selects create mode; the value is passed to SubmitBizStep1WS and forwarded to
	 * step 2.
	 */
	private String bizId; // 店铺ID
	/**
	 * Never read here, only forwarded unchanged to step 2 and to the refreshed copy of this page.
	 */
	private String from;
	
	private Handler respHandler;
	
	private ImageView backBtnView;
	private TextView finishBtnView;
	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView scrollBoxView;
	
	private EditText bizNameInpView;
	private EditText bizCatInpView;
	private ImageView catPickerView;
	private EditText bizPhoneInpView;
	private EditText bizHoursInpView;
	private EditText bizWebsiteInpView;
	
	private LinearLayout homeTabsWrapView;
	
	private CommonDialog catsBoxDialogView;
	/**
	 * Set by the first non-empty category response, which is the list requested with a null
	 * parent, so later picker taps reopen it without a new request.
	 */
	private String rootCatInfoSet = null;
	
	private Handler catsHandler;
	private Handler postHandler;
	/**
	 * Shown at the end of addBiz and dismissed by postHandler when the submit result arrives.
	 */
	public ProgressDialog progressDialog;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_biz_step1);
		
		Intent intent = getIntent();
		if (intent != null) { // 通过Intent对象获取相关数据
			bizId = LesDealer.toStringValue(intent.getStringExtra("biz_id"), null);
			from = LesDealer.toStringValue(intent.getStringExtra("from"), null);
		}
		
		// 获取视图控件
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		finishBtnView = (TextView) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		
		bizNameInpView = (EditText) findViewById(R.id.bizNameInp);
		bizCatInpView = (EditText) findViewById(R.id.bizCatInp);
		catPickerView = (ImageView) findViewById(R.id.catPicker);
		catPickerView.setOnClickListener(activityListener);
		bizPhoneInpView = (EditText) findViewById(R.id.bizPhoneInp);
		bizHoursInpView = (EditText) findViewById(R.id.bizHoursInp);
		bizWebsiteInpView = (EditText) findViewById(R.id.bizWebsiteInp);
		
		// 底部导航栏条
		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);
		
		// 通过Handler对象处理请求的结果
		respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Hidden on every path, so the loading box never stays up after a response.
					dataLoadingBoxView.setVisibility(View.GONE); // 加载动画
					
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) {
						String bizInfo = bundle.getString("biz");
						if (!LesDealer.isNullOrEmpty(bizInfo)) {
							// Fields are read by position: 1 name, 13 phone, 20 hours, 21 website.
							// A shorter array throws and is caught below, showing DATA_UNLOADED.
							String[] bizInfoArr = bizInfo.split(LesConst.VALUE_SP);
							
							// 品牌名称
							String bizName = LesDealer.decodeUTF8(bizInfoArr[1]);
							bizNameInpView.setText(bizName);
							
							// 电话
							String bizPhone = LesDealer.decodeUTF8(bizInfoArr[13]).trim();
							bizPhoneInpView.setText(bizPhone);
							
							// 营业时间
							String bizHours = LesDealer.decodeUTF8(bizInfoArr[20]).trim();
							bizHoursInpView.setText(bizHours);
							
							// 网址
							String bizWebsite = LesDealer.decodeUTF8(bizInfoArr[21]).trim();
							// Every occurrence of HTTP_TAG is removed, so the field shows the
							// address without that prefix.
							bizWebsiteInpView.setText(bizWebsite.replace(LesConst.HTTP_TAG, ""));
							
							// 所有分类
							String catInfoSet = bundle.getString("cat_info");
							String[] catInfoArr = catInfoSet.split(LesConst.OBJECT_SP);
							
							StringBuffer catIdBuf = new StringBuffer();
							StringBuffer catNameBuf = new StringBuffer();
							for (int i = 0; i < catInfoArr.length; i++) {
								String catInfo = catInfoArr[i];
								String[] catParts = catInfo.split(LesConst.VALUE_SP);
								catIdBuf.append(catParts[0]);
								catNameBuf.append(LesDealer.decodeUTF8(catParts[1]));
								
								if (i != catInfoArr.length - 1) {
									catIdBuf.append(LesConst.OBJECT_SP);
									catNameBuf.append(LesConst.PAIR_SP);
								}
							}
							bizCatInpView.setText(catNameBuf.toString());
							// The tag holds the id list that addCat reads and rebuilds; the
							// visible text holds only names.
							bizCatInpView.setTag(catIdBuf.toString()); 
						}
						
						// The form and finish button appear only on success; otherwise only the
						// failure box with its retry button shows.
						finishBtnView.setVisibility(View.VISIBLE); // 完成按钮
						scrollBoxView.setVisibility(View.VISIBLE); // 主体表单
					}
					else {
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(View.VISIBLE);
				}
			}
		};
		
		// Create mode has nothing to load, so the form is shown at once.
		if (bizId == null) { // 创建商家模式
			dataLoadingBoxView.setVisibility(View.GONE); // 加载动画
			finishBtnView.setVisibility(View.VISIBLE); // 完成按钮
			scrollBoxView.setVisibility(View.VISIBLE); // 主体表单
		}
		else { // 修改商家模式
			new PullThread().start();
		}
		
		// 通过Handler对象处理请求的结果
		catsHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try { 
					int res = msg.what;
					Bundle bundle = msg.getData();
					
					if (res == LesConst.YES) {
						String catInfoSet = bundle.getString(AppConst.RESULT_LIST);
						if (!LesDealer.isNullOrEmpty(catInfoSet)) {
							// Only the first non-empty response is cached; later lists for deeper
							// levels are shown but not kept.
							if (rootCatInfoSet == null) rootCatInfoSet = catInfoSet;
							popupCatOptsDialog(catInfoSet);
						}
					}
					else {
						Toast.makeText(EditBizStep1Activity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Toast.makeText(EditBizStep1Activity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		// 通过Handler对象处理请求的结果
		postHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					progressDialog.dismiss();
					
					int res = msg.what;
					
					if (res == LesConst.YES) {
						Bundle extras = new Bundle();
						// Step 2 always gets a biz_id: the existing one in edit mode, or the one
						// returned by the submit in create mode.
						if (from != null) extras.putString("from", from);
						if (bizId != null) {
							extras.putString("biz_id", bizId);
						}
						else {
							String newBizId = msg.getData().getString("biz_id");
							extras.putString("biz_id", newBizId);
						}
						
						Intent editBizStep2Activity = new Intent(EditBizStep1Activity.this, EditBizStep2Activity.class);
						editBizStep2Activity.putExtras(extras); // 传递额外数据
						startActivity(editBizStep2Activity); // 跳转到下一步页面
						// Finishing here means going back from step 2 does not return to this
						// form.
						EditBizStep1Activity.this.finish(); // 结束此活动
					}
					else {
						// Error text is chosen in order: a 404 message, then a 500 message, then
						// the generic connection message.
						String notFoundMsg = msg.getData().getString(LesConst.ERROR_404);
						if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
							Toast.makeText(EditBizStep1Activity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
						}
						else {
							String errMsg = msg.getData().getString(LesConst.ERROR_500);
							if (!LesDealer.isNullOrEmpty(errMsg)) {
								Toast.makeText(EditBizStep1Activity.this, errMsg, Toast.LENGTH_SHORT).show();
							}
							else {
								Toast.makeText(EditBizStep1Activity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
							}
						}
					}	
				} catch (Exception e) {
					Toast.makeText(EditBizStep1Activity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}	
	
	/**
	 * Shared by the toolbar buttons, the picker and the rows built in popupCatOptsDialog; each
	 * branch is chosen by view id.
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			}
			else if (R.id.finishBtn == v.getId()) {
				addBiz();
			}
			else if (R.id.catPicker == v.getId()) {
				if (rootCatInfoSet == null) {
					pullCats(null);
				}
				else {
					popupCatOptsDialog(rootCatInfoSet);
				}
			}
			else if (R.id.goTo == v.getId()) {
				// The tag is the full record: a flag, the id and the encoded name, separated by
				// VALUE_SP.
				String catInfo = v.getTag().toString();
				String[] catInfoArr = catInfo.split(LesConst.VALUE_SP);
				
				int root = LesDealer.toIntValue(catInfoArr[0]);
				String catId = catInfoArr[1];
				String catName = LesDealer.decodeUTF8(catInfoArr[2]);
				
				// A flag equal to YES adds the category directly. Any other value requests that
				// category's children, and catsHandler opens a new dialog when they arrive.
				if (root == LesConst.YES) {
					addCat(catId, catName);
				}
				else {
					pullCats(catId);
				}
				
				// The current dialog is closed; popupCatOptsDialog builds a fresh CommonDialog
				// each time.
				catsBoxDialogView.cancel();
			}
			else if (R.id.optItem == v.getId()) {
				// Tapping the row body adds the category whatever its flag, unlike the arrow.
				String catInfo = v.getTag().toString();
				String[] catInfoArr = catInfo.split(LesConst.VALUE_SP);
				
				String catId = catInfoArr[1];
				String catName = LesDealer.decodeUTF8(catInfoArr[2]);
				
				addCat(catId, catName);
				catsBoxDialogView.cancel();
			}
			else if (R.id.closePopupInnerWrapper == v.getId()) {
				catsBoxDialogView.cancel();
			}
			else if (R.id.refreshBtn == v.getId()) {
				// Opens a new instance with the same extras; this instance is not finished.
				Bundle extras = new Bundle();
				if (bizId != null) extras.putString("biz_id", bizId);
				if (from != null) extras.putString("from", from);
				Intent editBizStep1Activity = new Intent(EditBizStep1Activity.this, EditBizStep1Activity.class);
				editBizStep1Activity.putExtras(extras); // 传递额外数据
				startActivity(editBizStep1Activity); // 重新打开此页面
			}
		}
	};
	
	// 请求线程
	class PullThread extends Thread {
		@Override
		public void run() {
			// The message is sent even when pullData caught an exception, in which case it stays
			// as constructed.
			Message msg= new Message();
            pullData(msg);
            respHandler.sendMessage(msg);
		}
	}
	
	// 请求数据
	private void pullData(Message msg) {
		try {
			ShowBaseBizWS showBaseBizWS = new ShowBaseBizWS();
			String res = showBaseBizWS.request(context, bizId, LesConst.NO);
		    MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	// 请求子分类数据
	private void pullCats(final String parentId) {
		(new Thread(){
			public void run() {
				ShowSubCatsWS showSubCatsWS = new ShowSubCatsWS();
				String res = showSubCatsWS.request(context, parentId, 0, LesConst.TOP_100);
				
				Message msg = new Message();
				MsgWrapper.wrap(res, msg);
				catsHandler.sendMessage(msg);
			}
		}).start();
	}
	
	// 弹出对话框选择分类
	private void popupCatOptsDialog(final String catInfoSet) {
		LayoutInflater factory = LayoutInflater.from(context);
		// Each call builds a new dialog and stores it in catsBoxDialogView, which the click
		// branches cancel.
		View popupView = factory.inflate(R.layout.rows_popup_box, null);
		catsBoxDialogView = new CommonDialog(context, popupView);
		
		TextView popupTitleView = (TextView) catsBoxDialogView.findViewById(R.id.popupTitle);
		popupTitleView.setText("选择分类");
		
		// 关闭
		LinearLayout closePopupInnerWrapperView = (LinearLayout) catsBoxDialogView.findViewById(R.id.closePopupInnerWrapper);
		closePopupInnerWrapperView.setOnClickListener(activityListener);
		
		if (!LesDealer.isNullOrEmpty(catInfoSet)) {
			LinearLayout rowsBoxView = (LinearLayout) catsBoxDialogView.findViewById(R.id.rowsBox);
			rowsBoxView.removeAllViews(); // 删除已有元素
			
			// Records are split the same way as in the click handler; index 2 is the encoded name
			// shown in the row.
			String[] catArr = catInfoSet.split(LesConst.OBJECT_SP);
			
			for (int i=0; i<catArr.length; i++) {
				String catInfo = catArr[i];
				String[] catInfoArr = catInfo.split(LesConst.VALUE_SP);
				
				String catName = LesDealer.decodeUTF8(catInfoArr[2]);
				
				// 每个分类选项
				LinearLayout optsItemView = (LinearLayout) factory.inflate(R.layout.opts_item, null);
				optsItemView.setOnClickListener(activityListener);
				// The row and its arrow both carry the whole record, so either click branch can
				// parse id and name.
				optsItemView.setTag(catInfo);
				
				// 分类名称
				TextView optTxtView = (TextView) optsItemView.findViewById(R.id.optTxt);
				optTxtView.setText(catName);
				
				// 去往下级分类
				ImageView goToView = (ImageView) optsItemView.findViewById(R.id.goTo);
				goToView.setOnClickListener(activityListener);
				goToView.setTag(catInfo);
				
				// Inserting at index i keeps the rows in the order the response listed them.
				rowsBoxView.addView(optsItemView, i); // 添加到视图对象
			}
		}
		
		catsBoxDialogView.show(); // 显示对话框
	}
	
	// 添加分类
	private void addCat(String catId, String catName) {
		// Rebuilds the id list while checking for catId. For a tag "5"+OBJECT_SP+"8", adding 8
		// leaves the tag and text unchanged, while adding 9 gives "5"+OBJECT_SP+"8"+OBJECT_SP+"9"
		// and appends PAIR_SP plus the name to the text. For an empty tag, split gives one empty
		// entry, the rebuilt list is empty, and the tag becomes catId alone.
		String catsExist = bizCatInpView.getTag().toString();
		String[] catsExistArr = catsExist.split(LesConst.OBJECT_SP);
		
		StringBuffer newCatsInfo = new StringBuffer();
		boolean exists = false; // 分类是否已经存在？
		
		for (String catExist: catsExistArr) {
			if (catExist.equals(catId)) {
				exists = true;
			}
			
			newCatsInfo.append(LesConst.OBJECT_SP).append(catExist);
		}
		
		if (newCatsInfo.length() > 0) {
			// Removes the first character, where the loop put a separator before the first id.
			newCatsInfo.deleteCharAt(0); // 删除首字符 OBJECT_SP
		}
		
		if (!exists) {
			if (newCatsInfo.length() > 0) {
				newCatsInfo.append(LesConst.OBJECT_SP).append(catId);
			}
			else {
				newCatsInfo.append(catId);
			}
		}
		
		bizCatInpView.setTag(newCatsInfo.toString());
		
		// A duplicate updates only the tag, so the visible names are not repeated.
		if (exists) return;
		
		bizCatInpView.setText(bizCatInpView.getText() + LesConst.PAIR_SP + catName);
	}
	
	// 提交商家基本信息
	private void addBiz() {
		// Each check shows a toast, focuses the field at fault and returns before any request is
		// sent. Phone and hours may be empty; only their length is checked.
		final int MAX_LEN = 200;
		
		final String bizName = bizNameInpView.getText().toString().trim();
		if (LesDealer.isNullOrEmpty(bizName)) {
			Toast.makeText(EditBizStep1Activity.this, "请填写品牌名称", Toast.LENGTH_SHORT).show();
			bizNameInpView.requestFocus(); // 获取焦点
			return;
		}
		else if (bizName.length() > MAX_LEN) {
			Toast.makeText(EditBizStep1Activity.this, "品牌名称过长，请精简至 " + MAX_LEN + " 字符", Toast.LENGTH_SHORT).show();
			bizNameInpView.requestFocus(); // 获取焦点
			return;
		}
		
		// Full-width and ASCII commas typed by hand are turned into PAIR_SP, so they count as
		// separators in the limit of three. An empty field splits into one empty entry and is
		// caught by isNullOrEmpty.
		final String bizCat = bizCatInpView.getText().toString().trim()
				.replace("，", LesConst.PAIR_SP).replace(",", LesConst.PAIR_SP);
		String[] bizCatArr = bizCat.split(LesConst.PAIR_SP);
		if (LesDealer.isNullOrEmpty(bizCat) || bizCatArr.length == 0) {
			Toast.makeText(EditBizStep1Activity.this, "请选择分类", Toast.LENGTH_SHORT).show();
			bizCatInpView.requestFocus(); // 获取焦点
			return;
		}
		else if (bizCatArr.length > 3) {
			Toast.makeText(EditBizStep1Activity.this, "最多可选择 3 个分类", Toast.LENGTH_SHORT).show();
			bizCatInpView.requestFocus(); // 获取焦点
			return;
		}
		
		final int MAX_LEN_PHONE = 50;
		
		final String bizPhone = bizPhoneInpView.getText().toString().trim();	
		if (bizPhone.length() > MAX_LEN_PHONE) {
			Toast.makeText(EditBizStep1Activity.this, "电话过长，请精简至 " + MAX_LEN_PHONE + " 字符", Toast.LENGTH_SHORT).show();
			bizPhoneInpView.requestFocus(); // 获取焦点
			return;
		}
		
		final int MAX_LEN_HOURS = 400;
		
		final String bizHours = bizHoursInpView.getText().toString().trim();	
		if (bizHours.length() > MAX_LEN_HOURS) {
			Toast.makeText(EditBizStep1Activity.this, "营业时间过长，请精简至 " + MAX_LEN_HOURS + " 字符", Toast.LENGTH_SHORT).show();
			bizHoursInpView.requestFocus(); // 获取焦点
			return;
		}
		
		final String bizWebsite = bizWebsiteInpView.getText().toString().trim();	
		if (bizWebsite.length() > MAX_LEN) {
			Toast.makeText(EditBizStep1Activity.this, "网址过长，请精简至 " + MAX_LEN + " 字符", Toast.LENGTH_SHORT).show();
			bizWebsiteInpView.requestFocus(); // 获取焦点
			return;
		}
		
		try {
			(new Thread(){
				public void run() {
					SubmitBizStep1WS submitBizStep1WS = new SubmitBizStep1WS();
					// The category names from the text are submitted, not the ids kept in the tag.
					String res = submitBizStep1WS.request(context, bizId, bizName, bizCat, bizPhone, bizHours, bizWebsite);
					
					Message msg = new Message();
					MsgWrapper.wrap(res, msg);
					postHandler.sendMessage(msg);
				}
			}).start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// Assigned after the thread starts; postHandler dismisses it when the result arrives.
		progressDialog = ProgressDialog.show(
							EditBizStep1Activity.this, null, LesConst.DATA_POSTING);
	}
}
