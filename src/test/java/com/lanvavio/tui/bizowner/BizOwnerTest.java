/*
 * Drives the business-owner screens under Robolectric against a StubServer started fresh for each
 * test. Each test clicks through a flow and then checks toasts, launched intents and the fields of
 * the server's Db records that the test holds. setUp resets the shared AppConst login and edit
 * state before it adds one owner account and one business, Hot Pot, so every test begins logged
 * out with that business in place. Several tests first open a screen as a guest or a non-owner to
 * see it refuse, then log the owner in and repeat. The product and pickPhoto helpers seed a
 * product and walk the two photo-picking screens.
 */
package com.lanvavio.tui.bizowner;

import static com.lanvavio.tui.Backend.addBiz;
import static com.lanvavio.tui.Backend.logIn;
import static com.lanvavio.tui.Backend.dialog;
import static com.lanvavio.tui.Backend.follow;
import static com.lanvavio.tui.Backend.open;
import static com.lanvavio.tui.Backend.popupOpt;
import static com.lanvavio.tui.Backend.rows;
import static com.lanvavio.tui.Backend.shown;
import static com.lanvavio.tui.Backend.started;
import static com.lanvavio.tui.Backend.text;
import static com.lanvavio.tui.Backend.toast;
import static com.lanvavio.tui.Backend.type;
import static com.lanvavio.tui.Backend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import com.lanvavio.app.constant.AppConst;
import com.lanvavio.app.constant.LesConst;
import com.lanvavio.stub.server.Accounts;
import com.lanvavio.stub.server.Db;
import com.lanvavio.stub.server.StubServer;
import com.lanvavio.tui.AddTuiActivity;
import com.lanvavio.tui.Backend;
import com.lanvavio.tui.LoginActivity;
import com.lanvavio.tui.R;
import com.lanvavio.tui.product.ProductActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The owner's businesses, their pages, announcements, promotions, people and products. */
@RunWith(RobolectricTestRunner.class)
public class BizOwnerTest {
	/**
	 * Fresh for each test; tests read and change server.db directly, so the Db objects they hold
	 * reflect what the screens sent.
	 */
	private StubServer server;
	private Accounts.User owner;
	/**
	 * The owner's one business; its id goes into intents as a string extra (pot.id + ""), and
	 * tests check its fields after the screens act.
	 */
	private Db.Biz pot;

	@Before
	public void setUp() throws Exception {
		// AppConst state is reached through the class, so it outlives a test; it is reset here so
		// a login or a pending photo from one test cannot reach the next.
		server = Backend.start();
		AppConst.userState.setLoggedIn(false, 0, "", "");
		AppConst.bizEditState.clear();
		AppConst.proEditState.clear();
		owner = server.area(Accounts.class).add("o@example.com", "secret1", "Owner");
		pot = addBiz(server, owner.id, "Hot Pot", "火锅");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Stores a Hot Pot product straight into the server's products table and returns what db.add
	 * returns, so the test can check shelf or photos later.
	 */
	private Db.Product product(String name, double price) {
		Db.Product p = new Db.Product();
		p.bizId = pot.id;
		p.name = name;
		p.price = price;
		return server.db.add(server.db.products, p);
	}

	/**
	 * Works on whichever dialog Robolectric showed last, so it must run after the click that opens
	 * that dialog.
	 */
	private static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	/** A photo in the device's pictures, picked on the folder screen and then in the folder's grid, for the next step. */
	private static <T extends Activity> T pickPhoto(Class<? extends Activity> dirs, Class<? extends Activity> grid, Class<T> step,
			String... extras) throws Exception {
		// Writes a 4x4 PNG into DCIM on external storage so the folder screen has a folder and the
		// grid has a photo; the clicks below always take item 0 of each list.
		File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
		dir.mkdirs();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "shop.png"));
		Activity folders = open(dirs, extras);
		ListView list = (ListView) folders.findViewById(R.id.dirList);
		// The adapter may not be set yet when open returns, so the test waits for it before
		// building row 0.
		waitFor(() -> list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity folder = follow(grid);
		GridView photos = (GridView) folder.findViewById(R.id.child_grid);
		// Ticking the checkbox of grid item 0 selects the photo, and finishBtn passes the pick on
		// to the screen given as step.
		photos.getAdapter().getView(0, null, photos).findViewById(R.id.child_checkbox).performClick();
		folder.findViewById(R.id.finishBtn).performClick();
		return follow(step);
	}

