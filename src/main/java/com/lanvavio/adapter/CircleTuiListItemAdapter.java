/*
 * Inflates one row per delimited post record and returns the rows as a list from getViews. getView
 * returns null, so the rows are used only through getViews. Each row shows one media item, picked
 * in order: embedded video, then post picture, then the poster's photo. Clicks on the row, comment
 * icon, delete button and video icon all go to the one listener passed in, with the post id in the
 * tag.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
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

public class CircleTuiListItemAdapter extends ImageLoader {	
	private Context context;
	private final int PHOTO_WIDTH = 60;
	private String[] tuiArr;
	private boolean lastItemNoBorderBottom;
	private OnClickListener clickListener;
	private Html.ImageGetter imageGetter;
	private boolean editable = false;
	private boolean itemClickable = false;

	public CircleTuiListItemAdapter(Context context, OnClickListener clickListener, Html.ImageGetter imageGetter,
			String[] tuiArr, boolean lastItemNoBorderBottom, boolean editable, boolean itemClickable) {
		this.context = context;		
		this.clickListener = clickListener;
		this.imageGetter = imageGetter;	
		this.tuiArr = tuiArr;
		this.lastItemNoBorderBottom = lastItemNoBorderBottom;
		this.editable = editable;
		this.itemClickable = itemClickable;
	} 
	
	public int getCount() {
		// Counts input records, not built rows.
		return tuiArr != null ? tuiArr.length : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {		
		return null;
	}
	
	public ArrayList<View> getViews() {
		// Stays null for a null or empty array, so callers get null rather than an empty list.
		ArrayList<View> views = null;
		if (tuiArr != null && tuiArr.length > 0){
			views = new ArrayList<View>();
			for (int i = 0; i < tuiArr.length; i++) {			
				final View tuiContainer = View.inflate(context, R.layout.circle_tui_list_item, null);
				if (itemClickable) tuiContainer.setOnClickListener(clickListener);
				// The final row loses its divider and background only when lastItemNoBorderBottom
				// is set.
				if (lastItemNoBorderBottom && i == tuiArr.length - 1) {//最后一项取消底部 border
					View resultDeviderView = tuiContainer.findViewById(R.id.resultDevider);
					resultDeviderView.setVisibility(View.GONE);
					tuiContainer.setBackgroundDrawable(null);
				}
				
				ImageView posterPhotoView = (ImageView)tuiContainer.findViewById(R.id.posterPhoto);
				ImageView feedPhotoView = (ImageView)tuiContainer.findViewById(R.id.feedPhoto);
				FrameLayout videoBoxView = (FrameLayout)tuiContainer.findViewById(R.id.videoBox);
				WebView feedVideoView = (WebView)tuiContainer.findViewById(R.id.feedVideo);
				FrameLayout videoIconBoxView = (FrameLayout)tuiContainer.findViewById(R.id.videoIconBox);
				TextView postTimeView = (TextView)tuiContainer.findViewById(R.id.postTime);
				ImageView addCommentView = (ImageView)tuiContainer.findViewById(R.id.addComment);
				
				// The comment icon is wired to the listener whatever itemClickable is.
				addCommentView.setOnClickListener(clickListener);	
				
				String tui = tuiArr[i];
				// A record with fewer than nine fields throws out of getViews, because the field
				// reads below sit outside any try.
				String[] tuiInfo = tui.split(LesConst.VALUE_SP);
				//tuiId、tuiThumb、tuiFullContent、postTime、posterId、posterPhoto、posterLevel、feedPic、feedVideo
				String tuiId = tuiInfo[0];
				tuiContainer.setTag(tuiId);					
				if(editable) {
					TextView delBtnView = (TextView)tuiContainer.findViewById(R.id.delBtn);
					delBtnView.setVisibility(View.VISIBLE);
					delBtnView.setTag(tuiId);
					delBtnView.setOnClickListener(clickListener);
				}				
				String tuiThumb = LesDealer.decodeUTF8(tuiInfo[1]);
				String tuiFullContent = LesDealer.decodeUTF8(tuiInfo[2]);
				String postTime = tuiInfo[3];
				String posterId = tuiInfo[4];
				String posterPhoto = tuiInfo[5];
				String posterLevel = tuiInfo[6];
				// The poster photo is always prefixed with WEBSITE_ROOT, even when the path is
				// empty, while the feed picture goes through padImgWebRoot instead.
				posterPhoto = LesConst.WEBSITE_ROOT + posterPhoto;
				String feedPic = LesDealer.decodeUTF8(tuiInfo[7]);
				String feedVideo = LesDealer.decodeUTF8(tuiInfo[8]);
				// A video string that is blank after trimming falls through to the picture, and a
				// blank picture falls through to the poster photo.
				if (feedVideo != null && !"".equals(feedVideo.trim())) {
					videoBoxView.setVisibility(View.VISIBLE);
					videoIconBoxView.setTag(tuiId);
					videoIconBoxView.setOnClickListener(clickListener);					
					feedVideoView.loadUrl(feedVideo);
					// Starts the WebView at 10 percent scale.
					feedVideoView.setInitialScale(10);
				} else if (feedPic != null && !"".equals(feedPic.trim())) {						
					feedPhotoView.setVisibility(View.VISIBLE);					
					feedPhotoView.setTag(tuiId);
					feedPic = LesDealer.padImgWebRoot(feedPic);
					// Both image branches request a 60 by 60 load.
					loadZoomedImage(feedPhotoView, feedPic, 60, 60);
				} else {
					posterPhotoView.setVisibility(View.VISIBLE);
					posterPhotoView.setTag(tuiId);
					loadZoomedImage(posterPhotoView, posterPhoto, 60, 60);
				}

				// The thumb HTML is parsed with imageGetter on a separate thread and set on the UI
				// thread. Its text may therefore be set after this view has been returned.
				try {
					// Copied into a final local so the anonymous thread can read it.
					final String ft = tuiThumb;
					Thread loadEmoj = new Thread() {
						public void run() {
							final Spanned thumbText = Html.fromHtml(ft, imageGetter, null);
							// findViewById and setText run inside the runnable posted to the main
							// looper, because Android views may only be changed from the main
							// thread.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									TextView tuiThumbView = (TextView)tuiContainer.findViewById(R.id.tuiThumb);
									tuiThumbView.setText(thumbText);
								}
							});
						}
					};
					loadEmoj.start();
				} catch (Exception e) {}

				postTimeView.setText(postTime);
				views.add(tuiContainer);				
			}
		}
		return views;
	}
}
