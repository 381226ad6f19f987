/*
 * Builds order_result rows from delimited order records and appends them to items, which getView
 * returns by position. Each whole row is clickable and tagged with the order id. The order number
 * can carry a black running-number prefix. The start value offsets that numbering, so a page built
 * with a later start continues the count.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表Adapter
 * 
 */
public class OrderListAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] orderArr;
	private List<View> items;
	/**
	 * Position of this array's first record in the overall list, used only for the numbering
	 * prefix.
	 */
	private int start = 0;
	private boolean displayNo = false;

	public OrderListAdapter(Context context, View.OnClickListener activityListener,
			String[] orderArr, int start, boolean displayNo) {
		this.context = context;
		this.activityListener = activityListener;
		this.orderArr = orderArr;
		this.start = start;
		this.displayNo = displayNo;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listResultItemView = items.get(position);
		return listResultItemView;
	}

	public List<View> getItems() {
		return items;
	}

	public void addViews() {
		addViews(orderArr);
	}

	/**
	 * 新增item view到集合
	 * 
	 * @param orderArr
	 */
	public void addViews(String[] orderArr) {
		if (orderArr != null && orderArr.length > 0) {
			if (items == null) {
				items = new ArrayList<View>();
			}

			View listResultItemView = null;
			for (int i = 0; i < orderArr.length; i++) {
				try {
					String[] resultItemArr = orderArr[i]
							.split(LesConst.VALUE_SP);

					listResultItemView = View.inflate(context,
							R.layout.order_result, null);
					listResultItemView.setTag(resultItemArr[0]);
					// The whole row reports to the listener, tagged with field 0, the order id.
					listResultItemView.setOnClickListener(activityListener);

					TextView orderNo = (TextView) listResultItemView
							.findViewById(R.id.orderNo);

					{
						String orderNoValue = LesDealer
								.decodeUTF8(resultItemArr[1]);
						if (displayNo) {
							// One-based number: start + i + 1. For example, start 20 and i 0 give
							// "21. ". Every call to addViews numbers from the same start again.
							String prefixNo = (start + i + 1) + ". ";

							SpannableStringBuilder style = new SpannableStringBuilder(
									prefixNo + orderNoValue);

							// Only the prefix span is colored black; the order number keeps the
							// TextView's own color.
							style.setSpan(new ForegroundColorSpan(Color.BLACK),
									0, prefixNo.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							orderNo.setText(style);

						} else {
							orderNo.setText(orderNoValue);
						}
					}

					{

						String totalAmount = LesDealer
								.decodeUTF8(resultItemArr[3]);

						TextView totalAmountView = (TextView) listResultItemView
								.findViewById(R.id.totalAmount);

						// A value equal to LesConst.EMPTY_VALUE hides the amount view entirely.
						// Any other value is appended after the layout's existing text.
						if (LesConst.EMPTY_VALUE.equals(totalAmount)) {
							totalAmountView.setVisibility(View.GONE);
						} else {
							totalAmountView.setText(totalAmountView.getText()
									+ totalAmount);
						}
					}

					{
						// The order time is field 6 and is shown without decoding.
						String orderTimeValue = resultItemArr[6];

						TextView orderTime = (TextView) listResultItemView
								.findViewById(R.id.orderTime);

						orderTime.setText(orderTimeValue);
					}

					items.add(listResultItemView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
