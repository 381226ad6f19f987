/*
 * Shows one business's reviews a page at a time and lets the owner open or delete each review.
 * onCreate binds the views and three handlers, then PullThread fetches the first page for the
 * intent's business id, and respHandler renders it and builds the pager. The pager buttons move
 * start and fetch through pageRequest into pagerHandler. Deleting goes from the remove item
 * through the confirm dialog, removeReview and removeHandler, which reloads the page through
 * respHandler. Every fetch runs on a new thread and passes its result to a handler as a Message;
 * start, resultCount and reviewIdToDel are the state these paths share.
 */
package com.lanvavio.tui.bizowner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.UserReviewsAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.webservice.endpoint.bizowner.ShowBizReviewsWS;
import com.lanvavio.tui.webservice.endpoint.profile.RemoveReviewWS;

import java.util.ArrayList;

public class BizReviewsActivity extends ActivityBase {
    /**
     * The activity itself, used as the Context for the web service calls, the adapter and the
     * dialog, including calls made from worker threads.
     */
    private final Context context = this;
    /**
     * Static; reset in onCreate so each instance measures the screen width once.
     */
    private static int windowWidth = 0;

    private ImageView backBtnView;
    private LinearLayout dataLoadingBoxView;
    private LinearLayout loadFailedBoxView;
    private TextView loadFailedTextView;
    private ImageView refreshBtnView;
    private ScrollView resultsInfoBoxView;
    private LinearLayout resultListBoxView;
    private LinearLayout resultsPagerBoxView;
    private Button prevBtnView;
    private Button nextBtnView;

    private CommonDialog delComfirmDialogView;

    /**
     * Read from the "biz_id" extra and passed unchanged to every fetch; stays null when the
     * activity has no intent.
     */
    private String bizId = null;
    /**
     * Offset of the first review on the current page; the pager buttons and reloadCurrentPage
     * change it before a fetch.
     */
    private int start = 0;
    /**
     * Total review count from the server, set only by respHandler, so page changes keep the count
     * from the first load or the last reload.
     */
    private int resultCount = 0;
    /**
     * Tag of the review picked for removal, held from the remove click until the dialog is
     * confirmed; cleared on cancel.
     */
    private String reviewIdToDel = null;

