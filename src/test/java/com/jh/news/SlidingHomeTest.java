package com.jh.news;

import static com.jh.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.jh.TestSupport;
import com.jh.common.login.ILoginService;
import com.jh.news.imageandtest.activity.SlideMenuFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_AtlasFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_CardFragment;
import com.jh.news.imageandtest.activity.SlidiTemType_ListFragment;
import com.jh.news.start.activity.InitAcitivity;
import com.jh.news.v4.HomePaperActivity;
import com.jh.stub.WebServiceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlidingHomeTest extends TestSupport {


	/** The launcher, followed to the home it opens. */
	static HomePaperActivity launch() {
		Application app = RuntimeEnvironment.getApplication();
		InitAcitivity launcher = Robolectric.buildActivity(InitAcitivity.class).setup().get();
		Intent home = shadowOf(launcher).getNextStartedActivity();
		assertTrue(launcher.isFinishing());
		return Robolectric.buildActivity(HomePaperActivity.class, home).setup().get();
	}

	private static SlideMenuFragment menu(HomePaperActivity home) {
		return (SlideMenuFragment) home.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	}

	private static Object content(HomePaperActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private static void back(HomePaperActivity home) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void columnsLoadIntoTheMenuAndShowByOrderStatus() throws Exception {
		server = new WebServiceServer().start();
		final HomePaperActivity home = launch();
		await(() -> menu(home) != null && content(home) != null);
		ListView columns = (ListView) ((android.view.ViewGroup) menu(home).getView()).getChildAt(0);
		assertEquals(13, columns.getAdapter().getCount());
		assertTrue(content(home) instanceof SlidiTemType_ListFragment);

		columns.performItemClick(null, 12, 0);
		await(() -> content(home) instanceof SlidiTemType_AtlasFragment);
		columns.performItemClick(null, 4, 0);
		await(() -> content(home) instanceof SlidiTemType_CardFragment);
		columns.performItemClick(null, 1, 0);
		await(() -> content(home) instanceof SlidiTemType_ListFragment);
		assertEquals("要闻", ((android.widget.TextView) home.findViewById(R.id.defaultpapertitle)).getText().toString());
	}

	@Test
	public void theFailPageRetriesAndBackTwiceExits() throws Exception {
		final HomePaperActivity home = launch();
		final View failPage = home.findViewById(R.id.loadFailLayout);
		await(() -> failPage.getVisibility() == View.VISIBLE);

		server = new WebServiceServer().start();
		ILoginService.getIntance().getLoginUserId();
		failPage.performClick();
		await(() -> failPage.getVisibility() == View.GONE && content(home) != null);

		back(home);
		assertEquals(home.getString(R.string.press_again_shut_down), ShadowToast.getTextOfLatestToast());
		assertTrue(!home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}
}
