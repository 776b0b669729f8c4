package com.jh.news.news.model;

import java.util.List;

/**
 * A news item as the news service sends it: its column, title, body and, for a picture set
 * (NewsType 1), the addresses of its pictures.
 */
public class NewsDTO {
	private String Id;
	private String PartId;
	private String Title;
	private String Content;
	private int NewsType;
	private List<String> Pictures;

	public String getId() {
		return Id;
	}

	public String getPartId() {
		return PartId;
	}

	public String getTitle() {
		return Title;
	}

	public String getContent() {
		return Content;
	}

	public int getNewsType() {
		return NewsType;
	}

	public List<String> getPictures() {
		return Pictures;
	}
}
