/*
 * Robolectric tests of the grid-style home screen. Each test first switches the app to the grid
 * layout and serves a logged-in user, then opens HomeActivityGrid through open() and drives it
 * with taps, a pull gesture and pushed messages sent by push() and pullMessages(). The pager and
 * grid helpers reach the GridView on the first page of the ChildViewPager, so tiles are read and
 * tapped by adapter position. The inherited server holds the column data a test can extend and
 * records requests by method name, which lets a test wait for a reload. A tile's lit point is read
 * through SideiItemDto.isUpToDate.
 */
package com.jh.news;

import static com.jh.TestSupport.await;
import static com.jh.TestSupport.pullMessages;
import static com.jh.TestSupport.push;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.imageandtest.activity.SlidiTemType_CardFragment;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.news.view.ChildViewPager;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.newui.HomeActivityGrid;
import com.jinher.gold.GoldMainActivity;
import com.jinher.gold.controller.NewEarnGoldMethodMessageManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(TestSupport.Runner.class)
public class GridHomeTest extends TestSupport {

	/** This app is configured with the grid home: layoutType "1" in appId.xml. */
	@Before
	public void gridApp() throws Exception {
		// AppSystem keeps the parsed appId.xml values in a private map, so the layout type is
		// written into that cache by reflection before any activity is built and reads it.
		Field cache = AppSystem.class.getDeclaredField("cache");
		cache.setAccessible(true);
		((Map<String, String>) cache.get(AppSystem.getInstance())).put("appId.xml/layoutType", "1");
		// The same grid style "1" is set on the running application's private uiStyle field, so
		// the config cache and the application agree.
		Field uiStyle = NewsApplication.class.getDeclaredField("uiStyle");
		uiStyle.setAccessible(true);
		uiStyle.set(RuntimeEnvironment.getApplication(), "1");
		serveLoggedIn();
	}


	/**
	 * Each child of this pager is one page of tiles.
	 */
	private static ChildViewPager pager(HomeActivityGrid home) {
		return (ChildViewPager) home.findViewById(R.id.guidePages);
	}

	/**
	 * Only page 0 is read, so any position passed to performItemClick indexes a tile on the first
	 * page.
	 */
	private static GridView grid(HomeActivityGrid home) {
		return (GridView) pager(home).getChildAt(0).findViewById(R.id.gridView);
	}

	private ActivityController<HomeActivityGrid> open() throws Exception {
		// setup() runs create, start and resume, then the main looper is idled for a simulated
		// second so the posted column load can run before polling starts.
		ActivityController<HomeActivityGrid> controller = Robolectric.buildActivity(HomeActivityGrid.class).setup();
		final HomeActivityGrid home = controller.get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The adapter count can be set before page views are attached, so the wait needs both
		// three pages and at least one child view.
		await(() -> pager(home).getAdapter().getCount() == 3 && pager(home).getChildCount() > 0);
		return controller;
	}

