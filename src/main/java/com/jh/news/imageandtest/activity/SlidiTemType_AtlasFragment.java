/*
 * Shows a column's news in a two-column grid. Each cell is a cropped picture above BaseFragment's
 * title row. The columns are asked for with orderStatus 2; loading, tabs and taps come from
 * BaseFragment.
 */
package com.jh.news.imageandtest.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jh.common.image.ImageLoader;
import com.jh.news.R;
import com.jh.news.imageandtest.bean.PartCurrentIndexDto;
import com.jh.news.news.model.NewsDTO;

/**
 * A column whose content shows as a picture set, two to a row: each news with its first picture.
 */
public class SlidiTemType_AtlasFragment extends BaseFragment {
	/**
	 * Needed so Android can make the fragment again; its values come back from the arguments.
	 */
	public SlidiTemType_AtlasFragment() {
	}

	public SlidiTemType_AtlasFragment(String parentId, PartCurrentIndexDto currentIndex, String title) {
		super(parentId, currentIndex, title);
	}

	@Override
	protected int orderStatus() {
		// Matches the 2 that SideiItemDto gives atlas columns.
		return 2;
	}

	@Override
	protected AbsListView createList() {
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(2);
		return grid;
	}

	@Override
	protected View row(NewsDTO item) {
		LinearLayout cell = new LinearLayout(getActivity());
		cell.setOrientation(LinearLayout.VERTICAL);
		ImageView picture = new ImageView(getActivity());
		picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A fixed 240-pixel height keeps the cells even, whatever the size of each picture.
		cell.addView(picture, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 240));
		boolean none = item.getPictures() == null || item.getPictures().isEmpty();
		// A news with no pictures passes null as the address, rather than failing on get(0).
		ImageLoader.load(getActivity(), picture, none ? null : item.getPictures().get(0), R.drawable.icon);
		cell.addView(super.row(item));
		return cell;
	}
}
