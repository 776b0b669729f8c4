/*
 * Callback for upload progress, in sizes, and for the upload's final success or failure.
 */
package com.jh.common.upload;

/**
 * Hears how an upload goes.
 */
public interface UploadListener {
	void setUpAllSize(float upAllSize);

	void setUploadedSize(float uploadedSize);

	void success(String srcPath, String targetPath);

	void failed(String filePath, Exception e);
}
