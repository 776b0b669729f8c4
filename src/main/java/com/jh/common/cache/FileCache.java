package com.jh.common.cache;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps downloaded and made files: the external cache when there is room, else the
 * internal one.
 */
public class FileCache {
	private static FileCache instance;
	private final Context context;

	private FileCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized FileCache getInstance(Context context) {
		if (instance == null) {
			instance = new FileCache(context);
		}
		return instance;
	}

	/**
	 * The path for a file of that name in the cache's other folder.
	 */
	public String createOtherFile(String name) {
		// Size 0 always picks the external cache when one exists, whatever its free space.
		return new File(folder("other", 0), name).getAbsolutePath();
	}

	/**
	 * A file of that name in the cache's tmp folder, on the storage that has the room.
	 */
	public File getExternalTmpFile(String name, long size) {
		return new File(folder("tmp", size), name);
	}

	private File folder(String name, long size) {
		File root = context.getExternalCacheDir();
		// The internal cache is used when there is no external cache or it has fewer than size
		// usable bytes. Internal space is not checked.
		if (root == null || root.getUsableSpace() < size) {
			root = context.getCacheDir();
		}
		File dir = new File(root, name);
		// An existing folder is fine; mkdirs only creates missing ones.
		dir.mkdirs();
		return dir;
	}
}
