/*
 * Returns a random version-4 UUID as 36-character hyphenated text.
 */
package com.jh.util;

import java.util.UUID;

/**
 * New unique ids.
 */
public class GUID {
	public static String getGUID() {
		return UUID.randomUUID().toString();
	}
}
