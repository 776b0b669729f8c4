/*
 * Checks the incremental update path: a jbsdiff patch turns the old installed bytes into the new
 * ones. The app's publicSourceDir points at a temp file holding the old bytes, a download-finished
 * broadcast hands over the patch with MD5 and SHA-1 digests, and a successful merge must start an
 * install view intent for the rebuilt file. A digest that does not match the merged bytes must
 * start nothing.
 */
package com.jh.common.update;

import static com.jh.TestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jh.TestSupport;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(TestSupport.Runner.class)
public class PatchUpdateTest extends TestSupport {
	/**
	 * Lower-case hex of the digest, two characters per byte, so byte 0x0a becomes "0a", matching
	 * the form the receiver is handed.
	 */
	private static String hex(String algorithm, byte[] data) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance(algorithm).digest(data)) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private void finishDownload(Application app, File patch, String md5, String sha1) {
		app.sendBroadcast(new Intent(UpdateReceiver.ACTION_DOWNLOAD_FINISH)
				.putExtra(UpdateReceiver.EXTRA_PATH, patch.getAbsolutePath())
				.putExtra(UpdateReceiver.EXTRA_MD5, md5).putExtra(UpdateReceiver.EXTRA_SHA1, sha1));
		// Idling the main looper runs the receiver for the broadcast just sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aDownloadedPatchIsMergedCheckedAndInstalled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		byte[] oldApk = "old apk: classes, resources, version 1".getBytes("UTF-8");
		byte[] newApk = "new apk: classes, more resources, version 2".getBytes("UTF-8");
		File installed = File.createTempFile("installed", ".apk");
		Files.write(installed.toPath(), oldApk);
		// The merge starts from the installed file, so the old bytes are placed where
		// publicSourceDir points.
		app.getApplicationInfo().publicSourceDir = installed.getAbsolutePath();
		ByteArrayOutputStream patchBytes = new ByteArrayOutputStream();
		// The patch holds only the difference from oldApk to newApk and rebuilds newApk only when
		// applied to oldApk.
		Diff.diff(oldApk, newApk, patchBytes);
		File patch = File.createTempFile("update", ".patch");
		Files.write(patch.toPath(), patchBytes.toByteArray());

		finishDownload(app, patch, hex("MD5", newApk), hex("SHA-1", newApk));
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the install intent names must hold exactly newApk, proving the patch was
		// applied to the installed bytes.
		assertArrayEquals(newApk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		// The MD5 is taken from the old bytes while the SHA-1 still matches the new ones, so the
		// MD5 check by itself must stop the install.
		finishDownload(app, patch, hex("MD5", oldApk), hex("SHA-1", newApk));
		// The pause and idle give a late install start time to show before asserting none
		// happened.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
