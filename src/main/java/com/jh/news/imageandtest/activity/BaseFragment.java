package com.jh.news.imageandtest.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.imageandtest.bean.PartCurrentIndexDto;
import com.jh.news.imageandtest.bean.SideiItemDto;
import com.jh.news.menu.NewsMainMenuView;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.model.NewsDTO;
import com.jh.news.v4.HomePaperActivity;
import com.jh.news.v4.HttpRequestUtil;
import com.jh.news.v4.PartListDBHelper;
import com.jh.news.v4.PartListDTO;
import com.jh.news.v4.newui.RedPointManagement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The content of a chosen column: its second-level columns, as fetched from the news service or,
 * when it can't be reached, as stored, as tabs over the news of the chosen one (the column itself
 * when it has none), and the home's bottom menu bar. What can't be loaded shows 加载失败 in the
 * list's place until a tap on a tab tries again. The kinds differ in how the news show. Its values
 * are kept as fragment arguments, so that Android can make it again.
 */
public abstract class BaseFragment extends Fragment implements AdapterView.OnItemClickListener {
	private final List<String> names = new ArrayList<String>();
	private final List<String> partIds = new ArrayList<String>();
	private final Set<String> hasNews = new HashSet<String>();
	private final List<NewsDTO> news = new ArrayList<NewsDTO>();
	private LinearLayout tabs;
	private AbsListView list;
	private TextView failed;
	private BaseAdapter adapter;
	private BaseTask loading;
	private boolean loaded;
	private String partId;

	/**
	 * Android makes the fragment again with this constructor; everything it needs is read back
	 * from the arguments.
	 */
	public BaseFragment() {
	}

	public BaseFragment(String parentId, PartCurrentIndexDto currentIndex, String title) {
		Bundle arguments = new Bundle();
		arguments.putString("parentId", parentId);
		arguments.putString("title", title);
		// Without a current index there is no column or position to return to: partId reads null,
		// so the first column is chosen, and position reads 0.
		if (currentIndex != null) {
			arguments.putString("partId", currentIndex.getPartId());
			arguments.putInt("position", currentIndex.getPosition());
		}
		setArguments(arguments);
	}

	/** The orderStatus of this kind of column. */
	protected abstract int orderStatus();

	/** The view that lists the news. */
	protected abstract AbsListView createList();

	/** How a news item shows in the list. */
	protected View row(NewsDTO item) {
		TextView title = new TextView(getActivity());
		title.setText(item.getTitle());
		title.setTextSize(16);
		title.setTextColor(Color.BLACK);
		title.setPadding(24, 24, 24, 24);
		return title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		HorizontalScrollView strip = new HorizontalScrollView(getActivity());
		tabs = new LinearLayout(getActivity());
		strip.addView(tabs);
		root.addView(strip);
		// Each kind gives its own list view; the adapter is the same for all.
		list = createList();
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return news.size();
			}

