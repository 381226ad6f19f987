/*
 * Shows a paged list of friends fetched from a web service, and lets the user page through it,
 * open a friend's home screen, remove a friend after a confirm dialog, or send a friend a message.
 * Each network call runs on a new background thread that fills a Message through MsgWrapper.wrap
 * and sends it to one of four Handlers, which update views on the UI thread where onCreate built
 * them. The field start, with pageSize and the resultCount read from each reply, sets both the
 * request offset and which pager buttons show. One click listener serves the screen buttons, the
 * list rows and both dialogs, dispatching on view id, with row and dialog buttons carrying ids in
 * their tags.
 */
package com.lanvavio.tui.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.adapter.FriendListAdapter;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.user.UserHomeActivity;
import com.lanvavio.tui.webservice.endpoint.profile.MyFriendsWS;
import com.lanvavio.tui.webservice.endpoint.profile.RemoveFriendWS;
import com.lanvavio.tui.webservice.endpoint.profile.SendMsgWS;

import java.util.List;

public class MyFriendsActivity extends ActivityBase {
    /**
     * Holds the activity itself so anonymous listeners, threads and dialogs can pass it where a
     * Context is needed.
     */
    private final Context context = this;
    private ImageView backBtnView;
    private LinearLayout dataLoadingBoxView;
    private ScrollView resultsInfoBoxView;
    private LinearLayout loadFailedBoxView;
    private TextView loadFailedTextView;
    private ImageView refreshBtnView;
    private LinearLayout resultListBoxView;
    private FriendListAdapter adapter;
    private LinearLayout resultsPagerBoxView;

    /**
     * Cached screen width used to size the pager buttons; 0 means not yet measured, and
     * parseResultsPager fills it on the first reply.
     */
    private static int windowWidth = 0;

    private Button prevBtnView;
    private Button nextBtnView;

    /**
     * Offset of the first row of the requested page, sent to MyFriendsWS along with pageSize; the
     * pager buttons move it and reloadCurrentPage sets it back to 0.
     */
    private int start = 0;
    /**
     * Total row count from the latest reply; it bounds start and picks the pager layout.
     */
    private int resultCount = 0;

    /**
     * Receives replies for the first load and for reloads after a removal; pagerHandler below
     * receives replies for prev/next requests and handles them the same way.
     */
    private Handler respHandler;
    private Handler pagerHandler;

    private Handler msgHandler;
    private Handler friendHandler;

    /**
     * Id of the friend picked for removal, taken from the remove button's tag and kept until the
     * confirm dialog's confirm button uses it.
     */
    private String friendId = null;
    private CommonDialog delComfirmDialogView;
    private CommonDialog answerMsgDialogView;

