package com.lanvavio.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.state.TuiEditState;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the photo files of one folder, each with a check box. Checked positions are kept in the
 * order they were checked; no more can be checked than getRoom() allows. This one picks photos
 * for a post, the subclasses for a business, a user and a product.
 */
public class ChildAdapter extends BaseAdapter {
	private static final int THUMB_SIZE = 200;

	private Context context;
	private List<String> list;
	private List<Integer> selectItems = new ArrayList<Integer>();

	public ChildAdapter(Context context, List<String> list, GridView gridView) {
		this.context = context;
		this.list = list;
	}

	/**
	 * How many photos may still be added.
	 */
	protected int getRoom() {
		return TuiEditState.MAX_PHOTO_COUNT - AppConst.tuiEditState.getPhotoCount();
	}

	public List<Integer> getSelectItems() {
		return selectItems;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.grid_child_item, null);
		}
		String path = list.get(position);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		opts.inSampleSize = Math.max(1, Math.max(opts.outWidth, opts.outHeight) / THUMB_SIZE);
		opts.inJustDecodeBounds = false;
		((ImageView) convertView.findViewById(R.id.child_image)).setImageBitmap(BitmapFactory.decodeFile(path, opts));

		final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
		checkBox.setChecked(selectItems.contains(position));
		checkBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!checkBox.isChecked()) {
					selectItems.remove(Integer.valueOf(position));
				} else if (selectItems.size() < getRoom()) {
					selectItems.add(position);
				} else {
					checkBox.setChecked(false);
					Toast.makeText(context, "最多还能添加" + getRoom() + "张", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}
}
