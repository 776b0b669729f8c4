/*
 * Builds the home's bottom bar from MenuBinder's items, with one equal-width button per item. A
 * tap passes the button's item to MenuBinder's click handler. The buttons for the items with ids
 * gold and revelations are kept so other code can reach them.
 */
package com.jh.news.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.jh.menu.JHMenuItem;
import com.jh.menu.MenuBinder;
import com.jh.news.news.view.HomeButtonView;

/**
 * The home's bottom menu bar: a button per menu item, whose tap goes to MenuBinder's handler.
 */
public class NewsMainMenuView extends LinearLayout {
	private HomeButtonView gold;
	private HomeButtonView revelations;

	public NewsMainMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The order of MenuBinder's items decides the order of the buttons.
		for (final JHMenuItem item : MenuBinder.getInstance(context).getItems()) {
			HomeButtonView button = new HomeButtonView(context, item.getName());
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MenuBinder.getInstance(getContext()).getHandler().click(getContext(), item);
				}
			});
			// A width of zero with weight 1 splits the bar evenly among the items.
			addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			// If two items share an id, the later button is the one kept.
			if ("gold".equals(item.getId())) {
				gold = button;
			} else if ("revelations".equals(item.getId())) {
				revelations = button;
			}
		}
	}

	/**
	 * Null when no item has the id gold.
	 */
	public HomeButtonView getGold() {
		return gold;
	}

	public HomeButtonView getRevelations() {
		return revelations;
	}
}
