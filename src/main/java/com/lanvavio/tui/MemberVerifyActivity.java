/*
 * Runs the member verification request screen. onCreate starts a thread that asks the check web
 * service whether verification is available, and a YES answer sets verifyValid, which the finish
 * button needs before it will submit. Submitting requires the terms checkbox and a description of
 * at most 2000 characters, posts it on another thread while a progress dialog shows, and on
 * success shows a confirmation dialog whose button leaves the screen. respHandler and postHandler
 * bring the two thread results back to the UI thread.
 */
package com.lanvavio.tui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.tui.profile.CoreTabsActivity;
import com.lanvavio.tui.webservice.endpoint.profile.AddUserVerifyCheckWS;
import com.lanvavio.tui.webservice.endpoint.profile.AddUserVerifyWS;

public class MemberVerifyActivity extends ActivityBase {
    
    private final Context context = this;
    private TextView verifyTipView, readTermsView, finishBtnView;
    private EditText verifyDescView;
    private CheckBox termsAgreeView;
    private Button completeBtnView;
    /**
     * Stays false until the check answers YES, so the finish button refuses to submit while the
     * check is still running or after it fails.
     */
    private boolean verifyValid = false;

    private ImageView backBtnView;
    private Handler respHandler, postHandler;
    /**
     * Created in submitData right after the submit thread starts, and dismissed by postHandler.
     */
    public ProgressDialog progressDialog;
    /**
     * Created lazily on the first successful submit and reused afterwards.
     */
    private CommonDialog verifyDialogView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_verify);

        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);

        finishBtnView = (TextView) findViewById(R.id.finishBtn);
        finishBtnView.setOnClickListener(activityListener);

        verifyTipView = (TextView) findViewById(R.id.verifyTip);
        verifyDescView = (EditText) findViewById(R.id.verifyDesc);
        termsAgreeView = (CheckBox) findViewById(R.id.termsAgree);
        readTermsView = (TextView) findViewById(R.id.readTerms);
        readTermsView.setOnClickListener(activityListener);

        completeBtnView = (Button) findViewById(R.id.completeBtn);
        completeBtnView.setOnClickListener(activityListener);
        
        // bind data
        respHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                // When the check is not YES, the text under LesConst.ERROR_500 replaces the tip;
                // if that text is missing or empty, the tip keeps its layout text and verifyValid
                // stays false.
                try {
                    int res = msg.what;
                    Bundle bundle = msg.getData();
                    if (res == LesConst.YES) {
                        verifyTipView.setText(R.string.verify_available);
                        verifyValid = true;
                    } else {
                        String errMsg = bundle.getString(LesConst.ERROR_500);
                        if (!LesDealer.isNullOrEmpty(errMsg)) {
                            verifyTipView.setText(errMsg);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(MemberVerifyActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };
        
        // load & bind data
        new PullThread().start();
        
        // handle post result
        postHandler = new MessageHandler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The dialog is dismissed before branching, so it closes on both success and
                    // failure.
                    progressDialog.dismiss();

                    int res = msg.what;
                    if (res == LesConst.YES) {
                        String postTip = "你的认证请求已提交，我们将会在1-2天内处理完成，请保持关注！";
                        showVerifyTip(postTip);
                    } else {
                        // The server's error text is read under the LesConst.SUBMIT key.
                        String errMsg = msg.getData().getString(LesConst.SUBMIT);
                        Toast.makeText(MemberVerifyActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(MemberVerifyActivity.this, LesConst.DATA_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Runs on PullThread and fills msg in place. If the request or the wrapping throws, msg is
     * left as it was created and is still sent to respHandler.
     */
    private void pullData(Message msg) {
        try {
            AddUserVerifyCheckWS addUserVerifyCheckWS = new AddUserVerifyCheckWS();
            String res = addUserVerifyCheckWS.request(context);
            MsgWrapper.wrap(res, msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void submitData() {
        // The terms checkbox is checked before the description, so an unchecked box is reported
        // first.
        boolean agreed = termsAgreeView.isChecked();
        if (!agreed) {
            Toast.makeText(MemberVerifyActivity.this, R.string.no_agree_tip, Toast.LENGTH_SHORT).show();
            termsAgreeView.requestFocus();
        } else {
            String detail = verifyDescView.getText().toString();
            //验证输入
            if (!LesDealer.isNullOrEmpty(detail) && detail.length() > 2000) {
                Toast.makeText(MemberVerifyActivity.this, "描述过长，最多2000 字符", Toast.LENGTH_SHORT).show();
                verifyDescView.requestFocus();
            } else {
                // Filtering happens only after the length check has passed, and the final copy
                // lets the anonymous thread capture the result.
                detail = LesDealer.filterText(detail, "");
                final String detailTemp = detail;
                // request data
                new Thread() {
                    @Override
                    public void run() {
                        AddUserVerifyWS addUserVerifyWS = new AddUserVerifyWS();
                        String res = addUserVerifyWS.request(context, detailTemp);
                        Message msg = new Message();
                        MsgWrapper.wrap(res, msg);
                        postHandler.sendMessage(msg);
                    }
                }.start();
                // The progress dialog is shown after the thread starts and is closed by
                // postHandler.
                progressDialog = ProgressDialog.show(MemberVerifyActivity.this, null, LesConst.DATA_POSTING);
            }
        }
    }
    
    /**
     * Started once from onCreate after respHandler is assigned; it sends the filled message to
     * respHandler.
     */
    class PullThread extends Thread {
        @Override
        public void run() {
            Message msg = new Message();
            pullData(msg);
            respHandler.sendMessage(msg);
        }
    }
    
    private void showVerifyTip (String msg) {
        View comfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
        // The dialog is built only on the first call; later calls update its tip text and show it
        // again.
        if (verifyDialogView == null) {
            verifyDialogView = new CommonDialog(context, comfirmView);
        }
        TextView tipTextView = (TextView) verifyDialogView.findViewById(R.id.tipText);
        tipTextView.setText(msg);
        TextView confirmDialogBtnView = (TextView) verifyDialogView.findViewById(R.id.confirmDialogBtn);
        // The confirm button goes through the shared listener, which cancels the dialog and leaves
        // the screen.
        confirmDialogBtnView.setOnClickListener(activityListener);
        verifyDialogView.show();
    }

    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (R.id.backBtn == v.getId()) {
                back();
            } else if (R.id.finishBtn == v.getId()) {
                if (verifyValid) {
                    submitData();
                } else {
                    Toast.makeText(MemberVerifyActivity.this, R.string.verify_unavailable, Toast.LENGTH_SHORT).show();
                }
            } else if (R.id.confirmDialogBtn == v.getId()) {
                verifyDialogView.cancel();
                back();
            } else if (R.id.readTerms == v.getId()) {
                Intent verifyPlanActivity = new Intent(MemberVerifyActivity.this, VerifyPlanActivity.class);
                startActivity(verifyPlanActivity);
            } else if (R.id.completeBtn == v.getId()) {
                // A logged-in user goes to the core tabs; anyone else gets the login popup.
                if (AppConst.userState.isLoggedIn()) {
                    Intent tabHome = new Intent(MemberVerifyActivity.this, CoreTabsActivity.class);
                    startActivity(tabHome);
                } else {
                    // 登录
                    popupLoginWindow(null);
                }
            }
        }
    };

}
