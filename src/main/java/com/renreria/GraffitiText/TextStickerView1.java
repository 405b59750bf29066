/*
 * Drawing and touch share four values: the centre layout_x, layout_y, the scale mScale and the
 * angle mRotateAngle. box() gives the unturned frame and boxMatrix() turns and scales it the same
 * way drawText does, so the frame, its two controls and the hit test all line up with the text.
 * onTouchEvent picks a mode on the first touch, changes the four values while the finger moves,
 * and acts on lift. While the text is empty, nothing is drawn and touches pass through.
 */
package com.renreria.GraffitiText;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;

/**
 * The text placed on a page. The text (lines split at line breaks) is drawn centred on
 * layout_x, layout_y, scaled by mScale and turned by mRotateAngle degrees; drawText draws it so
 * onto any canvas. A finger moves it; the control at the bottom right scales and turns it when
 * scaling is enabled; the control at the top left removes the text (and empties the EditText
 * given); a tap on the text asks the ChangeEditTag to edit it again.
 */
public class TextStickerView1 extends View {

	public interface ChangeEditTag {
		void changeEditText();
	}

	/**
	 * A mode is chosen on ACTION_DOWN and kept until ACTION_UP or ACTION_CANCEL.
	 */
	private static final int NONE = 0, DRAG = 1, ZOOM = 2, DELETE = 3;
	/**
	 * Centre of the text in view pixels; 0,0 counts as unset, and onSizeChanged then centres it.
	 */
	public int layout_x, layout_y;
	public float mScale = 1f;
	public float mRotateAngle = 0f;
	private String mText = "";
	private boolean isScaleEnabled = false;
	private ChangeEditTag changeEditTag;
	private EditText mEditText;
	private int mode = NONE;
	private boolean moved;
	private int startX, startY;
	/**
	 * Values caught on ACTION_DOWN. Each move is worked out from them, not from the last event, so
	 * rounding does not add up over a drag.
	 */
	private float downX, downY, startScale, startAngle, startDistance, startRotate;
	/**
	 * Scaled by screen density: at density 2 the radius is 28 px and the padding 16 px.
	 */
	private final float controlRadius, padding;
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint controlPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TextStickerView1(Context context) {
		this(context, null);
	}

