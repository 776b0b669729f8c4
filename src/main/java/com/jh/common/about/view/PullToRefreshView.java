/*
 * Works as a vertical LinearLayout that puts a hidden header hint above its one inflated child and
 * a footer hint below it. Once a vertical drag at the list's edge passes half the pull distance,
 * it takes the drag from the list. onTouchEvent updates the hint text while dragging; a release
 * past the full distance sets refreshing and calls a listener. While refreshing no new pull is
 * taken, until onHeaderRefreshComplete or onFooterRefreshComplete clears the flag and hides the
 * hint.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds a list: pulled down at its top it refreshes through the header listener, pulled up at its
 * bottom it loads more through the footer listener.
 */
public class PullToRefreshView extends LinearLayout {
	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	/**
	 * In pixels: a drag of 30 (half, by integer division) starts a pull, and 60 or more triggers
	 * on release.
	 */
	private static final int PULL_DISTANCE = 60;
	private TextView header;
	private TextView footer;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean noRefresh;
	private boolean noAddMore;
	private boolean footViewVisible = true;
	private boolean refreshing;
	private float downY;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		header = hint();
		footer = hint();
		// Inserted at index 0, so the inflated list moves to index 1, where content() finds it.
		addView(header, 0);
		addView(footer);
	}

	/**
	 * A list whose data changed while it was off the screen lays out again when it comes back.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (content() != null) {
			content().requestLayout();
		}
	}

	/**
	 * Hints start GONE and appear only through show().
	 */
	private TextView hint() {
		TextView hint = new TextView(getContext());
		hint.setGravity(Gravity.CENTER);
		hint.setPadding(0, 20, 0, 20);
		hint.setVisibility(GONE);
		return hint;
	}

	/**
	 * Null before inflation adds a child, which both pullDirection and onAttachedToWindow allow
	 * for.
	 */
	private View content() {
		return getChildAt(1);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public void setNoRefresh(boolean noRefresh) {
		this.noRefresh = noRefresh;
	}

	public void setNoAddMore(boolean noAddMore) {
		this.noAddMore = noAddMore;
	}

	public void setFootViewVisible(boolean visible) {
		footViewVisible = visible;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			// Returning false on down lets the list get the touch as usual.
			return false;
		}
		// Example: with the list at its top and a header listener set, a 40-pixel drag down gives
		// direction 1, so the move is taken from the list; a 20-pixel drag is not taken.
		return event.getAction() == MotionEvent.ACTION_MOVE && pullDirection(event.getY() - downY) != 0;
	}

	/**
	 * 1 for a pull down at the top, -1 for a pull up at the bottom, 0 for neither.
	 */
	private int pullDirection(float dy) {
		View content = content();
		if (refreshing || content == null) {
			return 0;
		}
		// canScrollVertically(-1) being false means the list is already at its top.
		if (dy > PULL_DISTANCE / 2 && !noRefresh && headerListener != null && !content.canScrollVertically(-1)) {
			return 1;
		}
		if (dy < -PULL_DISTANCE / 2 && !noAddMore && footerListener != null && !content.canScrollVertically(1)) {
			return -1;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Computed before the switch from the last down position; on ACTION_DOWN this value goes
		// unused.
		float dy = event.getY() - downY;
		int direction = pullDirection(dy);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (direction == 1) {
				// Example: dragged 45 pixels, the first hint shows; at 60 or more, the release
				// hint shows.
				show(header, Math.abs(dy) >= PULL_DISTANCE ? "松开刷新" : "下拉刷新");
			} else if (direction == -1 && footViewVisible) {
				show(footer, Math.abs(dy) >= PULL_DISTANCE ? "松开加载更多" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
			// A 70-pixel pull down starts a header refresh; a 40-pixel one falls through and hides
			// the hints.
			if (direction == 1 && dy >= PULL_DISTANCE) {
				headerRefreshing();
			} else if (direction == -1 && -dy >= PULL_DISTANCE) {
				refreshing = true;
				if (footViewVisible) {
					show(footer, "正在加载…");
				}
				// Never null here, since direction -1 requires a footer listener.
				footerListener.onFooterRefresh(this);
			} else if (!refreshing) {
				header.setVisibility(GONE);
				footer.setVisibility(GONE);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void show(TextView hint, String text) {
		hint.setText(text);
		hint.setVisibility(VISIBLE);
	}

	/**
	 * Shows the header as refreshing and asks the header listener to refresh.
	 */
	public void headerRefreshing() {
		// Public so code can start a refresh without a pull; the listener runs on the caller's
		// thread, which is the main thread when the call comes from a touch.
		refreshing = true;
		show(header, "正在刷新…");
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		// The null check covers calls made before onFinishInflate created the hints.
		if (header != null) {
			header.setVisibility(GONE);
		}
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		if (footer != null) {
			footer.setVisibility(GONE);
		}
	}
}
