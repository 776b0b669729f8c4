package com.jh.news.favor.controller;

/**
 * Hears whether the first-level columns were loaded.
 */
public interface IAddResult {
	void success(Object object);

	void fail(Object object);
}
