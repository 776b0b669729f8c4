package com.jinher.gold.lottery.adlottery;

/**
 * Hears of a new lottery game.
 */
public interface IGetADLotteryCallback {
	/**
	 * Called only with a non-null game, and only while the asking activity is not finishing.
	 */
	void notifyNewGameMessage(GoldLotteryDTO data);
}
