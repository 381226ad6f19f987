/*
 * Shows the image files of one folder in a grid for multi-selection and appends the picked paths
 * to the shared product-edit state. onCreate keeps only the paths from the "data" extra that exist
 * on disk and hands them, with plst, to ProductPhotoChildAdapter. The finish button reads the
 * selected positions from the adapter and appends those items to the product or description photo
 * list of AppConst.proEditState. It then opens EditProductStep3Activity with the id extras.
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
import com.lanvavio.state.ProductEditState;
import com.lanvavio.tui.R;
import com.lanvavio.util.ProductPhotoChildAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductPhotoUploadDirPhotosActivity extends ActivityBase {

    private ImageView backBtnView;
    private TextView finishBtnView;

    private GridView mGridView;

    private ProductPhotoChildAdapter adapter;

    /**
     * Same selector rule as the gallery screen: "pro" means product photos, anything else means
     * description photos.
     */
    private String plst = null;

    private String proId;
    private String bizId;
    private String from;

    /**
     * Filled once in onCreate and handed to the adapter, so grid positions refer to this filtered
     * list.
     */
    private List<String> list = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_upload_dir_photos);
        Intent intent = getIntent();
        if (intent != null) {
            plst = intent.getStringExtra("plst");
            proId = LesDealer.toStringValue(intent.getStringExtra("pro_id"), null);
            bizId = intent.getStringExtra("biz_id");
            from = LesDealer.toStringValue(intent.getStringExtra("from"), null);
        }

        backBtnView = (ImageView) this.findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);

        finishBtnView = (TextView) this.findViewById(R.id.finishBtn);
        finishBtnView.setOnClickListener(activityListener);

        mGridView = (GridView) findViewById(R.id.child_grid);
        // A null or empty extra leaves the list empty and the grid shows nothing.
        List<String> listTemp = getIntent().getStringArrayListExtra("data");
        if (listTemp != null && listTemp.size() > 0) {
            for (String path : listTemp) {
                File file = new File(path);
                // Paths whose file no longer exists are dropped, so with inputs a, missing, c the
                // grid shows two items at positions 0 and 1.
                if (file.exists()) {
                    list.add(path);
                }
            }
        }

        adapter = new ProductPhotoChildAdapter(this, plst, list, mGridView);
        mGridView.setAdapter(adapter);
    }

    private View.OnClickListener activityListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (R.id.backBtn == v.getId()) {
                back();
            } else if (R.id.finishBtn == v.getId()) {
                ProductEditState proEditState = AppConst.proEditState;
                // Selections are adapter positions; getItem maps each back to its path string.
                List<Integer> selectItems = adapter.getSelectItems();
                // With nothing selected, the state is left untouched but step 3 is still opened.
                if (selectItems.size() > 0) {
                    List<String> bizPhotos;
                    if ("pro".equals(plst)) {
                        bizPhotos = proEditState.getProPhotos();
                    } else {
                        bizPhotos = proEditState.getDescPhotos();
                    }
                    // Paths are appended in selection order without checking for entries already
                    // in the list, so re-picking a photo adds it again.
                    for (Integer itemId : selectItems) {
                        String bizPhoto = adapter.getItem(itemId).toString();
                        bizPhotos.add(bizPhoto);
                    }
                }
                Bundle extras = new Bundle();
                extras.putString("pro_id", proId);
                if (bizId != null) {
                    extras.putString("biz_id", bizId);
                }
                // Unlike the gallery screen, from is put only when non-null.
                if (from != null) {
                    extras.putString("from", from);
                }

                // No flags are added and this activity is not finished, so it stays on the back
                // stack under step 3.
                Intent intent = new Intent(ProductPhotoUploadDirPhotosActivity.this, EditProductStep3Activity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        }
    };

	/**
	 * Only delegates to the default back behaviour.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
