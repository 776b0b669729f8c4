package com.jh.news.v4.newui;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.news.R;
import com.jh.news.imageandtest.bean.SideiItemDto;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the grid home: a tile per column with its name and, when it has news, a red point.
 */
public class MyGridViewAdapter extends BaseAdapter {
	private static final int[] COLORS = { 0xFF2E8B57, 0xFF1E88E5, 0xFFE53935, 0xFFFB8C00, 0xFF8E24AA, 0xFF00897B };
	private final Context context;
	private final List<SideiItemDto> columns = new ArrayList<SideiItemDto>();
	private final int tileHeight;

	public MyGridViewAdapter(Context context, List<SideiItemDto> columns, DisplayMetrics dm) {
		this.context = context;
		this.columns.addAll(columns);
		tileHeight = dm.widthPixels / 3;
	}

	/**
	 * Shows these columns instead.
	 */
	public void overloadedData(List<SideiItemDto> columns) {
		this.columns.clear();
		this.columns.addAll(columns);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return columns.size();
	}

	@Override
	public Object getItem(int position) {
		return columns.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FrameLayout tile = new FrameLayout(context);
		tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, tileHeight));
		tile.setBackgroundColor(COLORS[position % COLORS.length]);
		TextView name = new TextView(context);
		name.setText(columns.get(position).getPartName());
		name.setTextColor(Color.WHITE);
		name.setTextSize(18);
		name.setGravity(Gravity.CENTER);
		tile.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (columns.get(position).isUpToDate()) {
			ImageView point = new ImageView(context);
			point.setImageResource(R.drawable.hongdian);
			tile.addView(point, new FrameLayout.LayoutParams(24, 24, Gravity.TOP | Gravity.RIGHT));
		}
		return tile;
	}
}
