/*
 * Shows the file paths passed in the "data" extra as a selectable photo grid. On finish, the
 * chosen paths are added to AddUserPhotoActivity's shared userPhotos. onCreate drops paths whose
 * files no longer exist, and the adapter works on that filtered list. The finish click reads the
 * adapter's selected positions, stores each path as both key and value, then starts
 * AddUserPhotoActivity.
 */
package com.lanvavio.tui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.tui.R;
import com.lanvavio.util.UserPhotoChildAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 图片内容界面 */
public class UPhotoUploadDirPhotosActivity extends ActivityBase {
	private ImageView backBtnView;
	private TextView finishBtnView;
	private GridView mGridView;
	private UserPhotoChildAdapter adapter;
	
	/**
	 * Grid positions index this filtered list, not the original extra.
	 */
	private List<String> list = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_uphoto_upload_dir_photos);
		
		this.backBtnView = (ImageView) this.findViewById(R.id.backBtn);
		this.backBtnView.setOnClickListener(this.activityListener);
		
		this.finishBtnView = (TextView) this.findViewById(R.id.finishBtn);
		this.finishBtnView.setOnClickListener(activityListener);
		
		mGridView = (GridView) this.findViewById(R.id.child_grid);
		List<String> listTemp = this.getIntent().getStringArrayListExtra("data");
		// A missing or empty extra leaves the list and the grid empty.
		if (listTemp != null && listTemp.size() > 0) {
			for (String str : listTemp) {
				File file = new File(str);
				if (file.exists()) {
					list.add(str);
				}
			}
		}
		adapter = new UserPhotoChildAdapter(this, list, mGridView);
		mGridView.setAdapter(adapter);
	}
	
	/**
	 * Only delegates to the default back handling.
	 */
	@Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
	
	private View.OnClickListener activityListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			}
			else if (R.id.finishBtn == v.getId()) {
				// Selected items are adapter positions, and each item's text is its file path.
				List<Integer> selectItems = adapter.getSelectItems();
				if (selectItems.size() > 0) {
					String userPhoto;
					for (Integer i : selectItems) {
						userPhoto = adapter.getItem(i).toString();
						// Keyed by the path, so a photo picked more than once is stored once.
						AddUserPhotoActivity.userPhotos.put(userPhoto, userPhoto);
					}
				}
				// AddUserPhotoActivity is started even when nothing was selected.
				Intent addUserPhotoActivity = new Intent(UPhotoUploadDirPhotosActivity.this, AddUserPhotoActivity.class);
		    	startActivity(addUserPhotoActivity);
			}
		}
	};
}
