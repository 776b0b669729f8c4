/*
 * Binds contact rows for the contacts page of the swipe screen. Callers fill the list returned by
 * getContacts() and then call notifyDataSetChanged. getView reuses rows through ViewHolder. The
 * name falls back from name to account to an anonymous label. Location shows only on the fixed
 * contact scene, and "squareid" rows get the square icon instead of an avatar.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.contact.R;
import com.jh.contact.domain.ContactDTO;
import com.jh.contact.util.Constants;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {
	private List<ContactDTO> contacts = new ArrayList<ContactDTO>();
	private Context context;
	private String sceneType;
	private SpannableString spannableString;
	private ForegroundColorSpan colorSpan;
	private View.OnTouchListener itemTouchListener;

	public ContactAdapter(Context context, String sceneType) {
		this.context = context;
		this.sceneType = sceneType;
		colorSpan = new ForegroundColorSpan(Color.RED);
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes by callers are what getView renders.
	 */
	public List<ContactDTO> getContacts() {
		return contacts;
	}

	public void setOnTochClickListener(View.OnTouchListener touchListener) {
		this.itemTouchListener = touchListener;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the DTO. Callers read the contact through getContacts()
		// with the same index.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.contact_item_view,
					null);
			holder.mIvHeader = (ImageView) convertView
					.findViewById(R.id.iv_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.location = (TextView) convertView
					.findViewById(R.id.tv_location);
			holder.notice = (ImageView) convertView
					.findViewById(R.id.iv_message);
			// The touch listener is attached only when a row is inflated. It must be set before
			// the first getView, because rows that already exist keep the old listener.
			convertView.setOnTouchListener(itemTouchListener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactDTO contactDTO = contacts.get(pos);
		String name = contactDTO.getName();
		if (TextUtils.isEmpty(name)) {
			name = contactDTO.getUserAccount();
		}
		holder.notice.setVisibility(View.GONE);//  不需要改图标显示
		holder.name.setText(TextUtils.isEmpty(name) ? "匿名用户" : name);
		String scenetype = contactDTO.getSceneType();
		// Compares the screen's scene type with the row's own type. A square row hides location
		// even on the contact scene.
		if (Constants.SCENE_TYPE_CONTACT.equals(sceneType)
				&& !"squareid".equals(scenetype)) {// 显示地理位置
			holder.location.setVisibility(View.VISIBLE);
			holder.location
					.setText(TextUtils.isEmpty(contactDTO.getLocation()) ? "未知城市"
							: contactDTO.getLocation());
		} else {
			holder.location.setVisibility(View.GONE);
		}
		String url = contactDTO.getUrl();
		// Square rows show the square icon as background and no image; other rows show their
		// avatar over no background, so a recycled row keeps neither.
		if ("squareid".equals(scenetype)) {// 如果是广场，则显示广场图标
			holder.mIvHeader.setBackgroundResource(R.drawable.ic_cc_online_square);
			holder.mIvHeader.setImageDrawable(null);
		} else {
			holder.mIvHeader.setBackgroundResource(0);
			ImageLoader.load(context, holder.mIvHeader, url,R.drawable.user_header, 100,100);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView mIvHeader, notice;
		TextView name;
		TextView location;
	}
}