    private View.OnClickListener activityListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.backBtn == v.getId()) {
                MyFriendsActivity.this.back();
            } else if (R.id.removeFriend == v.getId()) {
                // The remove button's tag carries the friend id, which must outlive this click
                // because the confirm button has no tag of its own.
                friendId = v.getTag().toString();
                popupComfirmDialog();
            } else if (R.id.delCancel == v.getId()) {
                delComfirmDialogView.cancel();
            } else if (R.id.delConfirm == v.getId()) {
                removeFriend(friendId);
            } else if (R.id.answerMsg == v.getId()) {
                // The tag holds the friend id and a UTF-8 encoded name joined by
                // LesConst.OBJECT_SP; index 0 is the id and index 1 the name, so a tag with fewer
                // parts throws here.
                String[] friendInfoArr = v.getTag().toString().split(LesConst.OBJECT_SP);

                View msgAnswerPopupView = LayoutInflater.from(context).inflate(R.layout.msg_answer_box, null);

                String posterName = LesDealer.decodeUTF8(friendInfoArr[1]);
                EditText answerInp = (EditText) msgAnswerPopupView.findViewById(R.id.answerInp);
                // The hint comes from the message_to string with every "#" turned into "@" and
                // every "T" into the decoded name.
                answerInp.setHint(getResources().getString(R.string.message_to).replace("#", "@").replace("T", posterName));

                TextView sendBtnView = (TextView) msgAnswerPopupView.findViewById(R.id.sendBtn);
                // The send button carries the friend id in its tag and reports to this same
                // listener, where the sendBtn branch reads it back.
                sendBtnView.setTag(friendInfoArr[0]);
                sendBtnView.setOnClickListener(activityListener);

                // A new dialog is built on each click; the field keeps it so the sendBtn branch
                // can read its input and close it.
                answerMsgDialogView = new CommonDialog(context, msgAnswerPopupView);
                answerMsgDialogView.show();
            } else if (R.id.sendBtn == v.getId()) {
                // This local shadows the friendId field, so sending a message leaves any pending
                // removal id unchanged.
                String friendId = v.getTag().toString();
                EditText answerInp = (EditText) answerMsgDialogView.findViewById(R.id.answerInp);
                String msgAnswer = answerInp.getText().toString();

                // The dialog closes right after the send starts, without waiting for the reply;
                // msgHandler reports the outcome by toast.
                answerMsgPoster(LesConst.USER_TO_USER + "", friendId, msgAnswer);
                answerMsgDialogView.cancel();
            } else if (R.id.prevBtn == v.getId()) {
                // With pageSize 10 and start 20, prev moves start to 10; pressing again gives 0,
                // which hides prev. At start 10 with resultCount 25, 10 + 10 <= 25 shows next.
                start = Math.max(start - pageSize, 0);
                if (start == 0) {
                    prevBtnView.setVisibility(View.GONE);
                }
                if (start + pageSize <= resultCount) {
                    nextBtnView.setVisibility(View.VISIBLE);
                }
                // These visibility changes hold only until the reply arrives, since pagerHandler
                // runs parseResultsPager, which sets both buttons again from start and
                // resultCount.
                pageRequest();
            } else if (R.id.nextBtn == v.getId()) {
                // Next advances one page but clamps at resultCount. With pageSize 10 and
                // resultCount 25, start goes 0 → 10 → 20. Page 20 is the last, so next hides there.
                start = Math.min(start + pageSize, resultCount);
                if (start >= resultCount) {
                    nextBtnView.setVisibility(View.GONE);
                }
                // Prev shows once start is at least one full page in, such as 10 when pageSize is
                // 10.
                if (start >= pageSize) {
                    prevBtnView.setVisibility(View.VISIBLE);
                }
                pageRequest();
            } else if (R.id.userPhoto == v.getId() || R.id.userName == v.getId()) {
                // The photo and name views carry the user id in their tags; it reaches
                // UserHomeActivity as the "user_id" extra.
                String userId = v.getTag().toString();
                Bundle extras = new Bundle();
                extras.putString("user_id", userId);
                Intent userActivity = new Intent(MyFriendsActivity.this, UserHomeActivity.class);
                userActivity.putExtras(extras);
                startActivity(userActivity);
            } else if (R.id.refreshBtn == v.getId()) {
                // Refresh opens a fresh instance of this activity, whose onCreate fetches the
                // first page again; this instance is not finished here.
                Intent myFriendsActivity = new Intent(MyFriendsActivity.this, MyFriendsActivity.class);
                startActivity(myFriendsActivity);
            }
        }
    };

    /**
     * Order matters here: respHandler is assigned before the first-page thread starts, because
     * that thread sends its reply to respHandler; msgHandler and friendHandler are set later but
     * are used only after user actions.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        // The field is static, so it is zeroed for each new instance and measured again on the
        // first reply.
        windowWidth = 0;

        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);

        dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
        resultsInfoBoxView = (ScrollView) findViewById(R.id.scrollBox);

        loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);

        resultListBoxView = (LinearLayout) findViewById(R.id.resultListBox);

        resultsPagerBoxView = (LinearLayout) findViewById(R.id.resultsPagerBox);

        prevBtnView = (Button) findViewById(R.id.prevBtn);
        prevBtnView.setOnClickListener(activityListener);

        nextBtnView = (Button) findViewById(R.id.nextBtn);
        nextBtnView.setOnClickListener(activityListener);

        // Hides the loading box; on LesConst.YES it refills the list and pager. Otherwise it
        // checks LOGGED_IN, ERROR_404 and ERROR_500 in that order and acts on the first non-empty
        // one; if none is set, the failed box shows a connection message. Any exception while
        // handling shows DATA_UNLOADED in the failed box instead.
        respHandler = new MessageHandler() {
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
                        if (!LesDealer.isNullOrEmpty(loginMsg)) {
                            Bundle extras = new Bundle();
                            // The login screen gets this text as its "tip" extra.
                            extras.putString("tip", "请先登录你的帐户");
                            Intent loginActivity = new Intent(MyFriendsActivity.this, LoginActivity.class);
                            loginActivity.putExtras(extras);
                            startActivity(loginActivity);
                        } else {
                            String notFoundMsg = bundle.getString(LesConst.ERROR_404);
                            if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                                Toast.makeText(MyFriendsActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                String errMsg = bundle.getString(LesConst.ERROR_500);
                                if (!LesDealer.isNullOrEmpty(errMsg)) {
                                    Toast.makeText(MyFriendsActivity.this, errMsg, Toast.LENGTH_SHORT).show();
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

        // Same branches as respHandler, kept as a separate instance for replies to prev/next page
        // requests.
        pagerHandler = new MessageHandler() {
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
                        if (!LesDealer.isNullOrEmpty(loginMsg)) {
                            Bundle extras = new Bundle();
                            extras.putString("tip", "请先登录你的帐户");
                            Intent loginActivity = new Intent(MyFriendsActivity.this, LoginActivity.class);
                            loginActivity.putExtras(extras);
                            startActivity(loginActivity);
                        } else {
                            String notFoundMsg = bundle.getString(LesConst.ERROR_404);
                            if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                                Toast.makeText(MyFriendsActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                String errMsg = bundle.getString(LesConst.ERROR_500);
                                if (!LesDealer.isNullOrEmpty(errMsg)) {
                                    Toast.makeText(MyFriendsActivity.this, errMsg, Toast.LENGTH_SHORT).show();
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

        //load the first page of friends.
        PullThread pullThread = new PullThread();
        // start is still 0 here, so this first request asks for rows 0 to pageSize.
        pullThread.start();

        //answer message
        msgHandler = new MessageHandler() {
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        Toast.makeText(MyFriendsActivity.this, LesConst.MSG_POSTED, Toast.LENGTH_SHORT).show();
                    } else {
                        String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                        if (!LesDealer.isNullOrEmpty(loginMsg)) {
                            Bundle extras = new Bundle();
                            extras.putString("tip", "请先登录你的帐户");
                            Intent loginActivity = new Intent(MyFriendsActivity.this, LoginActivity.class);
                            loginActivity.putExtras(extras);
                            startActivity(loginActivity);
                        } else {
                            String notFoundMsg = bundle.getString(LesConst.ERROR_404);
                            if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                                Toast.makeText(MyFriendsActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                String errMsg = bundle.getString(LesConst.ERROR_500);
                                if (!LesDealer.isNullOrEmpty(errMsg)) {
                                    Toast.makeText(MyFriendsActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MyFriendsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(MyFriendsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };

        //remove friend
        friendHandler = new MessageHandler() {
            public void handleMessage(Message msg) {
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        Toast.makeText(MyFriendsActivity.this, LesConst.FRIEND_REMOVED, Toast.LENGTH_SHORT).show();
                        reloadCurrentPage();
                    } else {
                        String loginMsg = bundle.getString(LesConst.LOGGED_IN);
                        if (!LesDealer.isNullOrEmpty(loginMsg)) {
                            Bundle extras = new Bundle();
                            extras.putString("tip", "请先登录你的帐户");
                            Intent loginActivity = new Intent(MyFriendsActivity.this, LoginActivity.class);
                            loginActivity.putExtras(extras);
                            startActivity(loginActivity);
                        } else {
                            String notFoundMsg = bundle.getString(LesConst.ERROR_404);
                            if (!LesDealer.isNullOrEmpty(notFoundMsg)) {
                                Toast.makeText(MyFriendsActivity.this, notFoundMsg, Toast.LENGTH_SHORT).show();
                            } else {
                                String errMsg = bundle.getString(LesConst.ERROR_500);
                                if (!LesDealer.isNullOrEmpty(errMsg)) {
                                    Toast.makeText(MyFriendsActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(MyFriendsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(MyFriendsActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Runs on a background thread and reads start at call time, so it fetches whatever page the UI
     * last set. An exception is printed and swallowed, and callers still send msg in whatever
     * state wrap left it.
     */
    private void pullData(Message msg) {
        try {
            MyFriendsWS myFriendsWS = new MyFriendsWS();
            String res = myFriendsWS.request(context, start, pageSize);
            MsgWrapper.wrap(res, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets start to 0, so the "current" page is always the first one. Unlike pageRequest it does
     * not show the loading box or clear the list first; readResults clears the list when the reply
     * arrives.
     */
    private void reloadCurrentPage() {
        start = 0;
        new Thread() {
            public void run() {
                Message msg = new Message();
                pullData(msg);
                respHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Sets resultCount from the reply's RESULT_COUNT string through LesDealer.toIntValue, then
     * empties the list before drawing the new rows so old rows never mix with new ones.
     */
    private void readResults(Bundle bundle) {
        //total count of results
        String __totalCount = bundle.getString(AppConst.RESULT_COUNT);
        resultCount = LesDealer.toIntValue(__totalCount);

        //clear all old results
        resultListBoxView.removeAllViews();
        //show the result data.
        String resultList = bundle.getString(AppConst.RESULT_LIST);
        if (resultList != null) {
            listResults(resultList);
        } else {
            // With no result list, the failed box shows a "no friends or no more friends" note and
            // the refresh button is hidden.
            loadFailedTextView.setText("没有好友或找不到更多好友");
            loadFailedBoxView.setVisibility(View.VISIBLE);
            refreshBtnView.setVisibility(View.GONE);
        }
    }

    private void parseResultsPager(Bundle bundle) {
        // Static, but reset in onCreate, so each instance of this activity measures its own width.
        if (windowWidth == 0) {
            windowWidth = LesDealer.getWindowWidth(this);
        }

        // Exactly one extra page: with pageSize 10 and resultCount 15, the first page shows only
        // next, labelled with the 5 remaining rows and full width; the second page shows only
        // prev. A resultCount of exactly 10 fails both tests and hides the pager.
        if (pageSize < resultCount && resultCount < pageSize * 2) { //1P - 2P
            resultsPagerBoxView.setVisibility(View.VISIBLE);
            if (start == 0) {
                prevBtnView.setVisibility(View.GONE);
                nextBtnView.setText("下" + (resultCount - pageSize) + "条");
                nextBtnView.setVisibility(View.VISIBLE);
                nextBtnView.setWidth(windowWidth);
            } else {
                prevBtnView.setVisibility(View.VISIBLE);
                prevBtnView.setWidth(windowWidth);
                prevBtnView.setText("上" + pageSize + "条");
                nextBtnView.setVisibility(View.GONE);
            }
        } else if (resultCount >= pageSize * 2) { //2P+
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

            // In the multi-page branch, next is hidden once the current page reaches the last row,
            // so a shorter last page hides it too.
            if (start + pageSize >= resultCount) {
                nextBtnView.setVisibility(View.GONE);
                nextBtnValid = false;
            } else {
                nextBtnView.setVisibility(View.VISIBLE);
                nextBtnView.setText("下" + pageSize + "条");
            }

            // Two buttons split the width in half and a single one takes all of it; if neither
            // shows, the widths are left as they were.
            if (previousBtnValid && nextBtnValid) {
                prevBtnView.setWidth(windowWidth / 2);
                nextBtnView.setWidth(windowWidth / 2);
            } else if (previousBtnValid) {
                prevBtnView.setWidth(windowWidth);
            } else if (nextBtnValid) {
                nextBtnView.setWidth(windowWidth);
            }
        } else { //0 - 1P
            resultsPagerBoxView.setVisibility(View.GONE);
        }
    }

    /**
     * Same body as the thread in reloadCurrentPage, but it uses start as it stands instead of
     * resetting it.
     */
    class PullThread extends Thread {
        public void run() {
            Message msg = new Message();
            pullData(msg);
            respHandler.sendMessage(msg);
        }
    }

    /**
     * Splits the list string on LesConst.OBJECT_SP and hands the pieces, with activityListener, to
     * FriendListAdapter, so clicks on row buttons come back to this activity's dispatch. Rows are
     * inserted at index i to keep the reply's order.
     */
    private void listResults(String resultsInfo) {
        resultListBoxView.setVisibility(View.VISIBLE);
        loadFailedBoxView.setVisibility(View.GONE);

        String[] resultInfoArr = resultsInfo.split(LesConst.OBJECT_SP);
        adapter = new FriendListAdapter(context, activityListener, resultInfoArr);
        adapter.addViews();
        List<View> views = adapter.getItems();
        if (views != null && views.size() > 0) {
            for (int i = 0; i < views.size(); i++) {
                View view = views.get(i);
                resultListBoxView.addView(view, i);
            }
        }
        // Queued on the UI thread instead of run inline, so the scroll back to the top comes after
        // the views just added.
        resultsInfoBoxView.post(new Runnable() {
            public void run() {
                resultsInfoBoxView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Runs only while start does not pass resultCount; it shows the loading box and clears the
     * list before the background fetch, and pagerHandler hides the box again on reply.
     */
    public void pageRequest() {
        if (start <= resultCount) {
            dataLoadingBoxView.setVisibility(View.VISIBLE);
            resultListBoxView.removeAllViews();

            new Thread() {
                public void run() {
                    Message msg = new Message();
                    pullData(msg);
                    pagerHandler.sendMessage(msg);
                }
            }.start();
        }
    }

    /**
     * The dialog is built on the first call and reused after that; its title and both button
     * listeners are set again on every show.
     */
    private void popupComfirmDialog() {
        View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);
        if (delComfirmDialogView == null) {
            delComfirmDialogView = new CommonDialog(context, delComfirmView);
        }

        TextView pageTitleView = (TextView) delComfirmDialogView.findViewById(R.id.pageTitle);
        pageTitleView.setText(getResources().getString(R.string.remove_friend_confirm));

        TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
        delCancelView.setOnClickListener(activityListener);
        TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
        delConfirmView.setOnClickListener(activityListener);
        delComfirmDialogView.show();
    }

    /**
     * Runs the removal on a background thread and closes the confirm dialog right away on the UI
     * thread. friendHandler gets the reply; if the request throws, no message is sent and no toast
     * appears.
     */
    private void removeFriend(final String friendId) {
        new Thread() {
            public void run() {
                try {
                    RemoveFriendWS removeFriendWS = new RemoveFriendWS();
                    String res = removeFriendWS.request(context, friendId);

                    Message msg = new Message();
                    MsgWrapper.wrap(res, msg);
                    friendHandler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();

        delComfirmDialogView.cancel();
    }

    /**
     * Sends msgAnswer to toId on a background thread and passes the reply to msgHandler; an
     * exception is only printed, so the user then sees no toast.
     */
    public void answerMsgPoster(final String msgType, final String toId, final String msgAnswer) {
        new Thread() {
            public void run() {
                try {
                    SendMsgWS answerMsgWS = new SendMsgWS();
                    String res = answerMsgWS.request(context, null, msgType, toId, msgAnswer);

                    Message msg = new Message();
                    MsgWrapper.wrap(res, msg);
                    msgHandler.sendMessage(msg);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }
}
