/*
 * Builds the new file from the old file and a bsdiff patch. Both inputs are read whole into
 * memory, the result is streamed to newPath, and any failure is rethrown as JHException.
 */
package com.jh.common.update;

import com.jh.exception.JHException;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Merges a bsdiff patch with the old file into the new one.
 */
public class PatchTools {
	public static void applay_patch(String oldPath, String newPath, String patchPath) throws JHException {
		try {
			OutputStream out = new FileOutputStream(newPath);
			try {
				Patch.patch(Files.readAllBytes(Paths.get(oldPath)), Files.readAllBytes(Paths.get(patchPath)), out);
			} finally {
				// The output is closed even when patching throws, so the file handle is not left
				// open.
				out.close();
			}
		} catch (Exception e) {
			throw new JHException(e);
		}
	}
}
