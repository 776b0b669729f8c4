package com.jh.news.imageandtest.bean;

import java.util.List;

/**
 * The request for a paper's first-level columns: the paper, whether the user is logged in (1)
 * or not (0), and the user's groups.
 */
public class PaperDto {
	/**
	 * Sent as JSON keyed by these field names, so they must stay as they are.
	 */
	private String PaperId;
	private int AccountType;
	private List<String> GroupIds;

	public void setPaperId(String paperId) {
		PaperId = paperId;
	}

	public void setAccountType(int accountType) {
		AccountType = accountType;
	}

	public void setGroupIds(List<String> groupIds) {
		GroupIds = groupIds;
	}
}
