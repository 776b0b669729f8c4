/*
 * Binds each advertiser session in the given list to a session_item_view row showing name, last
 * text, date, unread mark and avatar. The adapter keeps the caller's list itself rather than a
 * copy, so a caller that changes the list must then call notifyDataSetChanged.
 */
package com.jh.market.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.DateUtil;
import com.jh.market.R;

import java.util.Date;
import java.util.List;

/**
 * The advertiser sessions: name, last message (or [图片]), date and unread mark.
 */
public class AdViewsListAdapter extends BaseAdapter {
	private final Context context;
	private final List<NewlyContactsDto> sessions;

	public AdViewsListAdapter(Context context, List<NewlyContactsDto> sessions) {
		this.context = context;
		this.sessions = sessions;
	}

	@Override
	public int getCount() {
		return sessions.size();
	}

	@Override
	public Object getItem(int position) {
		return sessions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when one is offered. Every field below is set on each call, so
		// nothing from an earlier session stays visible.
		View row = convertView != null ? convertView : View.inflate(context, R.layout.session_item_view, null);
		// The text falls back to [图片] only when the message text is empty and an image is set.
		// With both empty, the empty text is shown. A missing date is shown as the current time.
		NewlyContactsDto session = sessions.get(position);
		((TextView) row.findViewById(R.id.tv_name)).setText(session.getName());
		((TextView) row.findViewById(R.id.tv_msg_content)).setText(
				TextUtils.isEmpty(session.getMsgContent()) && !TextUtils.isEmpty(session.getImg()) ? "[图片]" : session.getMsgContent());
		((TextView) row.findViewById(R.id.tv_date)).setText(
				DateUtil.formatDateTime(session.getDate() != null ? session.getDate() : new Date()));
		// Unread sessions show the iv_message mark; read ones hide it with GONE.
		row.findViewById(R.id.iv_message).setVisibility(session.isRead() ? View.GONE : View.VISIBLE);
		// Loads the avatar at 100 by 100, with user_header as the placeholder.
		ImageLoader.load(context, (ImageView) row.findViewById(R.id.iv_header), session.getHeadsculpture(),
				R.drawable.user_header, 100, 100);
		return row;
	}
}
