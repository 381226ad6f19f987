/*
 * Builds one tui_comment_item view per encoded comment record in a single getViews pass. It
 * decodes each comment's HTML body, resolving images through imageGetter and extra tags through
 * AppTagHandler. The container, delete link, poster photo and poster name are tagged, so the one
 * clickListener can tell which element was clicked. The delete link is made visible only on the
 * logged-in user's own comments. The adapter-style getView returns null.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.AppTagHandler;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;

public class TuiCommentItemAdapter extends ImageLoader {
	private final int PHOTO_WIDTH = 40;///头像照片宽度
	private String[] tuiCommentArr;///评论集
	private Html.ImageGetter imageGetter;///表情图片获取器
	private Context context;
	private View.OnClickListener clickListener;///点击响应处理器
	///最后一个评论的底框
	private boolean lastItemNoBorderBottom = false;///是否去掉最后一个评论的底框，默认 false:不去掉
	
	/**
	 * 推评论项
	 * @param c
	 * @param clickListener
	 * @param imageGetter
	 * @param tuiCommentArr
	 * @param lastItemNoBorderBottom
	 */
	public TuiCommentItemAdapter(Context c,View.OnClickListener clickListener,Html.ImageGetter imageGetter,String[] tuiCommentArr,boolean lastItemNoBorderBottom){
		context = c;
		this.clickListener = clickListener;
		this.imageGetter = imageGetter;
		this.tuiCommentArr = tuiCommentArr;
		this.lastItemNoBorderBottom = lastItemNoBorderBottom;
	}

	public int getCount() {
		 return tuiCommentArr!=null?tuiCommentArr.length:0;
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
		if(tuiCommentArr!=null && tuiCommentArr.length>0){
			views = new ArrayList<View>();
			for(int i=0;i<tuiCommentArr.length;i++){
				View tuiCommentContainer = View.inflate(context,R.layout.tui_comment_item,null);
				//1.@父框容器
				if(clickListener!=null){
					tuiCommentContainer.setOnClickListener(clickListener);
				}
				// For example, with three comments, only the row at i == 2 has its background
				// cleared.
				if(lastItemNoBorderBottom && i==tuiCommentArr.length-1){
					tuiCommentContainer.setBackgroundDrawable(null);
				}
				//2.@控件
				ImageView posterPhotoView = (ImageView) tuiCommentContainer.findViewById(R.id.posterPhoto);
				posterPhotoView.setOnClickListener(clickListener);
				TextView posterNameView = (TextView) tuiCommentContainer.findViewById(R.id.posterName);
				posterNameView.setOnClickListener(clickListener);
				TextView commentTextView = (TextView) tuiCommentContainer.findViewById(R.id.commentText);
				TextView postTimeView = (TextView) tuiCommentContainer.findViewById(R.id.postTime);
				TextView delCommentView = (TextView) tuiCommentContainer.findViewById(R.id.delComment);				
				//3.赋值				
				//1.评论项信息
				String tuiComment = tuiCommentArr[i];
				// Record fields by index: 0 comment id, 1 encoded HTML text, 2 time, 3 poster id,
				// 4 role type, 5 encoded poster name, 6 avatar path. Each record needs all seven
				// fields.
				String[] tuiCommentInfo = tuiComment.split(LesConst.VALUE_SP);
				//1.1评论项对象ID
				String commentId = tuiCommentInfo[0];
				tuiCommentContainer.setTag(commentId);
				//1.2删除动作
				if(clickListener!=null){
					delCommentView.setOnClickListener(clickListener);
					delCommentView.setTag(commentId);
				}
				//1.3评论内容
				String commentText = LesDealer.decodeUTF8(tuiCommentInfo[1]);
				// Html.fromHtml calls imageGetter for img tags and passes tags it does not handle
				// itself to AppTagHandler.
				commentTextView.setText(Html.fromHtml(commentText, imageGetter, new AppTagHandler(context)));
				//1.4评论时间
				String postTime = tuiCommentInfo[2];
				postTimeView.setText(postTime);
				//2.评论人信息
				//2.1评论人ID
				String posterId = tuiCommentInfo[3];
				// The string poster id is compared with the logged-in user's numeric id after
				// converting it to text. A match shows the delete link, whose tag is the comment
				// id.
				if(posterId.equals(AppConst.userState.getUserId() + "")){
					delCommentView.setVisibility(View.VISIBLE);
				}
				//2.2角色类型
				String posterType = tuiCommentInfo[4];
				//2.3评论人昵称
				String posterName = LesDealer.decodeUTF8(tuiCommentInfo[5]);
				// Photo and name share the tag posterId + OBJECT_SP + posterType, so the listener
				// can read both the poster and the role from one click.
				posterPhotoView.setTag(posterId + LesConst.OBJECT_SP + posterType);
				posterNameView.setTag(posterId + LesConst.OBJECT_SP + posterType);
				posterNameView.setText(posterName);
				//2.4头像
				String uPhoto = tuiCommentInfo[6];					
				uPhoto = LesConst.WEBSITE_ROOT + uPhoto;
				this.loadZoomedImage(posterPhotoView, uPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
				views.add(tuiCommentContainer);
			}
		}
		// Returns null rather than an empty list when there are no comments.
		return views;
	}

}
