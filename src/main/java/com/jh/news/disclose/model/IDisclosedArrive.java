package com.jh.news.disclose.model;

/**
 * Hears that a disclosure was answered.
 */
public interface IDisclosedArrive {
	/**
	 * Told the title of the disclosure that was answered.
	 */
	void hasNewDisclosed(String title);
}
