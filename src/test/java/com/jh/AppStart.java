package com.jh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.stub.WebServiceServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the web-service stand-in, then the application and the launcher of the
 * manifest, followed to the home screen that appId.xml's layoutType picks; saves
 * target/start-screen.png and prints the screen's texts.
 */
@RunWith(TestSupport.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends TestSupport {
	private static WebServiceServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = new WebServiceServer().start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * Walks depth-first, skips any view that is not VISIBLE along with its children, and collects
	 * only non-empty texts.
	 */
	private static void texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	@Test
	public void startsOnTheHomeScreen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs create, start and resume and makes the activity visible, so its start-up code
		// sends the intent for the home.
		Activity launcher = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		// The launcher's started intent is read rather than followed, since Robolectric records
		// started activities without launching them.
		Intent homeIntent = shadowOf(launcher).getNextStartedActivity();
		final FragmentActivity home = Robolectric.buildActivity(Class.forName(homeIntent.getComponent().getClassName())
				.asSubclass(FragmentActivity.class), homeIntent).setup().get();
		final View screen = home.getWindow().getDecorView();
		// Only the sliding-menu layout has this loading view, so its presence picks the branch.
		final View loading = home.findViewById(R.id.InLoading_ll);
		if (loading != null) {
			// the sliding-menu home: the columns load into its menu, which opens
			await(() -> loading.getVisibility() != View.VISIBLE
					&& home.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
			home.findViewById(R.id.slidmenubut).performClick();
		} else {
			// the grid home: the columns fill its first page, a second after it opens
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			await(() -> text(screen, "要闻") != null);
		}
		// Real time for background threads to finish work the home handed them.
		Thread.sleep(500);
		// the home's delayed steps run, as they would in the 500 ms
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

		// Sized to the decor view, which has its laid-out width and height after setup.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File file = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(file);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<String> texts = new ArrayList<String>();
		texts(screen, texts);
		System.out.println("Home screen " + home.getClass().getSimpleName() + ", saved to " + file.getAbsolutePath());
		System.out.println("It shows: " + texts);
		assertTrue(texts.contains("头条") && texts.contains("要闻"));
	}
}
