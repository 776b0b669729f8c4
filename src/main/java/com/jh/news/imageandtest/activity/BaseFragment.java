package com.jh.news.imageandtest.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;
import com.jh.news.imageandtest.bean.PartCurrentIndexDto;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.news.v4.PartListDBHelper;
import com.jh.news.v4.PartListDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The content of a chosen column: its title and its second-level columns, as stored or fetched
 * from the news service. The kinds differ in how the second-level columns show.
 */
public abstract class BaseFragment extends Fragment {
	private final String parentId;
	private final PartCurrentIndexDto currentIndex;
	private final String title;
	private final List<String> names = new ArrayList<String>();
	private final List<String> partIds = new ArrayList<String>();
	private final Set<String> hasNews = new HashSet<String>();
	private AbsListView list;
	private ArrayAdapter<String> adapter;
	private BaseTask loading;

	public BaseFragment(String parentId, PartCurrentIndexDto currentIndex, String title) {
		this.parentId = parentId;
		this.currentIndex = currentIndex;
		this.title = title;
	}

	/** The orderStatus of this kind of column. */
	protected abstract int orderStatus();

	/** The view that lists the second-level columns. */
	protected abstract AbsListView createList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView titleView = new TextView(getActivity());
		titleView.setText(title);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.BLACK);
		titleView.setPadding(24, 24, 24, 24);
		root.addView(titleView);
		list = createList();
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				row.setTextColor(hasNews.contains(partIds.get(position)) ? Color.RED : Color.BLACK);
				return row;
			}
		};
		list.setAdapter(adapter);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		load();
		return root;
	}

	private void load() {
		loading = new BaseTask() {
			PartListDTO parts;

			@Override
			public void doTask() throws JHException {
				parts = PartListDBHelper.getInstance().select(parentId);
				if (parts == null) {
					try {
						parts = HttpRequestUtil.getPartListDTO(parentId, orderStatus());
					} catch (Exception e) {
						throw new JHException(e);
					}
					if (parts != null) {
						PartListDBHelper.getInstance().insertPartList(parts);
					}
				}
			}

			@Override
			public void success() {
				if (parts != null && parts.getParts() != null) {
					for (SideiItemDto part : parts.getParts()) {
						names.add(part.getPartName());
						partIds.add(part.getPartId());
					}
					adapter.notifyDataSetChanged();
					if (currentIndex != null) {
						list.setSelection(currentIndex.getPosition());
					}
				}
			}
		};
		ConcurrenceExcutor.getInstance().appendTask(loading);
	}

	public String getParentId() {
		return parentId;
	}

	/**
	 * The second-level column shown first on screen, to come back to it.
	 */
	public PartCurrentIndexDto getCurrentPart() {
		int position = list == null ? 0 : list.getFirstVisiblePosition();
		return new PartCurrentIndexDto(position < partIds.size() ? partIds.get(position) : null, position);
	}

	/**
	 * Marks a second-level column as having news; it may be told from any thread.
	 */
	public void hasNews(final String partId) {
		if (list != null) {
			list.post(new Runnable() {
				@Override
				public void run() {
					hasNews.add(partId);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	public void fragmentExit() {
		if (loading != null) {
			loading.cancelTask();
		}
	}
}
