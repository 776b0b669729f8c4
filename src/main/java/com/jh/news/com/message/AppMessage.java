package com.jh.news.com.message;

import android.text.TextUtils;

import com.jh.util.GsonUtil;

import java.util.List;

/**
 * A news business message: its type (AppMessageType), the news and columns it names, and the
 * groups it is limited to, as JSON lists.
 */
public class AppMessage {
	/**
	 * The capitalised field names match the message's JSON keys.
	 */
	private int AppType;
	private String FirstPartId;
	private String PartId;
	private String PartName;
	private boolean IsShow;
	private int NewsType;
	private String BizId;
	private String Title;
	/**
	 * AuthorityGroup and GoldGroup hold JSON array text, not lists. They are parsed again on each
	 * call.
	 */
	private String AuthorityGroup;
	private String GoldGroup;

	public int getAppType() {
		return AppType;
	}

	public String getFirstPartId() {
		return FirstPartId;
	}

	public String getPartId() {
		return PartId;
	}

	public String getPartName() {
		return PartName;
	}

	public boolean isIsShow() {
		return IsShow;
	}

	public int getNewsType() {
		return NewsType;
	}

	public String getBizId() {
		return BizId;
	}

	public String getTitle() {
		return Title;
	}

	public List<String> getAuthorityGroupFromJson() {
		// Returns null, not an empty list, when the field is empty or missing.
		return TextUtils.isEmpty(AuthorityGroup) ? null : GsonUtil.parseList(AuthorityGroup, String.class);
	}

	public List<String> getGoldGroupFromJson() {
		return TextUtils.isEmpty(GoldGroup) ? null : GsonUtil.parseList(GoldGroup, String.class);
	}
}
