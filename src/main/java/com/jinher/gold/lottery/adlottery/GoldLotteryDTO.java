package com.jinher.gold.lottery.adlottery;

/**
 * A lottery game the ad service runs now.
 */
public class GoldLotteryDTO {
	/**
	 * Capitalized to match the service's JSON keys, since Gson maps by field name.
	 */
	private String Id;
	private String Name;
}
