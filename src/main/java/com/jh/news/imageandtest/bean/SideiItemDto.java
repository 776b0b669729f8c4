package com.jh.news.imageandtest.bean;

import java.io.Serializable;

/**
 * A column: its id, name, how its content shows (orderStatus 2 atlas, 3 cards, else list) and
 * whether it has news.
 */
public class SideiItemDto implements Serializable {
	/**
	 * Fixed, so serialized columns stay readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 1L;
	private String PartId;
	private String PartName;
	private int OrderStatus;
	/**
	 * Lower-case unlike the others, so its JSON key is upToDate.
	 */
	private boolean upToDate;

	public String getPartId() {
		return PartId;
	}

	public String getPartName() {
		return PartName;
	}

	public int getOrderStatus() {
		return OrderStatus;
	}

	public boolean isUpToDate() {
		return upToDate;
	}

	public void setUpToDate(boolean upToDate) {
		this.upToDate = upToDate;
	}
}
