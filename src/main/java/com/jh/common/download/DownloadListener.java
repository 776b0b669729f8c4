/*
 * Callbacks of one download: its total size, the bytes done, then success or failure.
 */
package com.jh.common.download;

/**
 * Hears how a download goes.
 */
public interface DownloadListener {
	void setDownAllSize(float allSize);

	void setDownloadedSize(float downloadedSize);

	void success(String srcUrl, String saveLocation);

	void failed(String srcUrl, Exception e);
}
