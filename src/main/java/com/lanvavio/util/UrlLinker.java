/*
 * Sends a URL-encoded form POST and returns the reply body as text, with cookies carried by a
 * CookieManager. doPost takes the manager from the LoginCtrl singleton and hands everything to
 * post, which builds the form body, adds the stored cookies for the URI, writes the body, stores
 * the cookies from the reply headers, then reads the body. Because every call shares that one
 * manager, a session cookie set by one reply goes out with later requests. The connection is
 * disconnected in finally, even when a step throws.
 */
package com.lanvavio.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Form POSTs to the server. The cookies of the login session (LoginCtrl) go with every request.
 */
public class UrlLinker {

	/**
	 * Posts params URL-encoded in encoding and returns the reply body; an HTTP error status throws
	 * IOException.
	 */
	public static String doPost(Context context, String url, List<NameValuePair> params, String encoding)
			throws IOException, XmlPullParserException {
		// Every call reads and updates the same LoginCtrl cookie store, so requests share one
		// session.
		return post(url, params, encoding, LoginCtrl.getInstance().getCookies());
	}

	static String post(String url, List<NameValuePair> params, String encoding, CookieManager cookies)
			throws IOException {
		// Pairs are joined by '&'. A null value still sends its name and '=', so [(a,1),(b,null)]
		// becomes "a=1&b=".
		StringBuilder form = new StringBuilder();
		for (NameValuePair p : params) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(p.getName(), encoding)).append('=');
			if (p.getValue() != null) {
				form.append(URLEncoder.encode(p.getValue(), encoding));
			}
		}
		URI uri = URI.create(url);
		HttpURLConnection conn = (HttpURLConnection) uri.toURL().openConnection();
		try {
			// Headers must be added before getOutputStream connects. The manager picks the cookie
			// headers that match this URI, and addRequestProperty keeps each value of a repeated
			// header.
			for (Map.Entry<String, List<String>> h : cookies.get(uri, conn.getRequestProperties()).entrySet()) {
				for (String v : h.getValue()) {
					conn.addRequestProperty(h.getKey(), v);
				}
			}
			// Output enabled on an HttpURLConnection makes the request a POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + encoding);
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes(encoding));
			out.close();
			// Reading the header fields waits for the response, so this must come after the body
			// is written. Storing them lets Set-Cookie replies reach later calls.
			cookies.put(uri, conn.getHeaderFields());
			// On an HTTP error status such as 500, getInputStream throws IOException, which gives
			// doPost its error rule.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			// The reply is decoded with the same encoding the request used.
			return body.toString(encoding);
		} finally {
			conn.disconnect();
		}
	}
}
