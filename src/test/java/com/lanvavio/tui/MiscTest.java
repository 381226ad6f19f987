/*
 * Covers the smaller screens under Robolectric: feedback and report forms, e-mailing a link,
 * sharing the app and photos, games and video players, and photo favourites. Each test starts a
 * server with Backend.start, and setUp then logs the client out. Tests that need an account
 * therefore call Backend.signIn first. The e-mail tests run a GreenMail SMTP server on the host
 * and port read from Configuration. Several tests fetch over HTTP from LesConst.WEBSITE_ROOT to
 * prove that a shared link or a page really resolves.
 */
package com.lanvavio.tui;

import static com.lanvavio.tui.Backend.follow;
import static com.lanvavio.tui.Backend.open;
import static com.lanvavio.tui.Backend.started;
import static com.lanvavio.tui.Backend.toast;
import static com.lanvavio.tui.Backend.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.stub.server.Accounts;
import com.lanvavio.stub.server.Db;
import com.lanvavio.stub.server.StubServer;
import com.lanvavio.tui.profile.MyPhotoFavsActivity;
import com.lanvavio.tui.profile.TuinFavsActivity;
import com.lanvavio.util.Configuration;
import com.lanvavio.util.ZoomableImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

/** Feedback, reports, e-mailing a link, sharing the app, games, videos, photo favourites. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

	private StubServer server;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		// Every test starts logged out in the client.
		AppConst.userState.setLoggedIn(false, 0, "", "");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static ListView popupList() {
		// The options menu is a popup window, so its list is found in the latest popup that the
		// application shadow recorded.
		return (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popupOptItems);
	}

	@Test
	public void feedbackIsStoredAndLeadsHome() throws Exception {
		FeedbackActivity a = open(FeedbackActivity.class);
		type(a, R.id.feedbackMail, "ann@example.com");
		type(a, R.id.feedbackTitle, "More games");
		type(a, R.id.feedbackDesc, "A chess game, please");
		a.findViewById(R.id.submit).performClick();

		// A successful send returns to the home screen and shows a toast.
		started(MainActivity.class);
		assertEquals("已发送", ShadowToast.getTextOfLatestToast());
		Db.Feedback f = server.db.feedbacks.get(1L);
		// Joins the three fields with | so that one assertion checks all of them. This test's
		// single feedback is expected under id 1.
		assertEquals("ann@example.com|More games|A chess game, please", f.email + "|" + f.title + "|" + f.text);
	}

	@Test
	public void feedbackAndReportScreensCheckTheirInput() {
		FeedbackActivity a = open(FeedbackActivity.class);
		// Checks run in order: the e-mail format comes first, then the title. A valid address with
		// no title therefore fails on the title.
		type(a, R.id.feedbackMail, "ann.example.com");
		a.findViewById(R.id.submit).performClick();
		assertEquals("邮箱格式错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.feedbackMail, "ann@example.com");
		a.findViewById(R.id.submit).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

		FlagActivity f = open(FlagActivity.class, "item_id", "1", "type", LesConst.TUI);
		f.findViewById(R.id.submit).performClick();
		assertEquals("请输入举报理由", ShadowToast.getTextOfLatestToast());
		// None of the refused forms may reach the server.
		assertTrue(server.db.feedbacks.isEmpty() && server.db.flags.isEmpty());
	}

	@Test
	public void reportsATuiABusinessAndAUser() throws Exception {
		// Signed in as ann, who must be recorded as the reporter of every flag.
		Accounts.User ann = Backend.signIn(server, "ann");
		long tui = server.db.add(server.db.tuis, new Db.Tui()).id;
		long biz = server.db.add(server.db.bizs, new Db.Biz()).id;
		long bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob").id;
		// One pair per item kind: the id as a string and its LesConst type.
		String[][] items = { { "" + tui, LesConst.TUI }, { "" + biz, LesConst.BIZ }, { "" + bob, LesConst.MEMBER } };
		for (String[] item : items) {
			FlagActivity a = open(FlagActivity.class, "item_id", item[0], "type", item[1]);
			type(a, R.id.flagDesc, "spam " + item[1]);
			a.findViewById(R.id.submit).performClick();
			// The screen finishes after the report is sent, so waiting on isFinishing waits for
			// the send.
			Backend.waitFor(a::isFinishing);
			assertEquals("已发送", ShadowToast.getTextOfLatestToast());
		}
		StringBuilder stored = new StringBuilder();
		for (Db.Flag f : server.db.flags.values()) {
			// Adds "?" for any flag not made by ann, so a wrong reporter breaks the match. The
			// expected string also requires the flags to come out of the map in the order they
			// were sent.
			stored.append(f.userId == ann.id ? "" : "?").append(f.type).append(f.itemId).append(':').append(f.text).append(' ');
		}
		assertEquals("tui" + tui + ":spam tui biz" + biz + ":spam biz user" + bob + ":spam user ", stored.toString());
	}

	@Test
	public void reportNeedsLoginAndAKnownItem() throws Exception {
		// Logged out, the report is refused with a login toast.
		FlagActivity a = open(FlagActivity.class, "item_id", "1", "type", LesConst.MEMBER);
		type(a, R.id.flagDesc, "spam");
		a.findViewById(R.id.submit).performClick();
		toast("请先登录你的账户.");

		Backend.signIn(server, "ann");
		// Signed in, report post 9, which does not exist, and is refused as not found.
		a = open(FlagActivity.class, "item_id", "9", "type", LesConst.TUI);
		type(a, R.id.flagDesc, "spam");
		a.findViewById(R.id.submit).performClick();
		toast("找不到举报的内容");
		assertTrue(server.db.flags.isEmpty());
	}

	private static GreenMail smtp() {
		// The screen reads the same Configuration keys, so its mail lands in this GreenMail
		// instance.
		GreenMail smtp = new GreenMail(new ServerSetup(Integer.parseInt(Configuration.getString("smtp_port")),
				Configuration.getString("smtp_host"), ServerSetup.PROTOCOL_SMTP));
		smtp.start();
		return smtp;
	}

	@Test
	public void emailsTheLinkOverSmtp() throws Exception {
		GreenMail smtp = smtp();
		try {
			String link = LesConst.WEBSITE_ROOT + "tui/7";
			WriteEmailActivity a = open(WriteEmailActivity.class, "title", "Green tea", "text", link);
			type(a, R.id.inp1, "ann@example.com");
			type(a, R.id.inp2, "bob@example.com");
			a.findViewById(R.id.submit).performClick();
			toast("已发送");

			// The screen closes after a successful send.
			assertTrue(a.isFinishing());
			MimeMessage mail = smtp.getReceivedMessages()[0];
			// The title becomes the subject, inp1 the To address, inp2 the Cc address, and the
			// text the body.
			assertEquals("Green tea", mail.getSubject());
			assertEquals("ann@example.com", mail.getRecipients(Message.RecipientType.TO)[0].toString());
			assertEquals("bob@example.com", mail.getRecipients(Message.RecipientType.CC)[0].toString());
			assertEquals(link, GreenMailUtil.getBody(mail));
		} finally {
			smtp.stop();
		}
	}

	@Test
	public void emailFailsWithoutAMailServerAndNeedsARecipient() throws Exception {
		WriteEmailActivity a = open(WriteEmailActivity.class, "title", "Green tea", "text", "link");
		// With no recipient, submit opens no dialog at all.
		a.findViewById(R.id.submit).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		type(a, R.id.inp1, "ann@example.com");
		// No SMTP server runs in this test, so the send fails and the screen stays open.
		a.findViewById(R.id.submit).performClick();
		toast("发送失败");
		assertTrue(!a.isFinishing());
	}

	@Test
	public void sharesTheAppDownloadLink() throws Exception {
		MainActivity main = open(MainActivity.class);
		main.findViewById(R.id.optsBtnBox).performClick();
		// The first row of the options popup is share.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.popupOpt1).performClick();

		// The share goes through a chooser that wraps an ACTION_SEND intent.
		Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.endsWith(LesConst.WEBSITE_ROOT + "dwn?fp=Tui.apk"));
		// The URL is cut from the text at its first "http" and fetched, proving the download link
		// serves a non-empty file.
		try (InputStream in = new URL(text.substring(text.indexOf("http"))).openStream()) {
			assertTrue(in.readAllBytes().length > 0);
		}
		// The stream extra must point at a non-empty local file.
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void gamesLoadTheConfiguredPageAndOpenItsLinks() throws Exception {
		DiscoveryActivity discovery = open(DiscoveryActivity.class);
		// The fourth discovery entry opens the games screen and passes the configured g_url.
		discovery.findViewById(R.id.discovery4Wrap).performClick();
		Intent games = started(GamesActivity.class);
		String gUrl = Configuration.getString("g_url");
		assertEquals(gUrl, games.getStringExtra("g_url"));

		GamesActivity a = Robolectric.buildActivity(GamesActivity.class, games).setup().get();
		WebView page = a.findViewById(R.id.wvItem);
		assertEquals(gUrl, shadowOf(page).getLastLoadedUrl());
		// The page is on the stand-in server; following its game link opens GameActivity.
		String html;
		// Fetches the games page from WEBSITE_ROOT using g_url's path without its leading slash,
		// because WEBSITE_ROOT already ends with one, as in the tui/7 link above.
		try (InputStream in = new URL(LesConst.WEBSITE_ROOT + new URL(gUrl).getPath().substring(1)).openStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The leading .* is greedy, so the last href in the page is kept. It is then resolved
		// against g_url, which turns a relative link into an absolute one.
		String link = new URL(new URL(gUrl), html.replaceAll("(?s).*href=\"([^\"]+)\".*", "$1")).toString();
		// The games page's WebViewClient must take over the link and start GameActivity, which
		// loads the same URL.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
		GameActivity game = follow(GameActivity.class);
		assertEquals(link, shadowOf((WebView) game.findViewById(R.id.wvItem)).getLastLoadedUrl());
	}

	@Test
	public void playsAWebVideoAndALocalOne() throws Exception {
		String web = LesConst.WEBSITE_ROOT + "video/7.html";
		WebVideoActivity w = open(WebVideoActivity.class, "video", web, "video_title", "Tea time");
		assertEquals("Tea time", ((TextView) w.findViewById(R.id.pageTitle)).getText().toString());
		assertEquals(web, shadowOf((WebView) w.findViewById(R.id.webviewPlayer)).getLastLoadedUrl());

		File local = new File(Environment.getExternalStorageDirectory(), "tui/video/rec1.mp4");
		local.getParentFile().mkdirs();
		// The shadow player never reads the file's bytes; only its path and its start state are
		// checked.
		Files.write(local.toPath(), new byte[] { 0, 0, 0, 24 });
		AppVideoActivity v = open(AppVideoActivity.class, "video", local.getAbsolutePath());
		ShadowVideoView player = shadowOf((VideoView) v.findViewById(R.id.videoItem));
		assertEquals(local.getAbsolutePath(), player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
	}

	@Test
	public void favouritesAPhotoThenListsOpensAndRemovesIt() throws Exception {
		Accounts.User ann = Backend.signIn(server, "ann");
		String url = LesConst.WEBSITE_ROOT + "image/sample.png";
		PhotoActivity photo = open(PhotoActivity.class, "photo_url", url);
		photo.findViewById(R.id.opPicOptsBox).performClick();
		// Row 2 adds the favourite, and the server keeps it in ann.photoFavs keyed by the photo's
		// URL.
		popupList().performItemClick(null, 2, 2);
		toast("已收藏");
		assertTrue(ann.photoFavs.containsKey(url));

		TuinFavsActivity tuinFavs = open(TuinFavsActivity.class);
		tuinFavs.findViewById(R.id.photoFavsWrap).performClick();
		MyPhotoFavsActivity favs = follow(MyPhotoFavsActivity.class);
		LinearLayout rows = favs.findViewById(R.id.resultListBox);
		Backend.waitFor(() -> rows.getChildCount() == 1);
		// The row names the user who saved the photo.
		assertEquals("ann", ((TextView) rows.getChildAt(0).findViewById(R.id.userName)).getText().toString());
		rows.getChildAt(0).findViewById(R.id.favPhoto).performClick();
		assertEquals(url, started(PhotoActivity.class).getStringExtra("photo_url"));

		rows.getChildAt(0).findViewById(R.id.removeFavItem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		// Removing the only row empties the box and brings up the empty-data text.
		Backend.waitFor(() -> rows.getChildCount() == 0);
		assertEquals(LesConst.DATA_EMPTY, ((TextView) favs.findViewById(R.id.loadFailedText)).getText().toString());
		assertTrue(ann.photoFavs.isEmpty());
	}

	@Test
	public void sharesAndSavesAPhoto() throws Exception {
		PhotoActivity photo = open(PhotoActivity.class, "photo_url", LesConst.WEBSITE_ROOT + "image/sample.png");
		// Waits for the image to load before saving it.
		Backend.waitFor(() -> ((ZoomableImageView) photo.findViewById(R.id.bigPic)).getImageBitmap() != null);
		photo.findViewById(R.id.opPicOptsBox).performClick();
		popupList().performItemClick(null, 1, 1);
		// String.valueOf turns a missing toast, which is null, into text, so the check does not
		// throw before a toast exists.
		Backend.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到"));
		// substring(6) drops the toast's six-character prefix and leaves the folder path. That
		// folder must hold exactly one file, the saved photo.
		assertEquals(1, new File(ShadowToast.getTextOfLatestToast().substring(6)).list().length);

		// Row 0 shares the photo through a chooser, with the image attached as a non-empty file.
		popupList().performItemClick(null, 0, 0);
		Intent send = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void photoFavsNeedLoginAndAnUnknownFavStays() throws Exception {
		MyPhotoFavsActivity favs = open(MyPhotoFavsActivity.class);
		TextView failed = favs.findViewById(R.id.loadFailedText);
		// Logged out, the favourites list fails with the connection-unavailable text.
		Backend.waitFor(() -> LesConst.CONN_NOT_AVAILABLE.equals(failed.getText().toString()));

		Accounts.User ann = Backend.signIn(server, "ann");
		// Adds a favourite directly and clears it once its row is shown. The removal then asks the
		// server for a favourite it no longer has, which fails with a toast, and the row stays.
		ann.photoFavs.put("http://127.0.0.1/image/a.png", 0L);
		favs = open(MyPhotoFavsActivity.class);
		LinearLayout rows = favs.findViewById(R.id.resultListBox);
		Backend.waitFor(() -> rows.getChildCount() == 1);
		ann.photoFavs.clear();
		rows.getChildAt(0).findViewById(R.id.removeFavItem).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.delConfirm).performClick();
		toast(LesConst.CONN_NOT_AVAILABLE);
		assertEquals(1, rows.getChildCount());
	}
}
