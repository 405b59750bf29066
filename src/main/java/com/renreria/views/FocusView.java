package com.renreria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * The camera's focus mark: a square around the point given by setPosition. It is white while the
 * camera focuses (setFocus(false, ...)), then green when focus was found and red when not
 * (setFocus(true, success)).
 */
public class FocusView extends View {
	private int x, y;
	private boolean finished, success;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float half;

	public FocusView(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		half = 36 * density;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
		postInvalidate();
	}

	public void setFocus(boolean finished, boolean success) {
		this.finished = finished;
		this.success = success;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(!finished ? Color.WHITE : success ? Color.GREEN : Color.RED);
		canvas.drawRect(x - half, y - half, x + half, y + half, paint);
	}
}