    /**
     * respHandler takes the first load and reloads after removal, pagerHandler takes page changes,
     * and removeHandler takes the deletion result.
     */
    private Handler respHandler;
    private Handler pagerHandler;
    private Handler removeHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bizowner_biz_reviews);
        // Clears the width cached by an earlier instance, so the next parseResultsPager measures
        // the screen again.
        windowWidth = 0;

        Intent intent = this.getIntent();
        if (intent != null) {
            bizId = intent.getStringExtra("biz_id");
        }

        backBtnView = (ImageView)findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);

        dataLoadingBoxView = (LinearLayout)findViewById(R.id.dataLoadingBox);
        loadFailedBoxView = (LinearLayout)findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView)findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView)findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);

        resultsInfoBoxView = (ScrollView)findViewById(R.id.scrollBox);
        resultListBoxView = (LinearLayout)findViewById(R.id.resultListBox);
        resultsPagerBoxView = (LinearLayout)findViewById(R.id.resultsPagerBox);
        prevBtnView = (Button)findViewById(R.id.prevBtn);
        prevBtnView.setOnClickListener(activityListener);
        nextBtnView = (Button)findViewById(R.id.nextBtn);
        nextBtnView.setOnClickListener(activityListener);

        this.respHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The loading box is hidden first, so it goes away whatever the outcome,
                    // including the exception path.
                    dataLoadingBoxView.setVisibility(View.GONE);

                    int res = msg.what;
                    Bundle bundle = msg.getData();

                    if (res == LesConst.YES) {
                        resultCount = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT));
                        String reviewInfo = msg.getData().getString("review_info");
                        // An empty review string means the business has no reviews: the text goes
                        // into the failure box and the refresh button is hidden.
                        if (LesDealer.isNullOrEmpty(reviewInfo)) {
                            loadFailedTextView.setText("还没有任何评价");
                            loadFailedBoxView.setVisibility(View.VISIBLE);
                            refreshBtnView.setVisibility(View.GONE);
                            resultListBoxView.setVisibility(View.GONE);
                        } else {
                            displayReviews(reviewInfo);
                        }

                        // Runs even when there are no reviews; with resultCount 0 and a positive
                        // pageSize it falls to the branch that hides the pager.
                        parseResultsPager(bundle);
                    } else {
                        // Failure keys are checked in order: login needed (opens LoginActivity
                        // with a tip), then the 404 text, then the 500 text, then a generic
                        // connection message.
                        String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                        if (!LesDealer.isNullOrEmpty(loginMsg)) {
                            Bundle extras = new Bundle();
                            extras.putString("tip", "请先登录你的帐户");

                            Intent loginActivity = new Intent(BizReviewsActivity.this, LoginActivity.class);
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
                } catch(Exception e) {
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                }
            }
        };

        this.pagerHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    dataLoadingBoxView.setVisibility(View.GONE);
                    // Shows the scroll box again, because pageRequest hid it before fetching.
                    resultsInfoBoxView.setVisibility(View.VISIBLE);

                    int res = msg.what;
                    Bundle bundle = msg.getData();

                    if (res == LesConst.YES) {
                        String reviewInfo = bundle.getString("review_info");
                        if (LesDealer.isNullOrEmpty(reviewInfo)) {
                            // An empty page shows DATA_EMPTY rather than the "no reviews" text
                            // used on the first load.
                            loadFailedTextView.setText(LesConst.DATA_EMPTY);
                            refreshBtnView.setVisibility(View.GONE);
                            loadFailedBoxView.setVisibility(View.VISIBLE);
                        } else {
                            displayReviews(reviewInfo);
                        }

                        parseResultsPager(bundle);
                    } else {
                        String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                        if (!LesDealer.isNullOrEmpty(loginMsg)) {
                            Bundle extras = new Bundle();
                            extras.putString("tip", "请先登录你的帐户");

                            Intent loginActivity = new Intent(BizReviewsActivity.this, LoginActivity.class);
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
                } catch(Exception e) {
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                }
            }
        };

        // Removal results are reported with toasts, not the failure box, so the current list stays
        // on screen.
        this.removeHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();

                    if (res == LesConst.YES) {
                        Toast.makeText(BizReviewsActivity.this, LesConst.REMOVED, Toast.LENGTH_SHORT).show();
                        // Reloads the current page through respHandler, so resultCount and the
                        // pager reflect the removal.
                        reloadCurrentPage();
                    } else {
                        String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                        if (!LesDealer.isNullOrEmpty(loginMsg)) {
                            Bundle extras = new Bundle();
                            extras.putString("tip", "请先登录你的帐户");

                            Intent loginActivity = new Intent(BizReviewsActivity.this, LoginActivity.class);
                            loginActivity.putExtras(extras);
                            startActivity(loginActivity);
                        } else {
                            String notFoundMsg = bundle.getString(LesConst.ERROR_404);
                            if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                                Toast.makeText(BizReviewsActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                String errMsg = bundle.getString(LesConst.ERROR_500);
                                if (!LesDealer.isNullOrEmpty(errMsg)) {
                                    Toast.makeText(BizReviewsActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(BizReviewsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } catch(Exception e) {
                    Toast.makeText(BizReviewsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };

        // First fetch, with start still 0.
        PullThread thread = new PullThread();
        thread.start();
    }

    /**
     * Calls ShowBizReviewsWS with bizId, start and COMMON_PAGE_SIZE and has MsgWrapper fill msg;
     * if the request throws, the exception is only printed and msg is sent to the handler
     * unfilled.
     */
    private void pullData(Message msg) {
        try {
            ShowBizReviewsWS showBizReviewsWS = new ShowBizReviewsWS();
            String res = showBizReviewsWS.request(context, bizId, start, LesConst.COMMON_PAGE_SIZE);
            MsgWrapper.wrap(res, msg);
        } catch(Exception ex) {
            try {
                ex.printStackTrace();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Picks one of three pager layouts from resultCount and pageSize. With pageSize 10 and 15
     * results there are exactly two pages, so only one button shows at full width. With 35 results
     * and start 10, both buttons show at half width. With start 30, 30 + 10 >= 35, so only the
     * previous button shows, at full width. With pageSize results or fewer, the pager is hidden.
     */
    private void parseResultsPager(Bundle bundle) {
        // The screen width is measured once and kept in the static field for every later call.
        if (windowWidth == 0) {
            windowWidth = LesDealer.getWindowWidth(this);
        }

        // Exactly two pages: more than pageSize results but fewer than twice pageSize.
        if (pageSize < resultCount && resultCount < (2 * pageSize)) {
            resultsPagerBoxView.setVisibility(View.VISIBLE);

            if (start == 0) {
                prevBtnView.setVisibility(View.GONE);
                // The label counts the reviews on the second page, for example 15 - 10 = 5.
                nextBtnView.setText("下" + (resultCount - pageSize) + "条");
                nextBtnView.setVisibility(View.VISIBLE);
                nextBtnView.setWidth(windowWidth);
            } else {
                prevBtnView.setVisibility(View.VISIBLE);
                prevBtnView.setWidth(windowWidth);
                prevBtnView.setText("上" + pageSize + "条");
                nextBtnView.setVisibility(View.GONE);
            }
        } else if (resultCount >= (2 * pageSize)) {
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
            // There is no next page once the current page reaches the last result.
            if ((start + pageSize) >= resultCount) {
                nextBtnView.setVisibility(View.GONE);
                nextBtnValid = false;
            } else {
                nextBtnView.setVisibility(View.VISIBLE);
                nextBtnView.setText("下" + pageSize + "条");
            }

            // Two visible buttons share the width; a single visible button takes all of it.
            if (previousBtnValid && nextBtnValid) {
                prevBtnView.setWidth(windowWidth / 2);
                nextBtnView.setWidth(windowWidth / 2);
            } else if (previousBtnValid) {
                prevBtnView.setWidth(windowWidth);
            } else if (nextBtnValid) {
                nextBtnView.setWidth(windowWidth);
            }
        } else {
            resultsPagerBoxView.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the response on OBJECT_SP, lets UserReviewsAdapter build one view per review with
     * activityListener attached, and adds the views in order to the cleared list.
     */
    private void displayReviews(String resultsInfo) {
        resultListBoxView.setVisibility(View.VISIBLE);
        loadFailedBoxView.setVisibility(View.GONE);

        resultListBoxView.removeAllViews();
        String[] reviewArr = resultsInfo.split(LesConst.OBJECT_SP);
        if (reviewArr != null) {
            UserReviewsAdapter dataAdapter = new UserReviewsAdapter(context, activityListener, reviewArr, true);
            ArrayList<View> views = dataAdapter.getViews();
            if ((views != null) && (views.size() > 0)) {
                for (int i = 0; i < views.size(); i++) {
                    View view = views.get(i);
                    resultListBoxView.addView(view, i);
                }
            }

            // Posted so the scroll to the top runs after the new children are laid out; scrolling
            // right away could use the old content height.
            resultsInfoBoxView.post(new Runnable() {
                public void run() {
                    resultsInfoBoxView.scrollTo(0, 0);
                }
            });
        }
    }

    /**
     * Refetches the page at the current offset after a removal, stepping back a page when the
     * removed review was the only one on it.
     */
    private void reloadCurrentPage() {
        // resultCount is still the count before the removal. With pageSize 10, 11 results and
        // start 10, the removed review was the only one on page two: 10 >= 10, so start goes back
        // to 0.
        if (start > 0 && start >= (resultCount - 1)) {
            start = Math.max((start - pageSize), 0);
        }
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                pullData(msg);
                respHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * One listener for the header buttons, the pager, the dialog buttons and the item views built
     * by the adapter; it dispatches on the view id.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v){
            if (R.id.backBtn == v.getId()) {
                back();
            } else if (R.id.userReviewItem == v.getId()) {
                // The tag holds the review id, optionally followed by OBJECT_SP and a review type.
                String proReviewId = (String)v.getTag();

                String reviewType = null;
                if (proReviewId.indexOf(LesConst.OBJECT_SP) != -1) {
                    String[] reviewInfoArr = proReviewId.split(LesConst.OBJECT_SP);
                    proReviewId = reviewInfoArr[0];
                    reviewType = reviewInfoArr[1];
                }

                // A product type opens ProductReviewActivity with ref "pro". No type or the biz
                // type opens BizReviewActivity with ref "biz". Any other type does nothing.
                if (!LesDealer.isNullOrEmpty(reviewType) && !reviewType.equals(LesConst.REVIEW_TYPE_BIZ)) {
                    if (reviewType.equals(LesConst.REVIEW_TYPE_BIZ_PRODUCT)) {
                        Bundle extras = new Bundle();
                        extras.putString("review_id", proReviewId);
                        extras.putString("ref", "pro");

                        Intent proReviewActivity = new Intent(BizReviewsActivity.this, ProductReviewActivity.class);
                        proReviewActivity.putExtras(extras);
                        startActivity(proReviewActivity);
                    }
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("review_id", proReviewId);
                    extras.putString("ref", "biz");

                    Intent bizReviewActivity = new Intent(BizReviewsActivity.this, BizReviewActivity.class);
                    bizReviewActivity.putExtras(extras);
                    startActivity(bizReviewActivity);
                }
            } else if (R.id.removeReviewItem == v.getId()) {
                reviewIdToDel = (String)v.getTag();
                popupComfirmDialog();
            } else if (R.id.delCancel == v.getId()) {
                delComfirmDialogView.cancel();
                reviewIdToDel = null;
            } else if (R.id.delConfirm == v.getId()) {
                delComfirmDialogView.cancel();
                removeReview(reviewIdToDel);
            } else if (R.id.prevBtn == v.getId()) {
                // Steps back one page, floored at 0. The buttons are adjusted right away, and
                // pagerHandler later rebuilds them through parseResultsPager.
                start = Math.max((start - pageSize), 0);
                if (start == 0) {
                    prevBtnView.setVisibility(View.GONE);
                }

                if ((start + pageSize) <= resultCount) {
                    nextBtnView.setVisibility(View.VISIBLE);
                }

                pageRequest();
            } else if (R.id.nextBtn == v.getId()) {
                // Steps forward, capped at resultCount. For example, with pageSize 10 and 15
                // results, start goes from 0 to 10; next stays visible because 10 < 15, and
                // previous appears because 10 >= 10.
                start = Math.min((start + pageSize), resultCount);
                if (start >= resultCount) {
                    nextBtnView.setVisibility(View.GONE);
                }

                if (start >= pageSize) {
                    prevBtnView.setVisibility(View.VISIBLE);
                }

                pageRequest();
            } else if (R.id.refreshBtn == v.getId()) {
                // Refresh starts a new instance of this activity with the same biz_id rather than
                // fetching again in place; this instance is not finished here.
                Intent bizReviewsActivity = new Intent(BizReviewsActivity.this, BizReviewsActivity.class);
                bizReviewsActivity.putExtra("biz_id", bizId);
                startActivity(bizReviewsActivity);
            }
        }
    };

    /**
     * Does nothing when start is past resultCount. Otherwise it shows the loading box, hides and
     * clears the list, and fetches on a new thread whose result goes to pagerHandler.
     */
    public void pageRequest() {
        if (start <= resultCount) {
            dataLoadingBoxView.setVisibility(View.VISIBLE);
            resultsInfoBoxView.setVisibility(View.GONE);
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

    /**
     * The first load; its result goes to respHandler so that resultCount and the pager are set.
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
     * The dialog is created on the first call and reused after that; its cancel and confirm
     * buttons are bound to activityListener each time it is shown.
     */
    private void popupComfirmDialog() {
        View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
        if (delComfirmDialogView == null) {
            delComfirmDialogView = new CommonDialog(context, delComfirmView);
        }

        TextView dialogTitleView = (TextView)delComfirmDialogView.findViewById(R.id.pageTitle);
        dialogTitleView.setText("你真的要删除这个评论吗？");

        TextView delCancelView = (TextView)delComfirmDialogView.findViewById(R.id.delCancel);
        delCancelView.setOnClickListener(activityListener);

        TextView delConfirmView = (TextView)delComfirmDialogView.findViewById(R.id.delConfirm);
        delConfirmView.setOnClickListener(activityListener);

        delComfirmDialogView.show();
    }

    /**
     * Sends the removal request for reviewIdToDel on a worker thread and passes the wrapped result
     * to removeHandler; if the request throws, nothing is sent and no toast appears.
     */
    private void removeReview(final String reviewId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    RemoveReviewWS removeReviewWS = new RemoveReviewWS();
                    String res = removeReviewWS.request(context, reviewIdToDel);
                    Message msg = new Message();
                    MsgWrapper.wrap(res, msg);
                    removeHandler.sendMessage(msg);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }
}
