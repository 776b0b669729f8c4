/*
 * Binds rows for the recent-sessions page. notifyData adopts a list and sorts it with
 * SessionsComparator. Each getView bind sets the row's type, picks a preview text and shows an
 * unread dot. Message text with brackets is converted to emoji on ConcurrenceExcutor. The result
 * is stored on the DTO, and mHandler then refreshes the whole list on the adapter's creating
 * thread.
 */
package com.jh.contact.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.image.ImageLoader;
import com.jh.contact.R;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.NewlyContactsTable;
import com.jh.contact.util.Constants;
import com.jh.contact.util.DateUtil;
import com.jh.contact.util.FaceConversionUtil;
import com.jh.contact.util.SessionsComparator;
import com.jh.exception.JHException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class SessionAdapter extends BaseAdapter {
	private Context context;
	private String sceneType;// 频道类型ID
	private List<NewlyContactsDto> contacts;
	private ConcurrenceExcutor excutor;
	private SpannableString spannableString;
	public static final int SPANNABLE_OK = 0x0111;
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the adapter. So the
	 * SPANNABLE_OK sent by the background conversion runs notifyDataSetChanged on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SPANNABLE_OK:
				notifyDataSetChanged();
				break;

			default:
				break;
			}
		}
	};
	private ForegroundColorSpan colorSpan;
	private LayoutInflater mInflater;
	private SessionsComparator comparator;

	public SessionAdapter(Context context, String sceneType) {
		this.context = context;
		this.sceneType = sceneType;
		contacts = new ArrayList<NewlyContactsDto>();
		comparator = new SessionsComparator();
		mInflater = LayoutInflater.from(context);
		excutor = ConcurrenceExcutor.getInstance();
		colorSpan = new ForegroundColorSpan(Color.RED);
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = mInflater.inflate(R.layout.session_item_view, null);
			holder.header = (ImageView) convertView
					.findViewById(R.id.iv_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvMsgContent = (TextView) convertView
					.findViewById(R.id.tv_msg_content);
			holder.message = (ImageView) convertView
					.findViewById(R.id.iv_message);
			holder.date = (TextView) convertView.findViewById(R.id.tv_date);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NewlyContactsDto contactDTO = contacts.get(pos);
		Date date = contactDTO.getDate();
		// A session with no date shows the current time.
		holder.date.setText(DateUtil.formatDateTime(date != null ? date
				: new Date()));
		boolean isRead = contactDTO.isRead();
		// The unread dot shows while the session is unread.
		holder.message.setVisibility(isRead ? View.GONE : View.VISIBLE);
		String othersideuserid = contactDTO.getOthersideuserid();
		// The subId is read from the assets file again on every bind.
		String subId = AppSystem.getInstance().readXMLFromAssets("appId.xml", "subId");
		String name = contactDTO.getName();
		// The row type is worked out again on every bind. It is the app owner's only on the fixed
		// scene when the other side is the subId read from assets.
		if (Constants.SCENE_TYPE_CONTACT.equals(sceneType)
				&& !TextUtils.isEmpty(othersideuserid)
				&& othersideuserid.equals(subId)) {
			contactDTO.setType(NewlyContactsTable.TYPE_APP_OWNER);
		} else {
			contactDTO.setType(NewlyContactsTable.TYPE_CONTACT);
		}
		holder.name.setText(TextUtils.isEmpty(name) ? "匿名用户" : name);
		holder.tvMsgContent.setVisibility(View.VISIBLE);
		holder.header.setVisibility(View.VISIBLE);
		String url = contactDTO.getHeadsculpture();
		ImageLoader.load(context, holder.header, url, R.drawable.user_header, 100, 100);
		String img = contactDTO.getImg();
		String adSound = contactDTO.getSound();
		String msgContent = contactDTO.getMsgContent();
		// The preview uses text first, then a voice label if there is sound, then an image label,
		// and otherwise stays empty.
		if (!TextUtils.isEmpty(msgContent)) {
			// Any text holding both '[' and ']' is treated as possible emoji, for example "hi
			// [smile]". Other text is shown as a single line.
			if (msgContent.contains("[") && msgContent.contains("]")) {
				holder.tvMsgContent.setSingleLine(false);//自动换行
				holder.tvMsgContent.setMaxLines(1);//只显示1行
				// On the first bind the plain text shows until the handler refreshes the list with
				// the converted text.
				if (null == contactDTO.getSpannableString()) {
					holder.tvMsgContent.setText(msgContent);
					toSpannableString(contactDTO);
				} else {
					holder.tvMsgContent.setText(contactDTO.getSpannableString());
				}
			} else {
				holder.tvMsgContent.setSingleLine(true);
				holder.tvMsgContent.setText(msgContent);
			}
		} else {
			if (!TextUtils.isEmpty(adSound)) {
				holder.tvMsgContent.setText("[语音]");
			} else {
				if (!TextUtils.isEmpty(img)) {
					holder.tvMsgContent.setText("[图片]");
				} else {
					holder.tvMsgContent.setText("");
				}
			}
		}
		return convertView;
	}

	/**
	 * The caller's list is kept and sorted in place, so its order changes for the caller too. A
	 * null list is ignored and the current rows stay.
	 */
	public synchronized void notifyData(List<NewlyContactsDto> sessions) {
		if (null != sessions) {
			this.contacts = sessions;
			Collections.sort(sessions, comparator);
			notifyDataSetChanged();
		}
	}
	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public List<NewlyContactsDto> getAdapterListData(){
		return this.contacts;
	}
	public static class ViewHolder {
		private ImageView header, message;
		private TextView name, date;
		private TextView tvMsgContent;
	}
	/**
	 * The converted text is saved on the dto, so later binds use it directly. One SPANNABLE_OK
	 * redraws every visible row.
	 */
	private void toSpannableString(final NewlyContactsDto dto) {
		excutor.appendTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				String text = dto.getMsgContent();
				dto.setSpannableString(FaceConversionUtil.getInstace().getExpressionString(context, text));
				mHandler.sendEmptyMessage(SPANNABLE_OK);
			}
		});
	}
}
