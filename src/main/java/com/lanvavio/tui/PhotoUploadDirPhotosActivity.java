/*
 * Shows the image files of one chosen folder in a grid and copies the user's selection into the
 * shared edit state before moving on to AddTuiActivity. Paths arrive in the "data" string list
 * extra and are kept only if the file still exists. ChildAdapter displays them and reports which
 * positions are selected. On finishing, selected paths are appended to the head photo list while
 * the edit detail text is blank, and to the tail photo list otherwise.
 */
package com.lanvavio.tui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.assistant.LesDealer;
import com.lanvavio.state.TuiEditState;
import com.lanvavio.util.ChildAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 点击某个图片文件夹后的处理
 */
public class PhotoUploadDirPhotosActivity extends ActivityBase 
{    
    /**
     * Filled in onCreate with only the paths whose files exist, then handed to ChildAdapter.
     */
    private List<String> list = new ArrayList<String>();
    
    private ImageView backBtnView;
    private TextView finishBtnView;
    private GridView mGridView;
    private ChildAdapter adapter;
    
    private View.OnClickListener activityListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {  
            if (R.id.backBtn == v.getId())
            {
                back();
            }
            else if (R.id.finishBtn == v.getId())
            {
                // Selected items are appended to lists obtained from the shared
                // AppConst.tuiEditState; with nothing selected the state is left untouched, but
                // navigation still happens.
                final TuiEditState tuiEditState = AppConst.tuiEditState;
               
                List<Integer> selectItems = adapter.getSelectItems();
                if (selectItems.size() > 0)
                {
                    // 头部图片
                    if (LesDealer.isNullOrEmpty(tuiEditState.getDetail().trim())) 
                    {
                        // Taken when the trimmed detail text is empty; nothing checks for
                        // duplicates, so choosing the same photo again appends it a second time.
                        List<String> headPhotos = tuiEditState.getHeadPhotos();
                        for (Integer i : selectItems) 
                        {
                            String tuiPhoto = adapter.getItem(i).toString();
                            headPhotos.add(tuiPhoto);
                        }
                        
                    }
                    // 尾部图片
                    else 
                    {
                        List<String> tailPhotos = tuiEditState.getTailPhotos();
                        for (Integer i : selectItems) 
                        {
                            String tuiPhoto = adapter.getItem(i).toString();
                            tailPhotos.add(tuiPhoto);
                        }
                    }
                }
                
                Intent addTuiActivity = new Intent(PhotoUploadDirPhotosActivity.this, AddTuiActivity.class);                
                startActivity(addTuiActivity);
                // finish removes this screen, so going back from AddTuiActivity does not return to
                // the grid.
                finish();
            }
        } 
    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_upload_dir_photos);
        
        backBtnView = (ImageView) findViewById(R.id.backBtn);
        backBtnView.setOnClickListener(activityListener);    
        
        finishBtnView = (TextView) findViewById(R.id.finishBtn);
        finishBtnView.setOnClickListener(activityListener);  
        
        mGridView = (GridView) findViewById(R.id.child_grid);
 
        // The extra may be missing or empty; in that case the grid is built over an empty list.
        final List<String> listTemp = this.getIntent().getStringArrayListExtra("data");
    		
    		if (null != listTemp && listTemp.size() > 0)
    		{
    			for (String path : listTemp)
    			{
    				File file = new File(path);
    				if (file.exists())
    				{
    					list.add(path);
    				}
    			}
    		}

            adapter = new ChildAdapter(this, list, mGridView);  
            mGridView.setAdapter(adapter);  
	}
	
	@Override
    public void onBackPressed() 
    {  
        super.onBackPressed();
    }
}
