/*
 * Displays one photo, whose address arrives in the "photo_url" intent extra, and offers sharing,
 * saving and favouriting from a popup list. Network and disk work runs on plain worker threads.
 * Each reports back by sending a Message with what set to a LesConst result code to one of three
 * handlers built in onCreate, which then update views or show toasts. The photo is loaded once at
 * start into bigPicView, and saving writes that shown bitmap. Sharing instead downloads photoUrl
 * again through URLImageGetter, writes it to a file and hands the file to a share chooser.
 */
package com.lanvavio.tui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.webservice.endpoint.tui.FavPhotoWS;
import com.lanvavio.util.ImageUtil;
import com.lanvavio.util.PictureUtil;
import com.lanvavio.util.ZoomableImageView;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class PhotoActivity extends ActivityBase {
    /**
     * Kept as a field so the anonymous listeners and inner classes can use the activity as a
     * Context.
     */
    private final Context context = this;
    
    private String photoUrl;
    
    private FrameLayout videoIconBoxView;
    private ImageView backBtnView;
    private LinearLayout opPicOptsBoxView;
    private ZoomableImageView bigPicView;
    
    private Handler respHandler;
    private Handler downloadPhotoHandler;
    private Handler addPhotoToFavHandler;
    
    private static final String ALBUM_PATH 
        = Environment.getExternalStorageDirectory() + "/tui/download/";
    
    private PopupWindow settingsWindow;
    private ListView settingsOptItemsView;
    private String[] settingsOptItemList;
    
    /**
     * Positions follow the order of the pic_settings_items string array shown in the popup, so
     * reordering that array changes which action each row runs; each handled branch dismisses the
     * popup first.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position == 0) {
                settingsWindow.dismiss();
                // getDrawable only starts a background download and returns null; the downloaded
                // image is shared later from onPostExecute.
                URLImageGetter imgGetter = new URLImageGetter(context);
                imgGetter.getDrawable(photoUrl);
            } else if (position == 1) {
                settingsWindow.dismiss();
                // Runs on its own thread so compression and the file write stay off the UI thread;
                // the result comes back through downloadPhotoHandler.
                Thread th = new Thread(saveFileRunnable);
                th.start();
            } else if (position == 2) {
                settingsWindow.dismiss();
                // 未登录则弹出登录窗口
                if (AppConst.userState.isLoggedIn()) {
                    favPhoto();
                } else {
                    popupLoginWindow(null);
                }
            }
        }
       
    };

    private View.OnClickListener activityListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (R.id.backBtn == v.getId())
            {
                back();
            }
            else if (R.id.opPicOptsBox == v.getId())
            {
                popupSettings();
            }
        } 
    };
    
    private void shareTo(Drawable imageDrawable) {
        String activity = "分享图片";
        String title = this.getResources().getString(R.string.app_name) + "图片分享";
        String value = title;
 
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, activity);
        intent.putExtra(Intent.EXTRA_TEXT, value);
        intent.putExtra("sms_body", value);// 添加默认信息
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        //添加分享内容表情
        intent.putExtra("Kdescription", value);

        intent.setType("image/*");
        
        try {
            Bitmap imageBitmap = ImageUtil.drawableToBitmap(imageDrawable);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument 0 does not lower image quality.
            imageBitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
            // 转换成byte数组，写入本地文件
            byte[] buffer = baos.toByteArray();
            File file = createImageFile();
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(buffer);
            } finally {
                // Closing in finally releases the file even if the write throws; the exception
                // still reaches the outer catch.
                fos.close();
            }
            Uri uri = Uri.fromFile(file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            
            startActivity(Intent.createChooser(intent, activity));
        } catch (Exception e) {
            e.printStackTrace();
        }
       
    }
    
    /**
     * Implements Html.ImageGetter, but here it is used only to start an asynchronous fetch whose
     * result is handed to shareTo.
     */
    protected class URLImageGetter implements Html.ImageGetter {
        Context context;
        TextView textView;

        public URLImageGetter(Context contxt) {
            context = contxt;
        }

        @Override
        public Drawable getDrawable(String paramString) {
            ImageGetterAsyncTask getterTask = new ImageGetterAsyncTask();

            getterTask.execute(paramString);
            // Always null: the drawable only exists once the task finishes, so callers must rely
            // on onPostExecute rather than on the return value.
            return null;
        }

        /**
         * Default bounds: screen width, with a 4:3 height.
         */
        @SuppressWarnings("deprecation")
        public Rect getDefaultImageBounds(Context context) {
            Display display = ((Activity) context).getWindowManager()
                    .getDefaultDisplay();
            // Example: a display 1080 pixels wide gives bounds of 1080 by 810.
            int width = display.getWidth();
            int height = width * 3 / 4;
            Rect bounds = new Rect(0, 0, width, height);
            return bounds;
        }

        public class ImageGetterAsyncTask extends
                AsyncTask<String, Void, Drawable> {

            /**
             * Runs on the UI thread after doInBackground; a null result, which fetchDrawable
             * returns on any download or decode failure, means nothing is shared and no message is
             * shown.
             */
            @Override
            protected void onPostExecute(Drawable result) {
                if (null != result) {
                    shareTo(result);
                }
            }

            @Override
            protected Drawable doInBackground(String... params) {
                String source = params[0];
                return fetchDrawable(source);
            }

            /**
             * Opens the URL, decodes the stream into a bitmap, passes it through maxZoom and wraps
             * it in a BitmapDrawable, then sets bounds that fit the screen-width box from
             * getDefaultImageBounds. It runs on the background thread, so it must not touch views.
             */
            public Drawable fetchDrawable(String url) {
                Drawable drawable = null;
                try {
                    URL Url = new URL(url);

                    InputStream in = Url.openStream();
                    Bitmap bmp;
                    try {
                        bmp = ImageUtil.drawableToBitmap(Drawable.createFromResourceStream(context.getResources(), null, in, "", null));
                    } finally {
                        // Closing in finally releases the network stream even when decoding
                        // throws.
                        in.close();
                    }
                    
                    maxZoom(bmp);
                    drawable = new BitmapDrawable(getResources(), bmp);
                } catch (Exception e) {
                    // drawable is still null here, so any failure returns null.
                    return drawable;
                }

                // get default bounds
                Rect bounds = URLImageGetter.this.getDefaultImageBounds(context);

                // resize drawable to fit bound
                int newwidth = bounds.width();
                int newheight = bounds.height();

                double fx = (double) drawable.getIntrinsicWidth() / newwidth;
                double fy = (double) drawable.getIntrinsicHeight() / newheight;
                // The larger ratio decides the scale so both sides fit the box with the aspect
                // ratio kept, and clamping at 1 means images are only shrunk, never enlarged.
                // Example with 1080 by 810 bounds: a 2160 by 810 image gives fx 2 and fy 1, so
                // factor 2 and bounds of 1080 by 405. A 500 by 300 image gives ratios below 1 and
                // keeps 500 by 300.
                double factor = fx > fy ? fx : fy;
                if (factor < 1)
                    factor = 1;
                newwidth = (int) (drawable.getIntrinsicWidth() / factor);
                newheight = (int) (drawable.getIntrinsicHeight() / factor);

                drawable.setBounds(0, 0, newwidth, newheight);
                        return drawable;
            }
        }
    };
    
    /**
     * Saves the bitmap currently shown in bigPicView. Any exception is turned into a NO
     * message.
     */
    private Runnable saveFileRunnable = new Runnable() {
        public void run() {
            Message msg;
            try {
                Bitmap currentPic = bigPicView.getImageBitmap();
                    
                saveFile(currentPic, PictureUtil.createImageFile());
                msg = new Message();
                msg.what = LesConst.YES;
                msg.getData().putString("res_msg", "图片已保存到" + ALBUM_PATH);
                downloadPhotoHandler.sendMessage(msg);
            } catch (Exception e) {
                msg = new Message();
                msg.what = LesConst.NO;
                // Any exception from reading the bitmap, creating the name or writing the file
                // ends here.
                msg.getData().putString("res_msg", LesConst.DOWNLOAD_FAILED);
                downloadPhotoHandler.sendMessage(msg);
            }
        }
    };
    
    /**
     * Builds the popup and its list on the first call only and reuses them afterwards; later calls
     * just show it again below opPicOptsBoxView, shifted 165 pixels left. The width 240 and the
     * offset are raw pixel values, so they do not scale with screen density.
     */
    private void popupSettings()
    {
        String[] picSettings = getResources().getStringArray(R.array.pic_settings_items);
        View settingsOptsView = LayoutInflater.from(context).inflate(R.layout.popup_opts, null);
        
        if (null == settingsWindow)
        {
            settingsOptItemsView = (ListView) settingsOptsView.findViewById(R.id.popupOptItems);
            settingsOptItemsView.setOnItemClickListener(itemClickListener);
            
            settingsOptItemList = picSettings;
            settingsOptItemsView.setAdapter(new SettingsOptItemsAdapter()); 
            settingsWindow = new PopupWindow(settingsOptsView,
                    240, ViewGroup.LayoutParams.WRAP_CONTENT);
            
         // 设置允许在外点击消失
            settingsWindow.setBackgroundDrawable(new BitmapDrawable());
            // Focusable lets the popup take key events so the back key closes it; together with
            // the background set above, this lets outside touches dismiss it.
            settingsWindow.setFocusable(true);
            settingsWindow.setOutsideTouchable(true);
        }
        settingsWindow.showAsDropDown(opPicOptsBoxView, -165, 0);

        settingsWindow.update();
    }
    
    /**
     * Serves the strings in settingsOptItemList to the popup list and reads that field on each
     * call, so the field must be set before the adapter is attached.
     */
    private final class SettingsOptItemsAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return settingsOptItemList.length;
        }

        @Override
        public Object getItem(int position)
        {
            return settingsOptItemList[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Reuses a recycled row and its cached ViewHolder when convertView is given, and
            // inflates and tags a new row only otherwise, which avoids repeated findViewById calls
            // while scrolling.
            ViewHolder holder = null;
            
            if (null == convertView)
            {
                convertView = LayoutInflater.from(context).inflate(R.layout.popup_opt_item, null);   
                holder = new ViewHolder();
                holder.popupOptItem = (TextView) convertView.findViewById(R.id.popupOptItem);
                
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.popupOptItem.setText(settingsOptItemList[position]);

            return convertView;
        }        
        
        private final class ViewHolder
        {
            TextView popupOptItem;
        } 
    }    
    
    
    /**
     * Reads photo_url and wires the two clickable views, then starts the initial photo download
     * and creates the three handlers that the worker threads report to.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        
        final Intent intent = getIntent();
        if (null != intent) {
            photoUrl = intent.getStringExtra("photo_url");
        }
        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);
        
        opPicOptsBoxView = (LinearLayout) findViewById(R.id.opPicOptsBox);
        opPicOptsBoxView.setOnClickListener(activityListener);
        
        bigPicView = (ZoomableImageView) findViewById(R.id.bigPic);
        videoIconBoxView = (FrameLayout) findViewById(R.id.videoIconBox);
       
        // 发送图片获取请求
        Thread th = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    // On any failure a NO message is sent, so the photo and the video icon
                    // stay as they were.
                    Bitmap bmap 
                        = ((BitmapDrawable) ImageUtil.loadImageFromUrl(photoUrl)).getBitmap();

                    // The decoded bitmap travels in msg.obj so the handler can set it on the view;
                    // the cast above throws if loadImageFromUrl returns something other than a
                    // BitmapDrawable, and that lands in the catch below.
                    Message msg = new Message();
                     
                    msg.what = LesConst.YES;
                    msg.obj = bmap;
                    respHandler.sendMessage(msg);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = LesConst.NO;
                    respHandler.sendMessage(msg);
                }
            }
        };
        
        // respHandler must be assigned before th.start() below because the thread sends to it;
        // creating the thread earlier does no harm, since it does not run until started.
        respHandler = new MessageHandler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // YES carries the bitmap in obj and any other code shows a connection message; an
                // exception while applying the result shows PHOTO_UNLOADED instead.
                int res = msg.what;
                try
                {
                    if (res == LesConst.YES) {
                        Bitmap photoBitmap = (Bitmap) msg.obj;                    
                        bigPicView.setImageBitmap(photoBitmap);
                        videoIconBoxView.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(PhotoActivity.this,
                                LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception e)
                {
                    Toast.makeText(PhotoActivity.this,
                            LesConst.PHOTO_UNLOADED, Toast.LENGTH_SHORT).show();
                }
            }
        };
        th.start();
        
        // Reports the save result from saveFileRunnable: YES shows the res_msg text naming the
        // folder, and any other code shows CONN_NOT_AVAILABLE.
        downloadPhotoHandler = new MessageHandler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                int res = msg.what;
                String resMsg = msg.getData().getString("res_msg");
                try
                {
                    if (res == LesConst.YES)
                    {
                        Toast.makeText(PhotoActivity.this,
                                resMsg, Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(PhotoActivity.this,
                                LesConst.CONN_NOT_AVAILABLE,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception e)
                {
                    Toast.makeText(PhotoActivity.this,
                            resMsg, Toast.LENGTH_SHORT).show();
                }
            }
        };
        
        // Reports the favourite request; the what code is whatever MsgWrapper.wrap put into the
        // message from the service reply.
        addPhotoToFavHandler = new MessageHandler()
        {

            @Override
            public void handleMessage(Message msg)
            {
                try
                {
                    int res = msg.what;
                    if (res == LesConst.YES)
                    {
                            Toast.makeText(PhotoActivity.this,
                                    LesConst.FAV_SUCCEED, Toast.LENGTH_SHORT)
                                    .show();
                    }
                    else
                    {
                        Toast.makeText(PhotoActivity.this,
                                LesConst.CONN_NOT_AVAILABLE, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                catch (Exception e) {
                    Toast.makeText(PhotoActivity.this, LesConst.FAV_FAILED,
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }
    
    /**
     * Sends photoUrl to the favourite web service on a worker thread, keeping the request off the
     * UI thread, and forwards the converted reply to addPhotoToFavHandler.
     */
    private void favPhoto()
    {
        Thread favPhotoTh = new Thread()
        {
            @Override
            public void run()
            {
                FavPhotoWS favPhotoWS = new FavPhotoWS();                
                String res = favPhotoWS.request(context, photoUrl);
                
                Message msg = new Message();
                MsgWrapper.wrap(res, msg);
                
                addPhotoToFavHandler.sendMessage(msg);
            }
        };
        favPhotoTh.start();
    }
    /**
     * Creates ALBUM_PATH if needed, then writes the bitmap as a JPEG at quality 80 into that
     * folder under fileName. Exceptions propagate to the caller; in saveFileRunnable they become a
     * NO message.
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        
        File dirFile = new File(ALBUM_PATH);
        if(!dirFile.exists()){              //如果不存在，那就建立这个文件夹
            dirFile.mkdirs();
        }
        File myCaptureFile = new File(ALBUM_PATH + fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            // flush before close pushes the buffered bytes out, and close in finally releases the
            // file even if compression throws.
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The menu key opens the same popup as the options button; the event still goes to super
        // so that default key handling keeps working.
        if(keyCode == KeyEvent.KEYCODE_MENU)
        {
            popupSettings();
        }
       
        return super.onKeyDown(keyCode, event);
    }    
}
