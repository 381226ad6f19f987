/*
 * Holds the inflated post rows for a list and serves them by position. addViews hands each batch
 * of encoded post strings, along with the stored listener, image getter and the editable and
 * itemClickable flags, to a new TuiListItemAdapter, then appends the views it returns to items.
 * items is created on the first non-empty batch. delView removes the row whose tag string equals a
 * post id.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TuiListAdapter extends ImageLoader {
	private String[] tuiArr;
	private List<View> items;///基本项
	private Context context;///上下文
	private View.OnClickListener activityListener;///活动点击响应处理器
	private Html.ImageGetter imageGetter;///表情图片获取器
	/**
	 * Neither flag is used by this class directly; both are forwarded to every TuiListItemAdapter
	 * created by addViews.
	 */
	private boolean editable = false;///每一项中，是否可编辑，默认：false(不可编辑)
	private boolean itemClickable = false;///每一项是否可点击，默认：false(不可点击)
	
	/**
	 * 加载推
	 * @param c
	 * @param activityListener
	 * @param editable
	 * @param itemClickable
	 * @param imageGetter
	 * @param tuiArr
	 */
	public TuiListAdapter(Context c,View.OnClickListener activityListener,boolean editable,boolean itemClickable,Html.ImageGetter imageGetter,String[] tuiArr){
		context = c;
		this.activityListener = activityListener;
		this.editable = editable;
		this.itemClickable = itemClickable;
		this.imageGetter = imageGetter;
		this.tuiArr = tuiArr;
	}

	public int getCount() {
		return items!=null?items.size():0;
	}

	public Object getItem(int position) {
		// Returns the position itself, not the row view.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// Ignores the recycled view and returns the prebuilt row for that position.
		View view1 = items.get(position);
		return view1;
	}
	
	/**
	 * 删除项(主要用来当指定ID推删除后，删除对应的推视图)
	 * @param tuiId
	 */
	public void delView(String tuiId){
		//1.查找要删除项的位置
		int position = -1;
		for(int i=0;i<items.size();i++){
			// Matches on the string form of each row's tag, as set by TuiListItemAdapter. The loop
			// runs to the end, so with duplicate tags the last one is removed.
			if(items.get(i).getTag().toString().equals(tuiId)){
				position = i;
			}
		}
		//2.删除项
		if(position > -1){
			items.remove(position);
		}
	}
	
	/**
	 * 添加项(点发布新的推，获取最新的推)
	 */
	public void addViews(){
		// Uses the constructor's array; calling this again appends the same posts a second time.
		if(tuiArr!=null && tuiArr.length>0){
			addViews(tuiArr);
		}
	}

	/**
	 * 添加项(点加载更多，查看更多的推，获取历史的推)
	 * @param tuiArr
	 */
	public void addViews(String[] tuiArr){
		if(tuiArr!=null && tuiArr.length>0){
			if(items == null){
				items = new ArrayList<View>();
			}
			// Passes false as the fifth argument, followed by the editable and itemClickable flags
			// stored at construction.
			TuiListItemAdapter dataAdapter = new TuiListItemAdapter(context,activityListener,imageGetter,tuiArr,false,editable,itemClickable);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(views);
		}
	}

	public List<View> getItems() {
		return items;
	}
	
	

}
