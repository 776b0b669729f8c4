/*
 * Shows a column's news as a plain list of BaseFragment's title rows; its orderStatus is 1.
 */
package com.jh.news.imageandtest.activity;

import android.widget.AbsListView;
import android.widget.ListView;

import com.jh.news.imageandtest.bean.PartCurrentIndexDto;

/**
 * A column whose content shows as a list.
 */
public class SlidiTemType_ListFragment extends BaseFragment {
	/**
	 * Kept so Android can make the fragment again from its arguments.
	 */
	public SlidiTemType_ListFragment() {
	}

	public SlidiTemType_ListFragment(String parentId, PartCurrentIndexDto currentIndex, String title) {
		super(parentId, currentIndex, title);
	}

	@Override
	protected int orderStatus() {
		return 1;
	}

	@Override
	protected AbsListView createList() {
		return new ListView(getActivity());
	}
}
