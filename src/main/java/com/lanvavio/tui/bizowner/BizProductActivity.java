/*
 * Shows one product to its business owner and lets the owner edit it, shelve or unshelve it,
 * preview it, or delete it. onCreate binds the views and builds three Handlers, then starts a
 * PullThread that calls ShowBizProductWS off the UI thread, wraps the reply with MsgWrapper and
 * posts it to respHandler, which either fills the page through printProInfo or shows an error. The
 * settings popup drives shelfProduct and delProduct, each of which runs its request on a new
 * Thread and posts to its own handler. Fields such as proId, proBizId and onShelf are shared
 * between the listener, the handlers and these threads. shareTo and URLImageGetter download an
 * image and hand it to a system share chooser.
 */
package com.lanvavio.tui.bizowner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.R;
import com.lanvavio.tui.product.MoreProductInfoActivity;
import com.lanvavio.tui.product.ProductActivity;
import com.lanvavio.tui.product.ProductPhotoGalleryActivity;
import com.lanvavio.tui.webservice.endpoint.bizowner.DeleteProductWS;
import com.lanvavio.tui.webservice.endpoint.bizowner.ShelfProductWS;
import com.lanvavio.tui.webservice.endpoint.bizowner.ShowBizProductWS;
import com.lanvavio.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class BizProductActivity extends ActivityBase {
    /**
     * Alias of the activity itself, so anonymous listeners, threads and inner classes can pass it
     * to inflaters and web-service requests.
     */
    private final Context context = this;

    /**
     * Read from the "pro_id" extra in onCreate and stays null if the extra is absent; in that case
     * every proId + "" below puts the text "null" into the outgoing extras.
     */
    private String proId = null;
    /**
     * Starts as NO until printProInfo reads field 14 or the shelf handler stores the server's
     * "shelf" value; it picks the popup layout and the direction of the toggle sent by option 3.
     */
    private int onShelf = LesConst.NO;

    private ImageView backBtnView;
    private TextView pageTitleView;
    private LinearLayout topBarRightView;
    private RelativeLayout settingsBoxView;
    private LinearLayout dataLoadingBoxView;
    private LinearLayout loadFailedBoxView;
    private TextView loadFailedTextView;
    private ImageView refreshBtnView;

    private ScrollView proBodyView;
    private TextView proNameView;
    private TextView proDescView;
    private ImageView proRatingView;
    private TextView proReviewCountView;
    private TextView proPriceView;
    private TextView proPriceOriView;
    private TextView proBizView;
    private LinearLayout proCatWrapView;
    private LinearLayout proTagWrapView;
    private LinearLayout proSoldWrapView;
    /**
     * Rebuilt each time the settings box is tapped; the option branches dismiss it, and they can
     * only fire from a popup that has been shown, so it is set by then.
     */
    private PopupWindow settingsWindow;
    /**
     * Created once, on first use, in popupDelComfirmDialog and reused after that; the confirm and
     * cancel branches return early while it is still null.
     */
    private CommonDialog delComfirmDialogView;

    private Handler respHandler;
    private Handler shelfProductHandler;
    private Handler delProductHandler;

    /**
     * proName, proBizId, proBizName and proReviewCount are filled only by printProInfo after a
     * successful load and are later read when building extras for other screens.
     */
    private String proName;
    private String proBizId;
    private String proBizName;
    private int proReviewCount;

    private LinearLayout homeTabsWrapView;

    /**
     * One listener serves the top bar, the popup options, the dialog buttons and the list items,
     * dispatching on the clicked view's id.
     */
    View.OnClickListener activityListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            if(R.id.backBtn == v.getId()){
                back();
            } else if(R.id.settingsBox == v.getId()){
                // The layout depends on the shelf state; both layouts must contain popupOpt0 to
                // popupOpt5, because each lookup below is used without a null check.
                View settingsOptsView = null;
                if(onShelf == LesConst.YES){
                    settingsOptsView = LayoutInflater.from(context)
                            .inflate(R.layout.bproduct_popup_opts1, null);
                } else {
                    settingsOptsView = LayoutInflater.from(context)
                            .inflate(R.layout.bproduct_popup_opts0, null);
                }
                View popupOpt0View = (LinearLayout)settingsOptsView.findViewById(R.id.popupOpt0);
                popupOpt0View.setOnClickListener(activityListener);

                View popupOpt1View = (LinearLayout)settingsOptsView.findViewById(R.id.popupOpt1);
                popupOpt1View.setOnClickListener(activityListener);

                View popupOpt2View = (LinearLayout)settingsOptsView.findViewById(R.id.popupOpt2);
                popupOpt2View.setOnClickListener(activityListener);

                View popupOpt3View = (LinearLayout)settingsOptsView.findViewById(R.id.popupOpt3);
                popupOpt3View.setOnClickListener(activityListener);

                View popupOpt4View = (LinearLayout)settingsOptsView.findViewById(R.id.popupOpt4);
                popupOpt4View.setOnClickListener(activityListener);

                View popupOpt5View = (LinearLayout)settingsOptsView.findViewById(R.id.popupOpt5);
                popupOpt5View.setOnClickListener(activityListener);

                // A non-null background drawable plus focusable and outside-touchable lets a touch
                // outside the popup, or the back key, close it.
                settingsWindow = new PopupWindow(settingsOptsView,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                settingsWindow.setBackgroundDrawable(new BitmapDrawable());
                settingsWindow.setFocusable(true);
                settingsWindow.setOutsideTouchable(true);

                // Anchors the popup below the settings box, shifted 130 pixels to the left of the
                // anchor's left edge.
                settingsWindow.showAsDropDown(settingsBoxView, -130, 0);
                settingsWindow.update();
            } else if(R.id.popupOpt0 == v.getId()){
                settingsWindow.dismiss();
                Bundle extras = new Bundle();
                // Each edit screen gets pro_id and biz_id as strings; proBizId is null until the
                // product has loaded.
                extras.putString("pro_id", proId + "");
                extras.putString("biz_id", proBizId + "");
                Intent editProductStep1Activity = new Intent(BizProductActivity.this,
                        EditProductStep1Activity.class);
                editProductStep1Activity.putExtras(extras);
                startActivity(editProductStep1Activity);
            } else if(R.id.popupOpt1 == v.getId()){
                settingsWindow.dismiss();
                Bundle extras = new Bundle();
                extras.putString("pro_id", proId + "");
                extras.putString("biz_id", proBizId + "");
                Intent editProductPropertiesActivity = new Intent(BizProductActivity.this,
                        EditProductPropertiesActivity.class);
                editProductPropertiesActivity.putExtras(extras);
                startActivity(editProductPropertiesActivity);
            } else if(R.id.popupOpt2 == v.getId()){
                settingsWindow.dismiss();
                Bundle extras = new Bundle();
                extras.putString("pro_id", proId + "");
                extras.putString("biz_id", proBizId + "");
                Intent editProductStep3Activity = new Intent(BizProductActivity.this,
                        EditProductStep3Activity.class);
                editProductStep3Activity.putExtras(extras);
                startActivity(editProductStep3Activity);
            } else if(R.id.popupOpt3 == v.getId()){
                settingsWindow.dismiss();
                // Sends the opposite of the current state as the target. onShelf itself changes
                // only when the handler sees success, so a failed request leaves it unchanged.
                // Example: onShelf NO sends YES, and on success onShelf takes the returned "shelf"
                // value.
                if(onShelf == LesConst.NO){
                    shelfProduct(LesConst.YES);
                } else {
                    shelfProduct(LesConst.NO);
                }
            } else if(R.id.popupOpt4 == v.getId()){
                // Opens ProductActivity with only pro_id, for the same product.
                settingsWindow.dismiss();
                Bundle extras = new Bundle();
                extras.putString("pro_id", proId + "");
                Intent productActivity = new Intent(BizProductActivity.this,
                        ProductActivity.class);
                productActivity.putExtras(extras);
                startActivity(productActivity);
            } else if(R.id.popupOpt5 == v.getId()){
                settingsWindow.dismiss();
                popupDelComfirmDialog();
            } else if(R.id.actConfirm == v.getId()){
                if(delComfirmDialogView == null){
                    return;
                }
                // The dialog is closed before the delete request starts, so it cannot be confirmed
                // twice from the same showing.
                delComfirmDialogView.cancel();
                delProduct();
            } else if(R.id.actCancel == v.getId()){
                if(delComfirmDialogView == null){
                    return;
                }
                delComfirmDialogView.cancel();
            } else if(R.id.moreInfoWrap == v.getId()){
                Bundle extras = new Bundle();
                extras.putString("pro_id", proId + "");
                extras.putString("pro_name", proName);
                Intent moreProInfoIntent = new Intent(BizProductActivity.this,
                        MoreProductInfoActivity.class);
                moreProInfoIntent.putExtras(extras);
                startActivity(moreProInfoIntent);
            } else if(R.id.bizPhotoItem == v.getId()){
                // Precondition: the tag is a non-null String whose first space-separated token is
                // the photo id. For example, a tag of "42 x" sends photo_id "42".
                String proPhotoId = (String)v.getTag();
                proPhotoId = proPhotoId.split(" ")[0];
                Bundle extras = new Bundle();
                extras.putString("photo_id", proPhotoId);
                extras.putString("pro_id", proId + "");
                Intent proPhotoActivity = new Intent(BizProductActivity.this,
                        ProductPhotoGalleryActivity.class);
                proPhotoActivity.putExtras(extras);
                startActivity(proPhotoActivity);
            } else if(R.id.bizReviewItem == v.getId()){
                String proReviewId = (String)v.getTag();
                // String.split treats OBJECT_SP as a regular expression, and only the part before
                // the first match is kept; a tag without the separator is used whole as the review
                // id.
                if(proReviewId.indexOf(LesConst.OBJECT_SP) != -1){
                    proReviewId = proReviewId.split(LesConst.OBJECT_SP)[0];
                }
                Bundle extras = new Bundle();
                extras.putString("review_id", proReviewId);
                extras.putString("ref", "pro");
                Intent proReviewActivity = new Intent(BizProductActivity.this,
                        com.lanvavio.tui.product.ProductReviewActivity.class);
                proReviewActivity.putExtras(extras);
                startActivity(proReviewActivity);
            } else if(R.id.proBiz == v.getId()){
                Bundle extras = new Bundle();
                // proBizId goes in as stored rather than through + "", so it is null rather than
                // "null" if unset; proBizView only becomes reachable after the body is shown on a
                // successful load.
                extras.putString("biz_id", proBizId);
                // The owner's business page uploads this product's pending photos to pro_id.
                extras.putString("pro_id", proId + "");
                extras.putString("biz_name", proBizName);
                Intent bizActivity = new Intent(BizProductActivity.this,
                        BizActivity.class);
                bizActivity.putExtras(extras);
                startActivity(bizActivity);
            } else if(R.id.refreshBtn == v.getId()){
                // Refresh starts a new BizProductActivity for the same pro_id rather than
                // re-running PullThread in this instance.
                Bundle extras = new Bundle();
                extras.putString("pro_id", proId + "");
                extras.putString("pro_name", proName);
                Intent productIntent = new Intent(BizProductActivity.this,
                        BizProductActivity.class);
                productIntent.putExtras(extras);
                startActivity(productIntent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bizowner_product);

        // proId must be read before PullThread starts, because pullData sends it to the web
        // service.
        final Intent intent = getIntent();
        if(intent != null){
            proId = intent.getStringExtra("pro_id");
        }

        backBtnView = (ImageView)findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        pageTitleView = (TextView)findViewById(R.id.pageTitle);
        topBarRightView = (LinearLayout)findViewById(R.id.topBarRight);
        settingsBoxView = (RelativeLayout)findViewById(R.id.settingsBox);
        settingsBoxView.setOnClickListener(activityListener);
        dataLoadingBoxView = (LinearLayout)findViewById(R.id.dataLoadingBox);
        loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);

        proBodyView = (ScrollView)findViewById(R.id.scrollBox);
        proNameView = (TextView)findViewById(R.id.proName);
        proDescView = (TextView)findViewById(R.id.proDesc);
        proRatingView = (ImageView)findViewById(R.id.proRating);
        proReviewCountView = (TextView)findViewById(R.id.proReviewCount);
        proPriceView = (TextView)findViewById(R.id.proPrice);
        proPriceOriView = (TextView)findViewById(R.id.proPriceOri);
        proBizView = (TextView)findViewById(R.id.proBiz);
        proBizView.setOnClickListener(activityListener);
        proCatWrapView = (LinearLayout)findViewById(R.id.proCatWrap);
        proTagWrapView = (LinearLayout)findViewById(R.id.proTagWrap);
        proSoldWrapView = (LinearLayout)findViewById(R.id.proSoldWrap);

        homeTabsWrapView = (LinearLayout)findViewById(R.id.homeTabsWrap);
        inflateBottomNavBar(0, homeTabsWrapView);

        // Response handler
        respHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    dataLoadingBoxView.setVisibility(View.GONE);
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if(res == LesConst.YES){
                        String proInfo = bundle.getString("pro");
                        if(proInfo == null){
                            loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                            loadFailedBoxView.setVisibility(View.VISIBLE);
                        } else {
                            topBarRightView.setVisibility(View.VISIBLE);
                            proBodyView.setVisibility(View.VISIBLE);
                            String[] proInfoArr = proInfo.split(LesConst.VALUE_SP);
                            printProInfo(proInfoArr);
                            settingsBoxView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A 404 or 500 message is shown with the refresh button hidden; with
                        // neither present, a connection message is shown and the refresh button
                        // keeps its visibility.
                        String err404Msg = bundle.getString(LesConst.ERROR_404);
                        String err500Msg = bundle.getString(LesConst.ERROR_500);

                        if(!LesDealer.isNullOrEmpty(err404Msg)){
                            loadFailedTextView.setText(err404Msg);
                            loadFailedBoxView.setVisibility(View.VISIBLE);
                            refreshBtnView.setVisibility(View.GONE);
                        } else if(!LesDealer.isNullOrEmpty(err500Msg)){
                            loadFailedTextView.setText(err500Msg);
                            loadFailedBoxView.setVisibility(View.VISIBLE);
                            refreshBtnView.setVisibility(View.GONE);
                        } else {
                            loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
                            loadFailedBoxView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch(Exception e){
                    // Any exception while rendering, for example a record with fewer than 16
                    // fields indexed in printProInfo, falls back to the generic unloaded message.
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                }
            }
        };

        // shelf product Handler
        shelfProductHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if(res == LesConst.YES){
                        Toast.makeText(BizProductActivity.this,
                                LesConst.UPDATE_SUCCEED,
                                Toast.LENGTH_SHORT).show();
                        onShelf = LesDealer.toIntValue(bundle.getString("shelf"));
                    } else {
                        // A non-empty LOGGED_IN entry is treated as an expired session and opens
                        // the login popup; otherwise a 500 message or the connection message is
                        // shown.
                        String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                        if(!LesDealer.isNullOrEmpty(loginMsg)){
                            popupLoginWindow(LesConst.SESSION_INVALID);
                        } else {
                            String errMsg = bundle.getString(LesConst.ERROR_500);
                            if(!LesDealer.isNullOrEmpty(errMsg)){
                                Toast.makeText(BizProductActivity.this,
                                        errMsg,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BizProductActivity.this,
                                        LesConst.CONN_NOT_AVAILABLE,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch(Exception e){
                    Toast.makeText(BizProductActivity.this,
                            LesConst.UPDATE_FAILED,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        // delete product Handler
        delProductHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if(res == LesConst.YES){
                        Toast.makeText(BizProductActivity.this,
                                LesConst.REMOVED,
                                Toast.LENGTH_SHORT).show();
                        Bundle extras = new Bundle();
                        extras.putString("biz_id",proBizId);
                        Intent bizActivity = new Intent(BizProductActivity.this,
                                BizActivity.class);
                        bizActivity.putExtras(extras);
                        startActivity(bizActivity);
                    } else {
                        String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                        if(!LesDealer.isNullOrEmpty(loginMsg)){
                            popupLoginWindow(LesConst.SESSION_INVALID);
                        } else {
                            String errMsg = bundle.getString(LesConst.ERROR_500);
                            if(!LesDealer.isNullOrEmpty(errMsg)){
                                Toast.makeText(BizProductActivity.this,
                                        errMsg,
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BizProductActivity.this,
                                        LesConst.CONN_NOT_AVAILABLE,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch(Exception e){
                    Toast.makeText(BizProductActivity.this,
                            LesConst.ACTION_FAILED,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Started last, after every handler exists, because the thread posts to respHandler when
        // it finishes.
        PullThread pullThread = new PullThread();
        pullThread.start();

    }

    /**
     * Fills the caller's Message in place. If the request or wrapping throws, the trace is printed
     * and the Message is still posted by PullThread in whatever state it was left.
     */
    private void pullData(Message msg){
        try {
            ShowBizProductWS showBizProductWS = new ShowBizProductWS();
            String res = showBizProductWS.request(context, proId);
            MsgWrapper.wrap(res, msg);
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Reads the record by position: 1 name, 2 review count, 3 rating sum, 4 price, 5 original
     * price, 6 unit, 7 categories, 8 tags, 11 business id, 12 business name, 13 description, 14
     * shelf flag, 15 sold count. Indices 0, 9 and 10 are not read here. Text fields pass through
     * decodeUTF8, while the business id at 11 is used raw.
     */
    private void printProInfo(String[] proInfoArr){
        proName = LesDealer.decodeUTF8(proInfoArr[1]);
        proNameView.setText(proName);
        pageTitleView.setText(proName);

        proReviewCount = LesDealer.toIntValue(proInfoArr[2]);
        // Prefixes the count to the label already in the view, so "X" with a count of 5 becomes "5
        // X"; a second call on the same view would prefix again.
        proReviewCountView.setText(proReviewCount + " " +
                proReviewCountView.getText());

        int ratingSum = LesDealer.toIntValue(proInfoArr[3]);
        // The image name is turned into a drawable id at runtime within the com.lanvavio.tui
        // package; getIdentifier returns 0 when no such drawable exists, and the rating image is
        // then left unchanged.
        String ratingImg = LesDealer.parseBigStarImg(ratingSum, proReviewCount);
        int resId = context.getResources().getIdentifier(ratingImg,
                "drawable", "com.lanvavio.tui");
        if(resId > 0){
            Drawable ratingDrawable = context.getResources().getDrawable(resId);
            proRatingView.setImageDrawable(ratingDrawable);
        }

        String priceText = LesDealer.decodeUTF8(proInfoArr[4]);
        // The decoded price is appended after the view's existing text, and the raw price text is
        // also kept as the view's tag.
        proPriceView.setText(proPriceView.getText() + priceText);
        proPriceView.setTag(priceText);

        String priceOriText = LesDealer.decodeUTF8(proInfoArr[5]);
        // Hidden when the trimmed value equals EMPTY_VALUE. Otherwise the strike-through flag is
        // ORed into the paint flags, so other paint flags are kept.
        if(LesConst.EMPTY_VALUE.equals(priceOriText.trim())){
            proPriceOriView.setVisibility(View.GONE);
        } else {
            proPriceOriView.setText(proPriceOriView.getText() + priceOriText);
            proPriceOriView.getPaint().setFlags(proPriceOriView.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        String qunitText = LesDealer.decodeUTF8(proInfoArr[6]);
        // The unit text is not displayed; it is stored only as the tag of the name view.
        proNameView.setTag(qunitText);

        String categories = LesDealer.decodeUTF8(proInfoArr[7]);
        // Categories are always listed, while the tag wrap is filled and shown only when the tag
        // text is non-empty.
        listProInfo(categories, "cat", proCatWrapView);

        String tag = LesDealer.decodeUTF8(proInfoArr[8]);
        if(!LesDealer.isNullOrEmpty(tag)){
            listProInfo(tag, "tag", proTagWrapView);
            proTagWrapView.setVisibility(View.VISIBLE);
        }

        proBizId = proInfoArr[11];
        proBizName = LesDealer.decodeUTF8(proInfoArr[12]);
        proBizView.setText(proBizName);
        proBizView.setTag(proBizId);

        String proDesc = LesDealer.decodeUTF8(proInfoArr[13]);
        if(!LesConst.EMPTY_VALUE.equals(proDesc.trim())){
            proDescView.setText(proDesc);
            proDescView.setVisibility(View.VISIBLE);
        }

        // Sets the shelf state that the settings popup reads when it is next opened.
        onShelf = LesDealer.toIntValue(proInfoArr[14]);

        int solds = LesDealer.toIntValue(proInfoArr[15]);
        // The sold count is shown as a single red item, and its wrap is always made visible.
        listProSoldInfo(solds + "", proSoldWrapView);
        proSoldWrapView.setVisibility(View.VISIBLE);
    }

    /**
     * Network work has to run off the main thread (the platform throws
     * NetworkOnMainThreadException otherwise), so the load runs here and the result is always
     * posted to respHandler, even after a failure.
     */
    class PullThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            pullData(msg);
            respHandler.sendMessage(msg);
        }
    }

    /**
     * Adds one dark grey TextView holding the whole string, with no splitting into items, tagged
     * with the given label; a null string adds nothing.
     */
    private void listProInfo(String proInfo, String tag, ViewGroup parent){
        if(proInfo != null){
            TextView proInfoItem = (TextView)View.inflate(context,
                    R.layout.text_item, null);
            proInfoItem.setText(proInfo);
            proInfoItem.setTextColor(getResources().getColor(R.color.dark_grey));
            proInfoItem.setTag(tag);
            parent.addView(proInfoItem);
        }
    }

    /**
     * Same as listProInfo but in red and without a tag.
     */
    private void listProSoldInfo(String proInfo, ViewGroup parent){
        if(proInfo != null){
            TextView proInfoItem = (TextView)View.inflate(context,
                    R.layout.text_item, null);
            proInfoItem.setText(proInfo);
            proInfoItem.setTextColor(getResources().getColor(R.color.red));
            parent.addView(proInfoItem);
        }
    }

    /**
     * shelf is the target state, YES or NO. The request runs on a new thread, and its wrapped
     * reply goes to shelfProductHandler for any toast and state change on the handler side.
     */
    private void shelfProduct(final int shelf){
        new Thread(){
            @Override
            public void run() {
                ShelfProductWS shelfProductWS = new ShelfProductWS();
                String res = shelfProductWS.request(context, proId, shelf);
                Message msg = new Message();
                MsgWrapper.wrap(res, msg);
                shelfProductHandler.sendMessage(msg);
            }
        }.start();
    }

    private void popupDelComfirmDialog(){
        // A fresh layout is inflated on every call, but it is used only when the dialog is first
        // built; later calls reuse the dialog and its original view.
        View delComfirmView = LayoutInflater.from(context)
                .inflate(R.layout.confirm_dialog_cc, null);
        if(delComfirmDialogView == null){
            delComfirmDialogView = new CommonDialog(context,
                    delComfirmView);
        }
        // The prompt text and both button listeners are set again on every showing, before show().
        TextView tipTextView = (TextView)delComfirmDialogView.findViewById(R.id.tipText);
        tipTextView.setText("\u4f60\u771f\u7684\u8981\u5220\u9664\u8fd9\u4e2a\u5546\u54c1\u5417\uff1f");
        TextView actCancelView = (TextView)delComfirmDialogView.findViewById(R.id.actCancel);
        actCancelView.setOnClickListener(activityListener);
        TextView actConfirmView = (TextView)delComfirmDialogView.findViewById(R.id.actConfirm);
        actConfirmView.setOnClickListener(activityListener);
        delComfirmDialogView.show();
    }

    /**
     * Same pattern as shelfProduct: deletes proId on a new thread and posts the wrapped reply to
     * delProductHandler, which navigates away on success.
     */
    private void delProduct(){
        new Thread(){
            @Override
            public void run() {
                DeleteProductWS deleteProductWS = new DeleteProductWS();
                String res = deleteProductWS.request(context, proId);
                Message msg = new Message();
                MsgWrapper.wrap(res, msg);
                delProductHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Shares the page title plus a product link built as WEBSITE_ROOT + "lp/" + proId. The same
     * text is set under several extra keys. Any failure while writing the image is printed and no
     * chooser is shown.
     */
    private void shareTo(Drawable imageDrawable){
        String itemTitle = pageTitleView.getText().toString();
        String url = LesConst.WEBSITE_ROOT + "lp/" + proId;
        String content = itemTitle + " " + url;

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, itemTitle);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.putExtra("sms_body", content);

        // FLAG_ACTIVITY_NEW_TASK and FLAG_GRANT_READ_URI_PERMISSION are set on the share intent
        // together.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("Kdescription", content);

        intent.setType("image/*");
        try{
            Bitmap imageBitmap = ImageUtil.drawableToBitmap(imageDrawable);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 does not change the output.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
            byte[] bitmapData = bos.toByteArray();
            // The PNG bytes are written to the file from createImageFile, and that file is then
            // attached as a file Uri in EXTRA_STREAM.
            File imageFile = createImageFile();
            FileOutputStream fos = new FileOutputStream(imageFile);
            try {
                fos.write(bitmapData);
            } finally {
                fos.close();
            }
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
            startActivity(Intent.createChooser(intent, "\u5206\u4eab\u5230"));
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An Html.ImageGetter whose getDrawable returns null at once, so nothing is drawn inline. Each
     * call starts a download, and each successful download opens a share chooser through shareTo
     * instead of showing the image in the text.
     */
    protected class URLImageGetter implements Html.ImageGetter {

        Context context;
        TextView textView;

        public URLImageGetter(Context contxt, TextView textView){
            this.context = contxt;
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String source){
            ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask();
            getterTask.execute(source);
            return null;
        }

        /**
         * Uses the full display width and three quarters of it as height; a 1080-pixel-wide
         * display gives bounds of 1080 by 810. The context must be an Activity because of the
         * cast.
         */
        public Rect getDefaultImageBounds(Context context){
            Display display = ((Activity)context).getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            int height = width * 3 / 4;
            Rect bounds = new Rect(0, 0, width, height);
            return bounds;
        }

        /**
         * doInBackground downloads on a worker thread, and onPostExecute runs on the UI thread,
         * where a null result is skipped.
         */
        public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
            @Override
            protected void onPostExecute(Drawable result){
                if(result != null){
                    shareTo(result);
                }
            }
            @Override
            protected Drawable doInBackground(String... params){
                String source = params[0];
                return fetchDrawable(source);
            }
            /**
             * Decodes the stream into a Drawable, converts it to a Bitmap, runs maxZoom on it and
             * wraps it again. Any exception returns null, because the drawable has not been
             * assigned yet.
             */
            public Drawable fetchDrawable(String url){
                Drawable drawable = null;
                try{
                    URL imageUrl = new URL(url);
                    InputStream is = imageUrl.openStream();
                    Bitmap bmp;
                    try {
                        bmp = ImageUtil.drawableToBitmap(
                                Drawable.createFromResourceStream(
                                        context.getResources(),
                                        null,
                                        is,
                                        "", null));
                    } finally {
                        is.close();
                    }
                    maxZoom(bmp);
                    // getResources() here is the enclosing activity's method, not the getter's
                    // context field.
                    drawable = new BitmapDrawable(getResources(), bmp);
                } catch(Exception e){
                    return drawable;
                }

                Rect bounds = getDefaultImageBounds(context);
                int newwidth = bounds.width();
                int newheight = bounds.height();
                // Scale by the larger of the two ratios so both sides fit. For a 2160 by 1080
                // image in 1080 by 810 bounds: fx is 2, fy is about 1.33 and the factor is 2,
                // giving 1080 by 540.
                double fx = (double)drawable.getIntrinsicWidth() / (double)newwidth;
                double fy = (double)drawable.getIntrinsicHeight() / (double)newheight;
                double factor = fx > fy ? fx : fy;
                // Clamping the factor to 1 means images only shrink; a 500 by 300 image keeps its
                // size.
                if(factor < 1){
                    factor = 1.0;
                }
                newwidth = (int)((double)drawable.getIntrinsicWidth() / factor);
                newheight = (int)((double)drawable.getIntrinsicHeight() / factor);
                drawable.setBounds(0, 0, newwidth, newheight);
                return drawable;
            }
        }
    }
}