	@Test
	public void columnsFillPagesOfSixAndPullToRefreshAddsNewOnes() throws Exception {
		final HomeActivityGrid home = open().get();
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.imgDotLayout)).getChildCount());
		// The dots row has one dot per page, and the first page holds six tiles.
		assertEquals(6, grid(home).getAdapter().getCount());

		// Six new columns, p-14 to p-19, are appended to the served array under this app's own
		// paper id so the next load lists them.
		for (int i = 14; i <= 19; i++) {
			JsonObject column = new JsonObject();
			column.addProperty("PaperId", AppSystem.getInstance().getAppId());
			column.addProperty("PartId", "p-" + i);
			column.addProperty("PartName", "新栏目" + i);
			server.data().getAsJsonArray("columns").add(column);
		}
		PullToRefreshView page = (PullToRefreshView) pager(home).getChildAt(0);
		// Down at y=10, a move to y=200 after 50 ms and up after 100 ms make a 190 px drag down on
		// the first page, which starts the pull-to-refresh reload.
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 200, 0));
		// The six extra columns fill exactly one more page of six, so the page count goes from 3
		// to 4 and a fourth dot appears.
		await(() -> pager(home).getAdapter().getCount() == 4);
		assertEquals(4, ((LinearLayout) home.findViewById(R.id.imgDotLayout)).getChildCount());
	}

	@Test
	public void aTapOpensTheColumnAndNewsPushesLightItAndRefreshTheGrid() throws Exception {
		final HomeActivityGrid home = open().get();
		// Position 4 is the fifth tile; the started intent carries its SideiItemDto under the
		// "fragment" key.
		grid(home).performItemClick(null, 4, 0);
		Intent paper = shadowOf(home).getNextStartedActivity();
		SideiItemDto column = (SideiItemDto) paper.getSerializableExtra("fragment");
		assertEquals("财经", column.getPartName());
		// The captured intent is handed to HomePaperActivity, which must pick the card fragment
		// for this column.
		final HomePaperActivity opened = Robolectric.buildActivity(HomePaperActivity.class, paper).setup().get();
		await(() -> opened.getBaseFragment() instanceof SlidiTemType_CardFragment);

		// An AppType 1 push naming column p-02 as both first and second level should light the
		// second tile, at position 1.
		push("u-1001", "BUSI_MSG", "XNS_PUSH", "PUSH_MSG", "n-1",
				"{\"AppType\":1,\"FirstPartId\":\"p-02\",\"PartId\":\"p-02\",\"Title\":\"新闻\"}");
		pullMessages();
		await(() -> ((SideiItemDto) grid(home).getAdapter().getItem(1)).isUpToDate());

		// The GetOneLevelPart count is taken first, so the following wait only passes on a request
		// made after the AppType 2 push.
		final int loads = server.received("GetOneLevelPart").size();
		push("u-1001", "BUSI_MSG", "XNS_PUSH", "PUSH_MSG", "n-2", "{\"AppType\":2}");
		pullMessages();
		await(() -> server.received("GetOneLevelPart").size() > loads);
		// The reload caused by the AppType 2 push leaves the earlier point of tile 1 in place.
		assertTrue(((SideiItemDto) grid(home).getAdapter().getItem(1)).isUpToDate());
	}

	@Test
	public void aTilesPointGoesOnceTheNewsOfItsColumnAreLookedAt() throws Exception {
		ActivityController<HomeActivityGrid> controller = open();
		final HomeActivityGrid home = controller.get();
		// This push names second-level column p-01-2 under the first tile's column p-01.
		push("u-1001", "BUSI_MSG", "XNS_PUSH", "PUSH_MSG", "n-3",
				"{\"AppType\":1,\"FirstPartId\":\"p-01\",\"PartId\":\"p-01-2\",\"Title\":\"新闻\"}");
		// and of a second-level column that the column does not list
		push("u-1001", "BUSI_MSG", "XNS_PUSH", "PUSH_MSG", "n-4",
				"{\"AppType\":1,\"FirstPartId\":\"p-01\",\"PartId\":\"p-01-9\",\"Title\":\"新闻\"}");
		pullMessages();
		// Both pushes are pulled in one call; the wait passes once tile 0 is lit.
		await(() -> ((SideiItemDto) grid(home).getAdapter().getItem(0)).isUpToDate());

		grid(home).performItemClick(null, 0, 0);
		final HomePaperActivity opened = Robolectric.buildActivity(HomePaperActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// The fragment view is created after setup, so the wait checks the view for null before
		// searching it for the tab text.
		await(() -> opened.getBaseFragment().getView() != null && text(opened.getBaseFragment().getView(), "热点") != null);
		assertEquals("头条", ((TextView) opened.findViewById(R.id.defaultpapertitle)).getText().toString());
		TextView tab = text(opened.getBaseFragment().getView(), "热点");
		// The column title shows the first-level name, and the tab of the pushed second-level
		// column is drawn in red.
		assertEquals(Color.RED, tab.getCurrentTextColor());
		// Only opening the column does not clear the point: after a pause and resume of the home,
		// tile 0 stays lit.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((SideiItemDto) grid(home).getAdapter().getItem(0)).isUpToDate());

		// Tapping the red tab marks that column's news as seen; the point then goes on the next
		// resume, even though the push for the unlisted column p-01-9 was never looked at.
		tab.performClick();
		controller.pause().resume();
		await(() -> !((SideiItemDto) grid(home).getAdapter().getItem(0)).isUpToDate());
	}

	@Test
	public void goldShowsTheToldWaysToEarnAndClearsThePoint() throws Exception {
		ActivityController<HomeActivityGrid> controller = open();
		final HomeActivityGrid home = controller.get();
		// The gold entry is found by its text in the bottom menu; the second child of its parent
		// is the point view.
		final View gold = text(home.findViewById(R.id.home_show_menu_new), "金币");
		final View point = ((ViewGroup) gold.getParent()).getChildAt(1);
		await(() -> point.getVisibility() == View.VISIBLE);
		push("u-1001", "BUSI_MSG", "XNS_PUSH", "PUSH_MSG", "g-1", "{\"GoldEarnId\":\"earn-share\"}");
		pullMessages();
		// After the GoldEarnId push the manager lists two ways to earn; the wait polls until both
		// are there.
		await(() -> NewEarnGoldMethodMessageManager.getManager(home).getNoUserEarns().size() == 2);

		((View) gold.getParent()).performClick();
		GoldMainActivity screen = Robolectric.buildActivity(GoldMainActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		// The gold screen, built from the captured intent, lists the same two entries.
		assertEquals(2, ((ListView) screen.findViewById(R.id.lv_contacts)).getCount());
		controller.pause().resume();
		// Resuming the home after the gold screen was shown hides the point.
		assertEquals(View.GONE, point.getVisibility());
	}
}
