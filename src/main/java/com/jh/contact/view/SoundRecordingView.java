package com.jh.contact.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.contact.util.AudioTool;
import com.jh.util.GUID;

import java.io.File;

/**
 * The recording hint over the chat while a voice message is recorded; it records into a new
 * sound file.
 */
public class SoundRecordingView extends LinearLayout {
	public interface CallMess {
		/** 1 while the finger is off the button (release cancels), else 0. */
		void Call(int type);
	}

	private final TextView hint;
	private String audioPath;
	private long startTime;
	private long stopTime;

	public SoundRecordingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		hint = new TextView(context);
		hint.setText("手指上滑，取消发送");
		addView(hint);
	}

	/**
	 * A new file path for a sound; it starts with "null" when there is no external storage.
	 */
	public static String getSoundPath(Context context) {
		File dir = context.getExternalFilesDir("sound");
		if (dir != null) {
			dir.mkdirs();
		}
		return dir + File.separator + GUID.getGUID() + ".amr";
	}

	/**
	 * The chat it records for; it needs nothing of it.
	 */
	public void setContactDetailView(ContactDetailView contactDetailView) {
	}

	public void startAudio() {
		audioPath = getSoundPath(getContext());
		// stopTime starts equal to startTime, so the length reads 0 until stopAudio.
		startTime = System.currentTimeMillis();
		stopTime = startTime;
		try {
			AudioTool.getInstance().startRecord(audioPath);
		} catch (Exception e) {
			// A failed start is only logged; the path is still set and the time still counts.
			e.printStackTrace();
		}
	}

	public void stopAudio() {
		AudioTool.getInstance().stopRecord();
		stopTime = System.currentTimeMillis();
	}

	/**
	 * Whole seconds recorded.
	 */
	public long getMillionSeconds() {
		// Integer division: 2999 ms gives 2.
		return (stopTime - startTime) / 1000;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public CallMess getCallMess() {
		return new CallMess() {
			@Override
			public void Call(int type) {
				// Type 1 shows the hint that releasing cancels.
				hint.setText(type == 1 ? "松开手指，取消发送" : "手指上滑，取消发送");
			}
		};
	}
}
