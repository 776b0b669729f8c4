package com.jh.news.disclose.model;

/**
 * A disclosure the user sent, with the answer it got.
 */
public class DisclosedInfoDTO {
	/**
	 * Kept as JSON keyed by these field names, so renaming one loses it from stored rows.
	 */
	private String Id;
	private String Title;
	private String Content;
	private String CreateDate;

	public String getId() {
		return Id;
	}

	public String getTitle() {
		return Title;
	}

	public String getContent() {
		return Content;
	}

	public String getCreateDate() {
		return CreateDate;
	}
}
