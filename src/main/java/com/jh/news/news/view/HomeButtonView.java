package com.jh.news.news.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.news.R;

/**
 * A button of the home's bottom menu bar: its name, and a red point when it has news.
 */
public class HomeButtonView extends FrameLayout {
	private final ImageView point;

	public HomeButtonView(Context context, String name) {
		super(context);
		TextView label = new TextView(context);
		label.setText(name);
		label.setGravity(Gravity.CENTER);
		// the bar is light in every theme
		label.setTextColor(context.getResources().getColor(R.color.black_slight));
		label.setPadding(0, 24, 0, 24);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		point = new ImageView(context);
		point.setImageResource(R.drawable.hongdian);
		point.setVisibility(GONE);
		addView(point, new LayoutParams(20, 20, Gravity.TOP | Gravity.RIGHT));
	}

	public void setVisiblePoint(int visibility) {
		point.setVisibility(visibility);
	}
}
