/*
 * Lets a user choose people and circles to connect with, then submits the choice. onCreate wires
 * the views and starts PullThread, which fetches the data through ShowUserConnectionsWS and posts
 * the result to respHandler. respHandler hides the loading box and fills the user and circle
 * lists. Each list entry records its checkbox in userChks or circleChks, with the item id as the
 * checkbox tag. The finish button runs createConns, which joins the ticked ids and posts them from
 * a worker thread; postHandler then opens the profile home or shows an error toast.
 */
package com.lanvavio.tui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.profile.ProfileHomeActivity;
import com.lanvavio.tui.webservice.endpoint.CreateUserConnectionsWS;
import com.lanvavio.tui.webservice.endpoint.ShowUserConnectionsWS;

import java.util.ArrayList;
import java.util.List;

/**
 * Background threads only build a Message and send it to a handler, and every view change happens
 * inside respHandler or postHandler.
 */
public class CreateConnectionsActivity extends ActivityBase {

    //views in the activity
    private ImageView backBtnView;
    private Button finishBtnView;
    private ImageView refreshBtnView;
    private LinearLayout dataLoadingBoxView;
    private LinearLayout loadFailedBoxView;
    private TextView loadFailedTextView;
    private ScrollView scrollBoxView;

    //content views
    private LinearLayout noUsersWrapperView;
    private LinearLayout usersWrapperView;
    private LinearLayout noCirclesWrapperView;
    private LinearLayout circlesWrapperView;

    private Handler respHandler;
    private Handler postHandler;

    private final Context context = this;

    public ProgressDialog progressDialog;
    private String userId;

    /**
     * Filled by listInterestUsers and listInterestCircles, and read only by createConns; each
     * checkbox's tag is the id string it stands for.
     */
    List<CheckBox> userChks = new ArrayList<>();
    List<CheckBox> circleChks = new ArrayList<>();

