package com.renreria.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image over the page that one finger moves, scales and rotates: the image is drawn with its
 * centre on getmCenterPoint, at getmScale times the bitmap's size (getViewWidth x getViewHeight)
 * and turned by getmDegree about the centre. Dragging the image moves it; dragging the control at
 * its bottom right corner scales and turns it (getIsZoom is then true). A tap on the control at
 * its top left corner sends 1001 to the handler: the signature screen opens the signature pad.
 * A bitmap too large for the screen starts scaled to half the screen's width.
 */
public class SingleTouchView1 extends View {
	private static final int NONE = 0, DRAG = 1, ZOOM = 2, CONTROL = 3;
	protected Handler handler;
	private Bitmap mBitmap;
	private final PointF mCenterPoint = new PointF();
	private float mScale = 1f;
	private float mDegree = 0f;
	private boolean isZoom = false;
	private int mode = NONE;
	private float lastX, lastY, startScale, startDegree, startDistance, startAngle;
	private final float controlRadius;
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path framePath = new Path();

	public SingleTouchView1(Context context) {
		this(context, null);
	}

	public SingleTouchView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		controlRadius = 14 * density;
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(1.5f * density);
		framePaint.setColor(Color.rgb(34, 94, 154));
		labelPaint.setColor(Color.WHITE);
		labelPaint.setTextSize(16 * density);
		labelPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setImageBitamp(Bitmap bitmap, Handler handler) {
		this.mBitmap = bitmap;
		this.handler = handler;
		mDegree = 0f;
		isZoom = false;
		mScale = 1f;
		if (bitmap != null) {
			float maxSide = getResources().getDisplayMetrics().widthPixels / 2f;
			int side = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (side > maxSide) {
				mScale = maxSide / side;
			}
		}
		invalidate();
	}

	public void setCenterPoint(PointF point) {
		mCenterPoint.set(point);
		invalidate();
	}

	public Bitmap getImageBitmap() {
		return mBitmap;
	}

	public boolean getIsZoom() {
		return isZoom;
	}

	public PointF getmCenterPoint() {
		return mCenterPoint;
	}

	public float getmScale() {
		return mScale;
	}

	public float getmDegree() {
		return mDegree;
	}

	public int getViewWidth() {
		return mBitmap == null ? 0 : Math.round(mBitmap.getWidth() * mScale);
	}

	public int getViewHeight() {
		return mBitmap == null ? 0 : Math.round(mBitmap.getHeight() * mScale);
	}

	/** The left edge of the unrotated image. */
	public float getLeft_distance() {
		return mCenterPoint.x - getViewWidth() / 2f;
	}

	/** The top edge of the unrotated image. */
	public float gettop_distance() {
		return mCenterPoint.y - getViewHeight() / 2f;
	}

	/** Whether the frame and its two controls show. */
	protected boolean showControls() {
		return true;
	}

	/** A finger went down on the image. */
	protected void onPicked() {
	}

	/** The top left control was tapped. */
	protected void onControl() {
		send(1001, null);
	}

	protected String controlLabel() {
		return "\u270E";
	}

	protected void send(int what, Object obj) {
		if (handler != null) {
			handler.obtainMessage(what, obj).sendToTarget();
		}
	}

	private Matrix imageMatrix() {
		Matrix m = new Matrix();
		m.postScale(mScale, mScale);
		m.postTranslate(mCenterPoint.x - mBitmap.getWidth() * mScale / 2f, mCenterPoint.y - mBitmap.getHeight() * mScale / 2f);
		m.postRotate(mDegree, mCenterPoint.x, mCenterPoint.y);
		return m;
	}

	/** The image's corners on the view: top left, top right, bottom right, bottom left. */
	private float[] corners() {
		float[] c = {0, 0, mBitmap.getWidth(), 0, mBitmap.getWidth(), mBitmap.getHeight(), 0, mBitmap.getHeight()};
		imageMatrix().mapPoints(c);
		return c;
	}

	private boolean onImage(float x, float y) {
		Matrix inverse = new Matrix();
		imageMatrix().invert(inverse);
		float[] p = {x, y};
		inverse.mapPoints(p);
		return p[0] >= 0 && p[1] >= 0 && p[0] <= mBitmap.getWidth() && p[1] <= mBitmap.getHeight();
	}

	private boolean near(float x, float y, float cx, float cy) {
		return Math.hypot(x - cx, y - cy) <= controlRadius * 1.5f;
	}

	private float angle(float x, float y) {
		return (float) Math.toDegrees(Math.atan2(y - mCenterPoint.y, x - mCenterPoint.x));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null || mBitmap.isRecycled()) {
			return;
		}
		canvas.drawBitmap(mBitmap, imageMatrix(), bitmapPaint);
		if (!showControls()) {
			return;
		}
		float[] c = corners();
		framePath.reset();
		framePath.moveTo(c[0], c[1]);
		for (int i = 2; i < 8; i += 2) {
			framePath.lineTo(c[i], c[i + 1]);
		}
		framePath.close();
		canvas.drawPath(framePath, framePaint);
		float textOffset = labelPaint.getTextSize() / 3;
		controlPaint.setColor(Color.rgb(200, 40, 40));
		canvas.drawCircle(c[0], c[1], controlRadius, controlPaint);
		canvas.drawText(controlLabel(), c[0], c[1] + textOffset, labelPaint);
		controlPaint.setColor(Color.rgb(34, 94, 154));
		canvas.drawCircle(c[4], c[5], controlRadius, controlPaint);
		canvas.drawText("\u21BB", c[4], c[5] + textOffset, labelPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mBitmap == null || mBitmap.isRecycled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float[] c = corners();
				if (showControls() && near(x, y, c[4], c[5])) {
					mode = ZOOM;
					startScale = mScale;
					startDegree = mDegree;
					startDistance = (float) Math.hypot(x - mCenterPoint.x, y - mCenterPoint.y);
					startAngle = angle(x, y);
				} else if (showControls() && near(x, y, c[0], c[1])) {
					mode = CONTROL;
				} else if (onImage(x, y)) {
					mode = DRAG;
					onPicked();
				} else {
					return false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					mCenterPoint.offset(x - lastX, y - lastY);
				} else if (mode == ZOOM && startDistance > 0) {
					float minScale = 2 * controlRadius / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
					mScale = Math.max(minScale, startScale * (float) Math.hypot(x - mCenterPoint.x, y - mCenterPoint.y) / startDistance);
					mDegree = startDegree + angle(x, y) - startAngle;
					isZoom = true;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				if (mode == CONTROL) {
					float[] c2 = corners();
					if (near(x, y, c2[0], c2[1])) {
						onControl();
					}
				}
				mode = NONE;
				break;
			case MotionEvent.ACTION_CANCEL:
				mode = NONE;
				break;
		}
		lastX = x;
		lastY = y;
		return true;
	}
}
