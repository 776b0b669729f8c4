package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * STAND-IN for the SlidingMenu library's view: a menu behind the content. It shows either the
 * menu (over the left part of the content) or the content alone, opened and closed from code
 * only, with no drag, shadow or animation: the mode, touch, shadow and sliding settings are taken
 * and have no effect.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;

	public SlidingMenu(Context context) {
		super(context);
		above = new FrameLayout(context);
		behind = new FrameLayout(context);
		behind.setBackgroundColor(0xFFFFFFFF);
		behind.setVisibility(GONE);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added last, so the menu covers the content; the library moves the content aside instead.
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setBehindWidth(int width) {
		behind.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
	}

	public void setSlidingEnabled(boolean enabled) {
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == VISIBLE;
	}

	public void showMenu(boolean animate) {
		behind.setVisibility(VISIBLE);
	}

	public void showContent(boolean animate) {
		behind.setVisibility(GONE);
	}
}
