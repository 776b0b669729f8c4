package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * STAND-IN for the SlidingMenu library's fragment activity: its window holds the SlidingMenu,
 * with the content view above and the behind view as the menu.
 */
public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu slidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		slidingMenu = new SlidingMenu(this);
		// Unlike the library, a missing behind view goes unchecked.
		super.setContentView(slidingMenu);
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		slidingMenu.setContent(View.inflate(this, layoutResID, null));
	}

	public void setBehindContentView(int layoutResID) {
		slidingMenu.setMenu(View.inflate(this, layoutResID, null));
	}
}
