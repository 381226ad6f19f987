/*
 * Builds the row of page-number links for a paged list. calculatePager inflates one page_item per
 * number around currentPage and returns them in a list that the caller places itself, because
 * getView supplies no views. Every number view carries the same tag string and click listener, so
 * a listener shared by several pagers can tell them apart by tag.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvavio.tui.R;

import java.util.ArrayList;

public class PageAdapter extends BaseAdapter {
	private Context context;
	private View.OnClickListener clickListener;
	private int pageCount;
	private int currentPage;
	private String tag;
	/**
	 * Bounds the window of numbers around the current page: up to SPACE numbers before it and up
	 * to SPACE-1 after it, as the two loops below show.
	 */
	private final int SPACE=5;
	
	public PageAdapter(Context context, View.OnClickListener clickListener, int pageCount, String tag) {
		this.context = context;
		this.clickListener = clickListener;
		this.pageCount = pageCount;
		this.tag = tag;
	}
	
	public int getCount() {
		return pageCount;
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
		return calculatePager();			
	}	
	
	/**
	 * Each call inflates a fresh set of views. The result is the earlier page numbers, then the
	 * current page, then the later page numbers, all in ascending order.
	 */
	public ArrayList<View> calculatePager() {
		ArrayList<View> views = null;
		
		View pageItem = 
			View.inflate(context, R.layout.page_item, null);

		// With one page or none, no pager is built and null is returned, so callers must check for
		// null before adding the views.
		if(pageCount > 1) {
			views = new ArrayList<View>();
			
			// pages before the current one, within SPACE
			long i = (currentPage-SPACE);
			// Counts up from currentPage-SPACE and skips values below 1. With currentPage 7 this
			// yields 2 to 6; with currentPage 3 it yields only 1 and 2.
			while(i<currentPage) {
				if(i>0) {
		    		pageItem = View.inflate(context, R.layout.page_item, null);
		    		TextView pager = (TextView)pageItem.findViewById(R.id.pageNo);
		    		pager.setText(i+"");
		    		pager.setTag(tag);
		    		pager.setOnClickListener(clickListener);
		    		
		        	views.add(pager);	
				}
				
				i++;
			}
			
    		pageItem = View.inflate(context, R.layout.page_item, null);
    		TextView curPage = (TextView)pageItem.findViewById(R.id.pageNo);
    		curPage.setText(currentPage+"");
    		curPage.setTag(tag);
    		// The current page is shown but disabled, so it does not react to taps even though it
    		// is still given the listener.
    		curPage.setClickable(false);
    		curPage.setEnabled(false);
    		curPage.setOnClickListener(clickListener);
    		
        	views.add(curPage);				
			
			// pages after the current one, within SPACE
			i = (currentPage+1);			
			// Starts just after the current page, stops before currentPage+SPACE and drops numbers
			// above pageCount. With currentPage 7 and pageCount 9 this adds 8 and 9; with
			// pageCount 20 it adds 8 to 11.
			while(i<(currentPage+SPACE)) {
				if(i<=pageCount) {
		    		pageItem = View.inflate(context, R.layout.page_item, null);
		    		TextView pager = (TextView)pageItem.findViewById(R.id.pageNo);
		    		pager.setText(i+"");
		    		pager.setTag(tag);
		    		pager.setOnClickListener(clickListener);
		    		
		        	views.add(pager);							
				}
				
				i++;
			}			
		}
		
		return views;
	}
	
}
