package com.jh.contact.domain;

import java.io.Serializable;

/**
 * What a chat opened from another component sends first: a text, a picture and a link.
 */
public class InitializedData implements Serializable {
	/**
	 * A fixed serialVersionUID lets a sent instance be read back after the class changes. The
	 * fields have no setters.
	 */
	private static final long serialVersionUID = 1L;
	private String textContent;
	private String imgUrl;
	private String linkUrl;

	public String getTextContent() {
		return textContent;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
}