    /**
     * Passed as both the width and the height, so every photo is loaded into a square of this
     * size.
     */
    private final int PHOTO_WIDTH = 100;
    /**
     * Refresh starts a fresh copy of this same activity with the same user_id instead of reloading
     * in place, so the new instance pulls the data again from onCreate.
     */
    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            if(R.id.backBtn == v.getId()) {
                back();
            } else if(R.id.finishBtn == v.getId()) {
                createConns();
            } else if(R.id.refreshBtn == v.getId()){
                Bundle bundle = new Bundle();
                bundle.putString("user_id", userId);
                Intent intent = new Intent(CreateConnectionsActivity.this, CreateConnectionsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    };

    /**
     * userId stays null when there is no intent, and that null is then passed to both web service
     * calls.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_connections);
        Intent intent = getIntent();
        if(intent != null){
            userId = intent.getStringExtra("user_id");
        }
        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        finishBtnView = (Button) findViewById(R.id.finishBtn);
        finishBtnView.setOnClickListener(activityListener);
        dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
        loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
        loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
        refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
        refreshBtnView.setOnClickListener(activityListener);
        scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);

        noUsersWrapperView = (LinearLayout) findViewById(R.id.noUsersWrapper);
        usersWrapperView = (LinearLayout) findViewById(R.id.usersWrapper);
        noCirclesWrapperView = (LinearLayout) findViewById(R.id.noCirclesWrapper);
        circlesWrapperView = (LinearLayout) findViewById(R.id.circlesWrapper);

        //handle response of the interest users and circles request
        respHandler = new ActivityBase.MessageHandler() {
            // Any exception while building the lists, such as a record with fewer than five
            // fields, lands in the catch and shows the failed box with DATA_UNLOADED instead.
            public void handleMessage(Message msg) {
                try {
                    dataLoadingBoxView.setVisibility(View.GONE);
                    Bundle bundle = msg.getData();
                    int res = msg.what;
                    if(res == LesConst.YES) {
                        finishBtnView.setVisibility(View.VISIBLE);
                        String userListStr = bundle.getString("user_list");
                        // A missing list key shows the matching empty-state box, while the other
                        // list is still handled on its own.
                        if(null == userListStr) {
                            noUsersWrapperView.setVisibility(View.VISIBLE);
                        } else {
                            listInterestUsers(userListStr);
                        }
                        String circleListStr = bundle.getString("circle_list");
                        if(null==circleListStr) {
                            noCirclesWrapperView.setVisibility(View.VISIBLE);
                        } else {
                            listInterestCircles(circleListStr);
                        }
                        scrollBoxView.setVisibility(View.VISIBLE);
                    } else {
                        loadFailedBoxView.setVisibility(View.VISIBLE);
                        loadFailedTextView.setText(LesConst.CONN_NOT_AVAILABLE);
                    }
                } catch(Exception e) {
                    loadFailedBoxView.setVisibility(View.VISIBLE);
                    loadFailedTextView.setText(LesConst.DATA_UNLOADED);
                }
            }
        };
        // Started only after respHandler is assigned, because the thread's run method sends its
        // message to that field.
        new PullThread().start();

        // postHandler dismisses progressDialog, so it relies on createConns having shown the
        // dialog by the time the reply is handled.
        postHandler = new ActivityBase.MessageHandler() {
            public void handleMessage(Message msg) {
                try {
                    progressDialog.dismiss();
                    int res = msg.what;
                    if (res == LesConst.YES) {
                        Bundle arg = new Bundle();
                        arg.putString("say_hi", String.valueOf(LesConst.YES));
                        Intent intent = new Intent(CreateConnectionsActivity.this, ProfileHomeActivity.class);
                        intent.putExtras(arg);
                        startActivity(intent);
                    } else {
                        // Error text is chosen in a fixed order: the ERROR_404 entry first, then
                        // ERROR_500, then the generic CONN_NOT_AVAILABLE text when both are null
                        // or empty.
                        String errorMsg_404 = msg.getData().getString(LesConst.ERROR_404);
                        if(!LesDealer.isNullOrEmpty(errorMsg_404)) {
                            Toast.makeText(CreateConnectionsActivity.this, errorMsg_404, Toast.LENGTH_SHORT).show();
                        } else {
                            String errorMsg_500 = msg.getData().getString(LesConst.ERROR_500);
                            if(!LesDealer.isNullOrEmpty(errorMsg_500)) {
                                Toast.makeText(CreateConnectionsActivity.this, errorMsg_500, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(CreateConnectionsActivity.this, LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(CreateConnectionsActivity.this, LesConst.POST_FAILED, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**pull data via the web service*/
    private void pullData(Message msg) {
        // If the request or wrap throws, the stack trace is printed and msg is sent without
        // change, so respHandler sees its default what value rather than LesConst.YES.
        try {
            ShowUserConnectionsWS conn = new ShowUserConnectionsWS();
            String result = conn.request(context, userId, LesConst.TOP_5);
            MsgWrapper.wrap(result, msg);
        }catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**list interest users*/
    private void listInterestUsers(String userListStr) {
        // The payload is split twice: first into records on OBJECT_SP, then each record into
        // fields on VALUE_SP. For example, two records give two inflated rows.
        String[] userArr = userListStr.split(LesConst.OBJECT_SP);
        for(int i = 0; i < userArr.length; i ++) {
            String userSngStr = userArr[i];
            String[] useStrArr = userSngStr.split(LesConst.VALUE_SP);
                /* 将布局文件中的布局转换为View对象到内存 */
            LinearLayout userBoxBox = (LinearLayout) View.inflate(context, R.layout.user_conn_col, null);
            FrameLayout userItemBoxView = (FrameLayout) userBoxBox.findViewById(R.id.userItemBox1);
            ImageView userPhotoView = (ImageView) userItemBoxView.findViewById(R.id.userPhoto1);//头像
            TextView userNameView = (TextView) userItemBoxView.findViewById(R.id.userName1);//用户名
            TextView interestView = (TextView) userItemBoxView.findViewById(R.id.interest1);//兴趣说明
            CheckBox checkBoxView = (CheckBox) userItemBoxView.findViewById(R.id.checkBox1);//选择链接框
            // Field order is id, UTF-8 encoded name, photo path relative to WEBSITE_ROOT, UTF-8
            // encoded interest text, and a flag. An index past the split length throws to the
            // caller's catch.
            String userIdStr = useStrArr[0];
            String userName = LesDealer.decodeUTF8(useStrArr[1]);
            userNameView.setText(userName);
            String photo = useStrArr[2];
            photo = LesConst.WEBSITE_ROOT + photo;
            loadZoomedImage(userPhotoView, photo, PHOTO_WIDTH, PHOTO_WIDTH);
            String interest = LesDealer.decodeUTF8(useStrArr[3]).trim();
            interestView.setText(interest);
            int chked = LesDealer.toIntValue(useStrArr[4]);
            // Every box starts ticked. When the flag equals YES the box also can't be clicked, so
            // the user can't untick it, and its id is always sent by createConns.
            checkBoxView.setChecked(true);
            if(chked == LesConst.YES) {
                checkBoxView.setClickable(false);
            }
            checkBoxView.setTag(userIdStr);
            userChks.add(checkBoxView);
            usersWrapperView.addView(userBoxBox);
        }
    }

    /**list interest circles*/
    private void listInterestCircles(String circleListStr) {
        // Parsed in the same way as listInterestUsers, with the followers count in field 3 and the
        // localized circle_followers suffix added after it.
        String[] cirArr = circleListStr.split(LesConst.OBJECT_SP);
        for(int i = 0; i < cirArr.length; i ++) {
            String cirSngStr = cirArr[i];
            String[] circleStrArr = cirSngStr.split(LesConst.VALUE_SP);
                /* 将布局文件中的布局转换为View对象到内存 */
            LinearLayout circlesRowBoxBox = (LinearLayout) View.inflate(context, R.layout.circle_conn_col, null);
            FrameLayout circleItemBoxView = (FrameLayout) circlesRowBoxBox.findViewById(R.id.circleItemBox1);

            ImageView circlePhotoView = (ImageView) circleItemBoxView.findViewById(R.id.circlePhoto1);//头像
            TextView circleNameView = (TextView) circleItemBoxView.findViewById(R.id.circleName1);//圈名
            TextView circleFollowersView = (TextView) circleItemBoxView.findViewById(R.id.circleFollowers1);//圈粉数
            CheckBox checkBoxView = (CheckBox) circleItemBoxView.findViewById(R.id.checkBox1);//选择链接框

            String circleIdStr = circleStrArr[0];
            String circleName = LesDealer.decodeUTF8(circleStrArr[1]);
            circleNameView.setText(circleName);
            String photo = circleStrArr[2];
            photo = LesConst.WEBSITE_ROOT + photo;
            loadZoomedImage(circlePhotoView, photo, PHOTO_WIDTH, PHOTO_WIDTH);
            String followers = LesDealer.decodeUTF8(circleStrArr[3]);
            circleFollowersView.setText(followers + getResources().getString(R.string.circle_followers));
            int chked = LesDealer.toIntValue(circleStrArr[4]);
            checkBoxView.setChecked(true);
            if(chked == LesConst.YES) {
                checkBoxView.setClickable(false);
            }
            checkBoxView.setTag(circleIdStr);
            circleChks.add(checkBoxView);
            circlesWrapperView.addView(circlesRowBoxBox);
        }
    }

    /**create user and circle connections association to the user*/
    private void createConns() {
        // Ids of ticked boxes are joined with commas by adding a leading comma to each and
        // removing the first character. Tags 7 and 9 give ",7,9", which becomes "7,9". With none
        // ticked the result is an empty string.
        final StringBuffer connUsersBuf = new StringBuffer();
        for(CheckBox chk: userChks) {
            if(chk.isChecked()) {
                connUsersBuf.append(",").append(chk.getTag());
            }
        }
        if(connUsersBuf.length() > 0) {
            connUsersBuf.deleteCharAt(0);
        }
        final StringBuffer connCirclesBuf = new StringBuffer();
        for(CheckBox chk: circleChks) {
            if(chk.isChecked()) {
                connCirclesBuf.append(",").append(chk.getTag());
            }
        }
        if(connCirclesBuf.length() > 0) {
            connCirclesBuf.deleteCharAt(0);
        }
        try {
            // The buffers are final so the anonymous thread can read them. The reply goes through
            // postHandler, which shows the outcome on screen.
            new Thread() {
                @Override
                public void run() {
                    CreateUserConnectionsWS create = new CreateUserConnectionsWS();
                    String result = create.request(context, userId, connUsersBuf.toString(), connCirclesBuf.toString());
                    Message msg = new Message();
                    MsgWrapper.wrap(result, msg);
                    postHandler.sendMessage(msg);
                }
            }.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
        // The dialog is shown after the thread starts, and postHandler dismisses it through this
        // field.
        progressDialog = ProgressDialog.show(this, null, LesConst.DATA_SAVING);
    }

    /************************************Inner threads or thread definition. Start**************************************/
    class PullThread extends Thread{
        public PullThread(){}
        /**
         * A new Message is filled by pullData on this thread and then handed to respHandler.
         */
        public void run(){
            Message msg = new Message();
            pullData(msg);
            respHandler.sendMessage(msg);
        }
    }

}
