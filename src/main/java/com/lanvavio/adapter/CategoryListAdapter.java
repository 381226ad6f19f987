/*
 * Builds a category list whose first row stands for the parent category and whose later rows come
 * from delimited category strings. addViews inflates one row per entry and chooses the layout by
 * the first field. getCount and getView serve the accumulated rows. Every row's tag is the full
 * source string, so a click handler gets all of its fields back.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryListAdapter extends ImageLoader {
	private Context context;
	/**
	 * Null until the first addViews call, so getView must not run before then.
	 */
	private List<View> items;
	private String[] catArr;
	private String parentCat;

	public CategoryListAdapter(Context c, String parentCat, String[] catArr) {
		super();
		this.context = c;
		this.parentCat = parentCat;
		this.catArr = catArr;
	}

	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View item = items.get(position);

		return item;
	}

	/**
	 * Requires parentCat to be non-null with at least three fields, since field 2 supplies the
	 * name. The parent row goes in first, so it sits at position 0, ahead of every child row.
	 */
	public void addViews() {
		// Add the top-level view for the parent category
		View catV = View.inflate(context, R.layout.search_cat_item, null);
		String[] catInfoArr = parentCat.split(LesConst.VALUE_SP);
		// Set cat name
		TextView catNameV = (TextView) catV.findViewById(R.id.catName);
		// The parent's decoded name follows a fixed prefix that the child rows do not get.
		catNameV.setText("所有" + LesDealer.decodeUTF8(catInfoArr[2]));
		// Set cat tag
		catV.setTag(parentCat);

		if (items == null) {
			items = new ArrayList<View>();
		}
		items.add(catV);
		
		addViews(catArr);
	}

	/**
	 * Can be called again to append more rows. A null or empty array adds nothing.
	 */
	public void addViews(String[] catArr) {
		if (catArr != null && catArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}

			int yes = LesConst.YES;
			for (int index = 0; index < catArr.length; index++) {
				View catV = null;
				TextView catNameV = null;
				String[] catInfoArr = null;
				int root = 0;
				try {
					// A field 0 equal to LesConst.YES selects the search_cat_item layout, the same
					// one the parent row uses. Any other value selects view_cat_item. For example,
					// a root of 0 when YES is 1 gives a view_cat_item row.
					catInfoArr = catArr[index].split(LesConst.VALUE_SP);
					root = LesDealer.toIntValue(catInfoArr[0]);

					if (yes == root) {
						catV = View.inflate(context, R.layout.search_cat_item,
								null);

						// Set cat name
						catNameV = (TextView) catV.findViewById(R.id.catName);
						// If field 2 is missing, the exception comes before items.add, so that
						// entry adds no row and the loop moves on.
						catNameV.setText(LesDealer.decodeUTF8(catInfoArr[2]));

						// Set cat tag
						catV.setTag(catArr[index]);

						items.add(catV);
					} else {
						catV = View.inflate(context, R.layout.view_cat_item,
								null);

						// Set cat name
						catNameV = (TextView) catV.findViewById(R.id.catName);
						catNameV.setText(LesDealer.decodeUTF8(catInfoArr[2]));

						// Set cat tag
						catV.setTag(catArr[index]);

						items.add(catV);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
