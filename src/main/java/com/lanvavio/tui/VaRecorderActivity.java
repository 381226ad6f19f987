/*
 * Records camera-and-microphone video into .3gp files on external storage and keeps the collected
 * file paths in the shared TuiEditState, drawing one numbered row per path with play and delete
 * controls. One click listener dispatches every button by view id: the record control toggles
 * startRec and stopRec, each finished or picked file passes through addVideoItem, which stores it
 * and appends a row, and deletion rebuilds the rows through listVideos. isRecording, mediaRecorder
 * and curFile are shared by the click handler, the recorder's info callback, the one-second tick
 * and onDestroy. The flag is cleared before a recorder is stopped, so no other path stops it
 * again. Existing files can also be chosen through a file dialog while the count is under
 * TuiEditState.MAX_VIDEO_COUNT.
 */
package com.lanvavio.tui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.box.CommonDialog;
import com.lanvavio.state.TuiEditState;
import com.lanvavio.util.CallbackBundle;
import com.lanvavio.util.OpenFileDialog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VaRecorderActivity extends ActivityBase {
    private final Context context = this;
    private ImageView backBtnView;
    private Button submitBtn;
    
    private SurfaceView surfaceView;
    private ImageView recCtrlView;
    private MediaRecorder mediaRecorder;
    /**
     * True from a successful start() in startRec until stopRec or onDestroy clears it; it picks
     * the toggle branch, keeps the tick running and decides whether onDestroy must stop the
     * recorder.
     */
    private boolean isRecording = false;
    private TextView recStatsView;
    private long startTime;
    /**
     * Output path of the recorder built by initRecorder; stopRec and onDestroy add it to the
     * shared state after stopping.
     */
    private String curFile;
    /**
     * Path of the row whose delete button was pressed, held while the confirm dialog is open;
     * cancel clears it and confirm removes that path from the state.
     */
    private String videoLink;
    private Button addFromLocalBtnView;
    /**
     * Id handed to showDialog and matched in onCreateDialog; Activity's managed dialogs build the
     * dialog on the first showDialog and reuse it afterward.
     */
    private static int openfileDialogId = 0;
    private CommonDialog videoAddedDialogView;
    private CommonDialog delComfirmDialogView;
    
    /**
     * Shared edit state taken at construction; the video list stored in it outlives this screen
     * and is what listVideos draws.
     */
    private TuiEditState tuiEditState = AppConst.tuiEditState;
    private LinearLayout recsBoxView;
    
    private View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (R.id.backBtn == v.getId()) {
                back();
            }
            //submit
            else if (R.id.submit == v.getId()) {
                Intent addTuiActivity = new Intent(VaRecorderActivity.this, AddTuiActivity.class);       
                startActivity(addTuiActivity);
            }
            //start or stop the video recording
            else if (R.id.recCtrl == v.getId()) {
                if (isRecording) {
                    stopRec();
                    // stopRec catches its own errors, so the icon is switched back to play in
                    // every case.
                    recCtrlView.setImageDrawable(getResources().getDrawable(R.drawable.music_play_button));
                }
                else {
                    // Recording starts only while fewer than MAX_VIDEO_COUNT paths are stored; at
                    // the limit a toast is shown and the icon stays unchanged.
                    if (tuiEditState.getAppVideoCount() < TuiEditState.MAX_VIDEO_COUNT) {
                        startRec();
                        recCtrlView.setImageDrawable(getResources().getDrawable(R.drawable.music_stop_button));
                    }
                    else {
                        Toast.makeText(VaRecorderActivity.this, getResources().getString(R.string.video_max), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            //play the video recorded 
            else if (R.id.recPlay == v.getId() || R.id.vNo == v.getId()) {
                // The row, its number label and its play button all carry the file path as tag,
                // set in addVideo, so any of them opens the player with that path under "video".
                String video = v.getTag().toString();
                Bundle extras = new Bundle();
                extras.putString("video", video);
                Intent appVideoActivity = new Intent(VaRecorderActivity.this, AppVideoActivity.class);       
                appVideoActivity.putExtras(extras);
                startActivity(appVideoActivity);
            }
            //delete the recorded video
            else if (R.id.recDel == v.getId()) {
                videoLink = v.getTag().toString();
                popupComfirmDialog();
            }
            else if (R.id.delCancel == v.getId()) {
                videoLink = null;
                delComfirmDialogView.cancel();
            }
            else if (R.id.delConfirm == v.getId()) {
                delComfirmDialogView.cancel();
                // Removing from the state and then rebuilding every row renumbers the rows that
                // remain, so numbering runs 1..n again after a delete.
                tuiEditState.removeAppVideo(videoLink);
                listVideos();
            }
            //when the dialog is shown after a video processed
            else if (R.id.confirmDialogBtn == v.getId()) {
                videoAddedDialogView.cancel();
            }
            //add exists video from local system
            else if (R.id.addFromLocalBtn == v.getId()) {  
                if (tuiEditState.getAppVideoCount() < TuiEditState.MAX_VIDEO_COUNT) {
                    // Same limit as for recording; the picked file is added by the dialog callback
                    // in onCreateDialog.
                    showDialog(openfileDialogId);
                }
                else {
                    Toast.makeText(VaRecorderActivity.this, getResources().getString(R.string.video_max), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_va_recorder);
        
        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        submitBtn = (Button) findViewById(R.id.submit);
        submitBtn.setOnClickListener(activityListener);
        surfaceView = (SurfaceView) findViewById(R.id.surface);
        recCtrlView = (ImageView) findViewById(R.id.recCtrl);
        recCtrlView.setOnClickListener(activityListener);
        recStatsView = (TextView) findViewById(R.id.recStats);
        addFromLocalBtnView = (Button) findViewById(R.id.addFromLocalBtn);
        // Appends LesConst.UPLOADING_VIDEO_MAX_SIZE with an M suffix to the button label as a note
        // on the upload size limit; no size check is made here when a file is picked.
        addFromLocalBtnView.setText(addFromLocalBtnView.getText() + "（不能超过 " + LesConst.UPLOADING_VIDEO_MAX_SIZE + " M）");
        addFromLocalBtnView.setOnClickListener(activityListener);
        recsBoxView = (LinearLayout) findViewById(R.id.recsBox);
        // Draws rows for paths already in the shared state, so videos added on an earlier visit
        // reappear.
        listVideos();
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == openfileDialogId) {
            // Maps a file-list key (root, parent, folder or extension) to the icon OpenFileDialog
            // shows for it.
            Map<String, Integer> images = new HashMap<String, Integer>();
            // 下面设置文件类型对应的图标资源
            images.put("/", R.drawable.filedialog_root); // 根目录图标
            images.put("..", R.drawable.filedialog_folder_up); // 返回上一层的图标
            images.put(".", R.drawable.filedialog_folder); // 文件夹图标
            images.put("wav", R.drawable.filedialog_wavfile); // wav文件图标
            images.put("wmv", R.drawable.wmv);
            images.put("wma", R.drawable.wma);
            images.put("3gp", R.drawable.threegp);
            images.put("mp3", R.drawable.mp3);
            images.put("mp4", R.drawable.mp4);
            images.put("avi", R.drawable.avi);
            images.put("rm", R.drawable.rm);
            images.put("mpeg", R.drawable.mpeg);
            images.put("mid", R.drawable.mid);
            images.put("", R.drawable.filedialog_root);

            dialog = OpenFileDialog.createDialog(id, this, "打开文件", 
                    new CallbackBundle() {
                        public void callback(Bundle bundle) {
                            // The chosen file's path comes back under "path"; it is stored and
                            // listed like a recording, and the added-video tip follows.
                            String filepath = bundle.getString("path");
                            addVideoItem(filepath);
                            showVideoAddedTip();
                        }
                    }, 
                    ".wav;.wmv;.wma;.3gp;.mp3;.mp4;.avi;.rm;.mpeg;.mid;",
                    images);
        }
        return dialog;
    }
    
    /**
     * Names the file after the current time in milliseconds under the external storage root, as
     * <root>/<millis>.3gp, so recordings started in different milliseconds never share a name.
     */
    private String createFile() {
        return Environment.getExternalStorageDirectory() + File.separator + 
        System.currentTimeMillis() + ".3gp";
    }
    
    private void initRecorder() {
        try{
            mediaRecorder = new MediaRecorder();
            // The setter order follows MediaRecorder's state machine: sources before output
            // format, format before encoders, then output file and prepare; calling them out of
            // order throws and lands in the catch below.
            mediaRecorder.reset();
            
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());
            // MAX_REC_MS is used as seconds here: multiplied by 1000 to give the millisecond
            // limit, and shown with an "s" unit by updateTextView.
            mediaRecorder.setMaxDuration(TuiEditState.MAX_REC_MS * 1000);
            // 2 * 1024 * 1024 = 2,097,152 bytes; reaching it fires MAX_FILESIZE_REACHED in the
            // listener below.
            mediaRecorder.setMaxFileSize(2 * 1024 * 1024);
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                public void onInfo(MediaRecorder mr, int what, int extra) {                        
                    // When the duration or file size limit is hit, stopRec saves the file and the
                    // control goes back to the play icon.
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED
                            || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                        stopRec();
                        recCtrlView.setImageDrawable(getResources().getDrawable(R.drawable.music_play_button));
                    }
                }
            });
            curFile = createFile();
            mediaRecorder.setOutputFile(curFile);
            mediaRecorder.prepare();
            
            // Set just after prepare, and startRec calls start() right after this method returns,
            // so elapsed seconds count from the start of recording.
            startTime = System.currentTimeMillis();
            // The tick reposts itself every 1000 ms while this recorder is the one recording, and
            // ends once recording stops or a new recorder is built.
            final Handler handler = new Handler();
            final MediaRecorder recorder = mediaRecorder;
            final Runnable updateRunnable = new Runnable() {
                public void run() {
                    updateTextView();
                    if (isRecording && recorder == mediaRecorder) {
                        handler.postDelayed(this, 1000);
                    }
                }
            };
            handler.postDelayed(updateRunnable, 1000);
        }catch (Exception e) {
            // On any setup failure the half-built recorder is released and nulled, which is how
            // startRec learns not to call start().
            if (mediaRecorder != null) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            Toast.makeText(this, R.string.data_unloaded, Toast.LENGTH_SHORT).show();
        }
    }
    
    private void updateTextView() {
        if (isRecording) {
            // Whole seconds by integer division: 2,999 ms elapsed gives 2, shown as "2 / N s";
            // past the limit the label keeps its last value.
            long dur = (System.currentTimeMillis() - startTime) / 1000;
            if (dur <= TuiEditState.MAX_REC_MS) {
                recStatsView.setText(new StringBuilder(String.valueOf(dur)).append(" / ").append(TuiEditState.MAX_REC_MS).append(" s").toString());
            }
        }
    }
    
    private boolean isRecordable() {
        boolean recordable = false;
        // Recording needs mounted external storage because the output file lives on its root;
        // otherwise a toast is shown and false returned.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.sdcarderror, Toast.LENGTH_SHORT).show();
        }
        else {
            recordable = true;
        }
        return recordable;
    }
    
    private void startRec() {
        if (isRecordable()) {
            try {         
                // When already recording, the recorder is left as it is and only the flag is set
                // again.
                if (!isRecording) {
                    initRecorder();              
                    // initRecorder reports failure by leaving mediaRecorder null; returning keeps
                    // isRecording false, so a later click on the control tries again.
                    if (mediaRecorder == null) {
                        return;
                    }
                    mediaRecorder.start();
                }
                // Reached only after start() succeeded or when already recording; if start()
                // throws, the catch skips this line.
                isRecording = true;
            }catch (Exception e) {
                Toast.makeText(this, R.string.data_unloaded, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private void stopRec() {
        // isRecordable runs first and toasts when storage is gone, but a running recording is
        // still stopped because isRecording also passes the test.
        if (isRecordable() || isRecording) {
            try {         
                if (isRecording) {
                    // Cleared before stop() so the tick stops reposting and a later info callback
                    // or onDestroy finds nothing to stop.
                    isRecording = false;
                    try {
                        // If stop() throws, finally still releases the recorder and the outer
                        // catch skips addVideoItem, so that file is not listed.
                        mediaRecorder.stop();
                    } finally {
                        mediaRecorder.release();
                    }
                    addVideoItem(curFile);
                    recStatsView.setText(R.string.start_record);
                    showVideoAddedTip();
                }
                isRecording = false;
            }catch (Exception e) {
                Toast.makeText(this, R.string.data_unloaded, Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private void listVideos() {
        // Clears every row and redraws them from the state in stored order, numbering from 1; with
        // no stored paths the box stays empty.
        recsBoxView.removeAllViews();
        List<String> videos = tuiEditState.getTotalAppVideos();
        if (videos != null && videos.size() > 0) {
            for (int i = 0; i < videos.size(); i++) {
                String video = videos.get(i);
                addVideo(video, i + 1);
            }
        }
        else {
            return;
        }
    }

    private void addVideo(String filePath, int index) {
        if (filePath != null) {
            // Every clickable part of the row gets the same path tag and the shared listener,
            // which tells them apart by view id.
            View videoItemView = LayoutInflater.from(context).inflate(R.layout.app_video_item, null);
            videoItemView.setTag(filePath);
            TextView vNoView = (TextView) videoItemView.findViewById(R.id.vNo);
            vNoView.setText(new StringBuilder(String.valueOf(getResources().getString(R.string.svideo))).append(" ").append(index).toString());
            vNoView.setTag(filePath);
            vNoView.setOnClickListener(activityListener);
            ImageView recPlayView = (ImageView) videoItemView.findViewById(R.id.recPlay);
            recPlayView.setTag(filePath);
            recPlayView.setOnClickListener(activityListener);
            ImageView recDelView = (ImageView) videoItemView.findViewById(R.id.recDel);
            recDelView.setTag(filePath);
            recDelView.setOnClickListener(activityListener);
            recsBoxView.addView(videoItemView);
        }
    }
    
    private void addVideoItem(String filePath) {
        if (filePath != null) {
            // Without detail text the path goes to the head of the stored list, otherwise to the
            // tail.
            if (LesDealer.isNullOrEmpty(tuiEditState.getDetail())) {    //if there exists no detail info, insert at head
                tuiEditState.addHeadAppVideo(filePath);
            }
            else {
                tuiEditState.addTailAppVideo(filePath);
            }
            // In both cases the new row is appended at the bottom of the box and numbered with the
            // new count; listVideos redraws in stored order on the next delete or visit.
            addVideo(filePath, tuiEditState.getAppVideoCount());
        }
    }

    protected void showVideoAddedTip() {
        // A fresh view is inflated on every call but used only when the dialog is first created;
        // later calls reuse the existing dialog and just rewrite its text.
        View comfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);       
        if (videoAddedDialogView == null) {
            videoAddedDialogView = new CommonDialog(context, comfirmView);
        }
        
        TextView tipTextView = (TextView) videoAddedDialogView.findViewById(R.id.tipText);
        // For example, with a maximum of 3 and 3 stored, videoLeft is 0 and the text states the
        // maximum; with 1 stored it says 2 more can be added.
        int videoLeft = TuiEditState.MAX_VIDEO_COUNT - tuiEditState.getAppVideoCount();
        if (videoLeft == 0) {
            tipTextView.setText("新视频已添加，最多只能添加 " + TuiEditState.MAX_VIDEO_COUNT + " 个视频");
        }
        else {
            tipTextView.setText("新视频已添加，你还可以添加 " + videoLeft + " 个视频");
        }
        
        TextView confirmDialogBtnView = (TextView) videoAddedDialogView.findViewById(R.id.confirmDialogBtn);
        confirmDialogBtnView.setOnClickListener(activityListener);
        videoAddedDialogView.show();
    }
    
    private void popupComfirmDialog() {
        View delComfirmView = LayoutInflater.from(context).inflate(R.layout.confirm_del, null);       
        // Built once and reused; its buttons are rebound to the shared listener on each show.
        if (delComfirmDialogView == null) {
            delComfirmDialogView = new CommonDialog(context, delComfirmView);
        }
        TextView delCancelView = (TextView) delComfirmDialogView.findViewById(R.id.delCancel);
        delCancelView.setOnClickListener(activityListener);
        TextView delConfirmView = (TextView) delComfirmDialogView.findViewById(R.id.delConfirm);
        delConfirmView.setOnClickListener(activityListener);
        delComfirmDialogView.show();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes this screen directly on key down and consumes the event; other
        // keys go to the base class.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finish();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // A recording still running when the screen goes away is stopped, kept and released.
        if (isRecording) {
            isRecording = false;
            try {
                mediaRecorder.stop();
                addVideoItem(curFile);
            } catch (Exception e) {
                // Nothing usable was written; the recorder is still released below.
            } finally {
                mediaRecorder.release();
            }
        }
        super.onDestroy();
    }
}
