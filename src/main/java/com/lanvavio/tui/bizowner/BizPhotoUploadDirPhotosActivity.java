/*
 * Lets the user pick photos from one folder's grid and adds them to the business being edited.
 * onCreate keeps only the paths from the "data" extra that exist on disk and hands them to
 * BizPhotoChildAdapter. The finish button appends the chosen paths to the photo list of the shared
 * AppConst.bizEditState and opens EditBizStep3Activity with the biz id and "from" extras.
 */
package com.lanvavio.tui.bizowner;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.state.BizEditState;
import com.lanvavio.tui.R;
import com.lanvavio.util.BizPhotoChildAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BizPhotoUploadDirPhotosActivity extends ActivityBase {
	private ImageView backBtnView;
	private TextView finishBtnView;
	private GridView mGridView;
	private BizPhotoChildAdapter adapter;	
	/**
	 * Paths that existed when the screen opened; the adapter's selected positions index into this
	 * order.
	 */
	private List<String> list = new ArrayList<String>();
	
	private String from;
	private String bizId;
	
	private View.OnClickListener activityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(R.id.backBtn == v.getId()) {
				back();
			}else if(R.id.finishBtn == v.getId()){
				BizEditState bizEditState = AppConst.bizEditState;

                List<Integer> selectItems = adapter.getSelectItems();
				if(selectItems.size() > 0){
					List<String> bizPhotos = bizEditState.getPhotos();

					// Selected positions are turned into paths through the adapter and appended
					// as-is, with no check for paths already in the list.
					for(Integer selectItem : selectItems){
                        String bizPhoto = adapter.getItem(selectItem).toString();
						bizPhotos.add(bizPhoto);
					}
				}

				// This runs whether or not anything was selected, so finishing with no selection
				// returns to step 3 with the photo list unchanged.
				Bundle extras = new Bundle();
				extras.putString("biz_id", bizId);
				if(from != null) {
					extras.putString("from", from);
				}

				Intent editBizStep3Activity = new Intent(BizPhotoUploadDirPhotosActivity.this, EditBizStep3Activity.class);
				editBizStep3Activity.putExtras(extras);
				startActivity(editBizStep3Activity);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_photo_upload_dir_photos);
		Intent intent = getIntent();
		if(intent != null) {
			// toStringValue falls back to null here, so a missing extra leaves the field null.
			bizId = LesDealer.toStringValue(intent.getStringExtra("biz_id"), null);
			from = LesDealer.toStringValue(intent.getStringExtra("from"), null);
		}
		
		backBtnView = (ImageView)findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);
		
		finishBtnView = (TextView)findViewById(R.id.finishBtn);
		finishBtnView.setOnClickListener(activityListener);
		
		mGridView =(GridView)findViewById(R.id.child_grid);
		List<String>listTemp= getIntent().getStringArrayListExtra("data");
		// A null or empty extra leaves the grid empty; paths whose file no longer exists are
		// dropped.
		if(listTemp != null && listTemp.size() > 0 ) {
			for(String path : listTemp){
				File file = new File(path);
				if(file.exists()){
					list.add(path);
				}
			}
		}
		 adapter = new BizPhotoChildAdapter(this, list, mGridView);
		 mGridView.setAdapter(adapter);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
