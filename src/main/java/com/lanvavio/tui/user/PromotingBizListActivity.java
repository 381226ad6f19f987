/*
 * Shows, one page at a time, the brands a given user promotes, with previous and next buttons for
 * moving between pages. onCreate reads the user id and name from the intent, binds the views and
 * starts a background fetch. Each fetch calls the user-promoting-bizs web service with the shared
 * start offset and pageSize, wraps the reply in a Message and posts it to a handler. The handler
 * refills the list through readResults and then rebuilds the pager through parseResultsPager,
 * which relies on the resultCount just read. Pager clicks move start and call pageRequest, which
 * repeats the fetch through pagerHandler.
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
import com.lanvavio.adapter.BizListItemAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.biz.BizActivity;
import com.lanvavio.tui.webservice.endpoint.user.ShowUserPromotingBizsWS;

import java.util.List;

/**
 * * 用户推荐的品牌一览
 * 
 */

public class PromotingBizListActivity extends ActivityBase {
    /**
     * Held so the worker threads and the adapter can use the activity as a Context.
     */
    private final Context context = this;

    private ImageView backBtnView;
    private TextView pageTitleView;

    private LinearLayout dataLoadingBoxView;
    private ScrollView resultsInfoBoxView;
    private LinearLayout loadFailedBoxView;
    private TextView loadFailedTextView;
    private ImageView refreshBtnView;

    private LinearLayout resultListBoxView;
    private BizListItemAdapter adapter;
    private LinearLayout resultsPagerBoxView;
    private Button prevBtnView;
    private Button nextBtnView;

    private long userId;
    private String userName;

    private Handler respHandler;
    private Handler pagerHandler;

    /**
     * Offset of the first row of the current page; only the pager clicks change it, and every
     * request sends it.
     */
    private int start = 0;
    /**
     * Total row count from the last successful reply; it decides which pager buttons show and is
     * the upper bound for start.
     */
    private int resultCount = 0;

