/*
 * Shows a paged list fetched from VerifyListWS, loading the first page on a PullThread and later
 * pages when the user scrolls to the footer. Worker threads only fetch and wrap the response into
 * a Message. respHandler and moreResultsHandler, built on the main thread in onCreate, update the
 * views. The first handler builds the adapter and records the total count, while the second
 * appends rows and keeps the scroll position. totalRc, hasMore, loading and the scroll indexes
 * decide whether another page is requested.
 */
package com.lanvavio.tui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.adapter.VerifyListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.bizowner.BizVerify1Activity;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.VerifyListWS;

public class VerifyListActivity extends ListActivityBase implements AbsListView.OnScrollListener{
    private final Context context = this;   
    private ImageView backBtnView;
    private TextView readVerifyPlanView;
    private ImageView refreshBtnView;
    private Button verifyNowView;
    private LinearLayout dataLoadingBoxView;
    private LinearLayout loadFailedBoxView;
    private TextView loadFailedTextView;
    private LinearLayout resultListBoxView;
    private LinearLayout noUserBoxView;
    private ListView listViewView;
    private VerifyListAdapter adapter;
    
    private int visibleLastIndex = 0;//当前屏幕的最后一个item的索引
    private int visibleItemCount;//当前屏幕的可见item数总数
    private View loadMoreView;
    /**
     * Total result count from the first response, parsed with 0 as default; loadMore requests
     * nothing once the next offset reaches it.
     */
    private int totalRc;
    /**
     * Set false by listResults when a later page comes back shorter than a full page; the first
     * page never changes it.
     */
    private boolean hasMore = true;
    /**
     * Guards against firing another request while one is in flight; moreResultsHandler clears it
     * when a page arrives or fails.
     */
    private boolean loading = false;
    
    private LinearLayout homeTabsWrapView;
    
