/*
 * Turns an array of delimited record strings into one inflated row view each, all built at once by
 * getViews. getView returns null, so rows are meant to be taken from getViews rather than bound
 * one by one by a list widget. The row container, the delete button and the media views are each
 * tagged with the record id, so one shared click listener can tell rows apart. The media area
 * shows a video, or else a feed picture, or else the poster's photo. The thumb text is filled in
 * later from another thread, so a returned row can still lack it.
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

/**
 * 这是一个纯数据设置的适配器，故重载getViews()函数，而不是getView().
 */
public class ExpressTuiListItemAdapter extends ImageLoader {
	private String[] tuiArr;
	private View.OnClickListener clickListener;
	private boolean lastItemNoBorderBottom;
	private Context context;
	private boolean editable = false, itemClickable = false;
	/**
	 * Passed as both width and height to the inherited loadZoomedImage.
	 */
	private final int PHOTO_WIDTH = 60;
	private Html.ImageGetter imageGetter ;

	public ExpressTuiListItemAdapter(Context context,
			View.OnClickListener onClickListener, Html.ImageGetter imageGetter,
			String[] tuiArr, boolean lastItemNoBorderBottom, boolean editable,
			boolean itemClickable) {
		this.context = context;
		this.clickListener = onClickListener;
		this.imageGetter = imageGetter;
		this.tuiArr = tuiArr;
		this.lastItemNoBorderBottom = lastItemNoBorderBottom;
		this.editable = editable;
		this.itemClickable = itemClickable;
	}

	@Override
	public int getCount() {
		int count = 0;
		if (tuiArr != null) {
			count = tuiArr.length;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		return null;
	}

	public ArrayList<View> getViews() {
		// Stays null when there are no records; ExpressTuiListAdapter only calls this with a
		// non-empty array.
		ArrayList<View> views = null;
		if (tuiArr != null && tuiArr.length > 0) {
			views = new ArrayList<View>();
			int len = tuiArr.length;

			for (int i = 0; i < len; i++) {
				final View _tuiContainer = View.inflate(context,
						R.layout.circle_tui_list_item, null);

				// When itemClickable is false the row itself takes no clicks, but the comment
				// button below still always gets the listener.
				if (itemClickable) {
					_tuiContainer.setOnClickListener(clickListener);
				}
				// 如果要消除最后一项的底线，则此属性有设置.
				if (lastItemNoBorderBottom && i == (len - 1)) {
					View resultDeviderView = _tuiContainer
							.findViewById(R.id.resultDevider);
					resultDeviderView.setVisibility(View.GONE);
					// Clearing the background as well as hiding the divider leaves the last row
					// with no bottom edge at all.
					_tuiContainer.setBackgroundDrawable(null);
				} // end if.

				ImageView posterPhotoView = (ImageView) _tuiContainer
						.findViewById(R.id.posterPhoto);
				ImageView feedPhotoView = (ImageView) _tuiContainer
						.findViewById(R.id.feedPhoto);
				FrameLayout videoBoxView = (FrameLayout) _tuiContainer
						.findViewById(R.id.videoBox);
				WebView feedVideoView = (WebView) _tuiContainer
						.findViewById(R.id.feedVideo);
				FrameLayout videoIconBoxView = (FrameLayout) _tuiContainer
						.findViewById(R.id.videoIconBox);
				TextView postTimeView = (TextView) _tuiContainer
						.findViewById(R.id.postTime);
				ImageView addCommentView = (ImageView) _tuiContainer
						.findViewById(R.id.addComment);
				addCommentView.setOnClickListener(clickListener);

				// [ 当前元素的数据.
				String tui = tuiArr[i];
				// split treats LesConst.VALUE_SP as a regular expression. Each record must yield
				// at least nine fields, since indexes 0 to 8 are read below.
				String[] tuiInfo = tui.split(LesConst.VALUE_SP);
				final String tuiId = tuiInfo[0];
				// The thumb, title, feed picture and video fields arrive encoded and are decoded
				// here; the id, post time and photo path are used as they are.
				final String tuiThumb = LesDealer.decodeUTF8(tuiInfo[1]);
				String _tuiTitle = LesDealer.decodeUTF8(tuiInfo[2]);
				String postTime = tuiInfo[3];
				String uid = tuiInfo[4];
				String uPhoto =tuiInfo[5];
				String uName =tuiInfo[6];
				uPhoto = LesConst.WEBSITE_ROOT + uPhoto;
				String feedPic = LesDealer.decodeUTF8(tuiInfo[7]);
				String feedVideo = LesDealer.decodeUTF8(tuiInfo[8]);

				_tuiContainer.setTag(tuiId);
				// 是否允许可删除.
				if (editable) {
					TextView delBtnView = (TextView) _tuiContainer
							.findViewById(R.id.delBtn);
					delBtnView.setVisibility(View.VISIBLE);
					delBtnView.setTag(tuiId);
					delBtnView.setOnClickListener(clickListener);
				}// end if.

				// Example: a record whose video field is blank but whose picture field is set
				// skips this branch and shows feedPhoto. With both blank, only the poster photo is
				// shown.
				if (feedVideo != null && !"".equals(feedVideo.trim())) {// 有视频.
					videoBoxView.setVisibility(View.VISIBLE);
					videoIconBoxView.setTag(tuiId);
					videoIconBoxView.setOnClickListener(clickListener);
					feedVideoView.loadUrl(feedVideo);
					// The value is a percentage, so the video page starts zoomed out to 10%.
					feedVideoView.setInitialScale(10);
				} else if (feedPic != null && !"".equals(feedPic.trim())) {
					feedPhotoView.setVisibility(View.VISIBLE);
					feedPhotoView.setTag(tuiId);
					// The poster photo gets its root by plain concatenation with WEBSITE_ROOT, but
					// the feed picture gets its root through LesDealer.padImgWebRoot.
					feedPic = LesDealer.padImgWebRoot(feedPic);
					loadZoomedImage(feedPhotoView, feedPic, PHOTO_WIDTH,
							PHOTO_WIDTH);
				} else {
					posterPhotoView.setVisibility(View.VISIBLE);
					posterPhotoView.setTag(tuiId);
					loadZoomedImage(posterPhotoView, uPhoto, PHOTO_WIDTH,
							PHOTO_WIDTH);
				}// end if.
				//[ 显示内容，在线程中解析HTML.
				try {
					// HTML is parsed on its own thread, so this loop does not wait for it, and the
					// text is set on the UI thread. The row is added to views before its text is set.
					new Thread() {
						public void run() {
							final Spanned thumbText = Html.fromHtml(tuiThumb,
									imageGetter, null);
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									TextView tuiThumbView = (TextView) _tuiContainer
											.findViewById(R.id.tuiThumb);
									// Posted to the main looper because views may only be changed
									// on the UI thread.
									tuiThumbView.setText(thumbText);
								}
							});
						}
					}.start();
				} catch (Exception e) {
				}
				// 发布时间
				postTimeView
						.setText(postTime );

				views.add(_tuiContainer);

			}// end for.
		}// end if.
		return views;
	}
}
