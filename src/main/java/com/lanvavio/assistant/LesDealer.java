package com.lanvavio.assistant;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.util.Validator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Static helpers for text, numbers, dates and small files. Nothing here throws a checked
 * exception; a conversion of bad input gives the default.
 */
public class LesDealer {

	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?src\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);

	/** True for null and for blank text. */
	public static boolean isNullOrEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	// text

	/** URL-decodes UTF-8 text; null gives "", undecodable text is returned as it is. */
	public static String decodeUTF8(String s) {
		return decodeUTF8(s, s == null ? "" : s);
	}

	public static String decodeUTF8(String s, String def) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return def;
		}
	}

	/** URL-encodes text as UTF-8; null gives "". */
	public static String encodeUTF8(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static String toStringValue(String s) {
		return toStringValue(s, "");
	}

	public static String toStringValue(String s, String def) {
		return s == null ? def : s;
	}

	/** Replaces the characters that could break markup or a query (< > ' " \) with replacement. */
	public static String filterText(String text, String replacement) {
		return text == null ? null : text.replaceAll("[<>'\"\\\\]", replacement);
	}

	/** Turns a name into a URL path segment: runs of URL-special characters become "-". */
	public static String hideSpecialUrlChars(String s) {
		return toStringValue(s).trim().replaceAll("[\\s/\\\\?#&%+=:;,.'\"<>]+", "-");
	}

	// numbers

	public static int toIntValue(Object o) {
		return toIntValue(o, 0);
	}

	public static int toIntValue(Object o, int def) {
		try {
			return Integer.parseInt(o.toString().trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static long toLongValue(Object o) {
		return toLongValue(o, 0);
	}

	public static long toLongValue(Object o, long def) {
		try {
			return Long.parseLong(o.toString().trim());
		} catch (Exception e) {
			return def;
		}
	}

	public static double toDoubleValue(Object o) {
		try {
			return Double.parseDouble(o.toString().trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public static float toFloatValue(Object o) {
		return (float) toDoubleValue(o);
	}

	/** "true" (any case) or "1". */
	public static boolean toBooleanValue(String s) {
		return s != null && (LesConst.TRUE.equalsIgnoreCase(s.trim()) || "1".equals(s.trim()));
	}

	/** Money text with two decimals, e.g. 3.456 gives "3.46". */
	public static String calculate2(double value) {
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Rows needed for count items in rows of colSize. */
	public static int calRowSize(int count, int colSize) {
		return colSize <= 0 ? 0 : (count + colSize - 1) / colSize;
	}

	/**
	 * Name of the star drawable for the average of ratingSum over count reviews, in half stars:
	 * small_stars_0, small_stars_1, small_stars_1_half ... small_stars_5.
	 */
	public static String parseBigStarImg(double ratingSum, int count) {
		double avg = count > 0 ? ratingSum / count : 0;
		int halves = Math.max(0, Math.min(10, (int) (avg * 2)));
		if (halves < 2) {
			halves = 0;
		}
		return "small_stars_" + halves / 2 + (halves % 2 == 1 ? "_half" : "");
	}

	/** The four municipalities directly under the central government, which have no cities. */
	public static boolean isMunicipality(String name) {
		return name != null && name.trim().matches("(北京|上海|天津|重庆).*");
	}

	/** The prices kept as JSON objects {"p","pu"} joined by VALUE_SP, as "p pu" lines. */
	public static String parsePrices(String prices) {
		StringBuilder sb = new StringBuilder();
		for (String obj : toStringValue(prices).split(LesConst.VALUE_SP)) {
			try {
				JSONObject json = new JSONObject(obj);
				if (sb.length() > 0) {
					sb.append("\n");
				}
				sb.append(json.getString("p")).append(LesConst.PAIR_SP).append(json.getString("pu"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	// dates

	/** Parses "yyyy-MM-dd[ HH:mm[:ss]]"; null when it is none of these. */
	public static Date deformat(String date) {
		for (String p : DATE_PATTERNS) {
			try {
				return new SimpleDateFormat(p).parse(date.trim());
			} catch (Exception e) {
			}
		}
		return null;
	}

	/** Re-formats a date text with pattern; text that is no date is returned as it is. */
	public static String formatString(String date, String pattern) {
		Date d = deformat(date);
		return d == null ? date : new SimpleDateFormat(pattern).format(d);
	}

	public static Date dateAfter(Date date, int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, days);
		return cal.getTime();
	}

	/** "刚刚", "n分钟前", "n小时前", "n天前", or the date for older times. */
	public static String getTimeTip(String time) {
		Date d = deformat(time);
		if (d == null) {
			return time;
		}
		long min = (System.currentTimeMillis() - d.getTime()) / 60000;
		if (min < 1) {
			return "刚刚";
		} else if (min < 60) {
			return min + "分钟前";
		} else if (min < 60 * 24) {
			return min / 60 + "小时前";
		} else if (min < 60 * 24 * 30) {
			return min / (60 * 24) + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}

	// images

	/** The src paths of the img tags in html, in order. */
	public static List<String> filterOutImgList(String html) {
		List<String> list = new ArrayList<String>();
		Matcher m = IMG_SRC.matcher(toStringValue(html));
		while (m.find()) {
			list.add(m.group(1));
		}
		return list;
	}

	public static String filterOutFirstPhoto(List<String> photos) {
		return photos == null || photos.isEmpty() ? null : photos.get(0);
	}

	/** Puts WEBSITE_ROOT before a relative path; full URLs are kept. */
	public static String padImgWebRoot(String path) {
		if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		return LesConst.WEBSITE_ROOT + (path.startsWith("/") ? path.substring(1) : path);
	}

	public static Bitmap decodeFile(String path) {
		return BitmapFactory.decodeFile(path);
	}

	// device

	public static int getWindowWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	/** A new cart session id. */
	public static String getSessionId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static boolean validatePassword(String pass) {
		return Validator.validatePassword(pass);
	}

	// small files, the stored login among them, kept in the app's private folder

	private static File filesDir;

	/** Set once by the application at start, before any screen reads a file. */
	public static void setFilesDir(File dir) {
		filesDir = dir;
	}

	private static File appFile(String name) {
		return new File(filesDir, name);
	}

	/** The file's text, or null when it cannot be read. */
	public static String readTxtFile(String name) {
		try {
			InputStream in = new FileInputStream(appFile(name));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	public static void saveFile(String name, String content) {
		try {
			OutputStream out = new FileOutputStream(appFile(name));
			try {
				out.write(toStringValue(content).getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
