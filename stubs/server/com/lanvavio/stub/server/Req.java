// Part of the stand-in server (see StubServer): one request's form fields and uploaded files.
package com.lanvavio.stub.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Req {

	/** An uploaded file part: its field name, file name and bytes. */
	public static class Part {
		public final String field, fileName;
		public final byte[] data;

		Part(String field, String fileName, byte[] data) {
			this.field = field;
			this.fileName = fileName;
			this.data = data;
		}
	}

	private final StubServer server;
	private final Map<String, String> params = new HashMap<>();
	public final List<Part> files = new ArrayList<>();

	Req(StubServer server, HttpExchange ex) throws IOException {
		this.server = server;
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		} else {
			String query = ex.getRequestURI().getRawQuery();
			parseForm(query == null ? "" : query);
			parseForm(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void parseForm(String form) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			if (headEnd < 0) {
				continue;
			}
			String head = part.substring(0, headEnd);
			String content = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
			String field = attr(head, "name");
			String fileName = attr(head, "filename");
			if (fileName != null) {
				files.add(new Part(field, fileName, content.getBytes(StandardCharsets.ISO_8859_1)));
			} else if (field != null) {
				params.put(field, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	private static String attr(String head, String name) {
		int i = head.indexOf(" " + name + "=\"");
		if (i < 0) {
			i = head.indexOf(";" + name + "=\"");
		}
		return i < 0 ? null : head.substring(i + name.length() + 3, head.indexOf('"', i + name.length() + 3));
	}

	/** The field's value, or "" when it was not sent. */
	public String get(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	public boolean has(String name) {
		return !get(name).isEmpty();
	}

	public long num(String name, long def) {
		try {
			return Long.parseLong(get(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The number in a field's text, 0 when it holds none. */
	static double number(String text) {
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Paging: the "s" (start) and "l" (limit) fields. */
	public int start() {
		return (int) Math.max(0, num("s", 0));
	}

	public int limit() {
		long l = num("l", 10);
		return (int) (l <= 0 ? Integer.MAX_VALUE : l);
	}

	/** The logged-in user named by log_ui, or 0. */
	public long viewer() {
		long id = num("log_ui", 0);
		return server.sessions.contains(id) ? id : 0;
	}

	/** The logged-in user named by log_ui; a request without one is answered with err=logged_in. */
	public long user() {
		long id = viewer();
		if (id == 0) {
			throw new StubServer.NeedLogin();
		}
		return id;
	}
}
