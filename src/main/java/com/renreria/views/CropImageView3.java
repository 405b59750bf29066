package com.renreria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The crop quad editor. It shows the page bitmap at the bitmap's own size with four corner points,
 * in the callers' order left (top left), top (top right), right (bottom right) and bottom (bottom
 * left), in the bitmap's pixels. A finger on a point drags it within the bitmap. initPoint puts
 * the points on the page's corners (full page), initPoint2 back where they were given (the
 * detected page). While a point is dragged the handler gets 1000, and 1001 when it is let go,
 * so that a pager around the view stops swiping meanwhile.
 */
public class CropImageView3 extends View {
	private Bitmap bitmap;
	private final Point[] given = new Point[4];
	private final Point[] points = new Point[4];
	private Handler handler;
	private int dragIndex = -1;
	private final float touchRadius, pointRadius;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();

	public CropImageView3(Context context, Bitmap bitmap, Point left, Point top, Point right, Point bottom) {
		super(context);
		this.bitmap = bitmap;
		Point[] p = {left, top, right, bottom};
		for (int i = 0; i < 4; i++) {
			given[i] = new Point(p[i]);
			points[i] = new Point(p[i]);
		}
		float density = getResources().getDisplayMetrics().density;
		touchRadius = 32 * density;
		pointRadius = 9 * density;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
		linePaint.setColor(Color.rgb(34, 94, 154));
		pointPaint.setColor(Color.rgb(34, 94, 154));
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** The four points as x, y pairs: left, top, right, bottom. */
	public int[] getPoint() {
		int[] data = new int[8];
		for (int i = 0; i < 4; i++) {
			data[2 * i] = points[i].x;
			data[2 * i + 1] = points[i].y;
		}
		return data;
	}

	/** The longer of the quad's top and bottom sides, then the longer of its left and right sides. */
	public ArrayList<Integer> getMax() {
		ArrayList<Integer> max = new ArrayList<Integer>();
		max.add((int) Math.max(length(points[0], points[1]), length(points[3], points[2])));
		max.add((int) Math.max(length(points[0], points[3]), length(points[1], points[2])));
		return max;
	}

	public void initPoint() {
		int w = bitmap == null ? 0 : bitmap.getWidth();
		int h = bitmap == null ? 0 : bitmap.getHeight();
		points[0].set(0, 0);
		points[1].set(w, 0);
		points[2].set(w, h);
		points[3].set(0, h);
		invalidate();
	}

	public void initPoint2() {
		for (int i = 0; i < 4; i++) {
			points[i].set(given[i].x, given[i].y);
		}
		invalidate();
	}

	/** Drops the bitmap and the handler; the caller recycles the bitmap. */
	public void clear() {
		bitmap = null;
		handler = null;
	}

	private static double length(Point a, Point b) {
		return Math.hypot(a.x - b.x, a.y - b.y);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(bitmap == null ? 0 : bitmap.getWidth(), bitmap == null ? 0 : bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		canvas.drawBitmap(bitmap, 0, 0, null);
		path.reset();
		path.moveTo(points[0].x, points[0].y);
		for (int i = 1; i < 4; i++) {
			path.lineTo(points[i].x, points[i].y);
		}
		path.close();
		canvas.drawPath(path, linePaint);
		for (Point p : points) {
			canvas.drawCircle(p.x, p.y, pointRadius, pointPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		int x = Math.max(0, Math.min(bitmap.getWidth(), (int) event.getX()));
		int y = Math.max(0, Math.min(bitmap.getHeight(), (int) event.getY()));
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				dragIndex = -1;
				double nearest = touchRadius;
				for (int i = 0; i < 4; i++) {
					double d = Math.hypot(points[i].x - event.getX(), points[i].y - event.getY());
					if (d <= nearest) {
						nearest = d;
						dragIndex = i;
					}
				}
				if (dragIndex < 0) {
					return false;
				}
				send(1000);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (dragIndex >= 0) {
					points[dragIndex].set(x, y);
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragIndex = -1;
				send(1001);
				return true;
		}
		return true;
	}

	private void send(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}
}
