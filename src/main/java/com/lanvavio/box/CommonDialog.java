package com.lanvavio.box;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

/**
 * Dialog without a title that shows the given view as its content, as wide as the screen.
 * The content is set in the constructor, so callers can look up its views before show().
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context, View view) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public CommonDialog(Context context, LinearLayout view) {
		this(context, (View) view);
	}
}
