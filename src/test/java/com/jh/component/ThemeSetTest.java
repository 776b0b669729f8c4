/*
 * Checks that a saved theme index survives a reset through the jhNews preferences key themeIndex
 * and reaches SkinProcessor as a string, while setThemeIndex changes the current theme without
 * saving it.
 */
package com.jh.component;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.jh.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(TestSupport.Runner.class)
public class ThemeSetTest extends TestSupport {
	@Test
	public void themeIsReadSetSavedAndHandedToTheSkinProcessor() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ThemeSet.saveThemeIndex(context, 2);
		// After reset the index of 2 can only come back from the stored preferences.
		reset();
		assertEquals(2, ThemeSet.getThemeIndex(context));
		assertEquals("2", SkinProcessor.getInstance(context).getTheme());
		ThemeSet.setThemeIndex(3);
		assertEquals(3, ThemeSet.getThemeIndex(context));
		assertEquals("3", SkinProcessor.getInstance(context).getTheme());
		// Still 2 in storage after setThemeIndex(3), so setting the theme does not save it.
		assertEquals(2, context.getSharedPreferences("jhNews", Context.MODE_PRIVATE).getInt("themeIndex", -1));
	}
}
