package com.renreria.Pen_code;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The signature pad. The finger draws into a transparent bitmap the size of the view, in the pen
 * colour and width (pixels) that are set. setCanvasCode(false) then init gives a pencil, an even
 * line; setCanvasCode(true) then init a pen, whose line thins as the finger speeds up. Colour
 * and width stay across init. save writes the drawing as a PNG, cut to the drawn part plus a
 * margin when asked.
 */
public class LinePathView11 extends View {
	private Bitmap cacheBitmap;
	private Canvas cacheCanvas;
	private Paint paint;
	private int penColor = Color.BLACK;
	private int paintWidth = 10;
	private boolean isPen = false;
	private boolean isTouched = false;
	private float lastX, lastY, lastWidth;
	private long lastTime;

	public LinePathView11(Context context) {
		this(context, null);
	}

	public LinePathView11(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setCanvasCode(boolean isPen) {
		this.isPen = isPen;
	}

	public void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(penColor);
		paint.setStrokeWidth(paintWidth);
	}

	public void setPenColor(int color) {
		penColor = color;
		paint.setColor(color);
	}

	public void setPaintWidth(int width) {
		paintWidth = width;
		paint.setStrokeWidth(width);
	}

	/** Whether anything was drawn since the pad was made or cleared. */
	public boolean getTouched() {
		return isTouched;
	}

	public void clear() {
		if (cacheBitmap != null) {
			cacheBitmap.eraseColor(Color.TRANSPARENT);
		}
		isTouched = false;
		invalidate();
	}

	/**
	 * Writes the drawing to path as a PNG. With clearBlank the picture is cut to the drawn pixels
	 * with blank transparent pixels around them.
	 */
	public void save(String path, boolean clearBlank, int blank) throws IOException {
		if (cacheBitmap == null) {
			throw new IOException("nothing drawn");
		}
		Bitmap bitmap = clearBlank ? clearBlank(cacheBitmap, blank) : cacheBitmap;
		FileOutputStream out = new FileOutputStream(path);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		if (bitmap != cacheBitmap) {
			bitmap.recycle();
		}
	}

	private static Bitmap clearBlank(Bitmap bitmap, int blank) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int left = width, top = height, right = -1, bottom = -1;
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			bitmap.getPixels(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				if (Color.alpha(row[x]) != 0) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		if (right < 0) {
			return bitmap;
		}
		int w = right - left + 1;
		int h = bottom - top + 1;
		Bitmap result = Bitmap.createBitmap(w + 2 * blank, h + 2 * blank, Bitmap.Config.ARGB_8888);
		new Canvas(result).drawBitmap(bitmap, new Rect(left, top, right + 1, bottom + 1), new Rect(blank, blank, blank + w, blank + h), null);
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w <= 0 || h <= 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		cacheCanvas = new Canvas(bitmap);
		if (cacheBitmap != null) {
			cacheCanvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
		cacheBitmap = bitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cacheBitmap != null) {
			canvas.drawBitmap(cacheBitmap, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (cacheCanvas == null) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastX = event.getX();
				lastY = event.getY();
				lastTime = event.getEventTime();
				lastWidth = paintWidth;
				paint.setStrokeWidth(paintWidth);
				cacheCanvas.drawPoint(lastX, lastY, paint);
				isTouched = true;
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getHistorySize(); i++) {
					lineTo(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i));
				}
				lineTo(event.getX(), event.getY(), event.getEventTime());
				break;
		}
		invalidate();
		return true;
	}

	private void lineTo(float x, float y, long time) {
		float width = paintWidth;
		if (isPen) {
			// Speed in pixels per millisecond: slow strokes keep the full width, fast ones go
			// down to 40% of it, eased so that the width does not jump.
			float speed = (float) Math.hypot(x - lastX, y - lastY) / Math.max(1, time - lastTime);
			float target = paintWidth * Math.max(0.4f, Math.min(1f, 1.2f - 0.4f * speed));
			width = lastWidth * 0.7f + target * 0.3f;
		}
		paint.setStrokeWidth(width);
		cacheCanvas.drawLine(lastX, lastY, x, y, paint);
		lastX = x;
		lastY = y;
		lastTime = time;
		lastWidth = width;
	}
}
