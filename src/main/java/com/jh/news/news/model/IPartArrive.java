package com.jh.news.news.model;

/**
 * Hears that the columns changed.
 */
public interface IPartArrive {
	void hasPart(String message);
}
