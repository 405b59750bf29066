package com.renreria.ActivityUtils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink and fade as they move away from the centre: at one page's distance they are at
 * 85% size and half opacity.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
	private static final float MIN_SCALE = 0.85f;
	private static final float MIN_ALPHA = 0.5f;

	@Override
	public void transformPage(View page, float position) {
		float near = 1 - Math.min(1, Math.abs(position));
		float scale = MIN_SCALE + (1 - MIN_SCALE) * near;
		page.setScaleX(scale);
		page.setScaleY(scale);
		page.setAlpha(MIN_ALPHA + (1 - MIN_ALPHA) * near);
	}
}
