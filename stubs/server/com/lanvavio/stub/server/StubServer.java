// Stand-in for the app's backend server, which can't be had: a small working replacement on the JDK's HTTP server.
// State lives in memory; each area of paths (an Area) keeps its own. Replies follow the app's contract: one JSON object
// whose values are all strings, "what" "1" or "0", lists as rows joined by "," with fields joined by "<@>".
// Files under the website root are served from the uploads folder, then from www/ beside this source tree.
package com.lanvavio.stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.ArrayList;

public class StubServer {

	/** One path's work: read the request, fill the reply. */
	public interface Endpoint {
		void handle(Req req, Reply reply) throws Exception;
	}

	/** Thrown by Req.user() when the request carries no logged-in user; answered with err=logged_in. */
	static class NeedLogin extends RuntimeException {
	}

	/** Thrown for an unknown item that a request names; answered with 404 and the text the app shows. */
	static class NotFound extends RuntimeException {
		NotFound() {
			this("未找到");
		}

		NotFound(String text) {
			super(text);
		}
	}

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final Map<Class<?>, Object> areas = new LinkedHashMap<>();
	/** The users logged in now: set at log-in, cleared at log-out. */
	final Set<Long> sessions = new HashSet<>();
	/** Everything the areas store. */
	public final Db db = new Db();
	final File uploads;
	final File www;

	public StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		uploads = Files.createTempDirectory("tui-uploads").toFile();
		www = new File(System.getProperty("tui.www", "stubs/server/www"));
		area(new Accounts(this));
		area(new Shop(this));
		area(new Circles(this));
		area(new Misc(this));
		area(new People(this));
		area(new Profiles(this));
		area(new Tuis(this));
		area(new Bizs(this));
		http.createContext("/ws/", this::serveWs);
		http.createContext("/", this::serveFile);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
		System.out.println("stand-in server on http://127.0.0.1:" + server.port());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	void on(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	private void area(Object area) {
		areas.put(area.getClass(), area);
	}

	@SuppressWarnings("unchecked")
	public <T> T area(Class<T> type) {
		return (T) areas.get(type);
	}

	/** The rows of seed/<name>.txt beside this source tree: tab-separated fields, # comments skipped. */
	List<String[]> seed(String name) throws IOException {
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(new File(www.getParentFile(), "seed/" + name + ".txt").toPath())) {
			if (!line.isBlank() && !line.startsWith("#")) {
				rows.add(line.split("\t", -1));
			}
		}
		return rows;
	}

	/** Where a path's uploaded file is kept, relative to the website root. */
	File upload(String relativePath) {
		File f = new File(uploads, relativePath);
		f.getParentFile().mkdirs();
		return f;
	}

	private synchronized void serveWs(HttpExchange ex) throws IOException {
		Reply reply = new Reply();
		try {
			Endpoint endpoint = endpoints.get(ex.getRequestURI().getPath());
			if (endpoint == null) {
				send(ex, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req req = new Req(this, ex);
			endpoint.handle(req, reply);
		} catch (NeedLogin e) {
			reply = new Reply().fail("logged_in");
		} catch (NotFound e) {
			reply = new Reply().fail("404", e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply().fail("500");
		}
		send(ex, 200, "application/json; charset=utf-8", reply.toJson().getBytes(StandardCharsets.UTF_8));
	}

	private void serveFile(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(1);
		String query = ex.getRequestURI().getQuery();
		if (path.equals("dwn") && query != null && query.startsWith("fp=")) {
			path = "download/" + query.substring(3); // the app's download link: dwn?fp=<file>
		}
		File f = new File(uploads, path);
		if (!f.isFile()) {
			f = new File(www, path);
		}
		if (path.contains("..") || !f.isFile()) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		send(ex, 200, path.endsWith(".html") ? "text/html; charset=utf-8" : "application/octet-stream", Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