    /**
     * Both handlers are created in onCreate on the main thread, so worker threads can post to them
     * and the handlers may touch views.
     */
    private Handler respHandler;
    private Handler moreResultsHandler;
    
    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (R.id.backBtn == v.getId()) {
                back();
            }
            //read verify plan
            else if (R.id.readVerifyPlan == v.getId()) {
                Intent verifyPlanActivity = new Intent(VerifyListActivity.this, VerifyPlanActivity.class);
                startActivity(verifyPlanActivity);
            }
            //refresh and try again
            else if (R.id.refreshBtn == v.getId()) {
                // Refresh opens a new instance of this screen, which fetches the first page again;
                // the current instance is not finished here.
                Intent verifyListActivity = new Intent(VerifyListActivity.this, VerifyListActivity.class);
                startActivity(verifyListActivity);
            }
            //go to verify now
            else if (R.id.verifyNow == v.getId()) {
                Intent bizVerify1Activity = new Intent(VerifyListActivity.this, BizVerify1Activity.class);
                startActivity(bizVerify1Activity);
            }
        }
    };
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Only rows tagged with a user id open a user screen; the id is passed on under
            // "user_id".
            if (view.getTag() == null) {
                return;
            }
            String userId = view.getTag().toString();
            Bundle extras = new Bundle();
            extras.putString("user_id", userId);
            Intent userIntent = new Intent(VerifyListActivity.this, UserHomeActivity.class);
            userIntent.putExtras(extras);
            startActivity(userIntent);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_list);
        
        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        readVerifyPlanView = (TextView) findViewById(R.id.readVerifyPlan);
        readVerifyPlanView.setOnClickListener(activityListener);
        dataLoadingBoxView = (LinearLayout) findViewById(R.id.resultListLoadingBox);
        loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);
        verifyNowView = (Button) findViewById(R.id.verifyNow);
        verifyNowView.setOnClickListener(activityListener);
        resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);
        noUserBoxView = (LinearLayout) findViewById(R.id.noUserBox);
        
        listViewView = getListView();
        loadMoreView = getLayoutInflater().inflate(R.layout.load_more, null);
        listViewView.addFooterView(loadMoreView);//add footer and must before setAdapter
        listViewView.setOnScrollListener(this);
        listViewView.setOnItemClickListener(itemClickListener);
        
        homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
        inflateBottomNavBar(0, homeTabsWrapView);
        
        // Defined before PullThread starts below, since that thread sends its result to this
        // handler.
        respHandler = new MessageHandler() {
            public void handleMessage(Message msg) {
                try {                
                    dataLoadingBoxView.setVisibility(View.GONE);
                    
                    final int res = msg.what;
                    Bundle bundle = msg.getData();
                    // Any other result code shows the connection message in the failure box; an
                    // exception while reading the bundle shows the data-unloaded message instead.
                    if (res == LesConst.YES) {
                        resultListBoxView.setVisibility(View.VISIBLE);
                        verifyNowView.setVisibility(View.VISIBLE);
                       
                        totalRc = LesDealer.toIntValue(bundle.getString(AppConst.RESULT_COUNT), 0);
                        String results = bundle.getString(AppConst.RESULT_LIST);
                        // An empty result string shows the no-user box, yet the adapter is still
                        // built and set, so the list and its footer exist.
                        if (LesDealer.isNullOrEmpty(results)) {
                            noUserBoxView.setVisibility(View.VISIBLE);
                        }
                        else {
                            noUserBoxView.setVisibility(View.GONE);
                        }
                        
                        initAdapter(results);
                        setListAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }
                    else {
                        loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
                        loadFailedBoxView.setVisibility(View.VISIBLE);
                    }
                }catch (Exception e) {
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                }
            }
        };
        new PullThread().start();
        
        moreResultsHandler = new MessageHandler() {
            public void handleMessage(Message msg) {
                try {                
                    // Footer and loading are reset first, so they are cleared on success, empty
                    // page, error result or exception alike.
                    loadMoreView.setVisibility(View.GONE);
                    loading = false;
                    
                    final int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        String results = bundle.getString(AppConst.RESULT_LIST);
                        if (LesDealer.isNullOrEmpty(results)) {
                            Toast.makeText(VerifyListActivity.this, LesConst.DATA_EMPTY, Toast.LENGTH_SHORT).show();
                        }
                        else {
                            listResults(results);
                            adapter.notifyDataSetChanged();
                            // Keeps the view near where the user was: with 6 rows visible and the
                            // footer at position 10 as the last visible row, selection goes to 10
                            // - 6 + 2 = 6, one row below the old first visible row 5.
                            listViewView.setSelection(visibleLastIndex - visibleItemCount + 2);
                        }
                    }
                    else {
                        Toast.makeText(VerifyListActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    Toast.makeText(VerifyListActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
    
    private void pullData(Message msg, int start) {
        try {
            VerifyListWS verifyListWS = new VerifyListWS();  
            // Asks for a page of LesConst.DEFAULT_LIST_SIZE items starting at offset start.
            String res = verifyListWS.request(context, start, LesConst.DEFAULT_LIST_SIZE);
            // MsgWrapper.wrap fills msg from the raw response; if the request throws, the stack
            // trace is printed and the caller sends msg as it was created.
            MsgWrapper.wrap(res, msg);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //init the result list adapter
    private void initAdapter(String results) {
        // A null result string yields a null array handed to the adapter.
        String[] resultArr = null;
        if (results != null) {
            resultArr = results.split(LesConst.OBJECT_SP);
        }
        adapter = new VerifyListAdapter(context, resultArr);
        adapter.addViews();
    }

    private void listResults(String results) {
        String[] resultArr = results.split(LesConst.OBJECT_SP);
        adapter.addViews(resultArr);
        // A page shorter than DEFAULT_LIST_SIZE marks the end: with a page size of 10, a page of 7
        // items sets hasMore false and no further requests follow.
        if (resultArr.length < LesConst.DEFAULT_LIST_SIZE) {
            hasMore = false;
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        this.visibleItemCount = visibleItemCount;
        // For example, first visible 5 with 6 visible gives a last index of 10.
        visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // adapter.getCount() counts only data rows, so the footer added in onCreate sits at
        // position lastIndex, which is also the offset of the next page.
        int itemsLastIndex = adapter.getCount() - 1;
        int lastIndex = itemsLastIndex + 1;
        // A page is requested only when scrolling has stopped with the footer as the last visible
        // row and no request in flight.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == lastIndex && !loading) {
            loadMore(lastIndex);
            loading = true;
        }
    }
    
    public void loadMore(final int start) {
        // Loads only while the offset is below the total and no short page has been seen; the
        // footer is shown until moreResultsHandler hides it.
        if (start < totalRc && hasMore) {
            //set loading more visible
            loadMoreView.setVisibility(View.VISIBLE);
            new Thread() {
                public void run() {
                    Message msg = new Message();
                    pullData(msg, start);
                    moreResultsHandler.sendMessage(msg);
                }
            }.start();
        }
        else {
            loading = false;
        }
    }
    
    //data request thread
    class PullThread extends Thread {
        public void run() {
            Message msg = new Message();
            // The first page always starts at offset 0.
            pullData(msg, 0);
            respHandler.sendMessage(msg);
        }
    }
}
