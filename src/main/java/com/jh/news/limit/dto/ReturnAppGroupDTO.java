package com.jh.news.limit.dto;

/**
 * A group of users of the app.
 */
public class ReturnAppGroupDTO {
	/**
	 * Read from the JSON key Id, so the name must stay as it is.
	 */
	private String Id;

	public String getId() {
		return Id;
	}
}
