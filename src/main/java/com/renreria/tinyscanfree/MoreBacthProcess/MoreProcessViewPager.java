/*
 * A ViewPager whose swiping can be turned off. After setScanScroll(false), both touch hooks return
 * false without passing the event to the base class, so the pages stay in place until it is set
 * back to true.
 */
package com.renreria.tinyscanfree.MoreBacthProcess;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MoreProcessViewPager extends ViewPager {
	private boolean isCanScroll = true;
	public MoreProcessViewPager(Context context) {
		super(context);
	}
	public MoreProcessViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public void setScanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}

	public boolean getScanScrooll() {
		return isCanScroll;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// An IllegalArgumentException from the base touch handling is printed and the event is
		// reported as unhandled instead of being rethrown.
		try {
			return isCanScroll && super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return isCanScroll && super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return false;
	}
}
