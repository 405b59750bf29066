/*
 * Draws a bitmap drawable fitted and centred in the view, shifted by an offset that one finger's
 * movement adds to; setting a new drawable resets that offset.
 */
package com.renreria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picture given by setmDrawable fitted and centred in the view; one finger drags it.
 */
public class DragImageView extends View {
	private BitmapDrawable mDrawable;
	private float offsetX, offsetY, lastX, lastY;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmDrawable(BitmapDrawable drawable) {
		mDrawable = drawable;
		offsetX = 0;
		offsetY = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mDrawable == null || mDrawable.getIntrinsicWidth() <= 0 || mDrawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// The smaller ratio fits the whole picture: a 1000x500 picture in a 400x400 view gets
		// min(0.4, 0.8) = 0.4, so it is drawn 400x200 with top 100.
		float scale = Math.min(getWidth() * 1f / mDrawable.getIntrinsicWidth(), getHeight() * 1f / mDrawable.getIntrinsicHeight());
		int w = (int) (mDrawable.getIntrinsicWidth() * scale);
		int h = (int) (mDrawable.getIntrinsicHeight() * scale);
		int left = (int) ((getWidth() - w) / 2 + offsetX);
		int top = (int) ((getHeight() - h) / 2 + offsetY);
		mDrawable.setBounds(left, top, left + w, top + h);
		mDrawable.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// lastX and lastY are stored on every event, DOWN included, so each MOVE adds only the
		// distance since the previous event.
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			offsetX += event.getX() - lastX;
			offsetY += event.getY() - lastY;
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
