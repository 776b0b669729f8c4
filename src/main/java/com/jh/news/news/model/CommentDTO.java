package com.jh.news.news.model;

/**
 * A comment the user wrote on a news item.
 */
public class CommentDTO {
	private String NewsId;
	private String NewsTitle;
	private String Content;

	public String getNewsId() {
		return NewsId;
	}

	public String getNewsTitle() {
		return NewsTitle;
	}

	public String getContent() {
		return Content;
	}
}
