package com.jh.news.news.model;

/**
 * Hears that a column of the sliding-menu home has news.
 */
public interface INewsArriveForHomePaperActivityOnly {
	void hasNewsForHomePaperActivityOnly(String parentId, String partId);
}
