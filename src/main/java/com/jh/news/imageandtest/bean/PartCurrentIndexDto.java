package com.jh.news.imageandtest.bean;

/**
 * Where a column's screen was left: its second-level column and list position.
 */
public class PartCurrentIndexDto {
	private String partId;
	private int position;

	public PartCurrentIndexDto(String partId, int position) {
		this.partId = partId;
		// position is the first news visible when the column was left, 0 if its list was never
		// made.
		this.position = position;
	}

	public String getPartId() {
		return partId;
	}

	public int getPosition() {
		return position;
	}
}
