package com.jh.news.com.message;

/**
 * 应用程序消息类型
 */
public class AppMessageType {
	/**
	 * 新闻版
	 */
	public final static int NEWS = 1;

	/**
	 * 零部件版
	 */
	public final static int PARTS = 2;

	/**
	 * 揭露版
	 */
	public final static int REVELLATION = 3;
	
	/**
	 * 统计工坊
	 */
	public final static int STATISTICS = 4;
}
