package com.lanvavio.tui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lanvavio.activity.base.ActivityBase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the picture folders under external storage with their picture counts. A tap opens the
 * folder in getDirPhotosActivity() with the caller's extras and the folder's paths under "data".
 * The other pickers extend this and only name their own photos screen.
 */
public class PhotoUploadDirsActivity extends ActivityBase {
	private ImageView backBtnView;
	private ListView dirListView;
	private Handler scanHandler;
	/** The paths of each listed folder, in row order. */
	private List<ArrayList<String>> dirPhotos = new ArrayList<ArrayList<String>>();

	private View.OnClickListener activityListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (R.id.backBtn == v.getId()) {
				back();
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent dirPhotosActivity = new Intent(PhotoUploadDirsActivity.this, getDirPhotosActivity());
			dirPhotosActivity.putExtras(getIntent());
			dirPhotosActivity.putStringArrayListExtra("data", dirPhotos.get(position));
			startActivity(dirPhotosActivity);
		}
	};

	protected Class<?> getDirPhotosActivity() {
		return PhotoUploadDirPhotosActivity.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_upload_dirs);

		backBtnView = (ImageView) findViewById(R.id.backBtn);
		backBtnView.setOnClickListener(activityListener);

		dirListView = (ListView) findViewById(R.id.dirList);
		dirListView.setOnItemClickListener(itemClickListener);

		scanHandler = new MessageHandler() {
			@Override
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				for (Map.Entry<String, ArrayList<String>> dir : ((Map<String, ArrayList<String>>) msg.obj).entrySet()) {
					dirPhotos.add(dir.getValue());
					Map<String, String> row = new HashMap<String, String>();
					row.put("name", new File(dir.getKey()).getName());
					row.put("count", dir.getValue().size() + "");
					rows.add(row);
				}
				dirListView.setAdapter(new SimpleAdapter(PhotoUploadDirsActivity.this, rows, R.layout.photo_upload_dir_item,
						new String[] { "name", "count" }, new int[] { R.id.dirName, R.id.dirCount }));
			}
		};

		// The storage walk runs off the UI thread; the folders come back in msg.obj.
		new Thread() {
			public void run() {
				Map<String, ArrayList<String>> dirs = new LinkedHashMap<String, ArrayList<String>>();
				scanDir(Environment.getExternalStorageDirectory(), dirs);
				Message msg = new Message();
				msg.obj = dirs;
				scanHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Adds the pictures of dir and of its sub folders to dirs, keyed by folder path. Hidden folders
	 * are passed over.
	 */
	private void scanDir(File dir, Map<String, ArrayList<String>> dirs) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				if (!file.isHidden()) {
					scanDir(file, dirs);
				}
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) {
				ArrayList<String> photos = dirs.get(dir.getPath());
				if (photos == null) {
					photos = new ArrayList<String>();
					dirs.put(dir.getPath(), photos);
				}
				photos.add(file.getPath());
			}
		}
	}
}
