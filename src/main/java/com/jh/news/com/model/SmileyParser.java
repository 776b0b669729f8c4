/*
 * Turns expression codes in text into inline images. It builds one regex alternation from the keys
 * of the two expression maps held by ExpressionStorage and puts an ImageSpan over each match.
 * getInstance creates the single parser lazily. The pattern is fixed in the constructor, so keys
 * added to the maps later are not matched. iSExpression checks one name against the same two maps.
 */
package com.jh.news.com.model;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;

import com.jh.news.R;
import com.jh.news.com.utils.NewsApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
	private ExpressionStorage storage;
	/**
	 * Drawable for the current match; it starts as R.drawable.expression and carries over from one
	 * match to the next.
	 */
	int resId = R.drawable.expression;
	/**
	 * Keys map to drawable ids. TreeMap iteration adds them to strs in sorted order, so the spirit
	 * keys come before the yellow keys in the pattern.
	 */
	private TreeMap<String, Integer> spirit;
	private TreeMap<String, Integer> yellow;
	private List<String> strs = new ArrayList<String>();
	private static SmileyParser parser;
	private Pattern mPattern;

	public static SmileyParser getInstance() {
		if (parser == null) {
			parser = new SmileyParser();
		}
		return parser;
	}

	private SmileyParser() {
		storage = ExpressionStorage.getInstance();
		spirit = storage.getSpirit_map();
		yellow = storage.getYellow_map();

		Iterator<Map.Entry<String, Integer>> entries = spirit.entrySet()
				.iterator();
		while (entries.hasNext()) {
			Map.Entry<String, Integer> entry = entries.next();
			strs.add(entry.getKey());
		}

		entries = yellow.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, Integer> entry = entries.next();
			strs.add(entry.getKey());
		}

		this.mPattern = buildPattern();
	}

	/***
	 * 将所有表情包str构建成正则表达式
	 */
	private Pattern buildPattern() {
		// Only an initial capacity estimate; the builder grows as needed.
		StringBuilder patternString = new StringBuilder(strs.size() * 3);
		patternString.append('(');
		for (String s : strs) {
			// Quoting makes characters such as [ or ] in a key match literally.
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Replaces the trailing '|' with ')', e.g. keys a and b give (\Qa\E|\Qb\E).
		patternString.replace(patternString.length() - 1,
				patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

	public CharSequence replace(CharSequence text) {
		try {
			Log.d("jpc_SmileyParser", "text:  " + text);
			SpannableStringBuilder builder = new SpannableStringBuilder(text);

			Matcher matcher = mPattern.matcher(text);

			while (matcher.find()) {
				// spirit is checked first, so a key present in both maps uses spirit's drawable.
				if (spirit.containsKey(matcher.group())) {
					resId = spirit.get(matcher.group());
				} else if (yellow.containsKey(matcher.group())) {
					resId = yellow.get(matcher.group());
				}
				// The span is set only for matches that cover at least one character.
				if ((matcher.end() - matcher.start()) > 0)
					builder.setSpan(new ImageSpan(NewsApplication.getInstance(),
							resId), matcher.start(), matcher.end(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			Log.d("jpc_SmileyParser", builder.toString());
			return builder;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After any exception the original text is returned unchanged, with no spans.
		return text;
	}

	/**
	 * True only for an exact key in either map.
	 */
	public boolean iSExpression(String name) {
		if (spirit.containsKey(name) || yellow.containsKey(name)) {
			return true;
		} else {
			return false;
		}
	}
}