    /**
     * Static; reset in onCreate so each instance measures its own window width once.
     */
    private static int windowWidth = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_promoting_biz_list);
        windowWidth = 0;

        // Without extras, userId stays 0 and userName stays null; an unparsable user_id also falls
        // back to 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            this.userId = LesDealer.toLongValue(bundle.getString("user_id"),
                    0L);
            this.userName = bundle.getString("user_name");
        }

        // The back, refresh and pager buttons and the adapter's item rows all share
        // activityListener, which dispatches on the view id.
        backBtnView = (ImageView) this.findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);

        pageTitleView = (TextView) this.findViewById(R.id.pageTitle);
        pageTitleView.setText(this.userName + "的品牌");

        dataLoadingBoxView = (LinearLayout) this
                .findViewById(R.id.dataLoadingBox);
        resultsInfoBoxView = (ScrollView) this.findViewById(R.id.scrollBox);
        loadFailedBoxView = (LinearLayout) this.findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) this.findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView) this.findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);

        resultListBoxView = (LinearLayout) this.findViewById(R.id.resultListBox);

        resultsPagerBoxView = (LinearLayout) this
                .findViewById(R.id.resultsPagerBox);
        prevBtnView = (Button) this.findViewById(R.id.prevBtn);
        prevBtnView.setOnClickListener(activityListener);
        nextBtnView = (Button) this.findViewById(R.id.nextBtn);
        nextBtnView.setOnClickListener(activityListener);

        // Handles the reply to the first load. On success the list and pager are filled. On
        // failure, a non-empty LOGGED_IN entry sends the user to LoginActivity with a sign-in tip;
        // otherwise a 404 or 500 text is toasted, and with neither the failed box shows that no
        // connection is available. Any exception while handling shows DATA_UNLOADED in the failed
        // box.
        respHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The loading box is hidden first so it goes away whatever the outcome.
                    dataLoadingBoxView.setVisibility(View.GONE);
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        // readResults must run before parseResultsPager, which reads the
                        // resultCount it sets.
                        readResults(bundle);
                        parseResultsPager(bundle);
                    } else {
                        String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                        if (LesDealer.isNullOrEmpty(loginMsg)) {
                            String notFoundMsg = bundle
                                    .getString(LesConst.ERROR_404);
                            if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                                Toast.makeText(PromotingBizListActivity.this,
                                        notFoundMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                String errMsg = bundle
                                        .getString(LesConst.ERROR_500);
                                if (!LesDealer.isNullOrEmpty(errMsg)) {
                                    Toast.makeText(PromotingBizListActivity.this, errMsg,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    loadFailedTextView
                                            .setText(LesConst.CONN_NOT_AVAILABLE);
                                    loadFailedBoxView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            Bundle extras = new Bundle();
                            extras.putString("tip", "请先登录你的帐户");
                            Intent loginActivity = new Intent(
                                    PromotingBizListActivity.this,
                                    LoginActivity.class);
                            loginActivity.putExtras(extras);
                            PromotingBizListActivity.this.startActivity(loginActivity);
                        }
                    }
                } catch (Exception e) {
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                }
            }
        };
        // Handles replies to pageRequest using the same branches as respHandler.
        pagerHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    dataLoadingBoxView.setVisibility(View.GONE);
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        readResults(bundle);
                        parseResultsPager(bundle);
                    } else {
                        String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                        if (LesDealer.isNullOrEmpty(loginMsg)) {
                            String notFoundMsg = bundle
                                    .getString(LesConst.ERROR_404);
                            if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                                Toast.makeText(PromotingBizListActivity.this,
                                        notFoundMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                String errMsg = bundle
                                        .getString(LesConst.ERROR_500);
                                if (!LesDealer.isNullOrEmpty(errMsg)) {
                                    Toast.makeText(PromotingBizListActivity.this, errMsg,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    loadFailedTextView
                                            .setText(LesConst.CONN_NOT_AVAILABLE);
                                    loadFailedBoxView.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            Bundle extras = new Bundle();
                            extras.putString("tip", "请先登录你的帐户");
                            Intent loginActivity = new Intent(
                                    PromotingBizListActivity.this,
                                    LoginActivity.class);
                            loginActivity.putExtras(extras);
                            PromotingBizListActivity.this.startActivity(loginActivity);
                        }
                    }
                } catch (Exception e) {
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                }
            }
        };

        // Started only after both handlers are assigned, since the thread posts to respHandler.
        PullThread resultThread = new PullThread();
        resultThread.start();
    }

    /**
     * Runs on a worker thread. It requests pageSize rows from offset start for userId and lets
     * MsgWrapper fill msg from the reply string. If the request throws, the trace is printed and
     * msg stays as created, but the caller still sends it.
     */
    private void pullData(Message msg) {
        try {
            ShowUserPromotingBizsWS sumpb = new ShowUserPromotingBizsWS();
            String res = sumpb.request(context, this.userId, this.start,
                    this.pageSize);
            MsgWrapper.wrap(res, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 获取结果
     * 
     * @param bundle
     */
    private void readResults(Bundle bundle) {
        // RESULT_COUNT arrives as a string and is used as the total across all pages, not the size
        // of this page.
        resultCount = LesDealer.toIntValue(bundle
                .getString(AppConst.RESULT_COUNT));
        // Old rows are cleared first, so an empty reply leaves an empty list.
        resultListBoxView.removeAllViews();
        String resultList = bundle.getString(AppConst.RESULT_LIST);
        if (resultList != null) {
            listResults(resultList);
        } else {
            // A missing list means there are no rows at this offset: the failed box shows the
            // empty message and the refresh button is hidden.
            loadFailedTextView.setText("没有推店或找不到更多推店");
            loadFailedBoxView.setVisibility(View.VISIBLE);
            refreshBtnView.setVisibility(View.GONE);
        }
    }

    /**
     * 获取pager
     * 
     * @param bundle
     */
    private void parseResultsPager(Bundle bundle) {
        // Measured on first use and reused for later pages; the button widths below are derived
        // from it.
        if (windowWidth == 0) {
            windowWidth = LesDealer.getWindowWidth(this);
        }
        // Exactly two pages. For example, with pageSize 10 and resultCount 15, the first page
        // shows only next, labelled with the 5 remaining rows and set to full width; the second
        // page shows only previous, labelled with 10.
        if (pageSize < resultCount && resultCount < pageSize * 2) {
            resultsPagerBoxView.setVisibility(View.VISIBLE);
            if (start == 0) {
                prevBtnView.setVisibility(View.GONE);
                nextBtnView.setText("下" + (resultCount - pageSize) + "条");
                nextBtnView.setVisibility(View.VISIBLE);
                nextBtnView.setWidth(windowWidth);
            } else {
                prevBtnView.setVisibility(View.VISIBLE);
                prevBtnView.setWidth(windowWidth);
                prevBtnView.setText("上" + (pageSize) + "条");
                nextBtnView.setVisibility(View.GONE);
            }
        } else if (resultCount >= pageSize * 2) {
            // At least two full pages of rows. Each button is shown by its own test, and the
            // visible buttons share the window width. For example, with pageSize 10, resultCount
            // 35 and start 10, both buttons show and each gets half the width.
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
            // Next disappears once the current page already reaches the last row.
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
            // With resultCount at most pageSize, including 0, everything fits on one page, so the
            // pager is hidden.
            resultsPagerBoxView.setVisibility(View.GONE);
        }
    }

    /**
     * 以条目的形式显示结果
     * 
     * @param resultsInfo
     */
    private void listResults(String resultsInfo) {
        // Switches from the failed box to the list, which an earlier failure or empty reply may
        // have left showing.
        resultListBoxView.setVisibility(LinearLayout.VISIBLE);
        loadFailedBoxView.setVisibility(LinearLayout.GONE);

        // Each OBJECT_SP-separated chunk goes to BizListItemAdapter, and the views it returns are
        // added in order.
        String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);

        adapter = new BizListItemAdapter(this.context, activityListener,
                resultInfoArr, false);
        List<View> views = adapter.getViews();
        if (views != null && views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                resultListBoxView.addView(view, i);
            }
        }

        // Posted so the scroll to the top runs after the new rows are queued for layout, not
        // against the old content.
        resultsInfoBoxView.post(new Runnable() {
            public void run() {
                resultsInfoBoxView.scrollTo(0, 0);
            }
        });
    }

    /**
     * 监听器
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every clickable view here, including the adapter's rows, so each
            // branch matches on the view id.
            if (R.id.backBtn == v.getId()) {
                back();
            } else if (R.id.bizItem == v.getId()) {
                // Item rows carry their biz id as the tag; it is passed to BizActivity as biz_id.
                String bizId = v.getTag().toString();
                Bundle extras = new Bundle();
                extras.putString("biz_id", bizId);
                Intent bizActivity = new Intent(PromotingBizListActivity.this,
                        BizActivity.class);
                bizActivity.putExtras(extras);
                PromotingBizListActivity.this.startActivity(bizActivity);
            } else if (R.id.prevBtn == v.getId()) {
                // start never goes below 0: start 20 with pageSize 10 gives 10, and start 5 gives
                // 0. The visibility changes below take effect at once, and the reply's
                // parseResultsPager then sets the final pager state.
                start = Math.max(start - pageSize, 0);
                if (start == 0) {
                    prevBtnView.setVisibility(View.GONE);
                }
                if (start + pageSize <= resultCount) {
                    nextBtnView.setVisibility(View.VISIBLE);
                }
                pageRequest();
            } else if (R.id.nextBtn == v.getId()) {
                // Clamped at resultCount, e.g. start 10, pageSize 10 and resultCount 25 give 20;
                // that page reaches the last row, so its reply hides the next button.
                start = Math.min(start + pageSize, resultCount);
                if (start >= resultCount) {
                    nextBtnView.setVisibility(View.GONE);
                }
                // Any start at or past one page has a page before it, so previous shows at once.
                if (start >= pageSize) {
                    prevBtnView.setVisibility(View.VISIBLE);
                }
                pageRequest();
            } else if (R.id.refreshBtn == v.getId()) {
                // Refresh opens a new instance of this screen with the same user id and name
                // extras, which runs the first load again.
                Bundle extras = new Bundle();
                extras.putString("user_id", userId + "");
                extras.putString("user_name", userName + "");
                Intent promotingBizListActivity = new Intent(
                        PromotingBizListActivity.this, PromotingBizListActivity.class);
                promotingBizListActivity.putExtras(extras);
                PromotingBizListActivity.this.startActivity(promotingBizListActivity);
            }
        }
    };

    /**
     * Load data
     */
    class PullThread extends Thread {
        @Override
        public void run() {
            // Loads the page at the current start offset (0 on a new screen) off the UI thread and
            // posts the reply to respHandler.
            Message msg = new Message();
            pullData(msg);
            respHandler.sendMessage(msg);
        }
    }

    /**
     * 启动新的请求, 用于非初次请求
     */
    public void pageRequest() {
        // The request is skipped when start is past resultCount; the next click clamps start to
        // resultCount, so it passes this test. The loading box is shown and the list emptied
        // before the worker starts, so old rows do not remain during loading.
        if (start <= resultCount) {
            dataLoadingBoxView.setVisibility(View.VISIBLE);
            resultListBoxView.removeAllViews();
            (new Thread() {
                public void run() {
                    Message msg = new Message();
                    pullData(msg);
                    pagerHandler.sendMessage(msg);
                }
            }).start();
        }
    }
}
