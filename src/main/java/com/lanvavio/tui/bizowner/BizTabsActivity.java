/*
 * Business-owner hub screen: a back button, a tile that opens BizOrdersActivity, a tile that opens
 * BizsActivity, and the shared bottom navigation bar.
 */
package com.lanvavio.tui.bizowner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.tui.R;

public class BizTabsActivity extends ActivityBase {
    private ImageView backBtnView;
    private RelativeLayout bizOrdersWrapView;
    private RelativeLayout bizsWrapView;

    private LinearLayout homeTabsWrapView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bizowner_tabs);

        backBtnView = (ImageView)findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);

        bizOrdersWrapView = (RelativeLayout)findViewById(R.id.bizOrdersWrap);
        bizOrdersWrapView.setOnClickListener(activityListener);

        bizsWrapView = (RelativeLayout)findViewById(R.id.bizsWrap);
        bizsWrapView.setOnClickListener(activityListener);

        homeTabsWrapView = (LinearLayout)findViewById(R.id.homeTabsWrap);
        // Fills the bottom bar through the inherited inflateBottomNavBar, passing 0 as its first
        // argument.
        this.inflateBottomNavBar(0, homeTabsWrapView);
    }

    /**
     * Dispatches on the clicked view's id; each tile starts its activity without extras.
     */
    View.OnClickListener activityListener = new View.OnClickListener() {
        public void onClick(View v){
            if (R.id.backBtn == v.getId()) {
                back();
            } else if (R.id.bizOrdersWrap == v.getId()) {
                Intent bizOrdersActivity = new Intent(BizTabsActivity.this, BizOrdersActivity.class);
                startActivity(bizOrdersActivity);
            } else if (R.id.bizsWrap == v.getId()) {
                Intent bizsActivity = new Intent(BizTabsActivity.this, BizsActivity.class);
                startActivity(bizsActivity);
            }
        }
    };
}
