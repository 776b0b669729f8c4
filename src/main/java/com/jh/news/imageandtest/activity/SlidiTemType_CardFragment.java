/*
 * Shows a column's news as tinted cards in a list. Each card is BaseFragment's title row with the
 * news text added and cut to four lines. Its orderStatus is 3.
 */
package com.jh.news.imageandtest.activity;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.imageandtest.bean.PartCurrentIndexDto;
import com.jh.news.news.model.NewsDTO;

/**
 * A column whose content shows as cards: each news with the start of its text.
 */
public class SlidiTemType_CardFragment extends BaseFragment {
	public SlidiTemType_CardFragment() {
	}

	public SlidiTemType_CardFragment(String parentId, PartCurrentIndexDto currentIndex, String title) {
		super(parentId, currentIndex, title);
	}

	@Override
	protected int orderStatus() {
		// Matches the 3 that SideiItemDto gives card columns.
		return 3;
	}

	@Override
	protected AbsListView createList() {
		ListView cards = new ListView(getActivity());
		cards.setDividerHeight(24);
		return cards;
	}

	@Override
	protected View row(NewsDTO item) {
		// The cast holds because BaseFragment.row returns a TextView.
		TextView card = (TextView) super.row(item);
		card.setText(item.getTitle() + "\n" + item.getContent());
		// Four lines take the title and the start of the text.
		card.setMaxLines(4);
		card.setBackgroundColor(0xFFEEF5F0);
		return card;
	}
}
