/*
 * Robolectric tests for three shared pieces: MsgWrapper.wrap, which turns a JSON reply into a
 * Message; LesDealer's conversions and URL coding; and UrlLinker's form POST. The first three
 * tests call static helpers directly. The last one starts an HttpServer on a free loopback port
 * that echoes the method and the decoded form, and it stops the server in finally.
 */
package com.lanvavio.assistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.lanvavio.app.constant.LesConst;
import com.lanvavio.util.UrlLinker;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules every job rests on: the reply contract, LesDealer's conversions and UrlLinker's POST. */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	/**
	 * A "what" of "1" maps to LesConst.YES. Every other key becomes a Bundle string exactly as
	 * sent, without URL decoding, so "a%20b" stays as it is. A size of 2 shows that "what" is not
	 * copied into the bundle.
	 */
	@Test
	public void wrapTurnsAReplyIntoWhatAndBundleStrings() {
		Message ok = new Message();
		MsgWrapper.wrap("{\"what\":\"1\",\"result_count\":\"3\",\"name\":\"a%20b\"}", ok);
		assertEquals(LesConst.YES, ok.what);
		assertEquals("3", ok.getData().getString("result_count"));
		assertEquals("a%20b", ok.getData().getString("name"));
		assertEquals(2, ok.getData().size());

		Message failed = new Message();
		// The error text sent under the key "404" is read back through LesConst.ERROR_404.
		MsgWrapper.wrap("{\"what\":\"0\",\"404\":\"未找到\"}", failed);
		assertEquals(LesConst.NO, failed.what);
		assertEquals("未找到", failed.getData().getString(LesConst.ERROR_404));

		// what is preset to YES, so these checks prove that a null, empty or non-JSON reply
		// overwrites it with NO and leaves the bundle empty.
		for (String bad : new String[] { null, "", "<html>502</html>" }) {
			Message msg = new Message();
			msg.what = LesConst.YES;
			MsgWrapper.wrap(bad, msg);
			assertEquals(LesConst.NO, msg.what);
			assertTrue(msg.getData().isEmpty());
		}
	}

	@Test
	public void conversionsFallBackToTheirDefaults() {
		// toIntValue trims spaces. A non-number gives 0 or the given default; "1.5" is not an int,
		// so the result is 7.
		assertEquals(12, LesDealer.toIntValue(" 12 "));
		assertEquals(0, LesDealer.toIntValue("x"));
		assertEquals(0, LesDealer.toIntValue((Object) null));
		assertEquals(7, LesDealer.toIntValue("1.5", 7));
		// 9000000000 is beyond the int range, so this checks the long path.
		assertEquals(9000000000L, LesDealer.toLongValue("9000000000"));
		assertEquals(-1L, LesDealer.toLongValue("", -1));
		assertEquals(2.5, LesDealer.toDoubleValue("2.5"), 0);
		// calculate2 rounds to two decimals: 3.456 becomes "3.46".
		assertEquals("3.46", LesDealer.calculate2(3.456));
		assertTrue(LesDealer.isNullOrEmpty("  "));
		assertEquals("def", LesDealer.toStringValue(null, "def"));
	}

	@Test
	public void urlCodingRoundTripsRowSeparatorsAndChinese() {
		// The text mixes Chinese, spaces, a comma, '&' and the separator marks. The encoded form
		// must contain neither separator, so it can sit inside a separated row.
		String text = "推 a,b<@>c d&e";
		String encoded = LesDealer.encodeUTF8(text);
		assertTrue(!encoded.contains(LesConst.OBJECT_SP) && !encoded.contains(LesConst.VALUE_SP));
		assertEquals(text, LesDealer.decodeUTF8(encoded));
		assertEquals("", LesDealer.decodeUTF8(null));
		// A broken percent sequence comes back unchanged instead of throwing.
		assertEquals("%E0%A4%A", LesDealer.decodeUTF8("%E0%A4%A"));
	}

	@Test
	public void doPostSendsFormFieldsAndReturnsTheBody() throws Exception {
		// Port 0 lets the system choose a free port, which is read back with
		// getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ws/echo", ex -> {
			String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Echoing the method and the decoded form lets one string check the verb, the field
			// order and the encoding.
			byte[] body = (ex.getRequestMethod() + " " + URLDecoder.decode(form, "UTF-8")).getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("log_ui", "0"));
			params.add(new BasicNameValuePair("kw", "推 & 圈"));
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws/echo";
			// The value must arrive whole, which proves its '&' was encoded and not taken as a
			// field separator.
			assertEquals("POST log_ui=0&kw=推 & 圈", UrlLinker.doPost(null, url, params, LesConst.UTF_8));
		} finally {
			server.stop(0);
		}
	}
}