	public TextStickerView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		controlRadius = 14 * density;
		padding = 8 * density;
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.BLACK);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(1.5f * density);
		framePaint.setColor(Color.rgb(34, 94, 154));
	}

	public void setScaleEnabled(boolean isScaleEnabled) {
		this.isScaleEnabled = isScaleEnabled;
	}

	public void setChangeEdit(ChangeEditTag changeEditTag) {
		this.changeEditTag = changeEditTag;
	}

	public void setEditText(EditText editText) {
		this.mEditText = editText;
	}

	/** The view needs nothing from the screen beyond its ChangeEditTag and EditText. */
	public void setActivity(Activity activity) {
	}

	public void setText(String text) {
		mText = text == null ? "" : text;
		invalidate();
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
		invalidate();
	}

	public void clearTextContent() {
		setText("");
	}

	/** Back to the centre of the view, unscaled and unturned. */
	public void resetView() {
		layout_x = getWidth() / 2;
		layout_y = getHeight() / 2;
		mScale = 1f;
		mRotateAngle = 0f;
		invalidate();
	}

	public void drawText(Canvas canvas, int x, int y, float scale, float rotate) {
		if (mText.length() == 0) {
			return;
		}
		// split drops trailing empty strings, so a final line break adds no line, while "a\n\nb"
		// gives three lines.
		String[] lines = mText.split("\n");
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float lineHeight = fm.descent - fm.ascent;
		canvas.save();
		// In point terms, the scale applies first and then the turn, both about x, y, so the
		// centre stays in place.
		canvas.rotate(rotate, x, y);
		canvas.scale(scale, scale, x, y);
		// The first line's top sits half the block's height above y, and taking away ascent
		// (negative) moves down to its baseline: with line height 30, two lines and ascent -24,
		// the baseline is y - 6.
		float baseline = y - lineHeight * lines.length / 2f - fm.ascent;
		for (String line : lines) {
			canvas.drawText(line, x, baseline, textPaint);
			baseline += lineHeight;
		}
		canvas.restore();
	}

	/** The text's box, unscaled and unturned, around layout_x, layout_y. */
	private RectF box() {
		float width = 0;
		String[] lines = mText.split("\n");
		for (String line : lines) {
			width = Math.max(width, textPaint.measureText(line));
		}
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// Uses the same line height as drawText, so the frame fits the drawn lines.
		float height = (fm.descent - fm.ascent) * lines.length;
		return new RectF(layout_x - width / 2 - padding, layout_y - height / 2 - padding,
				layout_x + width / 2 + padding, layout_y + height / 2 + padding);
	}

	private Matrix boxMatrix() {
		Matrix m = new Matrix();
		// Scale, then turn, as in drawText; a different order would put the frame and controls off
		// the text.
		m.postScale(mScale, mScale, layout_x, layout_y);
		m.postRotate(mRotateAngle, layout_x, layout_y);
		return m;
	}

	/** Top left and bottom right corners of the box on the view. */
	private float[] controls() {
		RectF b = box();
		float[] c = {b.left, b.top, b.right, b.bottom};
		// Mapped into view pixels, so once the text is turned the controls follow the frame's
		// corners.
		boxMatrix().mapPoints(c);
		return c;
	}

	private float angle(float x, float y) {
		return (float) Math.toDegrees(Math.atan2(y - layout_y, x - layout_x));
	}

	private boolean near(float x, float y, float cx, float cy) {
		// A control can be hit up to 1.5 times its drawn radius from its centre.
		return Math.hypot(x - cx, y - cy) <= controlRadius * 1.5f;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The view is still at 0,0 until its first layout gives it a size.
		if (layout_x == 0 && layout_y == 0) {
			resetView();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mText.length() == 0) {
			return;
		}
		drawText(canvas, layout_x, layout_y, mScale, mRotateAngle);
		canvas.save();
		// The frame is drawn in the box's own coordinates, so it turns and scales with the text,
		// its line width too.
		canvas.concat(boxMatrix());
		canvas.drawRect(box(), framePaint);
		canvas.restore();
		float[] c = controls();
		controlPaint.setColor(Color.rgb(200, 40, 40));
		canvas.drawCircle(c[0], c[1], controlRadius, controlPaint);
		if (isScaleEnabled) {
			controlPaint.setColor(Color.rgb(34, 94, 154));
			canvas.drawCircle(c[2], c[3], controlRadius, controlPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false lets the touch reach views below.
		if (mText.length() == 0) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				float[] c = controls();
				Matrix inverse = new Matrix();
				// Maps the touch back into the unturned box, so contains() works on a turned
				// frame.
				boxMatrix().invert(inverse);
				float[] p = {x, y};
				inverse.mapPoints(p);
				// The scale control is tested first, so it wins where the two controls overlap on
				// a small box.
				if (isScaleEnabled && near(x, y, c[2], c[3])) {
					mode = ZOOM;
					startScale = mScale;
					startRotate = mRotateAngle;
					startDistance = (float) Math.hypot(x - layout_x, y - layout_y);
					startAngle = angle(x, y);
				} else if (near(x, y, c[0], c[1])) {
					mode = DELETE;
				} else if (box().contains(p[0], p[1])) {
					mode = DRAG;
					moved = false;
					downX = x;
					downY = y;
					startX = layout_x;
					startY = layout_y;
				} else {
					// Returning false means the rest of this gesture does not come here.
					return false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == DRAG) {
					layout_x = startX + Math.round(x - downX);
					layout_y = startY + Math.round(y - downY);
					// moved stays true once the finger passes the touch slop, so dragging back to
					// the start is not taken as a tap.
					moved |= Math.hypot(x - downX, y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
				} else if (mode == ZOOM && startDistance > 0) {
					// Distance from the centre over the starting distance: with startScale 1,
					// start 100 px and now 150 px, the scale is 1.5, never below 0.2.
					mScale = Math.max(0.2f, startScale * (float) Math.hypot(x - layout_x, y - layout_y) / startDistance);
					// Adds how far the finger's angle around the centre has turned since
					// ACTION_DOWN.
					mRotateAngle = startRotate + angle(x, y) - startAngle;
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// A touch on the text that never passed the slop counts as a tap.
				if (mode == DRAG && !moved && changeEditTag != null) {
					changeEditTag.changeEditText();
				} else if (mode == DELETE) {
					clearTextContent();
					if (mEditText != null) {
						mEditText.setText("");
					}
				}
				mode = NONE;
				break;
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture only drops the mode, with no tap or delete.
				mode = NONE;
				break;
		}
		return true;
	}
}
