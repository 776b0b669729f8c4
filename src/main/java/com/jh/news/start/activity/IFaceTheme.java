package com.jh.news.start.activity;

/**
 * Hears that the day or night theme changed.
 */
public interface IFaceTheme {
	void faceChange(int theme);
}
