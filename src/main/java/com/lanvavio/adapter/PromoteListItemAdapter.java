/*
 * Turns an array of delimited promotion records into inflated row views in a single pass. getViews
 * splits each record with LesConst.VALUE_SP and fills a promote_item_v2 layout. It stores tags on
 * the row, the like-button wrapper, the poster's photo and name, and each liker name, so the one
 * shared activityListener can tell which element was clicked. The adapter-style getView returns
 * null, and the rows are reached only through getViews, which PromoteListAdapter calls.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;

public class PromoteListItemAdapter extends ImageLoader{
	/**
	 * Passed to loadZoomedImage as both width and height for the poster's avatar; the thumbnail
	 * size below is used the same way for the post image.
	 */
	private final int PHOTO_WIDTH = 60;///照片宽度
	private final int PHOTO_WIDTH_THUMB = 30;///照片宽度(略缩图)
	private String[] resultArr;
	private Context context;
	private View.OnClickListener activityListener;
	
	public PromoteListItemAdapter(Context c,View.OnClickListener activityListener,String[] resultArr){
		context = c;
		this.activityListener = activityListener;
		this.resultArr = resultArr;
	}

	public int getCount() {
		 return resultArr!=null?resultArr.length:0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		return null;
	}
	
	public ArrayList<View> getViews(){
		ArrayList<View> views = null;
		if(resultArr!=null && resultArr.length>0){
			views = new ArrayList<View>();
			for(int i=0;i<resultArr.length;i++){
				View itemContainer = View.inflate(context,R.layout.promote_item_v2,null);
				ImageView userPhotoView = (ImageView) itemContainer.findViewById(R.id.userPhoto);
				TextView userNameView = (TextView) itemContainer.findViewById(R.id.userName);
				TextView postTitleView = (TextView) itemContainer.findViewById(R.id.postTitle);
				ImageView postImgView = (ImageView) itemContainer.findViewById(R.id.postImg);
				TextView postWordsView = (TextView) itemContainer.findViewById(R.id.postWords);
				TextView addTimeView = (TextView) itemContainer.findViewById(R.id.addTime);
				RelativeLayout likePromoteBtnWrapperView = (RelativeLayout) itemContainer.findViewById(R.id.likePromoteBtnWrapper);
				TextView likeBtnView = (TextView) itemContainer.findViewById(R.id.likeBtn);
				// The like button starts tagged NO and is switched to YES and the cancel text at
				// the end of the loop, but only if the logged-in user appears among the likers.
				likeBtnView.setTag(LesConst.NO);
				LinearLayout likesBoxView = (LinearLayout) itemContainer.findViewById(R.id.likesBox);
				String item = resultArr[i];
				//1.$分段
				String[] itemInfo = item.split(LesConst.VALUE_SP);
				// Record fields by index: 0 type, 1 id, 2 encoded text, 3 post photo path, 4
				// poster id, 5 encoded poster name, 6 avatar path, 7 encoded time, 8 encoded
				// likers, 10 sub-type. A record therefore needs at least 9 fields, and 11 when its
				// type is NO1.
				int dataType = LesDealer.toIntValue(itemInfo[0]);///数据类型
				String itemId = itemInfo[1];///数据信息ID
				// For example, type 1 with id "42" gives "1" + OBJECT_SP + "42". This string is
				// what PromoteListAdapter.delView compares against.
				String dataInfo = dataType + LesConst.OBJECT_SP + itemId;
				itemContainer.setTag(dataInfo);
				//2.点击
				itemContainer.setOnClickListener(activityListener);
				likePromoteBtnWrapperView.setOnClickListener(activityListener);
				likePromoteBtnWrapperView.setTag(dataInfo);
				//3.区分各个数据的内容
				if(dataType == LesConst.NO0){///工厂信息					
					// A dataType other than NO0 or NO1 leaves the title as the layout defines it.
					postTitleView.setText(R.string.post_a_biz);					
				}else if(dataType == LesConst.NO1){///推广信息
					String tuiType = "发布了一个";
					int type = LesDealer.toIntValue(itemInfo[10],0);
					// A sub-type outside 0 to 3 leaves the title as just the "发布了一个" prefix.
					if(type == 0){
						tuiType += "推广";
					}else if(type == 1){
						tuiType += "供给";
					}else if(type == 2){
						tuiType += "需求";
					}else if(type == 3){
						tuiType += "交友";
					}
					postTitleView.setText(tuiType);
				}
				///内容
				String postWords = LesDealer.decodeUTF8(itemInfo[2]).trim();
				///照片
				String postPhoto = itemInfo[3].trim();
				///发布人ID
				String adderId = itemInfo[4];
				///发布人姓名
				String adderName = LesDealer.decodeUTF8(itemInfo[5]);
				///发布人头像
				String adderPhoto = itemInfo[6];
				///发布人头像URL
				adderPhoto = LesConst.WEBSITE_ROOT + adderPhoto;
				///发布时间
				String addTime = LesDealer.decodeUTF8(itemInfo[7]).trim();
				///赞过的人
				boolean liked = false;///这篇推广是否被登录在线人赞过了
				String likers = LesDealer.decodeUTF8(itemInfo[8]).trim();
				///设置赋值
				//1.发布人头像
				this.loadZoomedImage(userPhotoView, adderPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
				userPhotoView.setTag(adderId);
				userPhotoView.setOnClickListener(activityListener);
				//2.发布人姓名
				userNameView.setText(adderName);
				userNameView.setTag(adderId);
				userNameView.setOnClickListener(activityListener);				
				//3.推广内容照片
				if(!LesDealer.isNullOrEmpty(postPhoto)){
					postPhoto = LesConst.WEBSITE_ROOT + postPhoto;
					this.loadZoomedImage(postImgView, postPhoto, PHOTO_WIDTH_THUMB, PHOTO_WIDTH_THUMB);
				}
				//4.推广内容字串
				postWordsView.setText(postWords);
				//5.推广时间
				addTimeView.setText(addTime);
				//6.赞人信息
				if(!LesDealer.isNullOrEmpty(likers)){
					likesBoxView.setVisibility(View.VISIBLE);
					LinearLayout likesView = (LinearLayout) likesBoxView.findViewById(R.id.likes);
					LayoutInflater factory = LayoutInflater.from(context);
					//1.分段
					String[] likerArr = likers.split(LesConst.OBJECT_SP);
					for(int l=0;l<likerArr.length;l++){
						String liker = likerArr[l];
						String likerInfoArr[] = liker.split(LesConst.VALUE_SP);
						String likerId = likerInfoArr[0];
						String likerName = LesDealer.decodeUTF8(likerInfoArr[1]);
						// The parsed liker id is compared with the logged-in user's id from
						// AppConst.userState; any single match marks the post as liked.
						if(LesDealer.toLongValue(likerId) == AppConst.userState.getUserId()){
							liked = true;
						}
						//2.赞人名称
						TextView likerView = (TextView) factory.inflate(R.layout.user_link_item, null);
						likerView.setText(likerName);
						likerView.setTag(likerId);
						likerView.setOnClickListener(activityListener);
						likesView.addView(likerView);
						//3.赞人间隔
						if(l != likerArr.length-1){
							TextView likerSepView = (TextView) factory.inflate(R.layout.link_item_sep, null);
							likerSepView.setTag(likerId);
							likesView.addView(likerSepView);
						}
					}
				}
				//7.赞过
				if(liked){
					likeBtnView.setText(R.string.cancel);
					likeBtnView.setTag(LesConst.YES);
				}
				views.add(itemContainer);
			}
		}
		// Returns null rather than an empty list when the array is null or empty; the list
		// adapters only call this with a non-empty array.
		return views;
	}
	
}
