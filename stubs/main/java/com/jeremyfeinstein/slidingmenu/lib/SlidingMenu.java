package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * STAND-IN for the SlidingMenu library's view: a menu behind the content. It shows either the
 * menu (over the left part of the content) or the content alone, with no drag animation; the
 * shadow and touch modes are kept only as settings.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private final FrameLayout behind;
	private final FrameLayout above;
	private int behindWidth = LayoutParams.MATCH_PARENT;
	private boolean slidingEnabled = true;

	public SlidingMenu(Context context) {
		super(context);
		above = new FrameLayout(context);
		behind = new FrameLayout(context);
		behind.setBackgroundColor(0xFFFFFFFF);
		behind.setVisibility(GONE);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(behind, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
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
		behindWidth = width;
		behind.setLayoutParams(new LayoutParams(width, LayoutParams.MATCH_PARENT));
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == VISIBLE;
	}

	public void showMenu(boolean animate) {
		if (slidingEnabled && isEnabled()) {
			behind.setVisibility(VISIBLE);
		}
	}

	public void showContent(boolean animate) {
		behind.setVisibility(GONE);
	}
}
