/*
 * Hub screen with three entries that open MyTuisActivity, MyTuiFavsActivity and
 * MyPhotoFavsActivity, plus a back button and the bottom navigation bar. onCreate binds every
 * clickable view to the single activityListener, which dispatches on view id and starts the
 * matching activity without extras.
 */
package com.lanvavio.tui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.tui.R;

/**
 * 推n收藏 activity
 */
public class TuinFavsActivity extends ActivityBase {
	
	private RelativeLayout photoFavsWrapView;
	private RelativeLayout tuisWrapView;
	private RelativeLayout tuiFavsWrapView;
	private ImageView backBtnView;
	private LinearLayout homeTabsWrapView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_profile_tui_n_favs);
        
        this.backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		this.backBtnView.setOnClickListener(this.activityListener);
		
		this.photoFavsWrapView = (RelativeLayout) this.findViewById(R.id.photoFavsWrap);
		this.photoFavsWrapView.setOnClickListener(this.activityListener);
		
		this.tuisWrapView = (RelativeLayout) this.findViewById(R.id.tuisWrap);
		this.tuisWrapView.setOnClickListener(this.activityListener);
		
		this.tuiFavsWrapView = (RelativeLayout) this.findViewById(R.id.tuiFavsWrap);
		this.tuiFavsWrapView.setOnClickListener(this.activityListener);
        
		this.homeTabsWrapView = (LinearLayout) this.findViewById(R.id.homeTabsWrap);
		// The bottom bar is built by ActivityBase's inflateBottomNavBar inside the homeTabsWrap
		// layout.
		this.inflateBottomNavBar(0, this.homeTabsWrapView);
	}
	
	/**
	 * Each matched id either goes back or starts one activity. Clicks from other views are
	 * ignored.
	 */
	View.OnClickListener activityListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			}
			else if (R.id.tuisWrap == v.getId()) {
				Intent myTuisActivity = new Intent(TuinFavsActivity.this, MyTuisActivity.class);
				startActivity(myTuisActivity);
			}
			else if (R.id.tuiFavsWrap == v.getId()) {
				Intent myTuiFavsActivity = new Intent(TuinFavsActivity.this, MyTuiFavsActivity.class);
				startActivity(myTuiFavsActivity);
			}
			else if (R.id.photoFavsWrap == v.getId()) {
				Intent myPhotoFavsActivity = new Intent(TuinFavsActivity.this, MyPhotoFavsActivity.class);
				startActivity(myPhotoFavsActivity);
			}
		}

	};
}
