/*
 * Builds one inflated row per delimited record and hands back the whole batch from getViews(),
 * instead of through getView. Each record is split on LesConst.VALUE_SP, and its fields fill the
 * row with a video, a feed picture or the poster photo, plus a tag, a post time and HTML thumb
 * text that is decoded on a background thread. The row and its inner controls share one click
 * listener. They tell rows apart by the record id set as their tag, and the editable and clickable
 * flags decide which controls get that listener.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;

public class TuiListItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private Html.ImageGetter imageGetter;
	/**
	 * Each entry is one record. getCount reports the array length, and getViews reads up to index
	 * 8 of each split record.
	 */
	private String[] tuiArr;
	/**
	 * Passed as both the width and the height to loadZoomedImage, for the feed picture and for the
	 * poster photo.
	 */
	private final int PHOTO_WIDTH = 60;
	/**
	 * When true, only the final row loses its divider and background.
	 */
	private boolean lastItemNoBorderBottom;
	private boolean editable = false;
	private boolean itemClickable = false;
	
	public TuiListItemAdapter(Context c, View.OnClickListener l, Html.ImageGetter ig, String[] tArr, boolean lastItemNoBorderBottom, boolean editable, boolean clickable) {
		this.context = c;
		this.clickListener = l;
		this.imageGetter = ig;
		this.tuiArr = tArr;
		this.lastItemNoBorderBottom = lastItemNoBorderBottom;
		this.editable = editable;
		this.itemClickable = clickable;
	}
	
	@Override
	public int getCount() {
		// The count follows the raw array, and a null array counts as zero.
		return this.tuiArr == null ? 0 : this.tuiArr.length;
	}

	@Override
	public Object getItem(int pos) {
		// The position itself is returned; no record is looked up.
		return pos;
	}

	@Override
	public long getItemId(int id) {

		return id;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		return null;
	}
	
	public ArrayList<View> getViews() {
		ArrayList<View> views = null;
		// A null or empty array skips the loop and returns null rather than an empty list, so
		// callers must check for null.
		if (this.tuiArr != null && this.tuiArr.length > 0) {
			views = new ArrayList<View>();
			
			for (int i = 0; i < this.tuiArr.length; i++) {
				// Each row is inflated fresh with no parent, and no view is reused.
				final View tuiContainer = View.inflate(this.context, R.layout.tui_list_item, null);
				if (itemClickable) {
					tuiContainer.setOnClickListener(this.clickListener);
				}
				
				// For example, with 3 records only the row at i == 2 is stripped.
				if (this.lastItemNoBorderBottom && i == (this.tuiArr.length - 1)) {
					View resultDeviderView = tuiContainer.findViewById(R.id.resultDevider);
					resultDeviderView.setVisibility(View.GONE);
					tuiContainer.setBackgroundDrawable(null);
				}
				
				ImageView posterPhotoView = (ImageView) tuiContainer.findViewById(R.id.posterPhoto);
				ImageView feedPhotoView = (ImageView) tuiContainer.findViewById(R.id.feedPhoto);
				
				// The feed photo becomes clickable only in edit mode.
				if (this.editable && this.clickListener != null) {
					feedPhotoView.setOnClickListener(this.clickListener);
				}
				
				FrameLayout videoBoxView = (FrameLayout) tuiContainer.findViewById(R.id.videoBox);
				WebView feedVideoView = (WebView) tuiContainer.findViewById(R.id.feedVideo);
				FrameLayout videoIconBoxView = (FrameLayout) tuiContainer.findViewById(R.id.videoIconBox);
				
				TextView tuiTagView = (TextView) tuiContainer.findViewById(R.id.tuiTag);
				TextView postTimeView = (TextView) tuiContainer.findViewById(R.id.postTime);
				
				//bottom bar
				ImageView addCommentView = (ImageView) tuiContainer.findViewById(R.id.addComment);
				// The comment button gets the listener whatever the clickable and editable flags
				// say.
				addCommentView.setOnClickListener(clickListener);
				
				//get info from array
				String tui = this.tuiArr[i];
				// Indices 0 through 8 are read below. A record that splits into fewer than nine
				// fields throws ArrayIndexOutOfBoundsException, which nothing here catches, so the
				// whole getViews call fails.
				String[] tuiInfo = tui.split(LesConst.VALUE_SP);
				
				//0=tui_id; 1=tui_text; 2=type; 3=post_time; 4=status; 5=user_photo; 6=user_name; 7=feed_pic; 8=youku_player url;
				final String tuiId = tuiInfo[0];
				
				// The record id on the row lets the shared listener know which record was tapped.
				tuiContainer.setTag(tuiId);
				
				//enable bar
				if (this.editable) {
					TextView delBtnView = (TextView)tuiContainer.findViewById(R.id.delBtn);
					delBtnView.setVisibility(View.VISIBLE);
					delBtnView.setTag(tuiId);
					delBtnView.setOnClickListener(this.clickListener);
				}				
				
				// Declared final because the decode thread below reads it.
				final String tuiThumb = LesDealer.decodeUTF8(tuiInfo[1]);
				String tuiTag = LesDealer.decodeUTF8(tuiInfo[2]);
				String postTime = tuiInfo[3];
				String tuiField4 = tuiInfo[4];
				String uPhoto = tuiInfo[5];
				String tuiField6 = tuiInfo[6];
				
				//the static IP or Domain addr
				uPhoto = LesConst.WEBSITE_ROOT + uPhoto;
				
				// The picture and video fields are decoded the same way as the text fields before
				// their blank checks.
				String feedPic = LesDealer.decodeUTF8(tuiInfo[7]);
				String feedVideo = LesDealer.decodeUTF8(tuiInfo[8]);
				
				// Only one media view is shown. A non-blank video wins, then a non-blank feed
				// picture, and otherwise the poster photo. For example, a blank video with a
				// picture of "a.jpg" shows the feed photo.
				if (!"".equals(feedVideo.trim())) {
					//set video
					videoBoxView.setVisibility(View.VISIBLE);
					videoIconBoxView.setTag(tuiId);
					videoIconBoxView.setOnClickListener(this.clickListener);
					
					feedVideoView.loadUrl(feedVideo);
					// Sets the WebView's initial scale to 10 percent.
					feedVideoView.setInitialScale(10);
				} else if (!"".equals(feedPic.trim())) {
					feedPhotoView.setVisibility(View.VISIBLE);
					feedPhotoView.setTag(tuiId);
					
					//resource pad
					feedPic = LesDealer.padImgWebRoot(feedPic);
					// The feed picture path goes through padImgWebRoot, while the poster photo was
					// prefixed with WEBSITE_ROOT directly.
					loadZoomedImage(feedPhotoView, feedPic, PHOTO_WIDTH, PHOTO_WIDTH);
				} else {
					posterPhotoView.setVisibility(View.VISIBLE);
					posterPhotoView.setTag(tuiId);
					// In the fallback branch the poster photo is made clickable whatever the
					// editable flag says.
					posterPhotoView.setOnClickListener(clickListener);
					loadZoomedImage(posterPhotoView, uPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
				}
				
				try {
					// The thumb text is parsed as HTML, with imageGetter supplying embedded
					// images, on a new thread per row, and set on the UI thread. getViews()
					// returns before that text is set. The catch only covers starting the thread.
					Thread decodeThread = new Thread() {
						@Override
						public void run() {
							// Because fromHtml runs on this thread, imageGetter is also called off
							// the UI thread.
							final Spanned thumbText = Html.fromHtml(tuiThumb, imageGetter, null);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									TextView tuiThumbView = (TextView) tuiContainer.findViewById(R.id.tuiThumb);
									tuiThumbView.setText(thumbText);

									// The thumb text becomes clickable only in edit mode, and only
									// once the text has arrived.
									if (editable && clickListener != null) {
										tuiThumbView.setTag(tuiId);
										tuiThumbView.setOnClickListener(clickListener);
									}
								}
							});
						}
					};
					decodeThread.start();
				} catch (Exception ex) {
				}
				
				// The tag and the time are set at once, so they appear before the thumb text.
				tuiTagView.setText(tuiTag);
				postTimeView.setText(postTime);
				
				views.add(tuiContainer);
			}
			
			return views;
		}
		
		// Reached only when there are no records, so the result is null.
		return views;
	}

}
