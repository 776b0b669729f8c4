/*
 * Keeps one recorder and one player for the whole app in a lazily made instance whose instance
 * methods all lock it. Starting either releases the one already running, and stopping nulls its
 * field, which is what isPlaying reports.
 */
package com.jh.contact.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records voice messages and plays them, one at a time.
 */
public class AudioTool {
	private static AudioTool instance;
	private MediaPlayer player;
	private MediaRecorder recorder;

	public static synchronized AudioTool getInstance() {
		if (instance == null) {
			instance = new AudioTool();
		}
		return instance;
	}

	public synchronized void startRecord(String path) throws IOException {
		// Releases any recording still running, so only one recorder exists at a time.
		stopRecord();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	public synchronized void stopRecord() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				// stopped before any sound was taken
			}
			recorder.release();
			recorder = null;
		}
	}

	/**
	 * Plays the file, stopping what plays now; the listener hears when it ends.
	 */
	public synchronized void playAudioFileAsy(Context context, final MediaPlayer.OnCompletionListener listener,
			String path) throws IOException {
		// Releases the current player, so starting a new sound cuts off the one playing.
		StopPlayRecord();
		player = new MediaPlayer();
		player.setDataSource(path);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Releases the player before telling the listener, so isPlaying already reads
				// false inside the listener.
				StopPlayRecord();
				listener.onCompletion(mp);
			}
		});
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mp.start();
			}
		});
		player.prepareAsync();
	}

	/**
	 * True from playAudioFileAsy, even while the file is still preparing, until playback ends or
	 * StopPlayRecord runs.
	 */
	public synchronized boolean isPlaying() {
		return player != null;
	}

	public synchronized void StopPlayRecord() {
		if (player != null) {
			player.release();
			player = null;
		}
	}
}
