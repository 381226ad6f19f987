/*
 * Builds stored product rows for a search-style list. addViews parses each delimited record,
 * inflates a search_result row, fills in the photo, an optionally numbered name and the price, and
 * appends the row. getView returns the stored row by position. The start offset lets numbering
 * continue across pages. The buy flag, together with each product's shelf state, decides whether
 * the add-to-cart control shows.
 */
package com.lanvavio.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.base.adapter.ImageLoader;
import com.lanvavio.tui.R;

import java.util.ArrayList;
import java.util.List;

public class ProductListAdapter extends ImageLoader {
	private Context context;
	private View.OnClickListener activityListener;
	private List<View> items;
	private String[] proArr;
	/**
	 * Number of items before this batch. It is used only when displayNo is set, to offset the
	 * visible index.
	 */
	private int start=0;
	private boolean displayNo=false;
	private boolean buy=false;
	
	/**
	 * Target size, in both dimensions, for the zoomed thumbnail.
	 */
	private final int PHOTO_WIDTH = 60;
	
	public ProductListAdapter(Context context, View.OnClickListener activityListener,
			String[] proArr, int start, boolean displayNo, boolean buy) {
		super();
		this.context = context;
		this.activityListener = activityListener;
		this.proArr = proArr; 
		this.start = start;
		this.displayNo = displayNo;
		this.buy = buy;
	}

	public int getCount() {
		return (items!=null)?items.size():0;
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
    
	public List<View> getItems() {
		return items;
	}
	
	public void addViews() {
		addViews(proArr);
	}
	
	public void addViews(String[] proArr) {
		if(proArr==null || proArr.length<1)
			return;
		
		if(items==null)
			items = new ArrayList<View>();
		
		for(int i=0;i<proArr.length;i++) {
			try{
				// Fields used are 0 id, 1 encoded name, 2 photo path, 3 price, 4 encoded unit and
				// 5 shelf flag.
				String[] proInfoArr = proArr[i].split(LesConst.VALUE_SP);
				
				View proItem = View.inflate(context, R.layout.search_result, null);
				proItem.setOnClickListener(activityListener);
				
				ImageView proPhotoView = (ImageView)proItem.findViewById(R.id.proPhoto);
				
				// Photos load only when the user setting equals YES. Otherwise the image view is
				// removed from the layout, though it still receives the tag below.
				if(AppConst.userState.getDisplayPhoto() == LesConst.YES) {
					String proPhoto = proInfoArr[2];
					loadZoomedImage(proPhotoView, proPhoto, PHOTO_WIDTH, PHOTO_WIDTH);
				} else {
					proPhotoView.setVisibility(View.GONE);
				}
				
				TextView proNameView = (TextView)proItem.findViewById(R.id.proName);
				
				String proName = LesDealer.decodeUTF8(proInfoArr[1]);
				
				if(displayNo) {
					// The index is start plus position plus one: with start 20, the first row of
					// this batch reads "21. " followed by the name.
					String listNo = new StringBuilder()
						.append(start+i+1)
						.append(". ")
						.toString();
					
					SpannableStringBuilder style = new SpannableStringBuilder((new StringBuilder()).append(listNo).append(proName).toString());
					
					// Only the number prefix, including its dot and space, is coloured black; the
					// name keeps the view's own colour.
					style.setSpan(
						new ForegroundColorSpan(Color.BLACK), 
						0,
						listNo.length(), 
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
					proNameView.setText(style);
				}
				else
					proNameView.setText(proName);
				
				String price = proInfoArr[3];
				TextView priceView = (TextView)proItem.findViewById(R.id.price);
				// The price text is the price_unit string resource followed by the raw price
				// field.
				priceView.setText(new StringBuilder()
					.append(context.getResources().getString(R.string.price_unit))
					.append(price)
					.toString());
				
				String qunit = LesDealer.decodeUTF8(proInfoArr[4]);
				
				// The tag joins id, encoded name, price and encoded unit with OBJECT_SP. Name and
				// unit were decoded above and are encoded again here. The row, the photo and
				// add-to-cart all share this value.
				String itemTag = new StringBuilder()
					.append(proInfoArr[0])
					.append(LesConst.OBJECT_SP)
					.append(LesDealer.encodeUTF8(proName))
					.append(LesConst.OBJECT_SP)
					.append(price)
					.append(LesConst.OBJECT_SP)
					.append(LesDealer.encodeUTF8(qunit)).toString();
				
				proPhotoView.setTag(itemTag);
				
				TextView addToCartView = (TextView)proItem.findViewById(R.id.addToCart);
				addToCartView.setTag(itemTag);
				addToCartView.setOnClickListener(activityListener); 
				
				int onShelf = LesDealer.toIntValue(proInfoArr[5]);
				// The control is hidden when buying is off for this list or when the shelf flag
				// equals NO.
				if(!buy || LesConst.NO==onShelf)
					addToCartView.setVisibility(View.GONE);
				
				proItem.setTag(itemTag);
				
				items.add(proItem);										
			}
			catch(Exception e) {
				e.printStackTrace();	
			}
		}
		
	}
}
