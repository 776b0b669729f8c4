/*
 * Tests of the sliding-menu home screen, HomePaperActivity, reached the way the app reaches it:
 * launch() runs InitAcitivity and builds the home from the intent it starts. serve() starts the
 * server in the inherited field and makes the anonymous login; the last two tests use
 * serveLoggedIn instead. The helpers find the menu fragment, its list of columns, the content
 * fragment and the news list inside it, and back() sends a full back key press. The tests cover
 * how columns map to fragment kinds, how a column's news opens, reloads, a screen turn, the fail
 * page and a user change.
 */
package com.jh.news;

import static com.jh.TestSupport.await;
import static com.jh.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.common.login.ILoginService;
import com.jh.news.imageandtest.activity.AtlasContentActivity;
import com.jh.news.imageandtest.activity.BaseFragment;
import com.jh.news.imageandtest.activity.SlideMenuFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_AtlasFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_CardFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_ListFragment;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.model.NewsDTO;
import com.jh.news.start.activity.InitAcitivity;
import com.jh.news.v4.HomePaperActivity;
import com.jh.stub.WebServiceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(TestSupport.Runner.class)
public class SlidingHomeTest extends TestSupport {


	/** The web-service stand-in up, and the start's anonymous login, which found it down, made. */
	private void serve() throws Exception {
		// Kept in the inherited field so tests can edit its data and stop or restart it.
		server = new WebServiceServer().start();
		ILoginService.getIntance().getLoginUserId();
	}