	@Test
	public void listsOnlyMyBusinesses() throws Exception {
		// A second user's business is added, so the count of 1 below shows that the list keeps
		// only the owner's businesses.
		addBiz(server, server.area(Accounts.class).add("x@example.com", "secret1", "X").id, "Other", "咖啡");
		BizsActivity guest = open(BizsActivity.class);
		// As a guest the list screen shows its load-failed box instead of rows.
		shown(guest, R.id.loadFailedBox);

		logIn(server, owner);
		BizTabsActivity tabs = open(BizTabsActivity.class);
		// The list is reached through the tabs screen, so the bizsWrap link is checked as well.
		tabs.findViewById(R.id.bizsWrap).performClick();
		BizsActivity mine = follow(BizsActivity.class);
		ViewGroup rows = (ViewGroup) shown(mine, R.id.scrollBox).findViewById(R.id.resultListBox);
		assertEquals(1, rows.getChildCount());
		rows.getChildAt(0).performClick();
		// Tapping the row opens BizActivity with the business id as the biz_id string extra.
		assertEquals(pot.id + "", started(BizActivity.class).getStringExtra("biz_id"));
	}

	@Test
	public void createThenPlaceTheBusiness() throws Exception {
		logIn(server, owner);
		EditBizStep1Activity step1 = open(EditBizStep1Activity.class);
		// With an empty form, finish only toasts the brand-name prompt and does not move on.
		step1.findViewById(R.id.finishBtn).performClick();
		assertEquals("请填写品牌名称", ShadowToast.getTextOfLatestToast());
		type(step1, R.id.bizNameInp, "Noodle Bar");
		dialog(step1.findViewById(R.id.catPicker)::performClick, R.id.goTo);
		// goTo steps down one level to a rowsBox with two rows, and optItem picks one, which fills
		// bizCatInp.
		assertEquals(2, ((ViewGroup) dialog(() -> dialogClick(R.id.goTo), R.id.rowsBox).findViewById(R.id.rowsBox)).getChildCount());
		dialogClick(R.id.optItem);
		assertEquals("火锅", text(step1, R.id.bizCatInp).trim());
		type(step1, R.id.bizPhoneInp, "020-5555");
		step1.findViewById(R.id.finishBtn).performClick();
		EditBizStep2Activity step2 = follow(EditBizStep2Activity.class);
		// Step 1 saves the business before step 2 opens: the new id arrives as the biz_id extra,
		// and the Db row already holds the name and phone.
		Db.Biz bar = server.db.bizs.get(Long.valueOf(step2.getIntent().getStringExtra("biz_id")));
		assertEquals("Noodle Bar", bar.name);
		assertEquals("020-5555", bar.phone);

		shown(step2, R.id.scrollBox);
		step2.findViewById(R.id.finishBtn).performClick();
		// With no province picked, step 2 refuses with the province prompt toast.
		assertEquals("请选择省份", ShadowToast.getTextOfLatestToast());
		Spinner prov = (Spinner) step2.findViewById(R.id.bizProvInp);
		Spinner city = (Spinner) step2.findViewById(R.id.bizCityInp);
		// Each child spinner fills from the server after its parent changes, hence the waits on
		// counts; province index 4 then city index 1 end up as the cityId 401 asserted below.
		prov.setSelection(4);
		waitFor(() -> city.getCount() == 3);
		city.setSelection(1);
		Spinner county = (Spinner) step2.findViewById(R.id.bizCountyInp);
		waitFor(() -> county.getCount() == 2);
		county.setSelection(1);
		// bizNearPicker opens a dialog of options, and the optItem picked becomes bar.near.get(0).
		dialog(step2.findViewById(R.id.bizNearPicker)::performClick, R.id.optItem);
		dialogClick(R.id.optItem);
		type(step2, R.id.bizLocInp, "1 Tianhe Road");
		step2.findViewById(R.id.finishBtn).performClick();
		started(EditBizStep3Activity.class);
		assertEquals(401, bar.cityId);
		assertEquals("珠江新城", bar.near.get(0));

		// When another city's counties fail to load, the first city's counties go too.
		server.stop();
		// The city spinner held 3 entries, so index 2 is its last; with the server down, that
		// city's county load fails and the county spinner is left with one entry.
		city.setSelection(2);
		waitFor(() -> county.getCount() == 1);
		assertEquals(LesConst.DATA_UNLOADED, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photosAreUploadedOnTheOwnersPage() throws Exception {
		logIn(server, owner);
		// The picker screens get the business id, and the picked photo shows as one entry in step
		// 3's photosInsertedBox.
		EditBizStep3Activity step3 = pickPhoto(BizPhotoUploadDirsActivity.class, BizPhotoUploadDirPhotosActivity.class,
				EditBizStep3Activity.class, "biz_id", pot.id + "");
		assertEquals(1, ((ViewGroup) step3.findViewById(R.id.photosInsertedBox)).getChildCount());
		// finishBtn must be visible before the click; the click uploads the photo for pot and
		// opens the business page.
		shown(step3, R.id.finishBtn).performClick();
		follow(BizActivity.class);
		// Once the photos are up, the page opens itself again.
		started(BizActivity.class);
		// After the upload the pending photo list in bizEditState is empty, and the server keeps
		// one path under image/b/.
		assertEquals(0, AppConst.bizEditState.getPhotoCount());
		assertTrue(pot.photos.size() == 1 && pot.photos.get(0).startsWith("image/b/"));
	}

	@Test
	public void ownerPageVerifyAndDelete() throws Exception {
		BizActivity stranger = open(BizActivity.class, "biz_id", pot.id + "");
		// A guest gets the load-failed box, so the same page is opened again after logIn.
		shown(stranger, R.id.loadFailedBox);

		logIn(server, owner);
		// One follower id is added, so bizFans starts with 1.
		pot.followers.add(9L);
		BizActivity page = open(BizActivity.class, "biz_id", pot.id + "");
		shown(page, R.id.scrollBox);
		assertEquals("Hot Pot", text(page, R.id.bizName));
		assertTrue(text(page, R.id.bizFans).startsWith("1 "));
		// applyVerify asks for confirmation; once it is confirmed the server sets seller to 1 and
		// the button turns disabled.
		page.findViewById(R.id.applyVerify).performClick();
		dialogClick(R.id.actConfirm);
		toast("已提交");
		assertEquals(1, pot.seller);
		assertFalse(page.findViewById(R.id.applyVerify).isEnabled());
		// settingsBox opens a popup: option 3 opens AddTuiActivity for this business, and option 5
		// deletes it after actConfirm and goes back to BizsActivity.
		page.findViewById(R.id.settingsBox).performClick();
		popupOpt(R.id.popupOpt3).performClick();
		assertEquals(pot.id + "", started(AddTuiActivity.class).getStringExtra("biz_id"));
		page.findViewById(R.id.settingsBox).performClick();
		popupOpt(R.id.popupOpt5).performClick();
		dialogClick(R.id.actConfirm);
		toast("已删除");
		started(BizsActivity.class);
		assertTrue(server.db.bizs.isEmpty());
	}

	@Test
	public void announcementNeedsLoginAndText() throws Exception {
		AddBizAnnouncementActivity guest = open(AddBizAnnouncementActivity.class, "biz_id", pot.id + "");
		type(guest, R.id.bizAnnoInp, "Open late on Fridays");
		// A guest's submit goes to LoginActivity even with text typed.
		guest.findViewById(R.id.submit).performClick();
		started(LoginActivity.class);

		logIn(server, owner);
		// Opened with an empty biz_anno extra, so an empty submit toasts the prompt; saved text
		// lands in pot.anno and shows on the business page once it loads.
		AddBizAnnouncementActivity anno = open(AddBizAnnouncementActivity.class, "biz_id", pot.id + "", "biz_anno", "");
		anno.findViewById(R.id.submit).performClick();
		assertEquals("请输入商家动态", ShadowToast.getTextOfLatestToast());
		type(anno, R.id.bizAnnoInp, "Open late on Fridays");
		anno.findViewById(R.id.submit).performClick();
		toast("保存成功");
		assertEquals("Open late on Fridays", pot.anno);
		BizActivity page = follow(BizActivity.class);
		waitFor(() -> "Open late on Fridays".equals(text(page, R.id.bizAnnoText)));
	}

	@Test
	public void removeAPromotion() throws Exception {
		Db.Tui t = new Db.Tui();
		t.bizId = pot.id;
		t.text = "Half price on Mondays";
		// The promotion is stored for Hot Pot before login, so the list shows exactly one row.
		server.db.add(server.db.tuis, t);
		logIn(server, owner);
		BizPromsActivity proms = open(BizPromsActivity.class, "biz_id", pot.id + "");
		ViewGroup rows = (ViewGroup) proms.findViewById(R.id.resultListBox);
		waitFor(() -> rows.getChildCount() == 1);
		// The page title is the business name followed by a fixed suffix.
		assertEquals("Hot Pot的推广", text(proms, R.id.pageTitle));
		rows.getChildAt(0).findViewById(R.id.delBtn).performClick();
		dialogClick(R.id.delConfirm);
		toast("已删除");
		// Deleting sets the promotion's bizId to 0, and the test checks that field rather than the
		// tuis table.
		assertEquals(0, t.bizId);
		waitFor(() -> "这个品牌还没有发布任何推广".equals(text(proms, R.id.loadFailedText)));
	}

	@Test
	public void removeFollowersAndPromoters() throws Exception {
		// Ann is signed in but is not the owner; both users follow, and Ann also promotes.
		Accounts.User ann = Backend.signIn(server, "Ann");
		pot.followers.addAll(Arrays.asList(owner.id, ann.id));
		pot.promoters.add(ann.id);
		BizFollowersActivity byAnn = open(BizFollowersActivity.class, "biz_id", pot.id + "");
		rows(byAnn, 2).getChildAt(0).findViewById(R.id.delBtn).performClick();
		dialogClick(R.id.delConfirm);
		// A non-owner's delete is refused with a toast.
		toast("只有品牌主人能移除别人");

		logIn(server, owner);
		BizFollowersActivity fans = open(BizFollowersActivity.class, "biz_id", pot.id + "");
		// The owner deletes row 1; the last assertion shows Ann left the followers, so that row
		// was hers.
		rows(fans, 2).getChildAt(1).findViewById(R.id.delBtn).performClick();
		dialogClick(R.id.delConfirm);
		toast("已删除");
		BizPromotersActivity promoters = open(BizPromotersActivity.class, "biz_id", pot.id + "");
		rows(promoters, 1).getChildAt(0).findViewById(R.id.delBtn).performClick();
		// The earlier delete toast is still the latest, so it is cleared here; otherwise the next
		// toast check could pass on the old one.
		ShadowToast.reset();
		dialogClick(R.id.delConfirm);
		toast("已删除");
		assertTrue(pot.promoters.isEmpty());
		assertFalse(pot.followers.contains(ann.id));
	}

	@Test
	public void productListShelfAndDelete() throws Exception {
		Db.Product lamb = product("Lamb slices", 38);
		logIn(server, owner);
		BizProductsActivity list = open(BizProductsActivity.class, "biz_id", pot.id + "");
		rows(list, 1).getChildAt(0).performClick();
		// Tapping the list row opens the product's owner page.
		BizProductActivity pro = follow(BizProductActivity.class);
		shown(pro, R.id.scrollBox);
		assertEquals("Lamb slices", text(pro, R.id.proName));
		assertTrue(text(pro, R.id.proPrice).endsWith("38"));
		pro.findViewById(R.id.settingsBox).performClick();
		// Option 3 updates the product and sets lamb.shelf to 0.
		popupOpt(R.id.popupOpt3).performClick();
		toast("已更新");
		assertEquals(0, lamb.shelf);
		pro.findViewById(R.id.settingsBox).performClick();
		// Option 5 with actConfirm deletes the product and opens the business page with its id.
		popupOpt(R.id.popupOpt5).performClick();
		dialogClick(R.id.actConfirm);
		toast("已删除");
		assertEquals(pot.id + "", started(BizActivity.class).getStringExtra("biz_id"));
		assertTrue(server.db.products.isEmpty());
	}

	@Test
	public void pendingProductPhotosAlsoGoUpFromTheProductsPage() throws Exception {
		Db.Product lamb = product("Lamb slices", 38);
		File photo = File.createTempFile("lamb", ".png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", photo);
		// A photo path left in proEditState is uploaded when the product page opens; the page then
		// starts itself again, and the product holds one photo.
		AppConst.proEditState.getProPhotos().add(photo.getPath());
		logIn(server, owner);
		open(ProductActivity.class, "pro_id", lamb.id + "");
		started(ProductActivity.class);
		assertEquals(1, lamb.photos.size());
	}

	@Test
	public void addAProductInThreeStepsWithPhotosAndProperties() throws Exception {
		logIn(server, owner);
		EditProductStep1Activity step1 = open(EditProductStep1Activity.class, "biz_id", pot.id + "", "from", "biz_owner");
		step1.findViewById(R.id.finishBtn).performClick();
		assertEquals("请填写商品名称", ShadowToast.getTextOfLatestToast());
		type(step1, R.id.bizProNameInp, "Lamb slices");
		// The category dialog is run twice; each pass reaches a second level of two rows and picks
		// one, and the field ends on 火锅.
		for (int i = 0; i < 2; i++) {
			dialog(step1.findViewById(R.id.bizProCatPicker)::performClick, R.id.goTo);
			assertEquals(2, ((ViewGroup) dialog(() -> dialogClick(R.id.goTo), R.id.rowsBox).findViewById(R.id.rowsBox)).getChildCount());
			dialogClick(R.id.optItem);
		}
		assertEquals("火锅", text(step1, R.id.bizProCatInp).trim());
		type(step1, R.id.bizPriceInp, "38");
		type(step1, R.id.bizMarketPriceInp, "45");
		step1.findViewById(R.id.finishBtn).performClick();
		EditProductStep2Activity step2 = follow(EditProductStep2Activity.class);
		// The new product is read as id 1, the first in the fresh table.
		Db.Product lamb = server.db.products.get(1L);
		assertEquals(45, lamb.origPrice, 0);
		// Pressing step 1's finish again opens step 2 once more but leaves one product, so a
		// repeat submit does not add a second product.
		step1.findViewById(R.id.finishBtn).performClick();
		follow(EditProductStep2Activity.class);
		assertEquals(1, server.db.products.size());
		shown(step2, R.id.scrollBox);
		type(step2, R.id.bizProTagInp, "Inner Mongolia");
		type(step2, R.id.bizProDescInp, "Thin cut");
		// Finishing step 2 stores the tag text on lamb.tags and opens step 3.
		step2.findViewById(R.id.finishBtn).performClick();
		started(EditProductStep3Activity.class);
		assertEquals("Inner Mongolia", lamb.tags);

		// The plst, pro_id and biz_id extras go to the folder screen, and the picked photo comes
		// back to step 3.
		EditProductStep3Activity step3 = pickPhoto(ProductPhotoUploadDirsActivity.class, ProductPhotoUploadDirPhotosActivity.class,
				EditProductStep3Activity.class, "plst", "pro", "pro_id", lamb.id + "", "biz_id", pot.id + "");
		shown(step3, R.id.finishBtn).performClick();
		BizProductActivity pro = follow(BizProductActivity.class);
		// proBiz links from the product to its business page.
		shown(pro, R.id.scrollBox).findViewById(R.id.proBiz).performClick();
		follow(BizActivity.class);
		// Once the photos are up on the product, the owner's page opens itself again.
		started(BizActivity.class);
		// proEditState is emptied after the upload, and the product holds the one photo.
		assertEquals(0, AppConst.proEditState.getProPhotoCount());
		assertEquals(1, lamb.photos.size());

		EditProductPropertiesActivity props = open(EditProductPropertiesActivity.class, "biz_id", pot.id + "", "pro_id", lamb.id + "");
		shown(props, R.id.scrollBox);
		type(props, R.id.itemInfoHeaderInp, "产地");
		// With only the header typed, adding toasts the description prompt.
		props.findViewById(R.id.addBtn).performClick();
		assertEquals("请填写描述", ShadowToast.getTextOfLatestToast());
		type(props, R.id.itemInfoInp, "Xilinhot");
		props.findViewById(R.id.addBtn).performClick();
		// With both fields the item row appears, and lamb.props maps the header to the text.
		waitFor(() -> ((ViewGroup) props.findViewById(R.id.itemsBox)).getChildCount() == 1);
		assertEquals("Xilinhot", lamb.props.get("产地"));
		((ViewGroup) props.findViewById(R.id.itemsBox)).getChildAt(0).findViewById(R.id.del).performClick();
		// Deleting that row after delConfirm empties props.
		dialogClick(R.id.delConfirm);
		toast("已删除");
		assertTrue(lamb.props.isEmpty());
	}
}
