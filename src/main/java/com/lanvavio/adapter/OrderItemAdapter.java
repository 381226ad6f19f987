/*
 * Builds order_item_result rows for the line items of one order and appends them to items, which
 * getView returns by position. Each record is split on VALUE_SP into item id, product id, encoded
 * name, encoded price, quantity and amount. Price and amount are appended after the layout's
 * existing label text. The remove control appears only when the adapter is editable and the order
 * status equals LesConst.ORDER_UNACCEPTED.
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

/**
 * 通用列表Adapter
 * 
 */
public class OrderItemAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private String[] orderItemArr;
	private List<View> items;
	/**
	 * Applies to every row. Together with editable, it decides whether the remove control is
	 * visible.
	 */
	private int status;

	private boolean editable = false;

	public OrderItemAdapter(Context context, View.OnClickListener activityListener,
			String[] orderItemArr, int status, boolean editable) {
		this.context = context;
		this.activityListener = activityListener;
		this.orderItemArr = orderItemArr;
		this.status = status;
		this.editable = editable;
	}

	@Override
	public int getCount() {
		// Counts built views, so records that threw are not counted.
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
		// Uses the constructor's array. Repeated calls append its rows again.
		addViews(orderItemArr);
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
							R.layout.order_item_result, null);
					listResultItemView.setTag(resultItemArr[0]);

					{
						String proName = LesDealer.decodeUTF8(resultItemArr[2]);

						TextView proNameView = (TextView) listResultItemView
								.findViewById(R.id.proName);
						proNameView.setText(proName);
						// The tag joins the product id with the decoded name through OBJECT_SP, so
						// the listener gets both the product id and its name.
						proNameView.setTag(resultItemArr[1]
								+ LesConst.OBJECT_SP + proName);
						proNameView.setOnClickListener(activityListener);
					}

					{
						String proPrice = LesDealer
								.decodeUTF8(resultItemArr[3]);

						TextView proPriceView = (TextView) listResultItemView
								.findViewById(R.id.proPrice);
						// Appends the value to the text the layout already shows. For example,
						// layout text L and price "9.90" give "L9.90". Running this twice on the
						// same view would repeat the value.
						proPriceView.setText(proPriceView.getText() + proPrice);
					}

					{
						String proQuantity = resultItemArr[4];

						TextView proQuantityView = (TextView) listResultItemView
								.findViewById(R.id.proQuantity);
						proQuantityView.setText(proQuantity);
					}

					{
						String amount = resultItemArr[5];

						TextView amountView = (TextView) listResultItemView
								.findViewById(R.id.amount);
						// Same appending as for the price: the amount follows the layout's own
						// text.
						amountView.setText(amountView.getText() + amount);
					}

					{
						TextView removeItemView = (TextView) listResultItemView
								.findViewById(R.id.removeItem);
						removeItemView.setTag(resultItemArr[0]);

						removeItemView.setOnClickListener(activityListener);
						// Visible only when both the status is ORDER_UNACCEPTED and the adapter is
						// editable. The editable check runs afterwards and hides the control in
						// every non-editable case.
						if (status == LesConst.ORDER_UNACCEPTED) {
							removeItemView.setVisibility(View.VISIBLE);
						} else {
							removeItemView.setVisibility(View.GONE);
						}

						if (!editable) {
							removeItemView.setVisibility(View.GONE);
						}
					}

					items.add(listResultItemView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
