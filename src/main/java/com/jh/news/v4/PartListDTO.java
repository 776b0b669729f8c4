package com.jh.news.v4;

import com.jh.news.imageandtest.bean.SideiItemDto;

import java.util.List;

/**
 * A column's second-level columns.
 */
public class PartListDTO {
	private String ParentId;
	private List<SideiItemDto> Parts;

	public String getParentId() {
		return ParentId;
	}

	public List<SideiItemDto> getParts() {
		return Parts;
	}
}
