/*
 * Posts the app id to the game service's GetADLottery and parses the reply into a GoldLotteryDTO,
 * which success hands to the callback.
 */
package com.jinher.gold.lottery.adlottery;

import android.app.Activity;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;

import java.util.HashMap;

/**
 * Asks the ad service whether a lottery game runs now.
 */
public class GetADLotteryTask extends BaseTask {
	private final Activity activity;
	/**
	 * Optional; without it the result is dropped.
	 */
	private IGetADLotteryCallback callback;
	private GoldLotteryDTO lottery;

	public GetADLotteryTask(Activity activity) {
		this.activity = activity;
	}

	public void setCallback(IGetADLotteryCallback callback) {
		this.callback = callback;
	}

	@Override
	public void doTask() throws JHException {
		HashMap<String, String> request = new HashMap<String, String>();
		request.put("AppId", AppSystem.getInstance().getAppId());
		lottery = GsonUtil.parseMessage(new JHHttpClient(null).request(
				AddressConfig.getInstance().getAddress("GameAddress") + "GetADLottery", GsonUtil.format(request)),
				GoldLotteryDTO.class);
	}

	@Override
	public void success() {
		// Notifies only when a lottery came back, a callback was set by this point and the
		// activity is not finishing, so a closing screen gets no call.
		if (lottery != null && callback != null && !activity.isFinishing()) {
			callback.notifyNewGameMessage(lottery);
		}
	}
}
