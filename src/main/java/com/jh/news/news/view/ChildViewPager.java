package com.jh.news.news.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose swiping can be turned off, while its pages refresh.
 */
public class ChildViewPager extends ViewPager {
	private boolean canScroll = true;

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsCanScrollEnable(boolean canScroll) {
		this.canScroll = canScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return canScroll && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return canScroll && super.onTouchEvent(event);
	}
}
