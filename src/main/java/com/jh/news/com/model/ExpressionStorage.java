package com.jh.news.com.model;

import com.jh.news.R;

import java.util.TreeMap;

/**
 * The expression codes of news comments and their pictures, in two sets.
 */
public class ExpressionStorage {
	private static ExpressionStorage instance;
	private final TreeMap<String, Integer> spirit = new TreeMap<String, Integer>();
	private final TreeMap<String, Integer> yellow = new TreeMap<String, Integer>();

	private ExpressionStorage() {
		spirit.put("[开心]", R.drawable.expression_kaixin);
		spirit.put("[大哭]", R.drawable.expression_daku);
		spirit.put("[爱心]", R.drawable.expression_aixin);
		spirit.put("[赞个]", R.drawable.expression_zan);
		yellow.put("/OK", R.drawable.expression_ok);
		yellow.put("/NO", R.drawable.expression_no);
		yellow.put("/鼓掌", R.drawable.expression_guzhang);
		yellow.put("/握手", R.drawable.expression_woshou);
	}

	public static synchronized ExpressionStorage getInstance() {
		if (instance == null) {
			instance = new ExpressionStorage();
		}
		return instance;
	}

	public TreeMap<String, Integer> getSpirit_map() {
		return spirit;
	}

	public TreeMap<String, Integer> getYellow_map() {
		return yellow;
	}
}
