/*
 * Lists a user's reviews and loads further pages on demand, appending them below the ones already
 * shown. onCreate reads the user from the intent, binds the views and starts PullThread, whose
 * reply fills the list through respHandler and displayReviews. The more button keeps in its tag
 * the offset of the last page loaded. pullReviews fetches the page after that offset on a worker
 * thread, and moreReviewsHandler advances the tag on success. Clicking a review opens the business
 * or product review screen, depending on the type encoded in the row's tag.
 */
package com.lanvavio.tui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.UserReviewsAdapter;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.biz.BizReviewActivity;
import com.lanvavio.tui.product.ProductReviewActivity;
import com.lanvavio.tui.webservice.endpoint.user.ShowUserReviewsWS;

import java.util.ArrayList;

/**
 * * 用户评论
 * 
 */

public class ReviewListActivity extends ActivityBase {
    private final Context context = this;

    private ImageView backBtnView;
    private TextView pageTitleView;

    private LinearLayout dataLoadingBoxView;
    private ScrollView reviewListWrapperView;
    private LinearLayout loadFailedBoxView;
    private TextView loadFailedTextView;
    private ImageView refreshBtnView;

    private LinearLayout reviewListBoxView;
    private Button moreReviewsBtnView;

    private long userId;
    private String userName;

