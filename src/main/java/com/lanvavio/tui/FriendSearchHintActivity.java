/*
 * Lets the user type a friend search keyword before running the search. Each edit copies the text
 * into a tappable search row and shows or hides the suggestion area depending on whether the text
 * is empty. Tapping the search button or that row opens FriendSearchActivity with the current text
 * as extra "k".
 */
package com.lanvavio.tui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.assistant.LesDealer;

public class FriendSearchHintActivity extends ActivityBase {
	private ImageView backBtnView;
	
	private LinearLayout searchBtnBoxView;
	private EditText searchInpView;
	
	private LinearLayout searchSuggestsBoxView;
	private LinearLayout searchRowBoxView;
	private TextView searchRowView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		setContentView(R.layout.activity_friend_search_hint);
		
		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener); 
		
		searchBtnBoxView = (LinearLayout) findViewById(R.id.searchBtnBox);
		searchBtnBoxView.setOnClickListener(activityListener); 
		
		searchRowBoxView = (LinearLayout) findViewById(R.id.searchRowBox);
		searchRowBoxView.setOnClickListener(activityListener); 
		searchRowView = (TextView) findViewById(R.id.searchRow);
		
		searchSuggestsBoxView = (LinearLayout) findViewById(R.id.searchSuggestsBox);
		searchInpView = (EditText) findViewById(R.id.searchInp);
		
		// The watcher is registered before setText below, so a keyword carried in by the intent
		// immediately fills and shows the search row.
		searchInpView.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		  
			public void afterTextChanged(Editable s) {
				String key = searchInpView.getText().toString();
				
				searchRowView.setText(key);
				
				// Empty text hides both the row and the suggestion box; any other text shows them.
				if(LesDealer.isNullOrEmpty(key)) {
					searchRowBoxView.setVisibility(TextView.GONE);
					searchSuggestsBoxView.setVisibility(TextView.GONE);
				} else {
					searchRowBoxView.setVisibility(TextView.VISIBLE);
					searchSuggestsBoxView.setVisibility(TextView.VISIBLE);
				}
		   }
		});
		searchInpView.setText(LesDealer.toStringValue(getIntent().getStringExtra("k"), ""));
	}
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(R.id.backBtn == v.getId()) {
				back();
			} else if(R.id.searchBtnBox == v.getId() || R.id.searchRowBox == v.getId()) {
    			// The keyword is passed on as typed, with no check for emptiness.
    			String keyword = searchInpView.getText().toString();
    			
    			Bundle extras = new Bundle();
    			extras.putString("k", keyword);
    		
    			Intent friendSearchActivity = new Intent(FriendSearchHintActivity.this, FriendSearchActivity.class);
    			friendSearchActivity.putExtras(extras);
    			startActivity(friendSearchActivity);
    		}
		}
	};
}
