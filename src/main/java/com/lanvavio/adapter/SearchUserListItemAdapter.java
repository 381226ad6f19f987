/*
 * Builds one friend_user_item row per encoded user record in a single getViews pass. It fills the
 * avatar, name, interest, profession and location views, and tags the row with the user id. The
 * photo and name views are tagged with the id joined to the re-encoded name. The adapter-style
 * getView returns null, and the rows are reached only through getViews.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;

public class SearchUserListItemAdapter extends ImageLoader{
	private final int PHOTO_WIDTH = 60;///照片宽度
	private String[] resultArr;
	private Context context;
	
	public SearchUserListItemAdapter(Context c,String[] resultArr){
		context = c;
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
				View itemContainer = View.inflate(context,R.layout.friend_user_item,null);
				ImageView userPhotoView = (ImageView) itemContainer.findViewById(R.id.userPhoto);
				TextView userNameView = (TextView) itemContainer.findViewById(R.id.userName);
				TextView interestView = (TextView) itemContainer.findViewById(R.id.interest);
				TextView professionView = (TextView) itemContainer.findViewById(R.id.profession);
				TextView locView = (TextView) itemContainer.findViewById(R.id.loc);
				String item = resultArr[i];
				//1.$分段
				String[] itemInfo = item.split(LesConst.VALUE_SP);
				///用户ID
				String userId = itemInfo[0];
				itemContainer.setTag(userId);
				///用户名
				String userName = LesDealer.decodeUTF8(itemInfo[1]);
				///用户头像
				String uPhoto = itemInfo[2];
				///爱好
				String interest = LesDealer.decodeUTF8(itemInfo[3]).trim();
				///行业
				String profession = LesDealer.decodeUTF8(itemInfo[4]).trim();
				///地点
				String loc = LesDealer.decodeUTF8(itemInfo[5]).trim();
				//2.点击
				String userInfo = userId + LesConst.OBJECT_SP + LesDealer.encodeUTF8(userName);
				///设置赋值
				//1.发布人头像
				uPhoto = LesConst.WEBSITE_ROOT + uPhoto;
				this.loadZoomedImage(userPhotoView, uPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
				userPhotoView.setTag(userInfo);
				//2.发布人姓名
				userNameView.setText(userName);
				userNameView.setTag(userInfo);				
				//3.爱好
				if(!"".equals(interest)){
					interestView.setText(interest);
				}
				//4.行业
				if(!"".equals(profession)){
					professionView.setText(profession);
				}
				//5.地点
				if(!"".equals(loc)){
					locView.setText(loc);
				}
				views.add(itemContainer);
			}
		}
		// Returns null rather than an empty list when there are no records.
		return views;
	}

}