    private Handler respHandler;
    private Handler moreReviewsHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_review_list);

        // Without extras, userId stays 0 and userName stays null; an unparsable user_id also falls
        // back to 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.userId = LesDealer.toLongValue(bundle.getString("user_id"),
                    0L);
            this.userName = bundle.getString("user_name");
        }

        backBtnView = (ImageView) this.findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);

        pageTitleView = (TextView) this.findViewById(R.id.pageTitle);
        pageTitleView.setText(this.userName + "的评价");

        dataLoadingBoxView = (LinearLayout) this
                .findViewById(R.id.dataLoadingBox);
        loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);

        reviewListWrapperView = (ScrollView) this
                .findViewById(R.id.reviewListWrapper);
        reviewListBoxView = (LinearLayout) this.findViewById(R.id.reviewListBox);

        moreReviewsBtnView = (Button) this.findViewById(R.id.moreReviewsBtn);
        moreReviewsBtnView.setOnClickListener(activityListener);

        // Handles the first page. A success with empty review_info means there are no reviews, so
        // the empty message shows and refresh is hidden. Failures put the 404 text, or else the
        // 500 text, or else the no-connection text into the failed box. Unlike the more-reviews
        // handler, it does not toast.
        respHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    dataLoadingBoxView.setVisibility(View.GONE);
                    int res = msg.what;
                    if (res == LesConst.YES) {
                        String reviewInfo = msg.getData().getString(
                                "review_info");
                        if (LesDealer.isNullOrEmpty(reviewInfo)) {
                            loadFailedTextView.setText("没有评价或找不到更多评价");
                            loadFailedBoxView.setVisibility(View.VISIBLE);
                            refreshBtnView.setVisibility(View.GONE);
                        } else {
                            displayReviews(reviewInfo);
                        }
                    } else {
                        String notFoundMsg = msg.getData().getString(
                                LesConst.ERROR_404);
                        if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                            loadFailedTextView.setText(notFoundMsg);
                            loadFailedBoxView.setVisibility(View.VISIBLE);
                        } else {
                            String errMsg = msg.getData().getString(
                                    LesConst.ERROR_500);
                            if (!LesDealer.isNullOrEmpty(errMsg)) {
                                loadFailedTextView.setText(errMsg);
                                loadFailedBoxView.setVisibility(View.VISIBLE);
                            } else {
                                loadFailedTextView
                                        .setText(LesConst.CONN_NOT_AVAILABLE);
                                loadFailedBoxView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } catch (Exception e) {
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                }
            }
        };

        // Started once respHandler exists. moreReviewsHandler is assigned afterwards, but it is
        // only used after a click on the more button.
        PullThread resultThread = new PullThread();
        resultThread.start();

        // Handles more-review replies. The button is re-enabled first, whatever the outcome,
        // undoing the disable in pullReviews. A non-empty page moves the tag forward by one page,
        // e.g. from 0 to 10 with COMMON_PAGE_SIZE 10. An empty page hides the button. A failure
        // only toasts and leaves the tag unchanged, so the next click asks for the same page.
        moreReviewsHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                moreReviewsBtnView.setEnabled(true);
                try {
                    int res = msg.what;
                    if (res == LesConst.YES) {
                        String reviewInfo = msg.getData().getString(
                                "review_info");
                        if (!LesDealer.isNullOrEmpty(reviewInfo)) {
                            int newStart = LesDealer.toIntValue(
                                    moreReviewsBtnView.getTag(), 0)
                                    + LesConst.COMMON_PAGE_SIZE;
                            moreReviewsBtnView.setTag(newStart);
                            displayReviews(reviewInfo);
                        } else {
                            moreReviewsBtnView.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(ReviewListActivity.this,
                                LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT)
                                .show();
                    }
                } catch (Exception e) {
                    Toast.makeText(ReviewListActivity.this,
                            LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Execute web service wrapper
     * 
     * @param msg
     */
    private void pullData(Message msg) {
        // The initial load always fetches offset 0. If the request throws, the trace is printed
        // and PullThread still sends msg unfilled.
        try {
            ShowUserReviewsWS showUserReviews = new ShowUserReviewsWS();
            String res = showUserReviews.request(context, this.userId, 0,
                    LesConst.COMMON_PAGE_SIZE);
            MsgWrapper.wrap(res, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 异步加载更多评价
     */
    private void pullReviews() {
        // A tag that is not set yet reads as 0, the offset of the first page, which the initial
        // load already shows.
        final int start = LesDealer.toIntValue(moreReviewsBtnView.getTag(), 0);
        // Disabled until moreReviewsHandler runs, so further clicks cannot start another fetch
        // while this one is pending.
        moreReviewsBtnView.setEnabled(false);
        try {
            (new Thread() {
                public void run() {
                    ShowUserReviewsWS showUserReviews = new ShowUserReviewsWS();
                    // Asks for the page after the tag offset; for example, tag 10 with page size
                    // 10 requests offset 20.
                    String res = showUserReviews.request(context, userId, start
                            + LesConst.COMMON_PAGE_SIZE,
                            LesConst.COMMON_PAGE_SIZE);

                    Message msg = new Message();
                    MsgWrapper.wrap(res, msg);
                    moreReviewsHandler.sendMessage(msg);
                }
            }).start();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 显示评价
     * 
     * @param reviewInfo
     */
    private void displayReviews(String reviewInfo) {
        // Shows the list and hides any failed box left by a failed first load.
        reviewListWrapperView.setVisibility(LinearLayout.VISIBLE);
        loadFailedBoxView.setVisibility(LinearLayout.GONE);

        String[] reviewArr = reviewInfo.split(LesConst.OBJECT_SP);
        if (reviewArr != null) {
            UserReviewsAdapter dataAdapter = new UserReviewsAdapter(
                    this.context, activityListener, reviewArr, false);
            ArrayList<View> views = dataAdapter.getViews();
            if (views != null && views.size() > 0) {
                // New rows go after the existing children, so each loaded page is appended instead
                // of replacing the previous one.
                int childCount = reviewListBoxView.getChildCount();
                for (int i = 0; i < views.size(); i++) {
                    reviewListBoxView.addView(views.get(i), childCount + i);
                }
            }
        }
    }

    /**
     * 监听器
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.backBtn == v.getId()) {
                back();
            } else if (R.id.moreReviewsBtn == v.getId()) {
                pullReviews();
            } else if (R.id.userReviewItem == v.getId()) {
                // The row tag is either a bare review id, or the id and the review type joined by
                // OBJECT_SP.
                String proReviewId = (String) v.getTag();
                String reviewType = null;
                if (proReviewId.indexOf(LesConst.OBJECT_SP) != -1) {
                    String[] reviewInfoArr = proReviewId
                            .split(LesConst.OBJECT_SP);
                    proReviewId = reviewInfoArr[0];
                    reviewType = reviewInfoArr[1];
                }
                // A missing type is treated as a business review. The product type opens
                // ProductReviewActivity, and any other type opens nothing.
                if (LesDealer.isNullOrEmpty(reviewType)
                        || reviewType.equals(LesConst.REVIEW_TYPE_BIZ)) {
                    Bundle extras1 = new Bundle();
                    extras1.putString("review_id", proReviewId);
                    extras1.putString("ref", "biz");
                    Intent bizReviewActivity = new Intent(
                            ReviewListActivity.this, BizReviewActivity.class);
                    bizReviewActivity.putExtras(extras1);
                    ReviewListActivity.this.startActivity(bizReviewActivity);
                } else if (reviewType.equals(LesConst.REVIEW_TYPE_BIZ_PRODUCT)) {
                    Bundle extras2 = new Bundle();
                    extras2.putString("review_id", proReviewId);
                    extras2.putString("ref", "pro");
                    Intent proReviewActivity = new Intent(
                            ReviewListActivity.this, ProductReviewActivity.class);
                    proReviewActivity.putExtras(extras2);
                    ReviewListActivity.this.startActivity(proReviewActivity);
                }
            } else if (R.id.refreshBtn == v.getId()) {
                // Refresh starts a new instance of this screen with the same user extras, which
                // runs the first load again.
                Bundle extras = new Bundle();
                extras.putString("user_id", userId + "");
                extras.putString("user_name", userName + "");
                Intent reviewListActivity = new Intent(ReviewListActivity.this,
                        ReviewListActivity.class);
                reviewListActivity.putExtras(extras);
                ReviewListActivity.this.startActivity(reviewListActivity);
            }
        }
    };

    /**
     * Load data
     */
    class PullThread extends Thread {
        @Override
        public void run() {
            // Loads the first page off the UI thread and hands the result to respHandler.
            Message msg = new Message();
            pullData(msg);
            respHandler.sendMessage(msg);
        }
    }
}
