/*
 * Drives the post-writing screens end to end under Robolectric against a StubServer that setUp
 * starts and signs ann into, and tearDown stops. Each test fills forms by typing and clicking,
 * moves from screen to screen with Backend.follow, and then checks two things: the records in
 * server.db and what the reading screens show. AppConst.tuiEditState is a static draft shared by
 * every screen of the form, so it is cleared before and after each test. The saved copies on
 * ActivityBase and ListActivityBase are reset with it. Two helpers support the tests: png writes
 * real image files onto the mounted storage, and row finds a list entry by its "name" key.
 */
package com.lanvavio.tui;

import static com.lanvavio.tui.Backend.logIn;
import static com.lanvavio.tui.Backend.text;
import static com.lanvavio.tui.Backend.type;
import static com.lanvavio.tui.TuiReadTest.dialogView;
import static com.lanvavio.tui.TuiReadTest.open;
import static com.lanvavio.tui.TuiReadTest.option;
import static com.lanvavio.tui.TuiReadTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.lanvavio.activity.base.ActivityBase;
import com.lanvavio.activity.base.ListActivityBase;
import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.stub.server.Accounts;
import com.lanvavio.stub.server.Db;
import com.lanvavio.stub.server.StubServer;
import com.lanvavio.tui.bizowner.BizActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Writing posts against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TuiWriteTest {
	/**
	 * Started fresh for each test; tests seed and read its db maps directly instead of going
	 * through the app.
	 */
	private StubServer server;
	/**
	 * The signed-in user for most tests; its id is compared against ownerId on circles and
	 * businesses.
	 */
	private Accounts.User ann;

	@Before
	public void setUp() throws Exception {
		server = Backend.start();
		ann = Backend.signIn(server, "ann");
		// Zeroing the upload count along with the draft means each test starts with no photos,
		// videos or pending uploads from an earlier test.
		AppConst.tuiEditState.clear();
		AppConst.tuiEditState.setUploadingCount(0);
	}

	@After
	public void tearDown() {
		server.stop();
		AppConst.tuiEditState.clear();
		// These saved drafts are static, like the live one, so they are reset together.
		ActivityBase.tuiEditStateSaved = null;
		ListActivityBase.tuiEditStateSaved = null;
	}

	/** The row of a list dialog or screen whose map "name" is the given one. */
	private static int row(ListView list, String name) {
		// Scans adapter items in order, casting each to a Map, so the lowest index wins when names
		// repeat; calling equals on name tolerates items with no "name" value.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("name"))) {
				return i;
			}
		}
		// The message is the sought name, so a missing folder or file shows which row was
		// expected.
		throw new AssertionError(name);
	}

	/**
	 * Writes a 4x4 ARGB PNG, creating missing folders first, so the picker lists a real image
	 * whose byte size can later be compared with the uploaded copy.
	 */
	private static void png(File file) throws Exception {
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** AddTuiActivity as a business owner's page starts it, with a post filled in and sent. */
	private static AddTuiActivity promo(Db.Biz b) {
		// Clearing first keeps an earlier post's fields out of this form; it returns right after
		// submit without waiting, so callers wait on the outcome themselves.
		AppConst.tuiEditState.clear();
		// The id goes in as a string, matching how the test later reads biz_id back with
		// getStringExtra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddTuiActivity.class).putExtra("biz_id", b.id + "");
		AddTuiActivity add = Robolectric.buildActivity(AddTuiActivity.class, intent).setup().get();
		type(add, R.id.titleInp, "Sale");
		type(add, R.id.tagInp, "shop");
		type(add, R.id.tuiInp, "Half price");
		add.findViewById(R.id.submit).performClick();
		return add;
	}

	@Test
	public void writingAPostWithPhotosVideosPricesAndAnEventThenReadingItBack() throws Exception {
		// Storage must be mounted before the screens open so the picker finds the two PNGs under
		// DCIM and the clip file at the root.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = Environment.getExternalStorageDirectory();
		png(new File(storage, "DCIM/a.png"));
		png(new File(storage, "DCIM/b.png"));
		Files.write(new File(storage, "clip.mp4").toPath(), "clip".getBytes());
		AddTuiActivity add = Robolectric.buildActivity(AddTuiActivity.class).setup().get();
		type(add, R.id.titleInp, "Picnic");
		type(add, R.id.tagInp, "food park");

		add.findViewById(R.id.picPicker).performClick();
		dialogView(R.id.pic).performClick();
		// Picking "from photos" opens the folder list, then the grid of the chosen folder.
		PhotoUploadDirsActivity dirs = Backend.follow(PhotoUploadDirsActivity.class);
		ListView dirList = dirs.findViewById(R.id.dirList);
		// The folder list fills its adapter asynchronously, so the row lookup waits for it.
		Backend.waitFor(() -> dirList.getAdapter() != null);
		dirList.performItemClick(null, row(dirList, "DCIM"), 0);
		PhotoUploadDirPhotosActivity photos = Backend.follow(PhotoUploadDirPhotosActivity.class);
		GridView grid = photos.findViewById(R.id.child_grid);
		// Ticks the first two grid cells, the two PNGs, so the draft holds two photos before any
		// text is typed.
		for (int i = 0; i < 2; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.child_checkbox).performClick();
		}
		photos.findViewById(R.id.finishBtn).performClick();
		add = Backend.follow(AddTuiActivity.class);
		// The title typed before picking survives the round trip through the picker screens,
		// carried by the shared draft.
		assertEquals("Picnic", text(add, R.id.titleInp));

		type(add, R.id.tuiInp, "Bring bread");
		add.findViewById(R.id.picPicker).performClick();
		dialogView(R.id.camera).performClick();
		// Answering the capture intent with a bitmap in "data" adds a third photo: 2 picked + 1
		// taken = 3.
		Intent capture = Backend.started("android.media.action.IMAGE_CAPTURE");
		shadowOf(add).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
		assertEquals(3, AppConst.tuiEditState.getPhotoCount());

		add.findViewById(R.id.pricesBox).performClick();
		TuiPricesSetActivity prices = Backend.follow(TuiPricesSetActivity.class);
		type(prices, R.id.priceInp, "12");
		// The unit popup opens from its wrap; choosing its first row and price 12 yields the
		// two-decimal price text asserted below.
		Dialog units = Backend.dialog(prices.findViewById(R.id.priceInpUnitPickerWrap)::performClick, R.id.popupTitle);
		((ViewGroup) units.findViewById(R.id.rowsBox)).getChildAt(0).performClick();
		prices.findViewById(R.id.finish).performClick();
		add = Backend.follow(AddTuiActivity.class);
		assertEquals("12.00 ￥/个", text(add, R.id.pricesValue));

		add.findViewById(R.id.visibleBox).performClick();
		TuiVisibleSetActivity visible = Backend.follow(TuiVisibleSetActivity.class);
		// This choice is the one stored on the post as visible == 2.
		visible.findViewById(R.id.visible2Wrap).performClick();
		visible.findViewById(R.id.submit).performClick();
		add = Backend.follow(AddTuiActivity.class);

		add.findViewById(R.id.actBox).performClick();
		TuiActivitySetActivity act = Backend.follow(TuiActivitySetActivity.class);
		// Event type 1 with response types 0 and 1 enabled and an end time typed as text; these
		// are the pieces later seen in actInfo.
		act.findViewById(R.id.act1Wrap).performClick();
		((CheckBox) dialogView(R.id.respTypeChk0)).setChecked(true);
		((CheckBox) dialogView(R.id.respTypeChk1)).setChecked(true);
		((EditText) dialogView(R.id.actTime2)).setText("2099-1-2 10:00:00");
		// The finish button is kept before the start-time picker is opened and confirmed, then
		// pressed after, so the event is finished with both times set.
		View finish = dialogView(R.id.finishBtn);
		dialogView(R.id.actTime1).performClick();
		dialogView(R.id.confirmBtn).performClick();
		finish.performClick();
		act.findViewById(R.id.submit).performClick();
		add = Backend.follow(AddTuiActivity.class);

		add.findViewById(R.id.picPicker).performClick();
		dialogView(R.id.videoNet).performClick();
		AddTuiVideosActivity webVideos = Backend.follow(AddTuiVideosActivity.class);
		// One web link becomes the single entry counted in tailVideosBox on the reading screen.
		type(webVideos, R.id.linkInp, "http://v.example/1");
		webVideos.findViewById(R.id.finishBtn).performClick();
		add = Backend.follow(AddTuiActivity.class);

		add.findViewById(R.id.picPicker).performClick();
		dialogView(R.id.videoLocal).performClick();
		VaRecorderActivity recorder = Backend.follow(VaRecorderActivity.class);
		// Two clicks start and stop one recording, whose target path is the first tailAppVideos
		// entry.
		recorder.findViewById(R.id.recCtrl).performClick();
		recorder.findViewById(R.id.recCtrl).performClick();
		// The recorder stand-in writes no file; the device's recording is put where it was told to write.
		Files.write(new File(AppConst.tuiEditState.getTailAppVideos().get(0)).toPath(), "rec".getBytes());
		recorder.findViewById(R.id.addFromLocalBtn).performClick();
		// The local-file chooser dialog's list is the first child of its content; picking clip.mp4
		// adds a second clip, so recsBox holds the recording plus the file = 2.
		ListView files = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		files.performItemClick(null, row(files, "clip.mp4"), 0);
		assertEquals(2, ((ViewGroup) recorder.findViewById(R.id.recsBox)).getChildCount());
		recorder.findViewById(R.id.submit).performClick();
		AddTuiActivity last = Backend.follow(AddTuiActivity.class);

		last.findViewById(R.id.submit).performClick();
		TuiListActivity list = Backend.follow(TuiListActivity.class);
		// The latest dialog after submit shows the upload; the post is done once it closes and the
		// list has loaded.
		Dialog uploading = ShadowDialog.getLatestDialog();
		Backend.waitFor(() -> !uploading.isShowing() && list.getListAdapter() != null);
		Db.Tui t = server.db.tuis.values().iterator().next();
		// 3 photos (two picked, one taken) and 2 app videos (the recording and clip.mp4).
		assertEquals("3 2", t.photos.size() + " " + t.tailAppVideos.size());
		// Row 0 of the list carries the new post's id as its tag.
		assertEquals(t.id + "", list.getListAdapter().getView(0, null, null).getTag());
		assertEquals(2, t.visible);
		// actInfo starts with the event type, response types 0-1 and an empty code; the end time
		// is stored with # between date and time and _ between time parts.
		assertEquals("1,1:0-1 2:", t.actInfo.substring(0, 10));
		assertTrue(t.actInfo.endsWith(" 4:2099-1-2#10_00_00"));
		// The first photo reaches the server byte for byte: a.png's size equals the length fetched
		// from WEBSITE_ROOT plus its path.
		assertEquals(Files.size(new File(storage, "DCIM/a.png").toPath()),
				new URL(LesConst.WEBSITE_ROOT + t.photos.get(0)).openStream().readAllBytes().length);

		TuiActivity tui = open(t.id);
		// The reading screen shows the title with a fixed prefix for this post.
		assertEquals("推广：Picnic", text(tui, R.id.tuiTitle));
		String html = shadowOf((android.webkit.WebView) tui.findViewById(R.id.tuiText)).getLastLoadDataWithBaseURL().data;
		// Photo order in the body follows when each was added relative to the text: b.png (picked
		// before typing) precedes "Bring bread", and the camera photo (taken after) follows it.
		assertTrue(html.indexOf(t.photos.get(1)) < html.indexOf("Bring bread") && html.indexOf("Bring bread") < html.indexOf(t.photos.get(2)));
		assertEquals(2, ((ViewGroup) tui.findViewById(R.id.tailAppVideosBox)).getChildCount());
		assertEquals(1, ((ViewGroup) tui.findViewById(R.id.tailVideosBox)).getChildCount());
		assertEquals("12.00 ￥/个", text(tui, R.id.tuiPricesText));
		assertEquals(View.VISIBLE, tui.findViewById(R.id.tuiHighlightBox).getVisibility());
	}

	@Test
	public void aPostEndsOnItsCircleOrBusinessAndTheFormChecksItsInput() throws Exception {
		// The circle's name equals the single tag used below, which is what sends the new post
		// into this circle.
		Db.Circle trips = server.db.add(server.db.circles, new Db.Circle());
		trips.ownerId = ann.id;
		trips.name = "trips";
		AddTuiActivity add = Robolectric.buildActivity(AddTuiActivity.class).setup().get();
		// Checks run in order: title first, then at most three space-separated tags ("a b c d" is
		// four), then the body.
		add.findViewById(R.id.submit).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		type(add, R.id.titleInp, "Picnic");
		type(add, R.id.tagInp, "a b c d");
		add.findViewById(R.id.submit).performClick();
		assertEquals("最多只能添加3 个标签", ShadowToast.getTextOfLatestToast());
		type(add, R.id.tagInp, "trips");
		add.findViewById(R.id.submit).performClick();
		assertEquals("请输入推文", ShadowToast.getTextOfLatestToast());
		type(add, R.id.tuiInp, "Bring bread");
		add.findViewById(R.id.submit).performClick();
		Intent circle = Backend.started(CircleActivity.class);
		assertEquals(trips.id + "", circle.getStringExtra("circle_id"));
		// The new post's id comes back in DATA_INSERTED and is already in the circle's tuis.
		assertTrue(trips.tuis.contains(Long.valueOf(circle.getStringExtra(LesConst.DATA_INSERTED))));

		Accounts.User bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob");
		Db.Biz bobs = server.db.add(server.db.bizs, new Db.Biz());
		bobs.ownerId = bob.id;
		Db.Biz mine = server.db.add(server.db.bizs, new Db.Biz());
		mine.ownerId = ann.id;
		// Ann promoting into bob's business fails with a toast; promoting into her own opens that
		// business, and only one post ends up with a nonzero bizId.
		promo(bobs);
		Backend.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		promo(mine);
		assertEquals(mine.id + "", Backend.follow(BizActivity.class).getIntent().getStringExtra("biz_id"));
		assertEquals(1, server.db.tuis.values().stream().filter(t -> t.bizId != 0).count());

		AppConst.tuiEditState.clear();
		// User 42 is unknown to the server, so the post is refused and a login dialog titled
		// SESSION_INVALID appears.
		AppConst.userState.setLoggedIn(true, 42, "ghost", "");
		AddTuiActivity expired = Robolectric.buildActivity(AddTuiActivity.class).setup().get();
		type(expired, R.id.titleInp, "Picnic");
		type(expired, R.id.tagInp, "food");
		type(expired, R.id.tuiInp, "Bring bread");
		Dialog login = Backend.dialog(expired.findViewById(R.id.submit)::performClick, R.id.loginTitle);
		assertEquals(LesConst.SESSION_INVALID, text(login.getWindow().getDecorView(), R.id.loginTitle));
	}

	@Test
	public void addingAPostToMyCircleOrToANewOne() throws Exception {
		Accounts.User bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob");
		Db.Circle trips = server.db.add(server.db.circles, new Db.Circle());
		trips.ownerId = ann.id;
		trips.name = "Trips";
		Db.Tui t = post(server, bob.id, "Bike", "sport", 0);
		TuiActivity tui = open(t.id);
		// The circle dialog lists ann's circles, with Trips first; tapping it adds the post and
		// the counter shows +1.
		ViewGroup rows = Backend.dialog(tui.findViewById(R.id.addToCircle)::performClick, R.id.nameInp).findViewById(R.id.rowsBox);
		assertEquals("Trips", text(rows.getChildAt(0), R.id.optTxt));
		rows.getChildAt(0).performClick();
		Backend.waitFor(() -> "+1".equals(text(tui, R.id.addToCircleCount)));
		assertTrue(trips.tuis.contains(t.id));

		Backend.dialog(tui.findViewById(R.id.addToCircle)::performClick, R.id.nameInp);
		dialogView(R.id.addNewCircle).performClick();
		// Creating a circle with an empty name is refused with a toast; once a name is given, a
		// circle owned by ann is made holding the post, and the counter reaches +2.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("请填写"));
		((EditText) dialogView(R.id.nameInp)).setText("Sport");
		dialogView(R.id.addNewCircle).performClick();
		Backend.waitFor(() -> "+2".equals(text(tui, R.id.addToCircleCount)));
		assertTrue(server.db.circles.values().stream().anyMatch(c -> c.name.equals("Sport") && c.ownerId == ann.id && c.tuis.contains(t.id)));
	}

	@Test
	public void pushingAPostIntoMyBusinessOrBeingOfferedOne() throws Exception {
		Accounts.User bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob");
		Db.Biz shop = server.db.add(server.db.bizs, new Db.Biz());
		shop.ownerId = ann.id;
		shop.name = "Shop";
		server.db.add(server.db.bizs, new Db.Biz()).ownerId = bob.id;
		Db.Tui t = post(server, bob.id, "Bike", "sport", 0);
		TuiActivity tui = open(t.id);
		// Option 3 of the post menu lists only ann's businesses, so bob's is absent and there is
		// exactly one row; picking it sets the post's bizId.
		ViewGroup rows = Backend.dialog(() -> option(tui, R.id.popupOpt3), R.id.openBiz).findViewById(R.id.rowsBox);
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).performClick();
		Backend.waitFor(() -> LesConst.ADDED.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(shop.id, t.bizId);

		// cat owns no business, so the dialog shows its empty state and its open button leads to
		// BusinessPlanActivity.
		Backend.signIn(server, "cat");
		TuiActivity other = open(t.id);
		Backend.dialog(() -> option(other, R.id.popupOpt3), R.id.openBiz);
		assertEquals(View.VISIBLE, dialogView(R.id.noDataWrapper).getVisibility());
		dialogView(R.id.openBiz).performClick();
		Backend.follow(BusinessPlanActivity.class);
	}

	@Test
	public void respondingToAnEventAndMailingTheResponses() throws Exception {
		Accounts.User bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob");
		Db.Tui t = post(server, ann.id, "Picnic", "food", 0);
		// Event type 1, response types 0-1, no code, a start in the past and an end in the future,
		// so responses are open.
		t.actInfo = "1,1:0-1 2: 3:2020-1-1#10_00_00 4:2099-1-1#10_00_00";
		logIn(server, bob);
		TuiActivity tui = open(t.id);
		tui.findViewById(R.id.responseTo).performClick();
		ActResponseActivity resp = Backend.follow(ActResponseActivity.class);
		Backend.waitFor(() -> resp.findViewById(R.id.actInfo).getVisibility() == View.VISIBLE);
		assertEquals(resp.getString(R.string.act_1), text(resp, R.id.actType));
		Dialog respond = Backend.dialog(resp.findViewById(R.id.responseNow)::performClick, R.id.respBtn);
		assertEquals(View.VISIBLE, dialogView(R.id.phoneRow).getVisibility());
		dialogView(R.id.respBtn).performClick();
		// Sending without a phone is refused before anything is posted.
		assertEquals("请输入电话", ShadowToast.getTextOfLatestToast());
		// Refused: nothing is posted, so no posting dialog stands over the form.
		assertSame(respond, ShadowDialog.getLatestDialog());
		((EditText) dialogView(R.id.respType1)).setText("123");
		((EditText) dialogView(R.id.respWords)).setText("I come");
		dialogView(R.id.respBtn).performClick();
		// The list reloads to one entry once the response is stored.
		Backend.waitFor(() -> resp.getListAdapter() != null && resp.getListAdapter().getCount() == 1);
		assertEquals(LesConst.POST_SUCCEED, ShadowToast.getTextOfLatestToast());

		logIn(server, ann);
		// Reopening the same intent as ann, the owner, gives the more-options popup, whose item 1
		// leads to the mail screen.
		ActResponseActivity own = Robolectric.buildActivity(ActResponseActivity.class, resp.getIntent()).setup().get();
		Backend.waitFor(() -> own.getListAdapter() != null);
		own.findViewById(R.id.moreOptsBox).performClick();
		ListView opts = shadowOf(own.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popupOptItems);
		opts.performItemClick(null, 1, 1);
		EmailActRespActivity mail = Backend.follow(EmailActRespActivity.class);
		type(mail, R.id.inp1, "club@example.com");
		mail.findViewById(R.id.submit).performClick();
		Backend.waitFor(() -> LesConst.POST_SUCCEED.equals(ShadowToast.getTextOfLatestToast()) && mail.isFinishing());
		Db.Mail sent = server.db.mails.values().iterator().next();
		assertEquals("club@example.com", sent.to);
		// Each response line holds the user's name and phone separated by a tab.
		assertTrue(sent.text.contains("bob\t123"));
	}

	@Test
	public void aRecordingThatFailsToUploadStillClosesTheUploadDialog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AddTuiActivity add = Robolectric.buildActivity(AddTuiActivity.class).setup().get();
		type(add, R.id.titleInp, "Picnic");
		type(add, R.id.tagInp, "food");
		type(add, R.id.tuiInp, "Bring bread");
		add.findViewById(R.id.picPicker).performClick();
		dialogView(R.id.videoLocal).performClick();
		VaRecorderActivity recorder = Backend.follow(VaRecorderActivity.class);
		recorder.findViewById(R.id.recCtrl).performClick();
		recorder.findViewById(R.id.recCtrl).performClick();
		// The recording was not saved, so its upload carries no file and the server refuses it.
		recorder.findViewById(R.id.submit).performClick();
		Backend.follow(AddTuiActivity.class).findViewById(R.id.submit).performClick();
		Backend.follow(TuiListActivity.class);
		Dialog uploading = ShadowDialog.getLatestDialog();
		// Passes only if the upload dialog closes even though the server rejects the recording.
		Backend.waitFor(() -> !uploading.isShowing());
	}

	@Test
	public void aPostedResponseLeavesTheNextPageOfResponsesToLoad() throws Exception {
		Db.Tui t = post(server, ann.id, "Picnic", "food", 0);
		t.actInfo = "1,1:0-1 2: 3:2020-1-1#10_00_00 4:2099-1-1#10_00_00";
		// 15 stored responses against a first page of 10.
		for (int i = 0; i < 15; i++) {
			server.db.add(server.db.actResps, new Db.ActResp()).tuiId = t.id;
		}
		ActResponseActivity resp = Backend.open(ActResponseActivity.class, "tui_id", t.id + "");
		Backend.waitFor(() -> resp.getListAdapter() != null && resp.getListAdapter().getCount() == 10);
		Backend.dialog(resp.findViewById(R.id.responseNow)::performClick, R.id.respBtn);
		((EditText) dialogView(R.id.respType1)).setText("123");
		dialogView(R.id.respBtn).performClick();
		// The posted response raises the loaded count from 10 to 11 without reloading the page.
		Backend.waitFor(() -> resp.getListAdapter().getCount() == 11);
		// 15 stored + 1 posted = 16, which scrolling to the end must reach by loading the next
		// page.
		Backend.scrollToEnd(resp, 16);
	}

	@Test
	public void anEventCodeGuardsTheListAndAnEndedEventTakesNoResponse() throws Exception {
		Accounts.User bob = server.area(Accounts.class).add("bob@example.com", "secret1", "bob");
		Db.Tui t = post(server, bob.id, "Picnic", "food", 0);
		// A code of c0de and an end date already past: the list needs the code, and responding is
		// closed.
		t.actInfo = "1,1:0-1 2:c0de 3:2020-1-1#10_00_00 4:2020-1-2#10_00_00";
		Db.ActResp r = server.db.add(server.db.actResps, new Db.ActResp());
		r.tuiId = t.id;
		r.userId = bob.id;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActResponseActivity.class).putExtra("tui_id", t.id + "");
		ActResponseActivity resp = Robolectric.buildActivity(ActResponseActivity.class, intent).setup().get();
		Backend.waitFor(() -> resp.findViewById(R.id.actCodeInp).getVisibility() == View.VISIBLE);
		type(resp, R.id.codeInp, "bad");
		resp.findViewById(R.id.codeInpSubmit).performClick();
		Backend.waitFor(() -> "活动码不正确".equals(ShadowToast.getTextOfLatestToast()));
		type(resp, R.id.codeInp, "c0de");
		resp.findViewById(R.id.codeInpSubmit).performClick();
		// With the right code, the list shows bob's single response.
		Backend.waitFor(() -> resp.getListAdapter() != null && resp.getListAdapter().getCount() == 1);

		resp.findViewById(R.id.responseNow).performClick();
		assertEquals("活动已过期", ShadowToast.getTextOfLatestToast());
		// Calling the endpoint directly also returns what 0, and the response count stays at 1, so
		// the server refuses late responses too, not only the screen.
		assertTrue(new com.lanvavio.tui.webservice.endpoint.tui.PostActRespWS().request(resp, t.id + "", "1", "", "", "0", "late")
				.contains("\"what\":\"0\""));
		assertEquals(1, server.db.actResps.size());
	}
}
