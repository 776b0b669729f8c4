/*
 * Applies a downloaded .patch file to the installed APK to rebuild a full APK, checks it against
 * the expected hashes, then installs it. finishDownLoad pairs the installed APK with the patch and
 * hands a MergeFiles task, carrying the parent's md5 and sha1, to the shared executor. doTask
 * builds and verifies the file, and success starts the install.
 */
package com.jh.common.update;

import android.text.TextUtils;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.AppInstallUtil;
import com.jh.common.cache.FileCache;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.util.BaseEncrypt;
import com.jh.util.GUID;

import java.io.File;

public class PatchUpdateReceiver extends UpdateReceiver {

	private MergeFiles mergeFile;

	@Override
	protected void finishDownLoad(String apkPath) {
		// publicSourceDir is the path of the currently installed APK, which serves as the patch
		// base.
		File oldFile = new File(context.getApplicationInfo().publicSourceDir);
		// Despite its name this is the downloaded patch; it becomes MergeFiles.patchFile.
		File newFile = new File(apkPath);
		ConcurrenceExcutor taskExcutor=ConcurrenceExcutor.getInstance();
		mergeFile = new MergeFiles(oldFile, newFile);
		mergeFile.setMd5(md5);
		mergeFile.setSha1(sha1);
		taskExcutor.executeTaskIfNotExist(mergeFile);
	}

	@Override
	protected String getFileType() {
		return ".patch";
	}

	private class MergeFiles extends BaseTask {
		File oldFile;
		File newFile;
		File patchFile;
		String md5;
		String sha1;

		public String getMd5() {
			return md5;
		}

		public void setMd5(String md5) {
			this.md5 = md5;
		}

		public String getSha1() {
			return sha1;
		}

		public void setSha1(String sha1) {
			this.sha1 = sha1;
		}

		public MergeFiles(File oldFile, File patchFile) {
			this.oldFile = oldFile;
			this.patchFile = patchFile;
		}

		@Override
		public void doTask() throws JHException {
			FileCache cache = FileCache.getInstance(PatchUpdateReceiver.this.context);
			// A fresh GUID name keeps each build apart; the size passed is the sum of both inputs,
			// so a 20 MB APK and a 2 MB patch ask for 22 MB.
			newFile = cache.getExternalTmpFile(GUID.getGUID() + ".apk",
					oldFile.length() + patchFile.length());
			PatchTools.applay_patch(oldFile.getAbsolutePath(),
					newFile.getAbsolutePath(), patchFile.getAbsolutePath());
			// MD5 is checked before SHA-1, and a throw from either ends doTask with the
			// yanzheng_fail message.
			validateMd5(newFile.getAbsolutePath());
			validateSHA1(newFile.getAbsolutePath());
		}

		private void validateMd5(String path) {
			String msg = AppSystem.getInstance()
					.getContext().getString(R.string.yanzheng_fail);
			// An empty or null expected hash skips the check; a mismatch or any hashing error
			// throws the same JHException.
			if (!TextUtils.isEmpty(md5)) {
				try {
					String value = BaseEncrypt.encryptMD5(path);
					if (!md5.equalsIgnoreCase(value)) {
						throw new JHException(msg);
					}
				} catch (Exception e) {
					throw new JHException(AppSystem.getInstance()
							.getContext().getString(R.string.yanzheng_fail));
				}
			}
		}

		private void validateSHA1(String path) {
			if (!TextUtils.isEmpty(sha1)) {
				try {
					String value = BaseEncrypt.encryptSHA1(path);
					if (!sha1.equalsIgnoreCase(value)) {
						throw new JHException(AppSystem.getInstance()
								.getContext().getString(R.string.yanzheng_fail));
					}
				} catch (Exception e) {
					throw new JHException(AppSystem.getInstance()
							.getContext().getString(R.string.yanzheng_fail));
				}
			}
		}

		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);

		}

		@Override
		public void success() {
			// Installs newFile, which only doTask assigns.
			super.success();
			AppInstallUtil.installApp(getContext(),
					newFile.getAbsolutePath());
		}
	}
}
