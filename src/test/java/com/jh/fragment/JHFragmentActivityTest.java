/*
 * Checks JHFragmentActivity in one test. A theme index saved before creation decides the window
 * background, the loading dialog shows and hides on demand, and a forced update response makes the
 * activity finish once the intent it starts is delivered back to it.
 */
package com.jh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.TypedValue;

import com.jh.TestSupport;
import com.jh.common.app.application.JHApplication;
import com.jh.common.appmanager.AppManager;
import com.jh.common.bean.UpdateReponse;
import com.jh.component.ThemeSet;
import com.jh.util.GsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(TestSupport.Runner.class)
public class JHFragmentActivityTest extends TestSupport {
	@Test
	public void showsLoadingTakesTheSavedThemeAndFinishesOnCancel() throws Exception {
		// The index is saved before the activity is built, because the theme is resolved on
		// creation. With index 1, windowBackground must resolve to the night_background color.
		ThemeSet.saveThemeIndex(RuntimeEnvironment.getApplication(), 1);
		ActivityController<JHFragmentActivity> controller = Robolectric.buildActivity(JHFragmentActivity.class).setup();
		JHFragmentActivity activity = controller.get();
		TypedValue background = new TypedValue();
		activity.getTheme().resolveAttribute(android.R.attr.windowBackground, background, true);
		assertEquals(activity.getResources().getColor(com.jh.news.R.color.night_background), background.data);

		activity.showLoading("加载中");
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		activity.hideLoading();
		assertFalse(loading.isShowing());

		// A forced update response combined with this activity as root makes pause and resume
		// start another activity. Feeding that started intent back through newIntent is what
		// finishes this one.
		JHApplication.UpdateResponse = GsonUtil.parseMessage("{\"isUpdate\":true,\"isForce\":true}", UpdateReponse.class);
		AppManager.setRootActivity(activity);
		controller.pause().resume();
		Intent cancel = shadowOf(activity).getNextStartedActivity();
		controller.newIntent(cancel);
		assertTrue(activity.isFinishing());
		// UpdateResponse is static, so it is cleared here; otherwise later tests in the same JVM
		// would still see a forced update.
		JHApplication.UpdateResponse = null;
	}
}
