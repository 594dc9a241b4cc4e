/*
 * Converts density-independent pixels to whole pixels and reads the screen size, both from the
 * context's display metrics.
 */
package com.bsh.player;

import android.content.Context;
import android.util.DisplayMetrics;

public class MeasureUtil {

	/** The screen's width and height in pixels. */
	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 before the cast rounds to nearest: 3 dip at density 1.5 is 4.5, plus 0.5
		// gives 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
