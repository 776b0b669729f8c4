package com.jh.news.imageandtest.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.imageandtest.db.OneLevelColumnHelper;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.newui.RedPointManagement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The sliding menu: the stored first-level columns, with a red point on those with news. Choosing
 * one shows it through HomePaperActivity; the first is shown at start.
 */
public class SlideMenuFragment extends Fragment implements AdapterView.OnItemClickListener {
	private final List<SideiItemDto> columns = new ArrayList<SideiItemDto>();
	private final Set<String> redDots = new HashSet<String>();
	private ArrayAdapter<SideiItemDto> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = new ListView(getActivity());
		list.setBackgroundColor(Color.WHITE);
		adapter = new ArrayAdapter<SideiItemDto>(getActivity(), android.R.layout.simple_list_item_1, columns) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				SideiItemDto column = getItem(position);
				row.setText(redDots.contains(column.getPartId()) ? column.getPartName() + " ●" : column.getPartName());
				row.setTextColor(Color.BLACK);
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// Reads the stored columns only; adapter must exist before show runs.
		show(OneLevelColumnHelper.getInstance().select());
		return list;
	}

	private HomePaperActivity home() {
		return (HomePaperActivity) getActivity();
	}

	private void show(List<SideiItemDto> stored) {
		columns.clear();
		columns.addAll(stored);
		redDots.clear();
		// The points are read again on each show.
		redDots.addAll(RedPointManagement.getInstance().getLevelOneState());
		adapter.notifyDataSetChanged();
		// No stored columns: the home shows its fail page, whose tap loads them (see
		// getDataCacheFromNet).
		if (columns.isEmpty()) {
			home().displayLoadFailLayout();
			return;
		}
		// the columns are in: the home's loading, if it still shows, ends
		home().loadFinish();
		// Only when no column shows yet is the first chosen; later shows keep the one shown.
		if (home().getBaseFragment() == null) {
			home().switchRightFragment(columns.get(0));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		home().switchRightFragment(columns.get(position));
	}

	public void RemoveHews(String parentId, String partId, boolean isClear) {
		// a menu whose view is not made yet reads the points when it is
		if (isClear && adapter != null) {
			// The first-level point is keyed by the parent column's id, and goes only when the
			// home says it cleared.
			redDots.remove(parentId);
			adapter.notifyDataSetChanged();
		}
	}

	public boolean getRedDot() {
		// True while any first-level column has a point.
		return !redDots.isEmpty();
	}

	public void exit() {
		// Only the list is emptied; the adapter is not told until its next notify.
		columns.clear();
	}

	public void loadData() {
		getDataCacheFromNet(true, false);
	}

	/**
	 * Reloads the columns through the home's own column load, the retry of its fail page, which
	 * then shows a new menu.
	 *
	 * @param showLoading whether the home shows its loading meanwhile
	 * @param clear       whether the columns shown now go at once
	 */
	public void getDataCacheFromNet(boolean showLoading, boolean clear) {
		// With clear, the view must have been made, as adapter is used.
		if (clear) {
			columns.clear();
			redDots.clear();
			adapter.notifyDataSetChanged();
		}
		// A tap on the fail layout starts the reload, whether or not the layout shows.
		home().findViewById(R.id.loadFailLayout).performClick();
		if (!showLoading) {
			// The loading the tap showed is ended at once.
			home().loading_finish(home().findViewById(R.id.InLoading_ll));
		}
	}
}
