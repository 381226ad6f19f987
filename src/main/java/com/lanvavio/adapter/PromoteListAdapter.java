/*
 * Keeps a growing list of inflated promotion row views and hands them out by position. Each
 * addViews call passes a batch of encoded record strings to a new PromoteListItemAdapter, whose
 * getViews result is appended to items or inserted into it, and delView removes a row whose tag
 * string equals a given id. The items list stays null until the first non-empty batch arrives, so
 * getCount reports 0 before that.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lanvavio.base.adapter.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PromoteListAdapter extends ImageLoader {
	private List<View> items;///基本项
	private String[] resultArr;
	private Context context;
	private View.OnClickListener activityListener;///活动点击响应处理器
	
	/**
	 * 加载推广列表
	 * @param c
	 * @param activityListener
	 * @param resultArr
	 */
	public PromoteListAdapter(Context c,View.OnClickListener activityListener,String[] resultArr){
		context = c;
		this.activityListener = activityListener;
		this.resultArr = resultArr;
	}
	
	public int getCount() {
		return items!=null?items.size():0;
	}

	public Object getItem(int position) {
		// Returns the position itself rather than the row view, so callers that want the view must
		// go through getItems or getView.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		// The recycled view argument is ignored; each position always returns its own prebuilt
		// view from items.
		View view1 = items.get(position);
		return view1;
	}
	
	/**
	 * 删除项
	 * @param tuiId
	 */
	public void delView(String tuiId){
		int position = -1;
		//1.查找要删除项的位置
		for(int i=0;i<items.size();i++){
			// Rows are tagged by PromoteListItemAdapter as dataType + OBJECT_SP + id, so tuiId
			// must be in that same combined form to match. The loop does not stop at the first
			// hit, so if two rows share a tag, the later one is removed.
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
	 * 添加项(发布新的推，获取最新的推)
	 */
	public void addViews(){
		// Reuses the array given to the constructor, so calling this twice adds the same rows
		// twice.
		if(resultArr!=null && resultArr.length>0){
			addViews(resultArr);
		}
	}

	/**
	 * 添加项(点加载更多，查看更多的推，获取历史的推)
	 * @param resultArr
	 */
	public void addViews(String[] resultArr){
		if(resultArr!=null && resultArr.length>0){
			if(items == null){
				items = new ArrayList<View>();
			}
			PromoteListItemAdapter dataAdapter = new PromoteListItemAdapter(context,activityListener,resultArr);
			ArrayList<View> views = dataAdapter.getViews();
			items.addAll(views);
		}
	}
	
	/**
	 * 添加项(点加载更多，查看更多的推，获取历史的推)
	 * @param resultArr
	 */
	public void addViews(String[] resultArr,int location){
		if(resultArr!=null && resultArr.length>0){
			if(items == null){
				items = new ArrayList<View>();
			}
			PromoteListItemAdapter dataAdapter = new PromoteListItemAdapter(context,activityListener,resultArr);
			ArrayList<View> views = dataAdapter.getViews();
			// location must lie between 0 and items.size(); for example, 0 puts the new batch
			// ahead of all existing rows.
			items.addAll(location,views);
		}
	}

	public List<View> getItems() {
		return items;
	}
	
	

}
