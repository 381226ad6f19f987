/*
 * Holds the inflated rows for a user search result list and serves them by position. addViews
 * turns each batch of encoded user records into rows through a new SearchUserListItemAdapter and
 * appends or inserts them into items, which is created on the first non-empty batch. delView
 * removes the row whose tag equals a user id.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SearchUserListAdapter extends ImageLoader {
	private String[] resultArr;
	private List<View> items;///基本项
	private Context context;///上下文
	
	/**
	 * 搜索到的用户
	 * @param c
	 * @param resultArr
	 */
	public SearchUserListAdapter(Context c,String[] resultArr){
		context = c;
		this.resultArr = resultArr;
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
	 * 删除项
	 * @param userId
	 */
	public void delView(String userId){
		int position = -1;
		//1.查找要删除项的位置
		for(int i=0;i<items.size();i++){
			// SearchUserListItemAdapter tags each row with the plain user id, so a raw id matches
			// here. The loop does not break, so the last matching row is the one removed.
			if(items.get(i).getTag().toString().equals(userId)){
				position = i;
			}
		}
		//2.删除项
		if(position > -1){
			items.remove(position);
		}
	}

	/**
	 * 添加项(发布新的，获取最新的用户)
	 */
	public void addViews(){
		// Uses the constructor's array; repeated calls add duplicate rows.
		if(resultArr!=null && resultArr.length>0){
			addViews(resultArr);
		}
	}
	
	/**
	 * 添加项(点加载更多，查看更多的，获取历史的用户)
	 * @param resultArr
	 */
	public void addViews(String[] resultArr){
		if(resultArr!=null && resultArr.length>0){
			if(items == null){
				items = new ArrayList<View>();
			}
			SearchUserListItemAdapter dataAdapter = new SearchUserListItemAdapter(context,resultArr);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(views);
		}
	}
	
	/**
	 * 添加项(点加载更多，查看更多的，获取历史的用户)
	 * @param resultArr
	 */
	public void addViews(String[] resultArr,int location){
		if(resultArr!=null && resultArr.length>0){
			if(items == null){
				items = new ArrayList<View>();
			}
			SearchUserListItemAdapter dataAdapter = new SearchUserListItemAdapter(context,resultArr);
			ArrayList<View> views = dataAdapter.getViews();
			// location must be within 0 to items.size(); 0 places the batch before the current
			// rows.
			items.addAll(location,views);
		}
	}

	public List<View> getItems() {
		return items;
	}
	
	

}