	/** The launcher, followed to the home it opens. */
	static HomePaperActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		// The launcher must start the home and finish itself; the started intent is what builds
		// the home.
		InitAcitivity launcher = Robolectric.buildActivity(InitAcitivity.class).setup().get();
		Intent home = shadowOf(launcher).getNextStartedActivity();
		assertTrue(launcher.isFinishing());
		return Robolectric.buildActivity(HomePaperActivity.class, home).setup().get();
	}

	private static SlideMenuFragment menu(HomePaperActivity home) {
		// The menu lives in the menu_frame container and the shown column in content_frame.
		return (SlideMenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	}

	/** The menu's list of columns. */
	private static ListView columns(SlideMenuFragment menu) {
		// The column list is the first child of the menu fragment's root view.
		return (ListView) ((ViewGroup) menu.getView()).getChildAt(0);
	}

	private static Fragment content(HomePaperActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void back(HomePaperActivity home) {
		// Down then up, as the activity would get from a real press.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void columnsLoadIntoTheMenuAndShowByOrderStatus() throws Exception {
		serve();
		final HomePaperActivity home = launch();
		await(() -> menu(home) != null && content(home) != null);
		ListView columns = columns(menu(home));
		// The served data gives 13 columns, and the first one shown uses the list fragment.
		assertEquals(13, columns.getAdapter().getCount());
		assertTrue(content(home) instanceof SlidiTemType_ListFragment);

		// Each column's kind decides its fragment: position 12 gives the atlas fragment, 4 the
		// card fragment and 1 the list fragment.
		columns.performItemClick(null, 12, 0);
		await(() -> content(home) instanceof SlidiTemType_AtlasFragment);
		columns.performItemClick(null, 4, 0);
		await(() -> content(home) instanceof SlidiTemType_CardFragment);
		columns.performItemClick(null, 1, 0);
		await(() -> content(home) instanceof SlidiTemType_ListFragment);
		assertEquals("要闻", ((TextView) home.findViewById(R.id.defaultpapertitle)).getText().toString());
	}

	/** The news list of the column shown. */
	private static AbsListView news(HomePaperActivity home) {
		// The first AbsListView found in the fragment's views, so list and grid kinds are read the
		// same way.
		return find(((BaseFragment) content(home)).getView(), AbsListView.class);
	}

	@Test
	public void aColumnShowsItsNewsByKindAndATapOpensTheArticle() throws Exception {
		serve();
		final HomePaperActivity home = launch();
		// The first column shows two news items before any tab is picked.
		await(() -> content(home) != null && news(home) != null && news(home).getCount() == 2);
		View page = content(home).getView();
		assertEquals("市政府召开新闻发布会", ((NewsDTO) news(home).getItemAtPosition(0)).getTitle());
		// Picking the tab narrows the list to its single item, and the article screen's title
		// shows the tab name.
		text(page, "热点").performClick();
		await(() -> news(home).getCount() == 1);
		news(home).performItemClick(null, 0, 0);
		Intent article = shadowOf(home).getNextStartedActivity();
		final NewsContentActivity screen = Robolectric.buildActivity(NewsContentActivity.class, article).setup().get();
		await(() -> text(screen.getWindow().getDecorView(), "全市集中供暖今日全面启动，室温将在三天内达标。") != null);
		assertEquals("热点", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());

		// the bottom bar stays with the column
		((View) text(page, "更多").getParent()).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		ListView columns = columns(menu(home));
		// The atlas column lists one item, and a tap on it opens AtlasContentActivity instead of
		// the article screen.
		columns.performItemClick(null, 12, 0);
		await(() -> content(home) instanceof SlidiTemType_AtlasFragment && news(home).getCount() == 1);
		news(home).performItemClick(null, 0, 0);
		article = shadowOf(home).getNextStartedActivity();
		assertEquals(AtlasContentActivity.class.getName(), article.getComponent().getClassName());
		final AtlasContentActivity pictures = Robolectric.buildActivity(AtlasContentActivity.class, article).setup().get();
		final LinearLayout body = (LinearLayout) pictures.findViewById(R.id.news_body);
		// The body holds four views, and the fourth is an image that must be loaded into a bitmap
		// before the wait ends.
		await(() -> body.getChildCount() == 4 && ((ImageView) body.getChildAt(3)).getDrawable() instanceof BitmapDrawable);
		assertEquals("图集：初雪", ((TextView) pictures.findViewById(R.id.news_title)).getText().toString());
		assertEquals("新闻图片", ((TextView) pictures.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void aSecondLevelColumnAddedOnTheServerShowsOnTheNextLoad() throws Exception {
		serve();
		final HomePaperActivity home = launch();
		await(() -> content(home) != null && news(home) != null && text(content(home).getView(), "热点") != null);
		// A new second-level part "p-01-3" is added under p-01 on the server after the first load.
		JsonObject part = new JsonObject();
		part.addProperty("ParentId", "p-01");
		part.addProperty("PartId", "p-01-3");
		part.addProperty("PartName", "本地");
		server.data().getAsJsonArray("parts").add(part);
		ListView columns = columns(menu(home));
		// Moving to another column and back makes column p-01 load again, and the new tab appears.
		columns.performItemClick(null, 1, 0);
		columns.performItemClick(null, 0, 0);
		await(() -> content(home) != null && news(home) != null && text(content(home).getView(), "本地") != null);
	}

	@Test
	public void theLoadingEndsWhenTheStartsColumnsComeAfterTheHomeOpened() throws Exception {
		serve();
		// The home is built without the launcher, so it starts with the loading view shown.
		final HomePaperActivity home = Robolectric.buildActivity(HomePaperActivity.class).setup().get();
		final View loading = home.findViewById(R.id.InLoading_ll);
		assertEquals(View.VISIBLE, loading.getVisibility());
		// The launcher run afterwards loads the columns; the home picks them up and hides the
		// loading view.
		Robolectric.buildActivity(InitAcitivity.class).setup();
		await(() -> content(home) != null && loading.getVisibility() == View.GONE);
	}

	@Test
	public void aTurnedScreenKeepsTheColumn() throws Exception {
		serve();
		Intent intent = shadowOf(Robolectric.buildActivity(InitAcitivity.class).setup().get()).getNextStartedActivity();
		ActivityController<HomePaperActivity> controller = Robolectric.buildActivity(HomePaperActivity.class, intent).setup();
		await(() -> news(controller.get()) != null && news(controller.get()).getCount() == 2);
		// recreate() rebuilds the activity, and the rebuilt home shows the same column, with
		// parent id p-01.
		controller.recreate();
		final HomePaperActivity home = controller.get();
		await(() -> news(home) != null && news(home).getCount() == 2);
		assertEquals("p-01", ((BaseFragment) content(home)).getParentId());
	}

	@Test
	public void theFailPageRetriesThenTheMenuOpensAndBackTwiceExits() throws Exception {
		serveLoggedIn();
		// The server is stopped right after the login is served, so the launcher's load fails and
		// the fail page shows.
		server.stop();
		final HomePaperActivity home = launch();
		final View failPage = home.findViewById(R.id.loadFailLayout);
		final View loading = home.findViewById(R.id.InLoading_ll);
		await(() -> failPage.getVisibility() == View.VISIBLE);

		// the user's groups can't be had either: the retry ends on the fail page again
		failPage.performClick();
		// The retry fails again, and the loading view is hidden once more.
		await(() -> failPage.getVisibility() == View.VISIBLE && loading.getVisibility() == View.GONE);

		// With the server up again, the next tap on the fail page loads the columns and hides it.
		server.start();
		failPage.performClick();
		await(() -> failPage.getVisibility() == View.GONE && content(home) != null);
		// The menu button opens the sliding menu; the first back closes the menu and does not
		// exit.
		tap(home.findViewById(R.id.slidmenubut));
		assertTrue(home.getSlidingMenu().isMenuShowing());
		back(home);
		assertTrue(!home.getSlidingMenu().isMenuShowing());

		// With the menu closed, the first back only shows the press-again toast and the second
		// back finishes the home.
		back(home);
		assertEquals(home.getString(R.string.press_again_shut_down), ShadowToast.getTextOfLatestToast());
		assertTrue(!home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void anotherUserReloadsTheMenuWithoutTheLoadingPage() throws Exception {
		serveLoggedIn();
		Intent intent = shadowOf(Robolectric.buildActivity(InitAcitivity.class).setup().get()).getNextStartedActivity();
		ActivityController<HomePaperActivity> controller = Robolectric.buildActivity(HomePaperActivity.class, intent).setup();
		final HomePaperActivity home = controller.get();
		await(() -> menu(home) != null && menu(home).getView() != null);
		// Logging in another user while the home is shown makes the next resume reload the menu.
		ILoginService.getIntance().login(app, "13800000002", "secret2");
		final SlideMenuFragment before = menu(home);
		controller.pause().resume();
		// The reload for the new user does not bring back the loading view, and the old menu's
		// list is emptied at once.
		assertEquals(View.GONE, home.findViewById(R.id.InLoading_ll).getVisibility());
		assertEquals(0, columns(before).getCount());
		// A new menu fragment replaces the old one, and the new user has 14 columns.
		await(() -> menu(home) != before && menu(home).getView() != null);
		assertEquals(14, columns(menu(home)).getCount());
	}
}
