/*
 * Builds rows from the same delimited records as the list adapter, but with the tui_super_thumb
 * layout and no edit, delete or comment controls. getViews() inflates one row per record, tags the
 * row with the record id and gives the row the shared click listener. It then shows a video, a
 * feed picture or the poster photo, in that order of precedence. The thumb HTML is decoded on a
 * background thread and set later on the UI thread, while the tag text is set at once.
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

public class TuiSuperThumbAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener clickListener;
	private Html.ImageGetter imageGetter;
	/**
	 * Each entry is one record, split on LesConst.VALUE_SP in getViews.
	 */
	private String[] tuiArr;
	/**
	 * Used as both the width and the height for loadZoomedImage.
	 */
	private final int PHOTO_WIDTH = 60;
	
	public TuiSuperThumbAdapter(Context c, View.OnClickListener l, Html.ImageGetter ig, String[] tArr) {
		this.context = c;
		this.clickListener = l;
		this.imageGetter = ig;
		this.tuiArr = tArr;
	}
	
	@Override
	public int getCount() {
		// A null array counts as zero.
		return this.tuiArr == null ? 0 : this.tuiArr.length;
	}

	@Override
	public Object getItem(int pos) {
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
		// A null or empty array returns null, not an empty list.
		if (this.tuiArr != null && this.tuiArr.length > 0) {
			views = new ArrayList<View>();
			
			for (int i = 0; i < this.tuiArr.length; i++) {
				final View tuiContainer = View.inflate(this.context, R.layout.tui_super_thumb, null);
				// Every row gets the listener, even when it is null.
				tuiContainer.setOnClickListener(clickListener);
				
				ImageView posterPhotoView = (ImageView) tuiContainer.findViewById(R.id.posterPhoto);
				ImageView feedPhotoView = (ImageView) tuiContainer.findViewById(R.id.feedPhoto);
				
				FrameLayout videoBoxView = (FrameLayout) tuiContainer.findViewById(R.id.videoBox);
				WebView feedVideoView = (WebView) tuiContainer.findViewById(R.id.feedVideo);
				FrameLayout videoIconBoxView = (FrameLayout) tuiContainer.findViewById(R.id.videoIconBox);
				
				TextView tuiTagView = (TextView) tuiContainer.findViewById(R.id.tuiTag);
				
				//get info from array
				String tui = this.tuiArr[i];
				// Index 8 is read below, so each record needs at least nine fields. A shorter one
				// throws out of getViews, since nothing here catches it.
				String[] tuiInfo = tui.split(LesConst.VALUE_SP);
				
				//0=tui_id; 1=tui_text; 2=type; 3=post_time; 4=status; 5=user_photo; 6=user_name; 7=feed_pic; 8=youku_player url;
				final String tuiId = tuiInfo[0];
				
				// The listener identifies the tapped row by this tag.
				tuiContainer.setTag(tuiId);			
				
				final String tuiThumb = LesDealer.decodeUTF8(tuiInfo[1]);
				String tuiTag = LesDealer.decodeUTF8(tuiInfo[2]);
				String uPhoto = tuiInfo[5];
				
				//the static IP or Domain addr
				uPhoto = LesConst.WEBSITE_ROOT + uPhoto;
				
				String feedPic = LesDealer.decodeUTF8(tuiInfo[7]);
				String feedVideo = LesDealer.decodeUTF8(tuiInfo[8]);
				
				// A non-blank video wins, then a non-blank feed picture, and otherwise the poster
				// photo. Here the video icon box is tagged but gets no listener.
				if (!"".equals(feedVideo.trim())) {
					//set video
					videoBoxView.setVisibility(View.VISIBLE);
					videoIconBoxView.setTag(tuiId);
					
					feedVideoView.loadUrl(feedVideo);
					feedVideoView.setInitialScale(10);
				} else if (!"".equals(feedPic.trim())) {
					feedPhotoView.setVisibility(View.VISIBLE);
					feedPhotoView.setTag(tuiId);
					
					//resource pad
					feedPic = LesDealer.padImgWebRoot(feedPic);
					// The feed picture path is padded by padImgWebRoot, while the poster URL was
					// built by prefixing WEBSITE_ROOT.
					loadZoomedImage(feedPhotoView, feedPic, PHOTO_WIDTH, PHOTO_WIDTH);
				} else {
					posterPhotoView.setVisibility(View.VISIBLE);
					posterPhotoView.setTag(tuiId);
					// The poster photo is tagged but gets no listener in this adapter.
					loadZoomedImage(posterPhotoView, uPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
				}
				
				try {
					// The thumb HTML is parsed on a separate thread and set on the UI thread, so
					// the text appears after getViews() has returned.
					Thread decodeThread = new Thread() {
						@Override
						public void run() {
							// imageGetter runs on this background thread as part of fromHtml.
							final Spanned thumbText = Html.fromHtml(tuiThumb, imageGetter, null);
							// Posting to the main looper keeps the TextView update on the UI
							// thread.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									TextView tuiThumbView = (TextView) tuiContainer.findViewById(R.id.tuiThumb);
									tuiThumbView.setText(thumbText);
								}
							});
						}
					};
					decodeThread.start();
				} catch (Exception ex) {
				}
				
				// The tag is set before the row is returned, unlike the thumb text.
				tuiTagView.setText(tuiTag);
				views.add(tuiContainer);
			}
			
			return views;
		}
		
		return views;
	}

}
