package com.jh.paymentcomponentinterface.model;

import java.io.Serializable;

/**
 * A web page to show in the app: its address, name and the app it belongs to.
 */
public class CusTomTable implements Serializable {
	/**
	 * Kept at 1 so that stored serialized copies still read back; change it only when the fields
	 * change incompatibly.
	 */
	private static final long serialVersionUID = 1L;
	private String hrefUrl;
	private String relationId;
	private String name;

	public String getHrefUrl() {
		return hrefUrl;
	}

	public void setHrefUrl(String hrefUrl) {
		this.hrefUrl = hrefUrl;
	}

	public String getRelationId() {
		return relationId;
	}

	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
