package com.jh.news.imageandtest.activity;

import android.widget.AbsListView;
import android.widget.GridView;

import com.jh.news.imageandtest.bean.PartCurrentIndexDto;

/**
 * A column whose content shows as a picture set, two to a row.
 */
public class SlidiTemType_AtlasFragment extends BaseFragment {
	public SlidiTemType_AtlasFragment(String parentId, PartCurrentIndexDto currentIndex, String title) {
		super(parentId, currentIndex, title);
	}

	@Override
	protected int orderStatus() {
		return 2;
	}

	@Override
	protected AbsListView createList() {
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(2);
		return grid;
	}
}
