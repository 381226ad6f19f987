/*
 * Lists the subcategories of one category in a paged list, with a parent row, the child rows and a
 * load-more footer. onCreate reads cat_id and cat_name from the intent, then wires the back,
 * checkout, search and refresh controls and the bottom nav bar. It then starts PullThread for
 * offset 0: pullData runs off the UI thread and respHandler builds the adapter. Later pages come
 * through loadMore and moreCatsHandler, bounded by the total count stored as catListView's tag.
 * Tapping a row either opens a product search for that category or another CategoryListActivity
 * for it, decided by the first field of the row's tag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.CategoryListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.R;
import com.lanvavio.tui.checkout.CheckoutStep1Activity;
import com.lanvavio.tui.product.SearchActivity;
import com.lanvavio.tui.product.SearchHintActivity;
import com.lanvavio.tui.webservice.endpoint.ShowSubCatsWS;

/**
 * category display sub categories under the parent category
 * 
 */
public class CategoryListActivity extends ListActivityBase implements
        AbsListView.OnScrollListener {

    private final Context context = this;

    // view widget
    private ImageView backBtnView;
    private ImageView refreshBtnView;
    private TextView pageTitleView;
    private LinearLayout resultListLoadingBoxView;
    private LinearLayout loadFailedBoxView;
    private TextView loadFailedTextView;
    private ListView listViewView;
    private LinearLayout catListView;
    private View loadMoreView;
    private RelativeLayout searchBtnBoxView;
    private RelativeLayout checkoutBoxView;
    private LinearLayout homeTabsWrapView;

    private Handler respHandler;

    /**
     * Parent category id from the string extra "cat_id", with 0 as the fallback. It is sent to the
     * server and embedded in the parent row's record.
     */
    private long catId = 0;

    private String catName = null;

    private CategoryListAdapter adapter;
    private int visibleLastIndex = 0; // visible last index
    private int visibleItemCount; // the number of display

    private Handler moreCatsHandler;

    /**
     * True while a next-page request runs. Set in loadMore and cleared at the top of
     * moreCatsHandler.
     */
    private boolean loadingMore = false;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_cat_list);
        Intent intent = this.getIntent();
        if (intent != null) {
            catId = LesDealer.toLongValue(intent.getStringExtra("cat_id"), 0);
            catName = LesDealer.toStringValue(intent.getStringExtra("cat_name"),
                    "");
        }

        // dispose page title
        pageTitleView = (TextView) findViewById(R.id.pageTitle);
        // The title is the category name alone, and empty when the extra is missing.
        pageTitleView.setText(catName);
        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);

        checkoutBoxView = (RelativeLayout) findViewById(R.id.checkoutBox);
        checkoutBoxView.setOnClickListener(activityListener);
        searchBtnBoxView = (RelativeLayout) findViewById(R.id.searchBtnBox);
        searchBtnBoxView.setOnClickListener(activityListener);

        resultListLoadingBoxView = (LinearLayout) findViewById(R.id.resultListLoadingBox);
        loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);

        catListView = (LinearLayout) findViewById(R.id.catList);
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        listViewView = this.getListView();
        listViewView.addFooterView(loadMoreView);
        listViewView.setOnScrollListener(this);
        listViewView.setOnItemClickListener(itemClickListener);

        //bottom nav
        homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
        this.inflateBottomNavBar(0, homeTabsWrapView);

        // On success, stores cat_rc as the tag and builds the adapter even when no categories came
        // back. The empty message is shown, initAdapter receives the empty value and still creates
        // and sets an adapter. Any other result code shows the connection message; an exception
        // while handling shows the data-unloaded text.
        respHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    resultListLoadingBoxView.setVisibility(View.GONE);
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        int catRc = LesDealer.toIntValue(bundle
                                .getString("cat_rc"), 0);
                        // loadMore compares offsets against this count. A missing value becomes 0
                        // and disables paging.
                        catListView.setTag(catRc);
                        String catInfo = bundle
                                .getString(LesConst.CATEGORIES);
                        if (LesDealer.isNullOrEmpty(catInfo)) {
                            loadFailedTextView.setText(LesConst.DATA_EMPTY);
                            loadFailedBoxView.setVisibility(View.VISIBLE);
                        }
                        initAdapter(catInfo);
                        setListAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadFailedTextView
                                .setText(LesConst.CONN_NOT_AVAILABLE);
                        loadFailedBoxView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                }
            }
        };

        // Started after respHandler is assigned, because the thread posts to it.
        new PullThread().start();

        moreCatsHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Cleared before the try, so any outcome, including an exception, allows the next
                // load-more.
                loadingMore = false;
                try {
                    loadMoreView.setVisibility(View.GONE);//hide LoadMore
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        String catInfo = bundle.getString(LesConst.CATEGORIES);
                        if (!LesDealer.isNullOrEmpty(catInfo)) {
                            displayCats(catInfo);
                            adapter.notifyDataSetChanged();
                            // With visibleLastIndex 11 and visibleItemCount 5, the first visible
                            // row was 7, so the list selects row 8 after the append.
                            listViewView.setSelection(visibleLastIndex
                                    - visibleItemCount + 2); // set selected
                                                            // items
                        }
                    } else {
                        // A non-YES result and an exception show the same data-unloaded toast; the
                        // list keeps what it had.
                        Toast.makeText(CategoryListActivity.this, LesConst.DATA_UNLOADED,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(CategoryListActivity.this, LesConst.DATA_UNLOADED,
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
        // Requests LIST_PAGE_SIZE subcategories of catId from offset start, and fills msg from the
        // response through MsgWrapper. If anything throws, the error is only printed and the
        // caller still sends msg unfilled.
        try {
            ShowSubCatsWS showSubCats = new ShowSubCatsWS();
            String res = showSubCats.request(context, catId, start,
                    LesConst.LIST_PAGE_SIZE);
            MsgWrapper.wrap(res, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * initialize adapter
     * 
     * @param catInfo
     */
    private void initAdapter(String catInfo) {
        // The parent row's record in the {root,id,name} form that itemClickListener parses. Root
        // is LesConst.YES, so a row tagged with it takes the search branch. The name goes through
        // encodeUTF8 here and decodeUTF8 on click.
        String parentCat = LesConst.YES + LesConst.VALUE_SP + catId
                + LesConst.VALUE_SP + LesDealer.encodeUTF8(catName);
        String[] catArr = null;
        // A null or empty catInfo leaves catArr null, rather than an array holding one empty
        // string.
        if (!LesDealer.isNullOrEmpty(catInfo)) {
            catArr = catInfo.split(LesConst.OBJECT_SP);
        }
        adapter = new CategoryListAdapter(context, parentCat, catArr); // set data
        adapter.addViews();
    }

    /**
     * append the next page to the adapter
     * 
     * @param cats
     */
    private void displayCats(String cats) {
        // Appends to the adapter built by initAdapter, so it needs the first page to have loaded.
        String[] catArr = cats.split(LesConst.OBJECT_SP);
        adapter.addViews(catArr);
    }

    // event listener
    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes by view id: back, checkout, search and refresh. Other ids are ignored.
            if (R.id.backBtn == v.getId()) {
                back();
            } else if (R.id.checkoutBox == v.getId()) {
                // Checkout opens only for a logged-in user; otherwise a login popup is shown and
                // no screen is started.
                if (AppConst.userState.isLoggedIn()) {
                    Intent checkoutIntent = new Intent(
                            CategoryListActivity.this,
                            CheckoutStep1Activity.class);
                    startActivity(checkoutIntent);
                } else {
                    popupLoginWindow(null);
                }
            } else if (R.id.searchBtnBox == v.getId()) {
                Intent searchHintIntent = new Intent(CategoryListActivity.this,
                        SearchHintActivity.class);
                startActivity(searchHintIntent);
            } else if (R.id.refreshBtn == v.getId()) {
                // Refresh starts a new instance with the same id and name extras, which repeats
                // the first-page load. This instance is left open.
                Bundle b = new Bundle();
                b.putString("cat_id", "" + catId);
                b.putString("cat_name", catName);
                Intent catListIntent = new Intent(CategoryListActivity.this,
                        CategoryListActivity.class);
                catListIntent.putExtras(b);
                startActivity(catListIntent);
            }
        }
    };

    /**
     * category list item click events
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // Rows with a null tag, such as the footer whose tag is never set here, are ignored.
            String catInfo = (String) view.getTag();
            if (catInfo == null) {
                return;
            }
            // {root,id,name}
            String[] catInfoArr = catInfo.split(LesConst.VALUE_SP);
            // A first field equal to LesConst.YES opens SearchActivity with the id, the decoded
            // name and page size "l". Any other value drills down by opening this activity again
            // for that child category.
            int root = LesDealer.toIntValue(catInfoArr[0]);
            if (LesConst.YES == root) {
                Bundle b = new Bundle();
                b.putString("cat_id", catInfoArr[1]);
                b.putString("cat_name", LesDealer.decodeUTF8(catInfoArr[2]));
                b.putString("l", LesConst.COMMON_PAGE_SIZE + "");
                Intent searchIntent = new Intent(CategoryListActivity.this,
                        SearchActivity.class);
                searchIntent.putExtras(b);
                startActivity(searchIntent);
            } else {
                Bundle b = new Bundle();
                b.putString("cat_id", catInfoArr[1]);
                b.putString("cat_name", LesDealer.decodeUTF8(catInfoArr[2]));
                Intent catListIntent = new Intent(CategoryListActivity.this,
                        CategoryListActivity.class);
                catListIntent.putExtras(b);
                startActivity(catListIntent);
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
        // Saved for the selection math in moreCatsHandler. For example, firstVisibleItem 6 with 6
        // rows visible gives visibleLastIndex 11.
        this.visibleItemCount = visibleItemCount;
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // adapter.getCount() includes every row the adapter holds, so lastIndex is the footer
        // position. itemsLastIndex leaves out the parent row and is sent as the next offset.
        int itemsLastIndex = adapter.getCount() - 1; // data count
        // With the parent row and 10 children, getCount is 11, itemsLastIndex is 10 and the footer
        // is at 11. Settling with row 11 last visible calls loadMore(10), the number of children
        // already shown.
        int lastIndex = itemsLastIndex + 1; // plus
                                            // <load_more/>
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && visibleLastIndex == lastIndex) {
            loadMore(itemsLastIndex);
        }
    }

    public void loadMore(final int start) {
        // tc is cat_rc from the first response; an offset at or past it means every child is
        // listed. loadingMore blocks a duplicate request while one is in flight.
        int tc = LesDealer.toIntValue(catListView.getTag());
        if (start < tc && !loadingMore) {
            loadingMore = true;
            loadMoreView.setVisibility(View.VISIBLE);
            // The request runs on a plain thread; only moreCatsHandler updates the views with the
            // result.
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    pullData(msg, start);
                    moreCatsHandler.sendMessage(msg);
                }
            }.start();
        }
    }

}
