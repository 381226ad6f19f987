/*
 * Shows one order's details and lets the user cancel the order, delete line items and page through
 * more items. onCreate reads the order id, binds the views and builds four Handlers, then starts
 * PullThread. PullThread fetches the order, its delivery address and the first page of items, and
 * posts them to respHandler, which fills the screen. Cancel, delete and load-more each run on a
 * new thread and report to their own handler. A successful cancel or delete opens a fresh instance
 * of this activity. Paging state (start, pageSize, orderItemCount) and orderStatus are shared
 * between the parse methods and the worker threads.
 */
package com.lanvavio.tui.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.OrderItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.product.ProductActivity;
import com.lanvavio.tui.webservice.endpoint.profile.CancelOrderWS;
import com.lanvavio.tui.webservice.endpoint.profile.MyOrderItemsWS;
import com.lanvavio.tui.webservice.endpoint.profile.MyOrderWS;
import com.lanvavio.tui.webservice.endpoint.profile.RemoveOrderItemWS;

import java.util.List;

/**
 * 订单明细页面
 */
public class MyOrderActivity extends ActivityBase {
  /**
   * Alias for the activity, so anonymous listeners and threads can pass it where a Context is
   * needed without naming the outer class.
   */
  private final Context context = this;
  private ImageView backBtnView;
  /**
   * One handler per request kind; each receives a Message that MsgWrapper.wrap filled on a worker
   * thread, so views are only touched inside handleMessage.
   */
  private Handler respHandler, cancelOrderHandler, moreItemsHandler, removeOrderItemHandler;
  private LinearLayout dataLoadingBoxView, loadFailedBoxView;
  private TextView loadFailedTextView;
  private ImageView refreshBtnView;
  private ScrollView resultsInfoBoxView;
  private LinearLayout orderItemListBoxView;
  private TextView orderNoView, cancelOrderView, orderBizView, orderStatusView,
      orderTimeView, totalAmountView,
      receiverNameView, receiverPhoneView, deliveryAddrView, deliveryAddrDetailView,
      orderNoteView, deliveryTimeView, deliveryWayView, payWayView;
  private Button moreOrderItemsView;
  /**
   * Paging cursor: start is the item offset of the page last requested, pageSize is the number of
   * items per request, and orderItemCount is the server's total, rewritten by every
   * parseOrderItems call.
   */
  private int start = 0, orderItemCount = 0, pageSize = LesConst.TOP_3;
  /**
   * Created on first use by the click listener and reused on later clicks.
   */
  private CommonDialog cancelOrderDialogView, removeItemDialogView;
  private String orderId;
  /**
   * Status code from field 4 of the order record; it controls whether the cancel link shows and is
   * handed to each OrderItemAdapter.
   */
  private int orderStatus;
  /**
   * Replaced with a new adapter for every page of items parsed.
   */
  private OrderItemAdapter adapter;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_my_order);

    // With no launching intent, orderId stays null and the requests are made with it as is.
    Intent intent = this.getIntent();
    if (intent != null) {
      this.orderId =
          LesDealer.toStringValue(intent.getStringExtra("order_id"), null);
    }

    this.backBtnView = (ImageView) this.findViewById(R.id.backBtn);
    this.backBtnView.setOnClickListener(this.activityListener);

    this.dataLoadingBoxView = (LinearLayout) this.findViewById(R.id.dataLoadingBox);
    this.loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
    this.loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
    this.refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
    this.refreshBtnView.setOnClickListener(this.activityListener);

    this.resultsInfoBoxView = (ScrollView) this.findViewById(R.id.scrollBox);

    this.orderItemListBoxView = (LinearLayout) this.findViewById(R.id.orderItemListBox);

    this.orderNoView = (TextView) this.findViewById(R.id.orderNo);
    this.cancelOrderView = (TextView) this.findViewById(R.id.cancelOrder);
    this.cancelOrderView.setOnClickListener(this.activityListener);
    this.orderBizView = (TextView) this.findViewById(R.id.orderBiz);
    this.orderStatusView = (TextView) this.findViewById(R.id.orderStatus);
    this.orderTimeView = (TextView) this.findViewById(R.id.orderTime);
    this.totalAmountView = (TextView) this.findViewById(R.id.totalAmount);

    this.receiverNameView = (TextView) this.findViewById(R.id.receiverName);
    this.receiverPhoneView = (TextView) this.findViewById(R.id.receiverPhone);
    this.deliveryAddrView = (TextView) this.findViewById(R.id.deliveryAddr);
    this.deliveryAddrDetailView = (TextView) this.findViewById(R.id.deliveryAddrDetail);
    this.orderNoteView = (TextView) this.findViewById(R.id.orderNote);

    this.deliveryTimeView = (TextView) this.findViewById(R.id.deliveryTime);
    this.deliveryWayView = (TextView) this.findViewById(R.id.deliveryWay);
    this.payWayView = (TextView) this.findViewById(R.id.payWay);

    this.moreOrderItemsView = (Button) this.findViewById(R.id.moreOrderItems);
    this.moreOrderItemsView.setOnClickListener(this.activityListener);

    // Handles the initial load. The loading box is hidden on every outcome. On success the
    // sections are parsed in this order because parseOrderItems passes orderStatus, which
    // parseOrderInfo sets, to the adapter.
    this.respHandler = new MessageHandler() {
      public void handleMessage(Message msg) {
        try {
          dataLoadingBoxView.setVisibility(View.GONE);
          int res = msg.what;
          Bundle bundle = msg.getData();
          if (res == LesConst.YES) {
            resultsInfoBoxView.setVisibility(View.VISIBLE);
            parseOrderInfo(bundle);
            parseDeliveryInfo(bundle);
            parseOrderItems(bundle);
          } else {
            String loginMsg = bundle.getString(LesConst.LOGGED_IN);
            if (!LesDealer.isNullOrEmpty(loginMsg)) {
              Bundle extras = new Bundle();
              extras.putString("tip", "请先登录你的帐户");
              Intent loginActivity = new Intent(MyOrderActivity.this, LoginActivity.class);
              loginActivity.putExtras(extras);
              startActivity(loginActivity);
            } else {
              String notFoundMsg = bundle.getString(LesConst.ERROR_404);
              if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                loadFailedTextView.setText(notFoundMsg);
                loadFailedBoxView.setVisibility(View.VISIBLE);
              } else {
                String errMsg = bundle.getString(LesConst.ERROR_500);
                if (!LesDealer.isNullOrEmpty(errMsg)) {
                  loadFailedTextView.setText(errMsg);
                  loadFailedBoxView.setVisibility(View.VISIBLE);
                } else {
                  loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
                  loadFailedBoxView.setVisibility(View.VISIBLE);
                }
              }
            }
          }
        } catch (Exception e) {
          loadFailedTextView.setText(LesConst.DATA_UNLOADED);
          loadFailedBoxView.setVisibility(View.VISIBLE);
        }
      }
    };

    // Same error ladder as respHandler but reported as toasts; a successful cancel toasts
    // DATA_POSTED and opens a fresh copy of the page so the new status is shown.
    this.cancelOrderHandler = new MessageHandler() {
      public void handleMessage(Message msg) {
        try {
          int res = msg.what;
          Bundle bundle = msg.getData();
          if (res == LesConst.YES) {
            Toast.makeText(MyOrderActivity.this, LesConst.DATA_POSTED, Toast.LENGTH_SHORT).show();
            reloadCurrentPage();
          } else {
            String loginMsg = bundle.getString(LesConst.LOGGED_IN);
            if (!LesDealer.isNullOrEmpty(loginMsg)) {
              Bundle extras = new Bundle();
              extras.putString("tip", "请先登录你的账户");
              Intent loginActivity = new Intent(MyOrderActivity.this, LoginActivity.class);
              loginActivity.putExtras(extras);
              startActivity(loginActivity);
            } else {
              String notFoundMsg = bundle.getString(LesConst.ERROR_404);
              if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                Toast.makeText(MyOrderActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
              } else {
                String errMsg = bundle.getString(LesConst.ERROR_500);
                if (!LesDealer.isNullOrEmpty(errMsg)) {
                  Toast.makeText(MyOrderActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                  Toast.makeText(MyOrderActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                }
              }
            }
          }
        } catch (Exception e) {
          Toast.makeText(MyOrderActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
        }
      }
    };

    // Success appends the next page of items through parseOrderItems; errors are toasted and the
    // current content stays.
    this.moreItemsHandler = new MessageHandler() {
      public void handleMessage(Message msg) {
        try {
          int res = msg.what;
          Bundle bundle = msg.getData();
          if (res == LesConst.YES) {
            parseOrderItems(bundle);
          } else {
            String loginMsg = bundle.getString(LesConst.LOGGED_IN);
            if (!LesDealer.isNullOrEmpty(loginMsg)) {
              Bundle extras = new Bundle();
              extras.putString("tip", "请先登录你的账户");
              Intent loginActivity = new Intent(MyOrderActivity.this, LoginActivity.class);
              loginActivity.putExtras(extras);
              startActivity(loginActivity);
            } else {
              String notFoundMsg = bundle.getString(LesConst.ERROR_404);
              if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                Toast.makeText(MyOrderActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
              } else {
                String errMsg = bundle.getString(LesConst.ERROR_500);
                if (!LesDealer.isNullOrEmpty(errMsg)) {
                  Toast.makeText(MyOrderActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                  Toast.makeText(MyOrderActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                }
              }
            }
          }
        } catch (Exception e) {
          Toast.makeText(MyOrderActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
        }
      }
    };

    // A successful delete reloads the whole page silently, so the item list and counts are rebuilt
    // from the server.
    this.removeOrderItemHandler = new MessageHandler() {
      public void handleMessage(Message msg) {
        try {
          int res = msg.what;
          Bundle bundle = msg.getData();
          if (res == LesConst.YES) {
            reloadCurrentPage();
          } else {
            String loginMsg = bundle.getString(LesConst.LOGGED_IN);
            if (!LesDealer.isNullOrEmpty(loginMsg)) {
              Bundle extras = new Bundle();
              extras.putString("tip", "请先登录你的账户");
              Intent loginActivity = new Intent(MyOrderActivity.this, LoginActivity.class);
              loginActivity.putExtras(extras);
              startActivity(loginActivity);
            } else {
              String notFoundMsg = bundle.getString(LesConst.ERROR_404);
              if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                Toast.makeText(MyOrderActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
              } else {
                String errMsg = bundle.getString(LesConst.ERROR_500);
                if (!LesDealer.isNullOrEmpty(errMsg)) {
                  Toast.makeText(MyOrderActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                } else {
                  Toast.makeText(MyOrderActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                }
              }
            }
          }
        } catch (Exception e) {
          Toast.makeText(MyOrderActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
        }
      }
    };

    (new PullThread()).start();
  }

  /**
   * Requests the order header, address and first item page at the current start and pageSize.
   * Exceptions are printed and swallowed, and PullThread still sends msg, so the handler then gets
   * a Message with no wrapped data.
   */
  private void pullData(Message msg) {
    try {
      MyOrderWS myOrderWS = new MyOrderWS();
      String res = myOrderWS.request(this.context, this.orderId, this.start, this.pageSize);
      MsgWrapper.wrap(res, msg);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Requests only items, at the start value that moreItems has already advanced.
   */
  private void pullOrderItems(Message msg) {
    try {
      MyOrderItemsWS myOrderItemsWS = new MyOrderItemsWS();
      String res = myOrderItemsWS.request(this.context, this.orderId, this.start, this.pageSize);
      MsgWrapper.wrap(res, msg);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Opens a new instance instead of refreshing in place, because the parse methods append values
   * to the labels' existing text, and parsing again would duplicate them. This instance is not
   * finished here.
   */
  private void reloadCurrentPage() {
    Bundle extras = new Bundle();
    extras.putString("order_id", this.orderId);
    Intent orderIntent = new Intent(MyOrderActivity.this, MyOrderActivity.class);
    orderIntent.putExtras(extras);
    startActivity(orderIntent);
  }

  /**
   * The order record is split on VALUE_SP, which String.split treats as a regex. Field 1 is the
   * order number; 2/3, 4/5, 8/9, 10/11 and 12/13 are code/label pairs whose code is kept in the
   * view's tag; 6 is the time, 7 the amount, 14 the note. Index 0 is not read. split drops
   * trailing empty strings, so an empty final note leaves the array too short and throws into
   * respHandler's catch.
   */
  private void parseOrderInfo(Bundle bundle) {
    String orderInfo = bundle.getString("order");
    String[] orderInfoArr = orderInfo.split(LesConst.VALUE_SP);

    // Each value is appended to the caption the label already holds from the layout.
    this.orderNoView.setText(this.orderNoView.getText() + orderInfoArr[1]);
    this.orderBizView.setText(this.orderBizView.getText() + LesDealer.decodeUTF8(orderInfoArr[3]));
    this.orderBizView.setTag(orderInfoArr[2]);

    this.orderStatus = LesDealer.toIntValue(orderInfoArr[4]);
    this.orderStatusView.setText(this.orderStatusView.getText() + LesDealer.decodeUTF8(orderInfoArr[5]));
    this.orderStatusView.setTag(orderStatus + "");

    // The cancel link is made visible only when the status equals ORDER_UNACCEPTED; for any other
    // status it is left as it is.
    if (LesDealer.toIntValue(Integer.valueOf(this.orderStatus)) == LesConst.ORDER_UNACCEPTED) {
      this.cancelOrderView.setVisibility(View.VISIBLE);
    }

    this.orderTimeView.setText(this.orderTimeView.getText() + orderInfoArr[6]);

    // Colours from the first ￥ to the end red. Example: caption "Total: " and amount "12.50" give
    // the row "Total: ￥12.50", where ￥ is at index 7, so the span covers 7 to 13, the whole
    // "￥12.50".
    String totalAmount = "￥" + orderInfoArr[7];
    String totalAmountRow = this.totalAmountView.getText() + totalAmount;
    int totalAmountIndex = totalAmountRow.indexOf("￥");
    SpannableStringBuilder style = new SpannableStringBuilder(totalAmountRow);
    style.setSpan(new ForegroundColorSpan(Color.RED), totalAmountIndex, totalAmountRow.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    this.totalAmountView.setText(style);

    this.deliveryTimeView.setText(this.deliveryTimeView.getText() + LesDealer.decodeUTF8(orderInfoArr[9]));
    this.deliveryTimeView.setTag(orderInfoArr[8]);

    this.deliveryWayView.setText(this.deliveryWayView.getText() + LesDealer.decodeUTF8(orderInfoArr[11]));
    this.deliveryWayView.setTag(orderInfoArr[10]);

    this.payWayView.setText(this.payWayView.getText() + LesDealer.decodeUTF8(orderInfoArr[13]));
    this.payWayView.setTag(orderInfoArr[12]);

    this.orderNoteView.setText(this.orderNoteView.getText() + LesDealer.decodeUTF8(orderInfoArr[14]));
  }

  /**
   * The address record is optional; when "del_addr" is missing the receiver and address labels
   * keep just their captions. Fields read are 1 name, 2 phone, 4, 6 and 8 for the region names and
   * 9 for the detail line; indexes 0, 3, 5 and 7 are not read.
   */
  private void parseDeliveryInfo(Bundle bundle) {
    String delAddrInfo = bundle.getString("del_addr");
    if (delAddrInfo != null) {
      String[] delAddrInfoArr = delAddrInfo.split(LesConst.VALUE_SP);

      this.receiverNameView.setText(this.receiverNameView.getText() + LesDealer.decodeUTF8(delAddrInfoArr[1]));
      this.receiverPhoneView.setText(this.receiverPhoneView.getText() + LesDealer.decodeUTF8(delAddrInfoArr[2]));

      String provName = LesDealer.decodeUTF8(delAddrInfoArr[4]);
      String cityName = LesDealer.decodeUTF8(delAddrInfoArr[6]);
      String countyName = LesDealer.decodeUTF8(delAddrInfoArr[8]);
      StringBuffer deliveryAddrBuf = new StringBuffer();
      deliveryAddrBuf.append(provName);
      // The city is dropped when it equals the province. Example: province "A", city "A", county
      // "B" gives "AB", while city "C" gives "ACB".
      if (!cityName.equals(provName)) {
        deliveryAddrBuf.append(cityName);
      }
      deliveryAddrBuf.append(countyName);

      this.deliveryAddrView.setText(this.deliveryAddrView.getText() + deliveryAddrBuf.toString());
      this.deliveryAddrDetailView.setText(this.deliveryAddrDetailView.getText() + LesDealer.decodeUTF8(delAddrInfoArr[9]));
    }
  }

  /**
   * Runs for both the first page and later pages; the total count comes with each response and
   * replaces the stored one.
   */
  private void parseOrderItems(Bundle bundle) {
    this.orderItemCount = LesDealer.toIntValue(bundle.getString("order_item_count"));
    if (this.orderItemCount > 0) {
      this.orderItemListBoxView.setVisibility(View.VISIBLE);
    }

    // The more button stays while another page remains. Example with pageSize 3 and 7 items: start
    // 0 gives 3 < 7, shown; start 3 gives 6 < 7, shown; start 6 gives 9, hidden.
    if ((this.start + this.pageSize) < this.orderItemCount) {
      this.moreOrderItemsView.setVisibility(View.VISIBLE);
    } else {
      this.moreOrderItemsView.setVisibility(View.GONE);
    }

    // Items are split on OBJECT_SP into one record per item. The adapter gets activityListener, so
    // clicks on an item's remove and product-name views are handled below. addViews must run
    // before getItems returns the built rows.
    String orderItemsInfo = bundle.getString("order_items");
    if (!LesDealer.isNullOrEmpty(orderItemsInfo)) {
      String[] orderItemArr = orderItemsInfo.split(LesConst.OBJECT_SP);
      this.adapter = new OrderItemAdapter(this.context, this.activityListener, orderItemArr, this.orderStatus, true);
      this.adapter.addViews();
      List<View> views = this.adapter.getItems();
      if (views != null && views.size() > 0) {
        for (int i = 0; i < views.size(); i++) {
          View view = views.get(i);
          // Rows are inserted at positions 0 to n-1, so a later page goes ahead of any children
          // already in the box while keeping its own order.
          orderItemListBoxView.addView(view, i);
        }
      }
    }
  }

  /**
   * Posts the cancel on a new thread and hands the wrapped reply to cancelOrderHandler. Unlike
   * pullData there is no try/catch around the request.
   */
  public void cancelOrder() {
    Toast.makeText(this, LesConst.DATA_POSTING, Toast.LENGTH_SHORT).show();
    new Thread() {
      public void run() {
        CancelOrderWS cancelOrderWS = new CancelOrderWS();
        String res = cancelOrderWS.request(MyOrderActivity.this.context, orderId);
        Message msg = new Message();
        MsgWrapper.wrap(res, msg);
        cancelOrderHandler.sendMessage(msg);
      }
    }.start();
  }

  /**
   * start is advanced before the thread starts, so pullOrderItems reads the new offset. Example:
   * start 3, pageSize 3, 7 items gives start 6 and fetches from offset 6. The toast shows even
   * when the guard skips the request.
   */
  public void moreItems() {
    Toast.makeText(this, LesConst.DATA_POSTING, Toast.LENGTH_SHORT).show();
    if (this.start <= this.orderItemCount) {
      this.start = this.start + this.pageSize;
      new Thread() {
        public void run() {
          Message msg = new Message();
          pullOrderItems(msg);
          moreItemsHandler.sendMessage(msg);
        }
      }.start();
    }
  }

  /**
   * itemId is the id taken from the confirm button's tag; the reply goes to
   * removeOrderItemHandler.
   */
  public void removeOrderItem(final String itemId) {
    Toast.makeText(this, LesConst.DATA_POSTING, Toast.LENGTH_SHORT).show();
    new Thread() {
      public void run() {
        RemoveOrderItemWS removeOrderItemWS = new RemoveOrderItemWS();
        String res = removeOrderItemWS.request(MyOrderActivity.this.context, itemId);
        Message msg = new Message();
        MsgWrapper.wrap(res, msg);
        removeOrderItemHandler.sendMessage(msg);
      }
    }.start();
  }

  /**
   * One listener serves the screen's buttons, the confirm and cancel buttons of both dialogs, and
   * the rows built by OrderItemAdapter, dispatching on view id.
   */
  private View.OnClickListener activityListener = new View.OnClickListener() {
    public void onClick(View v) {
      if (R.id.backBtn == v.getId()) {
        MyOrderActivity.this.back();
      } else if (R.id.cancelOrder == v.getId()) {
        if (AppConst.userState.isLoggedIn()) {
          // A view is inflated on each click, but only the first one is used to build the dialog;
          // later clicks reuse the dialog and its views.
          View confirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
          if (MyOrderActivity.this.cancelOrderDialogView == null) {
            MyOrderActivity.this.cancelOrderDialogView = new CommonDialog(context, confirmView);
          }
          TextView titleView = (TextView) MyOrderActivity.this.cancelOrderDialogView.findViewById(R.id.pageTitle);
          titleView.setText("你真的确认要取消这个订单吗？");

          TextView delConfirmBtn = (TextView) MyOrderActivity.this.cancelOrderDialogView.findViewById(R.id.delConfirm);
          // Both dialogs use the confirm_del layout, so their buttons share ids; the
          // "cancel_order" prefix in the tag tells the delConfirm and delCancel branches which
          // dialog was clicked.
          delConfirmBtn.setTag("cancel_order" + LesConst.OBJECT_SP + orderId);
          delConfirmBtn.setOnClickListener(MyOrderActivity.this.activityListener);

          TextView delCancelBtn = (TextView) MyOrderActivity.this.cancelOrderDialogView.findViewById(R.id.delCancel);
          delCancelBtn.setTag("cancel_order" + LesConst.OBJECT_SP + orderId);
          delCancelBtn.setOnClickListener(MyOrderActivity.this.activityListener);

          MyOrderActivity.this.cancelOrderDialogView.show();
        } else {
          Bundle extras = new Bundle();
          extras.putString("tip", "请先登录你的账户");
          Intent loginActivity = new Intent(MyOrderActivity.this, LoginActivity.class);
          loginActivity.putExtras(extras);
          startActivity(loginActivity);
        }
      } else if (R.id.delConfirm == v.getId()) {
        // The prefix picks the action; for "remove_item" the part after OBJECT_SP is the item id.
        String type = v.getTag().toString();
        if (type.startsWith("cancel_order")) {
          MyOrderActivity.this.cancelOrderDialogView.dismiss();
          MyOrderActivity.this.cancelOrder();
        } else if (type.startsWith("remove_item")) {
          MyOrderActivity.this.removeItemDialogView.dismiss();
          String itemId = type.split(LesConst.OBJECT_SP)[1];
          removeOrderItem(itemId);
        }
      } else if (R.id.delCancel == v.getId()) {
        // Cancel only dismisses the dialog named by the tag prefix; nothing is sent.
        String type = v.getTag().toString();
        if (type.startsWith("cancel_order")) {
          MyOrderActivity.this.cancelOrderDialogView.dismiss();
        } else if (type.startsWith("remove_item")) {
          MyOrderActivity.this.removeItemDialogView.dismiss();
        }
      } else if (R.id.moreOrderItems == v.getId()) {
        // Loading more requires login; otherwise the login screen opens with a tip.
        if (AppConst.userState.isLoggedIn()) {
          moreItems();
        } else {
          Bundle extras = new Bundle();
          extras.putString("tip", "请先登录你的账户");
          Intent loginActivity = new Intent(MyOrderActivity.this, LoginActivity.class);
          loginActivity.putExtras(extras);
          startActivity(loginActivity);
        }
      } else if (R.id.removeItem == v.getId()) {
        if (AppConst.userState.isLoggedIn()) {
          // The adapter stores the item id in the remove view's tag.
          String itemId = v.getTag().toString();
          View confirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
          if (MyOrderActivity.this.removeItemDialogView == null) {
            MyOrderActivity.this.removeItemDialogView = new CommonDialog(context, confirmView);
          }
          TextView titleView = (TextView) MyOrderActivity.this.removeItemDialogView.findViewById(R.id.pageTitle);
          titleView.setText("你真的要删除这个订单明细吗？");

          TextView delConfirmBtn = (TextView) MyOrderActivity.this.removeItemDialogView.findViewById(R.id.delConfirm);
          // The item id travels in the tag, so the confirm branch can recover it after the dialog
          // is reused for another item.
          delConfirmBtn.setTag("remove_item" + LesConst.OBJECT_SP + itemId);
          delConfirmBtn.setOnClickListener(MyOrderActivity.this.activityListener);

          TextView delCancelBtn = (TextView) MyOrderActivity.this.removeItemDialogView.findViewById(R.id.delCancel);
          delCancelBtn.setTag("remove_item" + LesConst.OBJECT_SP + itemId);
          delCancelBtn.setOnClickListener(MyOrderActivity.this.activityListener);

          MyOrderActivity.this.removeItemDialogView.show();
        } else {
          Bundle extras = new Bundle();
          extras.putString("tip", "请先登录你的账户");
          Intent loginActivity = new Intent(MyOrderActivity.this, LoginActivity.class);
          loginActivity.putExtras(extras);
          startActivity(loginActivity);
        }
      } else if (R.id.proName == v.getId()) {
        // The product-name tag holds the product id and name separated by OBJECT_SP; both go to
        // ProductActivity.
        String[] proInfoArr = v.getTag().toString().split(LesConst.OBJECT_SP);
        Bundle extras = new Bundle();
        extras.putString("pro_id", proInfoArr[0]);
        extras.putString("pro_name", proInfoArr[1]);
        Intent productIntent = new Intent(MyOrderActivity.this, ProductActivity.class);
        productIntent.putExtras(extras);
        startActivity(productIntent);
      } else if (R.id.refreshBtn == v.getId()) {
        Bundle extras = new Bundle();
        extras.putString("order_id", MyOrderActivity.this.orderId);
        Intent myOrderActivity = new Intent(MyOrderActivity.this, MyOrderActivity.class);
        myOrderActivity.putExtras(extras);
        startActivity(myOrderActivity);
      }
    }
  };


  /**
   * Runs the first load off the UI thread. The message is sent to respHandler even if pullData
   * failed, so the loading box is always hidden.
   */
  class PullThread extends Thread {
    public void run() {
      Message msg = new Message();
      pullData(msg);
      MyOrderActivity.this.respHandler.sendMessage(msg);
    }
  }

}
