/*
 * Converts dip to whole pixels, rounding by the added 0.5: 3 dip at density 1.5 gives 4.5 + 0.5,
 * so 5 px.
 */
package com.jh.util;

import android.content.Context;

/**
 * Density-independent pixels to pixels.
 */
public class DensityUtil {
	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
