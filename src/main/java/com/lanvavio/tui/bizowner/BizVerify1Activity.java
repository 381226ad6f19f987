/*
 * Runs the first step of a verification flow: it loads the current user's record, shows the stored
 * photo and a status based on the verification field, and lets the user replace the photo.
 * PullThread calls pullData on a worker thread and sends the filled Message to respHandler, which
 * shows or hides views depending on the result. A picked or captured image is shown scaled, and
 * its full bytes are kept in mContent. On next step those bytes are written to a timestamped file
 * and uploaded by FileUploadTask, which opens BizVerify2Activity on success. The flag next lets
 * the user skip the upload when a real photo is already on the server.
 */
package com.lanvavio.tui.bizowner;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.assistant.MsgWrapper;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.VerifyPlanActivity;
import com.lanvavio.tui.webservice.endpoint.profile.ShowUserWS;
import com.lanvavio.util.ImageUtil;
import com.lanvavio.util.MessageHelper;
import com.lanvavio.util.PictureUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BizVerify1Activity extends ActivityBase {
	/**
	 * Captured so pullData, which runs on the worker thread, can pass the activity to the web
	 * service call.
	 */
	private final Context context = this;

	private ImageView backBtnView;
	private TextView nextStepBtnView;

	private LinearLayout dataLoadingBoxView;
	private LinearLayout loadFailedBoxView;
	private TextView loadFailedTextView;
	private ImageView refreshBtnView;
	private ScrollView scrollBoxView;
	private RelativeLayout highlightBoxView;
	private TextView highlightTextView;

	private Button viewbizBtnView;
	private ImageView userPhotoView;
	private Button userPhotoPicker1View;
	private Button userPhotoPicker2View;

	private LinearLayout homeTabsWrapView;

	/**
	 * Becomes true when the server already has a non-placeholder photo, or when a new image loads
	 * successfully. Without a new image in mContent, this flag alone decides whether next step
	 * opens step 2.
	 */
	private boolean next = false;
	/**
	 * Request codes that onActivityResult uses to tell the gallery result from the camera result.
	 */
	private static final int PICK_PHOTO_REQUEST = 0;
	private static final int TAKE_PHOTO_REQUEST = 1;

	private Bitmap myBitmap;
	/**
	 * Bytes to upload: the picked file as read, or the camera bitmap compressed to JPEG. Stays
	 * null until an image loads, and while null the next-step click never writes or uploads
	 * anything.
	 */
	private byte[] mContent;
	/**
	 * Set as a side effect of createImageFile. It is later used to write the bytes, as the upload
	 * path, and to delete the temp file when the camera is cancelled.
	 */
	private String currentPhotoPath;

	/**
	 * Target size passed both to loadZoomedImage for the server photo and to zoomBitmap for new
	 * images, so both previews get the same size.
	 */
	private int PHOTO_WIDTH = 150;
	private int PHOTO_HEIGHT = 150;
	public ProgressDialog progressDialog;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_biz_verify_1);

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		nextStepBtnView = (TextView) findViewById(R.id.nextStepBtn);
		nextStepBtnView.setOnClickListener(activityListener);
		
		dataLoadingBoxView = (LinearLayout) findViewById(R.id.dataLoadingBox);
		loadFailedBoxView = (LinearLayout) findViewById(R.id.loadFailedBox);
		loadFailedTextView = (TextView) findViewById(R.id.loadFailedText);
		refreshBtnView = (ImageView) findViewById(R.id.refreshBtn);
		refreshBtnView.setOnClickListener(activityListener);
		scrollBoxView = (ScrollView) findViewById(R.id.scrollBox);
		highlightBoxView = (RelativeLayout) findViewById(R.id.highlightBox);
		highlightTextView = (TextView) findViewById(R.id.highlightText);
		
		viewbizBtnView = (Button) findViewById(R.id.viewbizBtn);
		viewbizBtnView.setOnClickListener(activityListener);
		userPhotoView = (ImageView) findViewById(R.id.userPhoto);
		userPhotoPicker1View = (Button) findViewById(R.id.userPhotoPicker1);
		userPhotoPicker1View.setOnClickListener(activityListener);
		userPhotoPicker2View = (Button) findViewById(R.id.userPhotoPicker2);
		userPhotoPicker2View.setOnClickListener(activityListener);

		homeTabsWrapView = (LinearLayout) findViewById(R.id.homeTabsWrap);
		inflateBottomNavBar(0, homeTabsWrapView);

		// On YES, the user record is split by VALUE_SP, with field 3 holding the photo path and
		// field 17 the verification state. If the record has fewer fields, the array access throws
		// and the catch below shows DATA_UNLOADED.
		this.respHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					dataLoadingBoxView.setVisibility(LinearLayout.GONE);
					int res = msg.what;
					Bundle b = msg.getData(); // 获取消息内容
					if (res == LesConst.YES) { // YES
						nextStepBtnView.setVisibility(TextView.VISIBLE);
						scrollBoxView.setVisibility(ScrollView.VISIBLE);
						
						String user = b.getString("user");
						if (!LesDealer.isNullOrEmpty(user)) {
							String[] userInfoArr = user.split(LesConst.VALUE_SP);
							String userPhoto = userInfoArr[3];
							// The stored path is relative, so WEBSITE_ROOT is prepended before
							// loading. The prefixed string is also what the placeholder check
							// below searches.
							userPhoto = LesConst.WEBSITE_ROOT + userPhoto;
							displayUserPhoto(userPhoto);
							
							String verified = userInfoArr[17];							
							verified = LesDealer.decodeUTF8(verified);
							verified = verified.trim();
							// Falls back to -1, so any value other than 0 or 1 reaches the final
							// else branch. For example, "0" means pending and "1" means approved,
							// and both hide next step and both picker buttons.
							int verifiedValue = LesDealer.toIntValue(verified, -1);
							
							if (verifiedValue == 0) {
								nextStepBtnView.setVisibility(TextView.GONE);
								highlightTextView.setText("用户认证中，请稍候...");
								highlightBoxView.setVisibility(RelativeLayout.VISIBLE);
								userPhotoPicker1View.setVisibility(Button.GONE);
								userPhotoPicker2View.setVisibility(Button.GONE);
							}
							else if (verifiedValue == 1) {							
								nextStepBtnView.setVisibility(TextView.GONE);
								highlightTextView.setText("用户认证已通过");
								highlightBoxView.setVisibility(RelativeLayout.VISIBLE);
								userPhotoPicker1View.setVisibility(Button.GONE);
								userPhotoPicker2View.setVisibility(Button.GONE);
							}
							else {
								// A path containing the blank placeholder image means no photo has
								// been uploaded yet, so next stays false and the user must choose
								// one.
								if (userPhoto.indexOf("image/blank_user_small.gif") == -1) {
									next = true;
									highlightTextView.setText("照片已上传，可以直接进入下一步");
									highlightBoxView.setVisibility(RelativeLayout.VISIBLE);
								}
							}
						}
					} else { // NO
						// A non-empty LOGGED_IN entry on a failed result sends the user to the
						// login screen with a tip. Any other failure shows the connection message.
						String loggedin = b.getString(LesConst.LOGGED_IN);
						if (!LesDealer.isNullOrEmpty(loggedin)) {
							Bundle p = new Bundle();
							p.putString("tip", "请先登录你的帐户");
							Intent toLoginIntent = new Intent(BizVerify1Activity.this, LoginActivity.class);
							toLoginIntent.putExtras(p);
							startActivity(toLoginIntent);
						} else {
							loadFailedTextView.setText(LesConst.CONN_UNAVAILABLE);
							loadFailedBoxView.setVisibility(LinearLayout.VISIBLE);
						}
					}
				} catch (Exception e) {
					loadFailedTextView.setText(LesConst.DATA_UNLOADED);
					loadFailedBoxView.setVisibility(LinearLayout.VISIBLE);
				}
			}
		};
		// Started only after respHandler is assigned, because PullThread sends its Message to that
		// field.
		new PullThread().start(); // 获取初始记录
	}

	/**
	 * Runs on the worker thread. If the request or wrap throws, the stack trace is printed and msg
	 * is still sent, carrying whatever wrap managed to set.
	 */
	private void pullData(Message msg) {
		try {
			ShowUserWS sw = new ShowUserWS();
			String res = sw.request(context, 0, LesConst.TOP_10);
			MsgWrapper.wrap(res, msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void displayUserPhoto(String userPhoto) {
		this.loadZoomedImage(userPhotoView, userPhoto, PHOTO_WIDTH, PHOTO_HEIGHT);		
	}
	
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 
        ContentResolver resolver = getContentResolver();                              
        if (requestCode == PICK_PHOTO_REQUEST) {                       
            if (resultCode == RESULT_OK) {                                
                Uri originalUri = imageReturnedIntent.getData(); //获得图片的uri                                 
                // The bytes are read in full first so the same array can be decoded for the
                // preview and kept for upload.
                try {   
                	// Reads the whole stream so the same bytes can be kept in mContent and written to
                	// a file for upload later. readStream closes the stream.
                	byte[] content = readStream(resolver.openInputStream(Uri.parse(originalUri.toString())));
                	myBitmap = getPicFromBytes(content, null);
                	// Bytes that BitmapFactory cannot decode give null. The thrown IOException
                	// goes to the toast, leaving mContent and next unchanged.
                	if (myBitmap == null) throw new IOException();
                    myBitmap = ImageUtil.zoomBitmap(myBitmap, this.PHOTO_WIDTH, this.PHOTO_HEIGHT);
                    userPhotoView.setImageBitmap(myBitmap);
                    // Assigned only after decoding and display succeed, so a failed pick keeps any
                    // earlier image as the upload content.
                    mContent = content;
                    next = true;
                } catch (Exception e) {
                	Toast.makeText(BizVerify1Activity.this, "照片加载失败.", Toast.LENGTH_SHORT).show();             
                }
            } 
        } 
        else if (requestCode == TAKE_PHOTO_REQUEST) {                    
            if (resultCode == RESULT_OK) {                
            	try {
                	Bundle extras = imageReturnedIntent.getExtras(); //照相得到图片的 Bundle            				
                    // Without an output URI, the camera returns a small bitmap in the "data"
                    // extra. It is compressed at full quality before scaling, so the upload gets
                    // the unscaled image.
                    myBitmap = (Bitmap) extras.get("data");            				
            		
            		ByteArrayOutputStream baos = new ByteArrayOutputStream();
            		myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            		mContent = baos.toByteArray();	
                    myBitmap = ImageUtil.zoomBitmap(myBitmap, this.PHOTO_WIDTH, this.PHOTO_HEIGHT);
                    userPhotoView.setImageBitmap(myBitmap);
                    next = true;
            	} catch (Exception e) {
            		e.printStackTrace();
            		Toast.makeText(BizVerify1Activity.this, "照片加载失败.", Toast.LENGTH_SHORT).show();
            	}
            } else {
                // A cancelled or failed capture removes whatever file currentPhotoPath names.
                PictureUtil.deleteTempFile(this.currentPhotoPath);
            }
        } 
    } 
	
    /**
     * Returns null for null bytes, and uses opts only when given. Callers must check for null,
     * because undecodable data also yields null.
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) { 
        if (bytes != null) 
            if (opts != null) { 
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts); 
            } 
            else { 
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length); 
            } 
        return null; 
    } 
    
    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams. If
     * read throws, the exception propagates and the input stream is not closed here.
     */
    public static byte[] readStream(InputStream inStream) throws Exception { 
        byte[] buffer = new byte[1024]; 
        int len = -1; 
        ByteArrayOutputStream outStream = new ByteArrayOutputStream(); 
        while ((len = inStream.read(buffer)) != -1) { 
            outStream.write(buffer, 0, len); 
        } 
        byte[] data = outStream.toByteArray(); 
        outStream.close(); 
        inStream.close(); 
        return data; 
    } 
    
    private void pickAPhoto() {
        // GET_CONTENT with the openable category and an image MIME type asks for a URI that
        // openInputStream can read.
        Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);  
        getImage.addCategory(Intent.CATEGORY_OPENABLE);  
        getImage.setType("image/*");  
        startActivityForResult(getImage, PICK_PHOTO_REQUEST);
    }
    
    private void takePhoto() {
        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(getImageByCamera, TAKE_PHOTO_REQUEST);           
    }

    /**
     * Builds a path in the album directory from a timestamp that is precise to the second, so two
     * calls within the same second give the same path. It only sets currentPhotoPath and does not
     * create the file on disk.
     */
    @Override
    protected File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "photo_" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }
    
    // upload photos
    private void uploadPhoto() {
    	try {
    		FileUploadTask task = new FileUploadTask();
    		// Only params[0], the path, is read in doInBackground, so the second argument is not
    		// used.
    		task.execute(this.currentPhotoPath, "0");
    	} catch (Exception e) {
    		Toast.makeText(this, LesConst.ACTION_FAILED, Toast.LENGTH_SHORT).show(); 
    	}
    }

    /**
     * Shows a progress dialog, posts the file to upd_user_photo off the main thread, then
     * dismisses the dialog. Only the result "0" counts as success and opens step 2. Any other
     * result just closes the dialog.
     */
    private class FileUploadTask extends AsyncTask <String, Void, String> {          
        @Override  
        protected String doInBackground(String... params) {  
        	// params[0]: file path
        	String filePath = params[0];  
            File f = new File(filePath);  
            MessageHelper hr = new MessageHelper(BizVerify1Activity.this);  
            return hr.sendPost(LesConst.WEB_SERVICE_ROOT + "/ws/upd_user_photo", f);  
        }  
          
        @SuppressWarnings("deprecation")
		@Override  
        protected void onPreExecute() {  
        	progressDialog = ProgressDialog.show(BizVerify1Activity.this, null, LesConst.DATA_POSTING);
        } 
          
        @Override  
        protected void onPostExecute(String result) {  
    	    progressDialog.dismiss();
        	if ("0".equals(result)) {
            	Toast.makeText(BizVerify1Activity.this, "照片更新成功.", Toast.LENGTH_SHORT).show();
            	Intent toBizVerify2Intent = new Intent(BizVerify1Activity.this, BizVerify2Activity.class); 
            	startActivity(toBizVerify2Intent);	
        	}
        } 
    }

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			} else if (R.id.viewbizBtn == v.getId()) {
		        Intent toVerifyPlanIntent = new Intent(BizVerify1Activity.this, VerifyPlanActivity.class);
		        startActivity(toVerifyPlanIntent);
			} else if (R.id.userPhotoPicker1 == v.getId()) {
				pickAPhoto();
			} else if (R.id.userPhotoPicker2 == v.getId()) {
				takePhoto();
			} else if (R.id.nextStepBtn == v.getId()) {
					// With new bytes, a fresh timestamped file is written and uploaded. If the
					// write fails, the partial file is deleted so the existence check below
					// reports it as missing.
					if (mContent != null) {
						try {
			    			createImageFile();
			    			OutputStream out = new BufferedOutputStream(new FileOutputStream(currentPhotoPath));
			    			try {
			    				out.write(mContent);
			    			} finally {
			    				out.close();
			    			}
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    			new File(currentPhotoPath).delete();
			    		}

			    		// This one check covers both a failed write (the file was deleted) and
			    		// success. Upload runs only when the file is present on disk.
			    		File tempFile = new File(currentPhotoPath);
			    		if (!tempFile.exists()) {
			    			Toast.makeText(BizVerify1Activity.this, "请选择照片.", Toast.LENGTH_SHORT).show();            
			    		}
			    		else {
			    			uploadPhoto();
			    		}						
					}
					else {
						// With no new image, the user moves on only if the server photo check set
						// next. This step is finished so back does not return to it.
						if (next) {
					        Intent toBizVerify2Intent = new Intent(BizVerify1Activity.this, BizVerify2Activity.class);
					        startActivity(toBizVerify2Intent);
					        finish();	
						} else {
							Toast.makeText(BizVerify1Activity.this, "请上传照片", Toast.LENGTH_SHORT).show();  
						}
					}
			} else if (R.id.refreshBtn == v.getId()) {
				// Refresh starts a new instance to reload the data. This instance is not finished,
				// so it stays underneath in the back stack.
				Intent toBizVerify1Intent = new Intent(BizVerify1Activity.this, BizVerify1Activity.class);
				startActivity(toBizVerify1Intent);
			}
		}
	};
	
	private Handler respHandler;

	/**
	 * Does the network fetch off the main thread. The handler then receives the result and makes
	 * all the view changes.
	 */
	class PullThread extends Thread {
		public void run() {
			Message msg = new Message();
			pullData(msg);
			respHandler.sendMessage(msg);
		}
	}
}
