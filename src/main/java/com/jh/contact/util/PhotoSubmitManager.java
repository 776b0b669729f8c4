/*
 * Handles the activity results of picking a gallery image or taking a camera photo, and returns a
 * Bitmap and file path to a registered PicCallBack. A gallery result is resolved to a file path
 * through MediaStore and checked by extension. Both sources then run a BaseTask on the calling
 * BaseActivity. Inside the task, files over 150 KB are compressed into an MD5-named copy under the
 * app's external image folder, while smaller ones are decoded directly. The single instance keeps
 * the latest context and the one callback, so setPicCallBack must be called before results arrive.
 */
package com.jh.contact.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.app.util.Md5Util;
import com.jh.contact.R;
import com.jh.contact.view.FaceRelativeView;
import com.jh.exception.JHException;

import java.io.File;

public class PhotoSubmitManager {
	/**
	 * Created on first use; later calls to getInstance only swap in a new context.
	 */
	private static PhotoSubmitManager instance;
	private Context context;
	private PicCallBack picCallBack;
	public static int RESULT_LOAD_IMAGE = 1000;
	public static int RESULT_LOAD_CAMERA = 2000;
	/**
	 * Built once from the first context's package name, as external storage, then the package
	 * name, then image, ending in a separator.
	 */
	private String IMAGE_CACHE_PATH = "";

	/**
	 * @return the picCallBack
	 */
	public PicCallBack getPicCallBack() {
		return picCallBack;
	}

	/**
	 * @param picCallBack
	 *            the picCallBack to set
	 */
	public void setPicCallBack(PicCallBack picCallBack) {
		this.picCallBack = picCallBack;
	}
	
	private PhotoSubmitManager(Context context) {
		this.context = context;
		IMAGE_CACHE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
				+ context.getPackageName() + File.separator + "image" + File.separator;
	}

	/**
	 * One instance, which works with the latest caller's context.
	 */
	public static PhotoSubmitManager getInstance(Context context) {
		if (instance == null) {
			instance = new PhotoSubmitManager(context);
		}
		instance.context = context;
		return instance;
	}

	/**
	 * The context must be a BaseActivity, because both branches cast it to one to run their task;
	 * other request codes and cancelled results are ignored.
	 */
	public void resultWithCode(int requestCode, int resultCode, Intent data) {
		if ((requestCode == RESULT_LOAD_IMAGE) && (resultCode == Activity.RESULT_OK)) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			// Only the DATA column is asked for, which holds the file path on disk.
			Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			// An empty path, as a provider without a file gives, is refused. The match is on the
			// ending only, so "xjpg" also passes.
			if (!TextUtils.isEmpty(picturePath) && (picturePath.toLowerCase().endsWith("png")
					|| picturePath.toLowerCase().endsWith("jpg") || picturePath.toLowerCase().endsWith("bmp")
					|| picturePath.toLowerCase().endsWith("dib") || picturePath.toLowerCase().endsWith("jpeg")
					|| picturePath.toLowerCase().endsWith("jfif") || picturePath.toLowerCase().endsWith("jpe")
					|| picturePath.toLowerCase().endsWith("tif") || picturePath.toLowerCase().endsWith("tiff")
					|| picturePath.toLowerCase().endsWith("gif") || picturePath.toLowerCase().endsWith("swf")
					|| picturePath.toLowerCase().endsWith("svg"))) {
				// The cursor is closed in both branches before any task starts or any toast is
				// shown.
				cursor.close();
				((BaseActivity) context).excuteTask(new RearrangeGalleryPhotoTask(picturePath));
			} else {
				cursor.close();
				BaseToastV.getInstance(context.getApplicationContext()).showToastShort(
						context.getResources().getString(R.string.errorimage));
			}
		} else if ((requestCode == RESULT_LOAD_CAMERA) && (resultCode == Activity.RESULT_OK)) {
			((BaseActivity) context).excuteTask(new RearrangeCameraPhotoTask(FaceRelativeView.tempImage));
		}
	}

	/**
	 * The path is the compressed copy when one was made, and the source file otherwise.
	 */
	public interface PicCallBack {
		void callBack(String path, Bitmap bitmap);
	}

	private class RearrangeCameraPhotoTask extends BaseTask {
		private String photoPath;
		private String fileName;
		private Bitmap bitmap;
		// Set the compressed image size 150K
		private int compressedSize = 150;

		private RearrangeCameraPhotoTask(String photoPath) {
			this.photoPath = photoPath;
		}

		public void fail(String errorMessage) {
			super.fail(errorMessage);
		}

		/**
		 * The result is delivered only when decoding produced a bitmap and a callback is set.
		 */
		public void success() {
			super.success();
			if (bitmap != null && picCallBack != null) {
				if (fileName != null) {
					picCallBack.callBack(fileName, bitmap);
				} else {
					picCallBack.callBack(photoPath, bitmap);
				}
			}
			// photo deleted
			File photoFile = new File(photoPath);
			// Only photos large enough to have been compressed are deleted. A photo of 153,600
			// bytes gives 150, which is not above 150, so it is kept; one of 154,624 bytes gives
			// 151 and is removed.
			if (photoFile.exists() && photoFile.length() / 1024 > compressedSize) {
				photoFile.delete();
			}
		}

		public void doTask() throws JHException {
			File file = new File(photoPath);
			if (file.exists() && file.length() / 1024 > compressedSize) {
				// The name is the MD5 of the current time in milliseconds plus the source
				// extension, so two photos compressed in the same millisecond would share a name.
				fileName = IMAGE_CACHE_PATH + Md5Util.getMD5Str(System.currentTimeMillis() + "")
						+ photoPath.substring(photoPath.lastIndexOf('.'));
				File compressedFile = new File(fileName);
				if (!compressedFile.getParentFile().exists()) {
					compressedFile.getParentFile().mkdirs();
				}
				// zoomImage is given the 1280 by 960 bounds, the 150 KB target and the output
				// file; its returned bitmap is what the callback receives.
				bitmap = ViewUtil.zoomImage(photoPath, 1280, 960, compressedSize, compressedFile);
			} else {
				bitmap = BitmapFactory.decodeFile(photoPath);
			}
		}
	}

	/**
	 * Works like the camera task, but never deletes the gallery original.
	 */
	private class RearrangeGalleryPhotoTask extends BaseTask {
		private String picturePath;
		private String fileName;
		private Bitmap bitmap;
		// Set the compressed image size 150K
		private int compressedSize = 150;

		private RearrangeGalleryPhotoTask(String picturePath) {
			this.picturePath = picturePath;
		}

		public void fail(String errorMessage) {
			super.fail(errorMessage);
		}

		public void success() {
			super.success();
			if (bitmap != null && picCallBack != null) {
				if (fileName != null) {
					picCallBack.callBack(fileName, bitmap);
				} else {
					picCallBack.callBack(picturePath, bitmap);
				}
			}
		}

		@Override
		public void doTask() throws JHException {
			File file = new File(picturePath);
			if (file.exists() && file.length() / 1024 > compressedSize) {
				fileName = IMAGE_CACHE_PATH + Md5Util.getMD5Str(System.currentTimeMillis() + "")
						+ picturePath.substring(picturePath.lastIndexOf('.'));
				File compressedFile = new File(fileName);
				if (!compressedFile.getParentFile().exists()) {
					compressedFile.getParentFile().mkdirs();
				}
				// Same bounds and size target as the camera path, writing to the new cache file.
				bitmap = ViewUtil.zoomImage(picturePath, 1280, 960, compressedSize, compressedFile);
			} else {
				bitmap = BitmapFactory.decodeFile(picturePath);
			}
		}
	}
}
