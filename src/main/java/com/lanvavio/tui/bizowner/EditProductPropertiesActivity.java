/*
 * Lets a business owner view, add, edit and delete the named properties of one product whose ids
 * arrive as the "biz_id" and "pro_id" intent extras. onCreate wires the views and three
 * main-thread handlers, then starts PullThread, which loads the product's properties plus the list
 * of all known property names and posts them to respHandler. Add and delete requests each run on
 * their own background thread, show progressDialog, and report through postHandler or delHandler.
 * The shared click listener dispatches every button by view id, using view tags to carry the
 * property data each row or option needs.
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
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.bizowner.AddProductPropertyWS;
import com.lanvavio.tui.webservice.endpoint.bizowner.DelProductPropertyWS;
import com.lanvavio.tui.webservice.endpoint.product.EditProductPropertiesWS;

public class EditProductPropertiesActivity extends ActivityBase {

	private final Context context = this;// 工作场景
	private LinearLayout loadFailedBoxView;// 加载失败提示框可视化对象
	private TextView loadFailedTextView;// 加载失败提示文字可视化对象
	private LinearLayout dataLoadingBoxView;// 数据加载中提示框可视化对象
	private Handler respHandler;
	private TextView finishBtnView;// 完成按钮的可视化对象
	private LinearLayout itemInfoInpBoxView;// 商家信息输入框的可视化对象
	/**
	 * Raw list of all known properties from the load response, kept so the header picker dialog
	 * can build its options later.
	 */
	private String propertiesInfo;// 所有类别
	private ScrollView scrollBoxView;// 商家提交区域可视化对象
	private LinearLayout itemsBoxView;// 所有项目的可视化对象
	private LinearLayout itemInfoHeaderInpPickerWrapView;// 商家信息抬头输入标签可视化对象
	private EditText itemInfoHeaderInpView;// 商家信息抬头输入框可视化对象
	private EditText itemInfoInpView;// 商家信息输入框可视化对象
	private TextView addBtnView;// 商家信息确定按钮可视化对象
	private CommonDialog propertiesBoxDialogView;// 信息抬头选择掩盖层可视化对象
	private ImageView refreshBtnView;// 加载失败后再次加载可视化对象
	private ImageView backBtnView;// 返回按钮的可视化对象
	private String bizId;
	private String proId;
	public ProgressDialog progressDialog;
	private Handler postHandler;
	private CommonDialog delComfirmDialogView;
	/**
	 * Header of the row whose delete button was last pressed; set before the confirm dialog opens
	 * and read when deletion is confirmed.
	 */
	private String delId = null;
	private Handler delHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_edit_product_properties);

		Intent intent = this.getIntent();
		if (intent != null) {
			// Either id may stay null if the extra is absent; both are passed as-is to the web
			// service requests and forwarded to the next activity.
			bizId = LesDealer.toStringValue(intent.getStringExtra("biz_id"),
					null);
			proId = LesDealer.toStringValue(intent.getStringExtra("pro_id"),
					null);
		}

		// 返回按钮可视化对象
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		// 绑定事件
		backBtnView.setOnClickListener(activityListener);

		finishBtnView = (TextView) findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);

		// 数据加载框可视化对象
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);

		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		// 绑定事件
		refreshBtnView.setOnClickListener(activityListener);

		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);

		// 商家信息框可视化对象
		itemInfoInpBoxView = (LinearLayout) findViewById(R.id.itemInfoInpBox);

		// 商家信息区域抬头获取对象
		itemInfoHeaderInpPickerWrapView = (LinearLayout) findViewById(R.id.itemInfoHeaderInpPickerWrap);
		// 绑定事件
		itemInfoHeaderInpPickerWrapView.setOnClickListener(activityListener);

		// 商家信息区域抬头输入框可视化对象
		itemInfoHeaderInpView = (EditText) findViewById(R.id.itemInfoHeaderInp);

		// 商家信息区域内容输入框可视化对象
		itemInfoInpView = (EditText) findViewById(R.id.itemInfoInp);

		// 添加按钮的可视化对象
		addBtnView = (TextView) findViewById(R.id.addBtn);
		addBtnView.setOnClickListener(activityListener);

		itemsBoxView = (LinearLayout) findViewById(R.id.itemsBox);

		// Runs on the main thread with the result of PullThread. Any exception, including a
		// malformed entry in the property lists, ends in the DATA_UNLOADED message instead of a
		// crash.
		respHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// 数据加载中提示框可视化对象
					dataLoadingBoxView.setVisibility(LinearLayout.GONE);

					int res = msg.what;
					final Bundle bundle = msg.getData();

					// On success, the editing controls become visible only after the existing rows
					// are listed; the loading box is hidden in every case.
					if (res == LesConst.YES) {
						// 获得所有已知属性
						propertiesInfo = bundle.getString("properties");

						// 已有属性
						String productPropertiesInfo = bundle
								.getString("pro_properties");
						if (!LesDealer.isNullOrEmpty(productPropertiesInfo)) {
							// 列表所有已有属性以备
							listResults(productPropertiesInfo);
						}

						finishBtnView.setVisibility(LinearLayout.VISIBLE);
						itemInfoInpBoxView.setVisibility(LinearLayout.VISIBLE);
						scrollBoxView.setVisibility(LinearLayout.VISIBLE);
					} else {
						// 加载失败显示错误提示
						loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
						loadFailedBoxView.setVisibility(LinearLayout.VISIBLE);
					}
				} catch (Exception e) {
					// 加载失败显示错误提示
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(LinearLayout.VISIBLE);
				}
			}
		};

		// Handles the add result. The success path builds the new row from the input fields as
		// they are when the response arrives, then clears them.
		postHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// 关闭
					progressDialog.dismiss();

					int res = msg.what;
					final Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						// 消息提示
						Toast.makeText(EditProductPropertiesActivity.this,
								LesConst.ADDED, Toast.LENGTH_SHORT).show();
						// 添加新项目
						addNewRow();
					} else {
						// A non-empty logged-in marker means the session ended, so the login popup
						// replaces any error toast and the handler stops there.
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow(LesConst.SESSION_INVALID);

							return;
						}

						String errMsg = bundle.getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(
									EditProductPropertiesActivity.this, errMsg,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									EditProductPropertiesActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(EditProductPropertiesActivity.this,
							LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Same result handling as postHandler, except that success reloads the page rather than
		// editing the list in place, and progressDialog is null-checked before dismissal.
		delHandler = new MessageHandler() {
			public void handleMessage(Message msg) {
				try {
					// 关闭
					if (progressDialog != null) {
						progressDialog.dismiss();
					}

					int res = msg.what;
					final Bundle bundle = msg.getData();

					if (res == LesConst.YES) {
						// 消息提示
						Toast.makeText(EditProductPropertiesActivity.this,
								LesConst.REMOVED, Toast.LENGTH_SHORT).show();
						// 刷新页面
						refresh();
					} else {
						String loginMsg = bundle.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loginMsg)) {
							popupLoginWindow(LesConst.SESSION_INVALID);

							return;
						}

						String errMsg = bundle.getString(LesConst.ERROR_500);
						if (!LesDealer.isNullOrEmpty(errMsg)) {
							Toast.makeText(
									EditProductPropertiesActivity.this, errMsg,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									EditProductPropertiesActivity.this,
									LesConst.CONN_NOT_AVAILABLE,
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(EditProductPropertiesActivity.this,
							LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		};

		// 启动工作线程来获取商品属性
		new PullThread().start();
	}

	/**
	 * Fills msg in place for PullThread; if the request throws, msg is sent without wrapped data,
	 * and respHandler treats whatever it then holds as the result.
	 */
	private void pullData(Message msg) {
		try {
			EditProductPropertiesWS editProductPropertiesWS = new EditProductPropertiesWS();
			String res = editProductPropertiesWS.request(context, proId);

			// 封装消息
			MsgWrapper.wrap(res, msg);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 页面点击事件
	 */
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The branches compare view ids, so every clickable view built by this activity,
			// including inflated rows and dialog buttons, shares this listener.
			if (R.id.backBtn == v.getId()) {
				// 返回
				back();
			} else if (R.id.finishBtn == v.getId()) {
				// 完成
				Bundle extras = new Bundle();
				// Returns to the product screen by starting it with the same ids.
				extras.putString("biz_id", bizId);
				extras.putString("pro_id", proId);
				Intent bizProductActivity = new Intent(
						EditProductPropertiesActivity.this,
						BizProductActivity.class);
				bizProductActivity.putExtras(extras);
				startActivity(bizProductActivity);
			} else if (R.id.itemInfoHeaderInpPicker == v.getId()) {
				// 打开信息类别弹出框
				popupHeaderPickerDialog();
			} else if (R.id.edit == v.getId()) {
				// 获得信息抬头
				String optInfo = v.getTag().toString();
				// 将编码转换之后的信息传递给抬头部分
				String[] optInfoArr = optInfo.split(LesConst.VALUE_SP);

				String optId = LesDealer.decodeUTF8(optInfoArr[0]);
				String optName = LesDealer.decodeUTF8(optInfoArr[1]);

				// 编辑项目
				editProperty(optId, optName);
			} else if (R.id.del == v.getId()) {
				// 移除信息
				delId = v.getTag().toString();

				// 提示删除
				popupComfirmDialog();
			} else if (R.id.delConfirm == v.getId()) {
				// 确认删除
				delComfirmDialogView.cancel();

				// Guards against a confirm click before any delete button was pressed.
				if (delId != null) {
					// 移除项目
					delProperty(delId);
				}
			} else if (R.id.delCancel == v.getId()) {
				// 取消删除
				delComfirmDialogView.cancel();
			} else if (R.id.addBtn == v.getId()) {
				// 添加属性
				addProperty();
			} else if (R.id.itemInfoHeaderInpPickerWrap == v.getId()) {
				// 打开属性列表
				popupHeaderPickerDialog();
			} else if (R.id.optItem == v.getId()) {
				// 关闭信息抬头版
				propertiesBoxDialogView.cancel();
				// 获取选择框，并填充到输入框中
				String optText = v.getTag().toString();
				// Option tags hold the already decoded label, so it goes straight into the header
				// input.
				itemInfoHeaderInpView.setText(optText);
			} else if (R.id.closePopupInnerWrapper == v.getId()) {
				// 关闭框
				propertiesBoxDialogView.cancel();
			} else if (R.id.refreshBtn == v.getId()) {
				// 重新加载
				refresh();
			}
		}
	};

	/**
	 * 设置产品信息区域的抬头
	 */
	private void popupHeaderPickerDialog() {
		LayoutInflater factory = LayoutInflater.from(context);
		View propertiesPickerBoxView = factory.inflate(R.layout.rows_box, null);
		LinearLayout propertiesPickerView = (LinearLayout) propertiesPickerBoxView
				.findViewById(R.id.rowsBox);

		// The dialog and its option rows are built only on the first open and reused afterwards;
		// this relies on propertiesInfo having been set by a successful load.
		if (propertiesBoxDialogView == null) {
			// 创建提示框，调取原生掩盖层
			propertiesBoxDialogView = new CommonDialog(context,
					propertiesPickerBoxView);

			String[] propertiesInfoArr = propertiesInfo
					.split(LesConst.OBJECT_SP);

			for (int i = 0; i < propertiesInfoArr.length; i++) {
				// Each entry in propertiesInfo is split on VALUE_SP and only its second part is
				// decoded as the label, e.g. an entry "x" + VALUE_SP + "y" yields the option
				// decode("y").
				String optText = LesDealer
						.decodeUTF8(propertiesInfoArr[i].split(
								LesConst.VALUE_SP)[1]);

				LinearLayout optsItemView = (LinearLayout) factory.inflate(
						R.layout.opts_item, null);
				optsItemView.setOnClickListener(activityListener);
				optsItemView.setTag(optText);

				TextView optTxtView = (TextView) optsItemView
						.findViewById(R.id.optTxt);
				optTxtView.setText(optText);

				// Index i keeps the options in the same order as the response.
				propertiesPickerView.addView(optsItemView, i);
			}
		}

		propertiesBoxDialogView.show();
	}

	/**
	 * 列表所有已有属性
	 * 
	 * @param propertiesInfo
	 */
	private void listResults(String propertiesInfo) {
		// Entries are separated by OBJECT_SP and each holds an encoded header and value separated
		// by VALUE_SP; an entry with no VALUE_SP makes index 1 out of bounds.
		String[] propertiesInfoArr = propertiesInfo.split(LesConst.OBJECT_SP);

		for (String propertyInfo : propertiesInfoArr) {
			String[] propertyInfoArr = propertyInfo.split(LesConst.VALUE_SP);

			String bizInfoHeader = LesDealer.decodeUTF8(propertyInfoArr[0]);
			String bizInfo = LesDealer.decodeUTF8(propertyInfoArr[1]);
			View rowItemView = addARow(bizInfoHeader, bizInfo);
			// Appended at the end, so rows keep the server's order.
			itemsBoxView.addView(rowItemView);
		}
	}

	/**
	 * 添加新属性项目
	 */
	private void addNewRow() {
		String bizInfoHeader = itemInfoHeaderInpView.getText().toString();
		String bizInfo = itemInfoInpView.getText().toString();

		View rowItemView = addARow(bizInfoHeader, bizInfo);
		// Index 0 puts the newly added property above the ones loaded from the server.
		itemsBoxView.addView(rowItemView, 0);

		// 清空数据
		itemInfoHeaderInpView.setText("");
		itemInfoInpView.setText("");
	}

	/**
	 * 添加一个项目
	 * 
	 * @param bizInfoHeader
	 * @param bizInfo
	 */
	private View addARow(String bizInfoHeader, String bizInfo) {
		// Builds one row view with the header and value shown, plus edit and delete buttons whose
		// tags carry the data the click listener needs.
		LinearLayout rowItemView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.property_item, null);

		TextView kTxtView = (TextView) rowItemView.findViewById(R.id.k);
		kTxtView.setText(bizInfoHeader);

		TextView vTxtView = (TextView) rowItemView.findViewById(R.id.v);
		vTxtView.setText(bizInfo);

		TextView editView = (TextView) rowItemView.findViewById(R.id.edit);
		editView.setOnClickListener(activityListener);
		editView.setTag(new StringBuilder(String.valueOf(LesDealer.encodeUTF8(bizInfoHeader)))
				.append(LesConst.VALUE_SP)
				.append(LesDealer.encodeUTF8(bizInfo)).toString());
		editView.setVisibility(TextView.VISIBLE);

		TextView delView = (TextView) rowItemView.findViewById(R.id.del);
		delView.setOnClickListener(activityListener);
		// Unlike the edit tag, this is stored unencoded.
		delView.setTag(bizInfoHeader);
		delView.setVisibility(TextView.VISIBLE);

		return rowItemView;
	}

	/**
	 * 重新加载
	 */
	private void refresh() {
		Bundle extras = new Bundle();
		extras.putString("biz_id", bizId);
		extras.putString("pro_id", proId);
		// Starts a fresh instance of this activity with the same ids, which reloads all data; this
		// instance is not finished here.
		Intent editProductStep1Activity = new Intent(this,
				EditProductPropertiesActivity.class);
		editProductStep1Activity.putExtras(extras);
		startActivity(editProductStep1Activity);
	}

	/**
	 * 编辑属性
	 */
	private void editProperty(String bizInfoHeader, String bizInfo) {
		// Only fills the inputs; saving goes through the add button and addProperty like a new
		// property.
		itemInfoHeaderInpView.setText(bizInfoHeader);
		itemInfoInpView.setText(bizInfo);

		// 规定界面位置
		scrollBoxView.post(new Runnable() {
			public void run() {
				// Posting the scroll queues it on the view's message queue instead of running it
				// at once, then scrolls back to the input area at the top.
				scrollBoxView.scrollTo(0, 0);
			}
		});
	}

	/**
	 * 删除项目
	 * 
	 * @param bizInfoHeader
	 */
	private void delProperty(final String bizInfoHeader) {
		try {
			// The web request runs off the main thread; the result reaches the UI only through
			// delHandler.
			new Thread() {
				public void run() {
					DelProductPropertyWS delProductPropertyWS = new DelProductPropertyWS();
					String res = delProductPropertyWS.request(context, proId,
							bizInfoHeader);

					Message msg = new Message();

					// 封装消息
					MsgWrapper.wrap(res, msg);

					// 通知删除结果
					delHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 显示进度条
		progressDialog = ProgressDialog.show(this, null, LesConst.DATA_POSTING);
	}

	/**
	 * Validates both trimmed inputs (header 1–20 chars, description 1–500 chars), focusing the
	 * offending field and returning early on failure, then posts them on a background thread whose
	 * result goes to postHandler.
	 */
	private void addProperty() {
		// 获取抬头
		String bizInfoHeader = itemInfoHeaderInpView.getText().toString()
				.trim();
		// 抬头为空
		if (LesDealer.isNullOrEmpty(bizInfoHeader)) {
			Toast.makeText(this, "请填写标题", Toast.LENGTH_SHORT).show();
			itemInfoHeaderInpView.requestFocus();

			return;
		}

		// 最多输入20个字符
		if (bizInfoHeader.length() > 20) {
			Toast.makeText(this, "标题过长，请精简至 20 字符", Toast.LENGTH_SHORT).show();
			itemInfoHeaderInpView.requestFocus();

			return;
		}

		String bizInfo = itemInfoInpView.getText().toString().trim();
		// 描述为空
		if (LesDealer.isNullOrEmpty(bizInfo)) {
			Toast.makeText(this, "请填写描述", Toast.LENGTH_SHORT).show();
			itemInfoInpView.requestFocus();

			return;
		}

		// 最多输入500个字符
		if (bizInfo.length() > 500) {
			Toast.makeText(this, "描述过长，请精简至 500 字符", Toast.LENGTH_SHORT).show();
			itemInfoInpView.requestFocus();

			return;
		}

		// 发送到网络
		try {
			// The validated header and description are captured by this thread.
			new Thread() {
				public void run() {
					AddProductPropertyWS addProductPropertyWS = new AddProductPropertyWS();
					String res = addProductPropertyWS.request(context, proId,
							bizInfoHeader, bizInfo);

					Message msg = new Message();

					// 封装消息
					MsgWrapper.wrap(res, msg);

					// 通知添加结果
					postHandler.sendMessage(msg);
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// 显示进度条
		progressDialog = ProgressDialog.show(this, null, LesConst.DATA_POSTING);
	}

	/**
	 * 询问是否删除
	 */
	private void popupComfirmDialog() {
		View delComfirmView = LayoutInflater.from(context).inflate(
				R.layout.confirm_del, null);
		// Created once and reused; the text and both button listeners are set again on each call
		// before showing.
		if (delComfirmDialogView == null) {
			// 调取原生提示框
			delComfirmDialogView = new CommonDialog(context, delComfirmView);
		}

		TextView pageTitle = (TextView) delComfirmDialogView
				.findViewById(R.id.pageTitle);
		// The confirm text is the same for every row; which row is affected comes from delId.
		pageTitle.setText("你真的要删除这个商品信息吗？");

		// 取消
		TextView delCancelView = (TextView) delComfirmDialogView
				.findViewById(R.id.delCancel);
		delCancelView.setOnClickListener(activityListener);

		// 确定
		TextView delConfirmView = (TextView) delComfirmDialogView
				.findViewById(R.id.delConfirm);
		delConfirmView.setOnClickListener(activityListener);

		delComfirmDialogView.show();
	}

	/**
	 * 工作线程获取商品属性
	 */
	class PullThread extends Thread {
		/**
		 * Runs the initial load off the main thread and hands the filled message to respHandler,
		 * which applies it to the views.
		 */
		@Override
		public void run() {
			Message msg = new Message();

			// 获得网络数据
			pullData(msg);

			// 通知加载结果
			respHandler.sendMessage(msg);
		}
	}
}
