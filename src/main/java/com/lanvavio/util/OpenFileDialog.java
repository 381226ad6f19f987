package com.lanvavio.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * File browser dialog that starts at external storage and lists the root, the parent folder, the
 * folders and the files whose extension is in suffix (".wav;.mp3;"). Icons come from images by
 * key: "/" root, ".." parent, "." folder, the extension without its dot, else "". Choosing a file
 * closes the dialog and calls back with its path under "path".
 */
public class OpenFileDialog {

	public static Dialog createDialog(int id, Context context, String title, CallbackBundle callback,
			String suffix, Map<String, Integer> images) {
		Dialog dialog = new Dialog(context);
		dialog.setTitle(title);
		dialog.setContentView(new FileSelectView(context, dialog, callback, suffix.toLowerCase(), images));
		return dialog;
	}

	private static class FileSelectView extends ListView implements AdapterView.OnItemClickListener {
		private Dialog dialog;
		private CallbackBundle callback;
		private String suffix;
		private Map<String, Integer> images;
		private String path = Environment.getExternalStorageDirectory().getPath();
		private List<Map<String, Object>> items;

		public FileSelectView(Context context, Dialog dialog, CallbackBundle callback, String suffix,
				Map<String, Integer> images) {
			super(context);
			this.dialog = dialog;
			this.callback = callback;
			this.suffix = suffix;
			this.images = images;
			setOnItemClickListener(this);
			refresh();
		}

		private void refresh() {
			items = new ArrayList<Map<String, Object>>();
			items.add(item("/", "/", images.get("/")));
			String parent = new File(path).getParent();
			if (parent != null) {
				items.add(item("..", parent, images.get("..")));
			}
			List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
			File[] children = new File(path).listFiles();
			if (children != null) {
				Arrays.sort(children);
				for (File f : children) {
					if (f.isDirectory()) {
						items.add(item(f.getName(), f.getPath(), images.get(".")));
					} else {
						String name = f.getName().toLowerCase();
						String ext = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
						if (ext.length() > 0 && suffix.contains("." + ext + ";")) {
							files.add(item(f.getName(), f.getPath(), images.containsKey(ext) ? images.get(ext) : images.get("")));
						}
					}
				}
			}
			items.addAll(files);
			setAdapter(new SimpleAdapter(getContext(), items, android.R.layout.activity_list_item,
					new String[] { "img", "name" }, new int[] { android.R.id.icon, android.R.id.text1 }));
		}

		private static Map<String, Object> item(String name, String path, Integer img) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("name", name);
			item.put("path", path);
			item.put("img", img);
			return item;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String clicked = (String) items.get(position).get("path");
			if (new File(clicked).isDirectory()) {
				path = clicked;
				refresh();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("path", clicked);
				dialog.dismiss();
				callback.callback(bundle);
			}
		}
	}
}
