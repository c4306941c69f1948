/*
 * Robolectric tests of the school screens reached from MainMenu: timetable, recipe with rating,
 * games, artworks, leave bills, ads and advice. Each screen loads its data from the local school
 * web service asynchronously, so each test waits for a web view's last URL or a list adapter to
 * appear before asserting. The helpers read a web view's URL, a list's adapter, or click a row and
 * return the intent that click started. The expected URLs carry the account's class and school
 * database, so they check that the right child and school were picked.
 */
package lanlemex.lance.angela.parent;

import static lanlemex.lance.angela.parent.TestSupport.ACCOUNT;
import static lanlemex.lance.angela.parent.TestSupport.alert;
import static lanlemex.lance.angela.parent.TestSupport.app;
import static lanlemex.lance.angela.parent.TestSupport.message;
import static lanlemex.lance.angela.parent.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lanlemex.lance.angela.parent.Article.ArticleListActivity;
import lanlemex.lance.angela.parent.Article.ArticleViewActivity;
import lanlemex.lance.angela.parent.activity.ADActivity;
import lanlemex.lance.angela.parent.activity.AdviceActivity;
import lanlemex.lance.angela.parent.course.CourseActivity;
import lanlemex.lance.angela.parent.game.GameList;
import lanlemex.lance.angela.parent.game.GameView;
import lanlemex.lance.angela.parent.leavebill.LeaveBillAddActivity;
import lanlemex.lance.angela.parent.leavebill.LeaveBillListActivity;
import lanlemex.lance.angela.parent.recipe.ActivityRecipe;
import lanlemex.lance.angela.parent.services.GotyeService;

@RunWith(RobolectricTestRunner.class)
public class SchoolScreensTest {
	@Rule
	public TestSupport.Services services = new TestSupport.Services();

	@Before
	public void setUp() {
		TestSupport.loggedIn();
	}

