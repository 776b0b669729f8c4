package com.jh.news.news.model;

/**
 * Hears that a column has news.
 */
public interface INewsArrive {
	void hasNews(String parentId, String partId);
}
