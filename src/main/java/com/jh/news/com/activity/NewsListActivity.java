package com.jh.news.com.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;
import com.jh.news.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A news screen that lists rows under the app's title bar, with a hint when there are none; a
 * tap on a row opens the screen it names.
 */
public class NewsListActivity extends NewsBaseActivity implements AdapterView.OnItemClickListener {
	/** A row: its name, the line under it, and the screen a tap opens, or null. */
	protected static class Row {
		final String name;
		final String line;
		/**
		 * When this is null, a tap on the row does nothing.
		 */
		final Intent open;

		public Row(String name, String line, Intent open) {
			this.name = name;
			this.line = line;
			this.open = open;
		}
	}

	/** Makes the rows, off the main thread. */
	protected interface Rows {
		List<Row> load() throws Exception;
	}

	private final List<Row> rows = new ArrayList<Row>();
	/**
	 * The adapter reads rows on the main thread, so rows changes only there.
	 */
	private final BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The header picture and unread mark of session_item_view are hidden on every bind.
			View view = convertView != null ? convertView : View.inflate(NewsListActivity.this, R.layout.session_item_view, null);
			((TextView) view.findViewById(R.id.tv_name)).setText(rows.get(position).name);
			((TextView) view.findViewById(R.id.tv_msg_content)).setText(rows.get(position).line);
			view.findViewById(R.id.iv_header).setVisibility(View.GONE);
			view.findViewById(R.id.iv_message).setVisibility(View.GONE);
			return view;
		}
	};

	/**
	 * Shows a layout that holds the title bar and the list (session_listview).
	 */
	protected void setListContent(int layoutResID, CharSequence title, String hint) {
		setTitledContent(layoutResID, title);
		((TextView) findViewById(R.id.tv_hint)).setText(hint);
		// The loading view stays hidden until load() is called.
		findViewById(R.id.loading_layout).setVisibility(View.GONE);
		ListView list = (ListView) findViewById(R.id.lv_contacts);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	/**
	 * Call this on the main thread. It replaces all rows, and the empty hint (rl_reload) shows
	 * only when there are none.
	 */
	protected void show(List<Row> shown) {
		rows.clear();
		rows.addAll(shown);
		findViewById(R.id.loading_layout).setVisibility(View.GONE);
		findViewById(R.id.rl_reload).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the loading, then the rows made, or none when they could not be made.
	 */
	protected void load(final Rows made) {
		// The empty hint is hidden during loading, so a previous empty state does not show beside
		// it.
		findViewById(R.id.rl_reload).setVisibility(View.GONE);
		findViewById(R.id.loading_layout).setVisibility(View.VISIBLE);
		ConcurrenceExcutor.getInstance().appendTask(new BaseTask() {
			// This is set by doTask and read by success.
			List<Row> loaded;

			@Override
			public void doTask() throws JHException {
				try {
					loaded = made.load();
				} catch (Exception e) {
					// Any exception from load, checked or not, becomes a JHException, so fail runs
					// and the list shows empty with its hint.
					throw new JHException(e);
				}
			}

			@Override
			public void success() {
				show(loaded);
			}

			@Override
			public void fail(String errorMessage) {
				show(new ArrayList<Row>());
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes rows directly; the list has no header rows.
		Intent open = rows.get(position).open;
		if (open != null) {
			startActivity(open);
		}
	}
}
