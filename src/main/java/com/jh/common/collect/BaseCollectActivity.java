/*
 * Ties each screen to a CollectUtil. Recording begins before super.onCreate, every onResume passes
 * the last stop time to resetRecord, and recording ends before super.onDestroy.
 */
package com.jh.common.collect;

import android.os.Bundle;

import com.jh.app.util.BaseActivity;

/**
 * A screen whose time on screen is recorded, and that registers for location.
 */
public class BaseCollectActivity extends BaseActivity implements CollectUtil.IRegisterLocationListener {
	private CollectUtil collectUtil;
	/**
	 * Zero until the first onStop, so the first resume passes 0.
	 */
	private long stopTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		collectUtil = CollectUtil.newInstanceFromActivity(this);
		collectUtil.setListener(this);
		collectUtil.beginRecord();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		collectUtil.resetRecord(stopTime);
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopTime = System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		collectUtil.endRecord();
		super.onDestroy();
	}

	@Override
	public void registerListener() {
		// CollectUtil calls this back through the listener set in onCreate.
		LocationRegesiter.regesiterListener(this);
	}
}
