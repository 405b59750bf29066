package com.renreria.ActivityUtils;

import android.content.Context;

public class Dip2px_px2dip_Utils {

	/**
	 * dp to pixels for the given context's screen, rounded to the nearest pixel.
	 */
	public static int dip2px(float dpValue, Context context) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
