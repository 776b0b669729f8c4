package com.jh.news.limit.callback;

import com.jh.news.limit.dto.ReturnAppGroupDTO;

import java.util.List;

/**
 * The groups the logged-in user belongs to.
 */
public interface IGetUserGroupDataCallback {
	/**
	 * null when the groups could not be had.
	 */
	void arrangeUserGroupData(List<ReturnAppGroupDTO> groupIds);
}
