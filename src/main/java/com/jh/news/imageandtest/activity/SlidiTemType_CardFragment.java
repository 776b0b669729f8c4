package com.jh.news.imageandtest.activity;

import android.widget.AbsListView;
import android.widget.ListView;

import com.jh.news.imageandtest.bean.PartCurrentIndexDto;

/**
 * A column whose content shows as cards.
 */
public class SlidiTemType_CardFragment extends BaseFragment {
	public SlidiTemType_CardFragment(String parentId, PartCurrentIndexDto currentIndex, String title) {
		super(parentId, currentIndex, title);
	}

	@Override
	protected int orderStatus() {
		return 3;
	}

	@Override
	protected AbsListView createList() {
		ListView cards = new ListView(getActivity());
		cards.setDividerHeight(24);
		return cards;
	}
}