	static String url(Activity a, int webView) {
		// getLastLoadedUrl is null until the screen has loaded a page, which is what the waits
		// below poll.
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	static ListAdapter rows(Activity a, int list) {
		// The adapter is null until the screen's first data arrives.
		return ((ListView) a.findViewById(list)).getAdapter();
	}

	static Intent clickRow(Activity a, int list, int position) {
		ListView lv = (ListView) a.findViewById(list);
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
		// The intent is removed from the shadow's queue as it is returned.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void mainMenuOpensEachScreenAndBackGoesHome() {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// buttons and screens are paired by index and must stay the same length and order.
		int[] buttons = { R.id.btn_main_menu_llb, R.id.btn_main_menu_kcb, R.id.btn_main_menu_bzsp, R.id.btn_main_menu_jtyx,
				R.id.btn_main_menu_etzpj, R.id.btn_main_menu_qjd, R.id.btn_main_menu_tbtj, R.id.btn_main_menu_yjfk };
		Class<?>[] screens = { MainActivity.class, CourseActivity.class, ActivityRecipe.class, GameList.class,
				ArticleListActivity.class, LeaveBillListActivity.class, ADActivity.class, AdviceActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// Back on the menu is consumed: it sends the user to the home screen and leaves the menu
		// running.
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(!menu.isFinishing());
	}

	@Test
	public void mainMenuLogsInToChatAgainWhenOffline() {
		Robolectric.buildActivity(MainMenu.class).setup();
		Intent login = null;
		// Drains every started service intent and keeps the last login one; if none was started,
		// login stays null and the assertion fails.
		for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
			login = GotyeService.ACTION_LOGIN.equals(i.getAction()) ? i : login;
		}
		assertEquals(ACCOUNT, login.getStringExtra("name"));
	}

	@Test
	public void courseShowsTheTimetableOfThePickedChildsClass() throws Exception {
		final CourseActivity a = Robolectric.buildActivity(CourseActivity.class).setup().get();
		waitFor(() -> url(a, R.id.wv_recipe) != null);
		Spinner children = (Spinner) a.findViewById(R.id.spn_arttype);
		// The spinner lists the parent's two children with the first one selected, and its class
		// sets the first URL.
		assertEquals(2, children.getCount());
		assertEquals("王小宝", children.getSelectedItem().toString());
		assertEquals("http://127.0.0.1:8090/Apps/KeChenBiaoA.aspx?ClassesID=101&dbname=kg_sun", url(a, R.id.wv_recipe));
		// Picking the second child and searching reloads the timetable with that child's class and
		// school database.
		children.setSelection(1);
		a.findViewById(R.id.btn_searchzuopin).performClick();
		assertEquals("http://127.0.0.1:8090/Apps/KeChenBiaoA.aspx?ClassesID=201&dbname=kg_moon", url(a, R.id.wv_recipe));
	}

	/** Rates the recipe shown and waits for the answer's toast. */
	static void rateRecipe(Activity a) throws Exception {
		// The toast count is taken before the click, so the wait ends only on this rating's
		// answer.
		final int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.title_ranking).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_randking).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void recipeIsShownAndRatedOnceADay() throws Exception {
		final ActivityRecipe a = Robolectric.buildActivity(ActivityRecipe.class).setup().get();
		waitFor(() -> url(a, R.id.wv_recipe) != null);
		assertEquals("http://127.0.0.1:8090/apps/shipua.aspx?dbname=kg_sun", url(a, R.id.wv_recipe));
		rateRecipe(a);
		assertEquals("评分成功，谢谢您的参与！", ShadowToast.getTextOfLatestToast());
		rateRecipe(a);
		// A second rating on the same day is refused.
		assertEquals("您今天已经对该食谱评过分！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recipeRatingBeforeAnyRecipeIsRefused() throws Exception {
		// A parent with no children gets no recipe, so the spinner is empty and rating is refused;
		// mode 0 is Context.MODE_PRIVATE.
		app().getSharedPreferences("angela_login_set", 0).edit().putString("username", "13800000003").commit();
		ActivityRecipe a = Robolectric.buildActivity(ActivityRecipe.class).setup().get();
		assertEquals(0, ((Spinner) a.findViewById(R.id.spn_arttype)).getCount());
		rateRecipe(a);
		assertEquals("清先查看食谱再进行评分！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gamesAreListedSearchedAndOpened() throws Exception {
		final GameList a = Robolectric.buildActivity(GameList.class).setup().get();
		waitFor(() -> rows(a, R.id.lvgame) != null);
		final ListAdapter first = rows(a, R.id.lvgame);
		assertEquals(3, first.getCount());
		((EditText) a.findViewById(R.id.txt_gamename)).setText("拍");
		a.findViewById(R.id.btn_searchzuopin).performClick();
		// A search installs a new adapter rather than updating the old one, so the wait compares
		// instances.
		waitFor(() -> rows(a, R.id.lvgame) != first);
		assertEquals(2, rows(a, R.id.lvgame).getCount());
		View row = rows(a, R.id.lvgame).getView(1, null, null);
		assertEquals("游戏名称：拍球比赛", ((TextView) row.findViewById(R.id.data_gamename)).getText().toString());
		// The row's intent carries the game's id and school database into the detail URL.
		Intent detail = clickRow(a, R.id.lvgame, 1);
		GameView v = Robolectric.buildActivity(GameView.class, detail).setup().get();
		assertEquals("http://127.0.0.1:8090/apps/youxidetail.aspx?id=303&dbname=kg_moon", url(v, R.id.wvzuopingdetail));
	}

	@Test
	public void artworksAreListedByTypeAndOpened() throws Exception {
		final ArticleListActivity a = Robolectric.buildActivity(ArticleListActivity.class).setup().get();
		waitFor(() -> rows(a, R.id.lvzuopinji) != null);
		assertEquals(3, rows(a, R.id.lvzuopinji).getCount());
		((Spinner) a.findViewById(R.id.spn_arttype)).setSelection(4); // 折纸
		a.findViewById(R.id.btn_searchzuopin).performClick();
		// The filtered list has one artwork left.
		waitFor(() -> rows(a, R.id.lvzuopinji).getCount() == 1);
		Intent detail = clickRow(a, R.id.lvzuopinji, 0);
		ArticleViewActivity v = Robolectric.buildActivity(ArticleViewActivity.class, detail).setup().get();
		assertEquals("http://127.0.0.1:8090/JiaoYan/ZuoPinDetail.aspx?action=edit&id=503&dbname=kg_moon",
				url(v, R.id.wvzuopingdetail));
	}

	@Test
	public void leaveBillsAreListedAndANewOneIsSent() throws Exception {
		final LeaveBillListActivity a = Robolectric.buildActivity(LeaveBillListActivity.class).setup().get();
		waitFor(() -> rows(a, R.id.lv_lbm_all) != null);
		ListAdapter first = rows(a, R.id.lv_lbm_all);
		assertEquals(2, first.getCount());
		View row = first.getView(0, null, null);
		assertEquals("请假日期:2014-05-12", ((TextView) row.findViewById(R.id.tv_lbi_date)).getText().toString());

		a.findViewById(R.id.title_add).performClick();
		// The title button opens a chooser dialog, and item 1 opens the add form.
		shadowOf(alert()).clickOnItem(1);
		Intent form = shadowOf(a).getNextStartedActivity();
		final LeaveBillAddActivity add = Robolectric.buildActivity(LeaveBillAddActivity.class, form).setup().get();
		String page = url(add, R.id.wv_leave_add);
		// Only the prefix up to rd= is checked; the value after it is left unchecked.
		assertTrue(page, page.startsWith("http://127.0.0.1:8090/APPs/LeaveBills.aspx?cid=12&pid=13800000001&sid=2&rd="));
		WebView wv = (WebView) add.findViewById(R.id.wv_leave_add);
		// Driving the web view client with the success URL stands for the form page redirecting
		// after submit, which raises the done dialog.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://127.0.0.1:8090/APPs/LeaveBills.aspx?r=success");
		AlertDialog done = alert();
		assertEquals("请假单发送完成!", message(done));
		done.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// The finish triggered by the dialog button runs on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(add.isFinishing());

		// Even a cancelled result makes the list reload, seen as a new adapter instance.
		shadowOf(a).receiveResult(form, Activity.RESULT_CANCELED, null);
		waitFor(() -> rows(a, R.id.lv_lbm_all) != first);
		assertNotSame(first, rows(a, R.id.lv_lbm_all));
	}

	/** The bitmap on the pager's page of that ad: 320x160, in the colour the stand-in gives it. */
	static void assertAdImage(ViewPager pager, String title, String color) {
		// Scans the pager's built pages for the one with this title; pixel (160, 80) is the centre
		// of the 320x160 bitmap.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (title.equals(((TextView) page.findViewById(R.id.tv_binder_adlist)).getText().toString())) {
				Drawable d = ((ImageView) page.findViewById(R.id.iv_binder_adlist)).getDrawable();
				assertTrue(title + " has no image", d instanceof BitmapDrawable);
				Bitmap b = ((BitmapDrawable) d).getBitmap();
				assertEquals(320, b.getWidth());
				assertEquals(160, b.getHeight());
				assertEquals(Color.parseColor(color), b.getPixel(160, 80));
				return;
			}
		}
		// Also reached when the pager has not built that page's view yet.
		throw new AssertionError("no page " + title);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void adsOfTheParentsSchoolsArePagedWithTheirImages() throws Exception {
		final ADActivity a = Robolectric.buildActivity(ADActivity.class).setup().get();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.vp_ad_adlist);
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		// The first ad's image was written to the cache under ad/1.
		assertTrue(new File(a.getCacheDir(), "ad/1").length() > 0);
		assertAdImage(pager, "亲子运动会报名", "#FF7043");
		assertAdImage(pager, "绘本漂流活动", "#42A5F5");
		View left = a.findViewById(R.id.v_ad_arrleft);
		View right = a.findViewById(R.id.v_ad_arrright);
		// The left arrow is hidden on the first page and the right arrow on the last.
		assertEquals(View.INVISIBLE, left.getVisibility());
		right.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, left.getVisibility());
		right.performClick();
		// The third page is checked only after moving to it, since the pager builds just the pages
		// next to the current one.
		assertAdImage(pager, "暑期兴趣班", "#66BB6A");
		assertEquals(View.INVISIBLE, right.getVisibility());
		left.performClick();
		left.performClick();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(View.INVISIBLE, left.getVisibility());
	}

	@Test
	public void adviceIsRefusedWhenEmptyAndSentOtherwise() throws Exception {
		final AdviceActivity a = Robolectric.buildActivity(AdviceActivity.class).setup().get();
		a.findViewById(R.id.btn_advice_submit).performClick();
		// Submitting empty text is refused with a toast.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("意见和建议不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_advice_content)).setText("希望多组织户外活动");
		a.findViewById(R.id.btn_advice_submit).performClick();
		waitFor(() -> a.isFinishing());
		assertEquals("提交成功，感谢您的支持！", ShadowToast.getTextOfLatestToast());
	}
}