			@Override
			public Object getItem(int position) {
				return news.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return row(news.get(position));
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		failed = new TextView(getActivity());
		failed.setText("加载失败");
		failed.setTextColor(Color.BLACK);
		failed.setGravity(Gravity.CENTER);
		failed.setVisibility(View.GONE);
		root.addView(failed, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		NewsMainMenuView menu = new NewsMainMenuView(getActivity(), null);
		menu.setBackgroundResource(R.drawable.frame_bottom);
		root.addView(menu);
		// Last, since the tasks' results write into tabs, list and failed.
		load();
		return root;
	}

	private void load() {
		final String parentId = getParentId();
		loading = new BaseTask() {
			PartListDTO parts;

			@Override
			public void doTask() throws JHException {
				try {
					// Any error while fetching counts as no answer and falls back to the stored
					// columns.
					parts = HttpRequestUtil.getPartListDTO(parentId, orderStatus());
				} catch (Exception e) {
					parts = null;
				}
				if (parts != null) {
					// A fetched list is stored for when the service can't be reached.
					PartListDBHelper.getInstance().insertPartList(parts);
				} else {
					parts = PartListDBHelper.getInstance().select(parentId);
				}
				// Neither fetched nor stored: fail then shows the column alone.
				if (parts == null) {
					throw new JHException("no columns under " + parentId);
				}
			}

			@Override
			public void success() {
				// From now on a tab tap chooses a column instead of loading again.
				loaded = true;
				setTabs(parts.getParts());
				RedPointManagement.getInstance().keepState(parentId, partIds);
				hasNews.addAll(RedPointManagement.getInstance().getLevelTwoState(parentId));
				String left = getArguments().getString("partId");
				// The column left last if it is still listed, else the first; partIds is never
				// empty here, since setTabs adds the column itself.
				choose(partIds.contains(left) ? left : partIds.get(0));
			}

			@Override
			public void fail(String errorMessage) {
				// the column alone, until a tap on it loads its columns again
				setTabs(null);
				// The column itself is marked chosen so its tab shows selected.
				partId = parentId;
				showTabs();
				showFailed(true);
			}
		};
		ConcurrenceExcutor.getInstance().appendTask(loading);
	}

	/**
	 * The tabs of the second-level columns, or of the column itself when there are none.
	 */
	private void setTabs(List<SideiItemDto> parts) {
		// Both lists are rebuilt in step: names.get(i) is the name of partIds.get(i).
		names.clear();
		partIds.clear();
		if (parts != null) {
			for (SideiItemDto part : parts) {
				names.add(part.getPartName());
				partIds.add(part.getPartId());
			}
		}
		// Null or empty parts give one tab, the column itself, so partIds is never empty after
		// this.
		if (partIds.isEmpty()) {
			names.add(getArguments().getString("title"));
			partIds.add(getParentId());
		}
	}

	/**
	 * Shows the news of the second-level column; they are looked at, so its red point goes.
	 */
	private void choose(final String id) {
		partId = id;
		// Its point goes before the tabs are drawn, so the chosen tab shows no red.
		hasNews.remove(id);
		boolean cleared = RedPointManagement.getInstance().removeState(getParentId(), id);
		((HomePaperActivity) getActivity()).RemovehasNew(getParentId(), id, cleared);
		showTabs();
		// Only the newest task is held, and so only it is the one fragmentExit cancels.
		loading = new BaseTask() {
			List<NewsDTO> items;

			@Override
			public void doTask() throws JHException {
				items = HttpRequestUtil.getNewsList(id);
			}

			@Override
			public void success() {
				news.clear();
				// A null list shows as empty news, not as a failure.
				if (items != null) {
					news.addAll(items);
				}
				adapter.notifyDataSetChanged();
				showFailed(false);
				// The saved position is used only for the column it was saved with.
				if (id.equals(getArguments().getString("partId"))) {
					list.setSelection(getArguments().getInt("position"));
				}
			}

			@Override
			public void fail(String errorMessage) {
				// The old column's news goes too, so no tap can open news of another column.
				news.clear();
				adapter.notifyDataSetChanged();
				showFailed(true);
			}
		};
		ConcurrenceExcutor.getInstance().appendTask(loading);
	}

	/** 加载失败 in the list's place, or the list. */
	private void showFailed(boolean shown) {
		// The list and 加载失败 share the space under the tabs; exactly one of them shows.
		list.setVisibility(shown ? View.GONE : View.VISIBLE);
		failed.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	private void showTabs() {
		tabs.removeAllViews();
		for (int i = 0; i < partIds.size(); i++) {
			final String id = partIds.get(i);
			TextView tab = new TextView(getActivity());
			tab.setText(names.get(i));
			tab.setTextSize(16);
			tab.setPadding(24, 20, 24, 20);
			// The chosen tab is green; the others are red when they have news, else black.
			if (id.equals(partId)) {
				tab.setBackgroundResource(R.color.theme_green);
				tab.setTextColor(Color.WHITE);
			} else {
				tab.setTextColor(hasNews.contains(id) ? Color.RED : Color.BLACK);
			}
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Before the columns are in, every tab tap loads them again rather than
					// choosing.
					if (loaded) {
						choose(id);
					} else {
						load();
					}
				}
			});
			tabs.addView(tab);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// partId is one of partIds whenever news is listed, so its tab name is found.
		startActivity(NewsContentActivity.getIntent(getActivity(), news.get(position), names.get(partIds.indexOf(partId))));
	}

	public String getParentId() {
		return getArguments().getString("parentId");
	}

	/**
	 * The second-level column shown and the news shown first on screen, to come back to them.
	 */
	public PartCurrentIndexDto getCurrentPart() {
		// Position 0 when the view was never made.
		return new PartCurrentIndexDto(partId, list == null ? 0 : list.getFirstVisiblePosition());
	}

	/**
	 * Marks a second-level column as having news; it may be told from any thread.
	 */
	public void hasNews(final String partId) {
		// Without a view the mark is not kept here.
		if (list != null) {
			// post runs the change on the list's thread, the one that also reads hasNews and draws
			// the tabs.
			list.post(new Runnable() {
				@Override
				public void run() {
					hasNews.add(partId);
					showTabs();
				}
			});
		}
	}

	/**
	 * Returns false: the key is left to others.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The running task is cancelled once the views it fills are gone.
		fragmentExit();
	}

	public void fragmentExit() {
		if (loading != null) {
			loading.cancelTask();
		}
	}
}
