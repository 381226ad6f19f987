package com.lanvavio.assistant;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

/**
 * Handles the tags that older Html.fromHtml versions leave out: strike/del/s are struck through and
 * each li starts a new line with a bullet.
 */
public class AppTagHandler implements Html.TagHandler {

	private int strikeStart = -1;

	public AppTagHandler(Context context) {
	}

	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		if ("strike".equalsIgnoreCase(tag) || "del".equalsIgnoreCase(tag) || "s".equalsIgnoreCase(tag)) {
			if (opening) {
				strikeStart = output.length();
			} else if (strikeStart >= 0) {
				output.setSpan(new StrikethroughSpan(), strikeStart, output.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				strikeStart = -1;
			}
		} else if ("li".equalsIgnoreCase(tag) && opening) {
			if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
				output.append("\n");
			}
			output.append("• ");
		}
	}
}
