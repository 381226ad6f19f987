/*
 * Shows one business's reviews as a paged list. onCreate reads the business id and name from the
 * launching intent, builds the list with a load-more footer and starts PullThread to fetch the
 * first page from offset 0. Each fetch runs pullData off the UI thread and posts the filled
 * Message to a handler: respHandler for the first page, moreReviewsHandler for later ones. Only
 * these handlers touch the views. The total review count is kept as the tag of reviewsBoxView, and
 * the scroll callbacks call loadMore when the footer is reached, guarded by loadingMore. Tapping a
 * review opens a business or a product review screen, chosen by the type carried in the row's tag.
 */
package com.lanvavio.tui.biz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.BizReviewsAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.product.ProductReviewActivity;
import com.lanvavio.tui.webservice.endpoint.biz.ShowBizReviewsWS;

/**
 * biz reviews display
 * 
 */
public class BizReviewsActivity extends ListActivityBase implements
        AbsListView.OnScrollListener {

    /**
     * The activity itself as a Context, so the anonymous listeners and pullData can pass it
     * without qualifying this.
     */
    private final Context context = this;

    // view widget
    private ImageView backBtnView;
    private ImageView refreshBtnView;
    private TextView pageTitleView;
    private LinearLayout dataLoadingBoxView;
    private LinearLayout loadFailedBoxView;
    private TextView loadFailedTextView;
    private ListView listViewView;
    private LinearLayout reviewsBoxView;
    private View loadMoreView;

    private Handler respHandler;

    /**
     * Business id parsed from the string extra "biz_id", with 0 as the fallback. It is sent with
     * every page request and passed back unchanged on refresh.
     */
    private long bizId = 0;

    private String bizName = null;

    private BizReviewsAdapter adapter;
    /**
     * Written by onScroll. When it equals the footer's position, the list has been scrolled to the
     * bottom.
     */
    private int visibleLastIndex = 0; // visible last index
    private int visibleItemCount; // the number of display

    private Handler moreReviewsHandler;
    /**
     * Set in loadMore before the worker starts and cleared first thing in moreReviewsHandler, so
     * at most one next-page request runs at a time.
     */
    private boolean loadingMore = false; // a next-page request is running

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_biz_reviews);
        Intent intent = this.getIntent();
        if (intent != null) {
            bizId = LesDealer.toLongValue(intent.getStringExtra("biz_id"), 0);
            bizName = LesDealer.toStringValue(intent.getStringExtra("biz_name"),
                    "");
        }

        // dispose page title
        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        pageTitleView = (TextView) findViewById(R.id.pageTitle);
        // The title is the business name followed by a suffix meaning "reviews"; with no name
        // extra it is just the suffix.
        pageTitleView.setText(bizName + "的评价");

        dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
        loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);

        reviewsBoxView = (LinearLayout) findViewById(R.id.reviewsBox);
        listViewView = this.getListView();
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        // The footer is added before any adapter is set. It then sits at the position just after
        // the last review, which onScrollStateChanged relies on.
        listViewView.addFooterView(loadMoreView);
        listViewView.setOnScrollListener(this);
        listViewView.setOnItemClickListener(itemClickListener);

        // Handles the first page. The loading box is hidden, and on success the total count is
        // stored for loadMore. Then either the empty message is shown, with refresh hidden since
        // reloading cannot help, or the adapter is built. Any other result code shows a connection
        // message with refresh left visible. An exception while handling shows the data-unloaded
        // text.
        respHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    dataLoadingBoxView.setVisibility(View.GONE);
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        int totalRc = LesDealer.toIntValue(bundle
                                .getString(AppConst.RESULT_COUNT), 0);
                        // loadMore reads this tag back as the upper bound for offsets. A missing
                        // count becomes 0, and then no further page is ever requested.
                        reviewsBoxView.setTag(totalRc);
                        String proReviews = bundle.getString("biz_reviews");
                        if (LesDealer.isNullOrEmpty(proReviews)) {
                            loadFailedTextView.setText("找不到任何评价");
                            refreshBtnView.setVisibility(View.GONE);
                            loadFailedBoxView.setVisibility(View.VISIBLE);
                        } else {
                            initAdapter(proReviews);
                            setListAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        loadFailedTextView
                                .setText(LesConst.CONN_UNAVAILABLE);
                        loadFailedBoxView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                }
            }
        };

        // Started only after respHandler is assigned, because the thread posts to it.
        // moreReviewsHandler is assigned afterwards but is only used once loadMore runs.
        new PullThread().start();

        moreReviewsHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Cleared before the try, so a failed or throwing response still lets the next
                // scroll retry.
                loadingMore = false;
                try {
                    loadMoreView.setVisibility(View.GONE);//hide LoadMore
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        String bizReviews = bundle
                                .getString("biz_reviews");
                        if (!LesDealer.isNullOrEmpty(bizReviews)) {
                            listReviews(bizReviews);
                            adapter.notifyDataSetChanged();
                            // Repositions the list after the append. With visibleLastIndex 10 and
                            // visibleItemCount 6, the first visible row was 5, so the selection
                            // goes to row 6.
                            listViewView.setSelection(visibleLastIndex
                                    - visibleItemCount + 2); // 设置选中项
                        }
                    } else {
                        // A non-YES result only shows a toast; the reviews already listed stay as
                        // they are.
                        Toast.makeText(BizReviewsActivity.this,
                                LesConst.CONN_NOT_AVAILABLE,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(BizReviewsActivity.this,
                            LesConst.DATA_UNLOADED,
                            Toast.LENGTH_SHORT).show();
                }

            }
        };
    }

    /**
     * pull data from server
     * 
     * @param msg
     * @param start
     */
    private void pullData(Message msg, int start) {
        // Requests DEFAULT_LIST_SIZE reviews starting at offset start, and lets MsgWrapper fill
        // msg from the response string, which the handlers read as what and data. If anything
        // throws, the error is only printed and the caller still sends msg unfilled.
        try {
            ShowBizReviewsWS showBizReviews = new ShowBizReviewsWS();
            String res = showBizReviews.request(context, bizId, start,
                    LesConst.DEFAULT_LIST_SIZE);
            MsgWrapper.wrap(res, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * initialize adapter
     * 
     * @param products
     */
    private void initAdapter(String products) {
        // Each review is one OBJECT_SP-separated record. The adapter is replaced outright, so this
        // belongs to the first page only.
        String[] brandArr = products.split(LesConst.OBJECT_SP);
        adapter = new BizReviewsAdapter(context, null, brandArr); // set data

        adapter.addViews();
    }

    /**
     * append the next page to the adapter
     * 
     * @param products
     */
    private void listReviews(String products) {
        // Appends to the existing adapter, so initAdapter must have run first.
        String[] brandArr = products.split(LesConst.OBJECT_SP);
        adapter.addViews(brandArr);
    }

    // event listener
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes by view id: back, refresh and bizReviewItem. A view with any other id is
            // ignored.
            if (R.id.backBtn == v.getId()) {
                back();
            } else if (R.id.bizReviewItem == v.getId()) {
                // The tag is either a bare review id or "id OBJECT_SP type"; only the first two
                // fields are used.
                String reviewId = v.getTag().toString();

                String reviewType = null;
                if (reviewId.indexOf(LesConst.OBJECT_SP) != -1) {
                    String[] reviewInfoArr = reviewId.split(LesConst.OBJECT_SP);
                    reviewId = reviewInfoArr[0];
                    reviewType = reviewInfoArr[1];
                }
                // An absent type or REVIEW_TYPE_BIZ opens BizReviewActivity with ref "biz".
                // REVIEW_TYPE_BIZ_PRODUCT opens ProductReviewActivity with ref "pro". Any other
                // type does nothing.
                if (!LesDealer.isNullOrEmpty(reviewType)
                        && !reviewType.equals(LesConst.REVIEW_TYPE_BIZ)) {
                    if (reviewType.equals(LesConst.REVIEW_TYPE_BIZ_PRODUCT)) {
                        Bundle b = new Bundle();
                        b.putString("review_id", reviewId);
                        b.putString("ref", "pro");
                        Intent bizReviewActivityIntent = new Intent(
                                BizReviewsActivity.this,
                                ProductReviewActivity.class);
                        bizReviewActivityIntent.putExtras(b);
                        startActivity(bizReviewActivityIntent);
                    }
                } else {
                    Bundle b = new Bundle();
                    b.putString("review_id", reviewId);
                    b.putString("ref", "biz");
                    Intent bizReviewActivityIntent = new Intent(
                            BizReviewsActivity.this, BizReviewActivity.class);
                    bizReviewActivityIntent.putExtras(b);
                    startActivity(bizReviewActivityIntent);
                }
            } else if (R.id.refreshBtn == v.getId()) {
                // Refresh starts a new instance of this activity with the same id and name extras,
                // which reruns the whole first-page load. This instance is not finished here.
                Bundle b = new Bundle();
                b.putString("biz_id", "" + bizId);
                b.putString("biz_name", bizName);
                Intent bizReviewsIntent = new Intent(BizReviewsActivity.this,
                        BizReviewsActivity.class);
                bizReviewsIntent.putExtras(b);
                startActivity(bizReviewsIntent);
            }
        }
    };

    /**
     * review list item click events
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // The footer carries no review tag, so clicks on it are dropped before the tag is
            // read.
            if (view == loadMoreView) {
                return;
            }
            // Same tag parsing and routing as the bizReviewItem branch of activityListener.
            String reviewId = view.getTag().toString();

            String reviewType = null;
            if (reviewId.indexOf(LesConst.OBJECT_SP) != -1) {
                String[] reviewInfoArr = reviewId.split(LesConst.OBJECT_SP);
                reviewId = reviewInfoArr[0];
                reviewType = reviewInfoArr[1];
            }
            if (!LesDealer.isNullOrEmpty(reviewType) && !reviewType.equals(LesConst.REVIEW_TYPE_BIZ)) {
                if (reviewType.equals(LesConst.REVIEW_TYPE_BIZ_PRODUCT)) {
                    Bundle b = new Bundle();
                    b.putString("review_id", reviewId);
                    b.putString("ref", "pro");
                    Intent bizReviewActivityIntent = new Intent(
                            BizReviewsActivity.this, ProductReviewActivity.class);
                    bizReviewActivityIntent.putExtras(b);
                    startActivity(bizReviewActivityIntent);
                }
            } else {
                Bundle b = new Bundle();
                b.putString("review_id", reviewId);
                b.putString("ref", "biz");
                Intent bizReviewActivityIntent = new Intent(
                        BizReviewsActivity.this, BizReviewActivity.class);
                bizReviewActivityIntent.putExtras(b);
                startActivity(bizReviewActivityIntent);
            }
        }
    };

    /**
     * pull data thread
     * 
     */
    class PullThread extends Thread {
        /**
         * Always fetches from offset 0 and posts to respHandler, even when pullData failed.
         */
        public void run() {
            Message msg = new Message();
            pullData(msg, 0);
            respHandler.sendMessage(msg);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Saved for the selection arithmetic in moreReviewsHandler. For example, firstVisibleItem
        // 4 with 7 rows visible gives visibleLastIndex 10.
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // With 10 reviews, itemsLastIndex is 9 and the footer sits at 10. When the list settles
        // with row 10 as the last visible row, loadMore(10) asks for reviews from offset 10.
        int itemsLastIndex = adapter.getCount() - 1; // data count
        int lastIndex = itemsLastIndex + 1; // plus
                                            // <load_more/>
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
            loadMore(lastIndex);
        }
    }

    public void loadMore(final int start) {
        // tc is the total from the first response; a start at or past it means every review is
        // already listed. The flag check keeps a second idle scroll from starting a duplicate
        // request.
        int tc = LesDealer.toIntValue(reviewsBoxView.getTag());
        if (start < tc && !loadingMore) {
            loadingMore = true;
            loadMoreView.setVisibility(View.VISIBLE);
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    pullData(msg, start);
                    moreReviewsHandler.sendMessage(msg);
                }
            }.start();
        }
    }

}
