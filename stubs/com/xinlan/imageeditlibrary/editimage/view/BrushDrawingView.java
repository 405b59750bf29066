// Stand-in for the xinlan image-editor library's BrushDrawingView (not served): draws the finger's path onto a
// transparent bitmap the size of the view (getPaintBit()) with the set colour, size and opacity, or clears it
// along the path in eraser mode. Strokes are kept so they can be undone and redone.
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.xinlan.imageeditlibrary.editimage.utils.BrushViewChangeListener;

import java.util.ArrayList;
import java.util.List;

public class BrushDrawingView extends View {
    private static class Stroke {
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private Bitmap paintBit;
    private Canvas paintCanvas;
    private int color = Color.BLACK;
    private int opacity = 255;
    private float brushSize = 25;
    private float eraserSize = 50;
    private boolean erasing;
    private BrushViewChangeListener listener;

    public BrushDrawingView(Context context) {
        super(context);
    }

    public BrushDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBrushViewChangeListener(BrushViewChangeListener listener) {
        this.listener = listener;
    }

    public void setBrushColor(int color) {
        this.color = color;
    }

    public void setBrushSize(float size) {
        brushSize = size;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void setBrushEraserSize(float size) {
        eraserSize = size;
    }

    /** Strokes from now on clear what is drawn. */
    public void brushEraser() {
        erasing = true;
    }

    /** false: strokes from now on draw with the brush; true: they erase. */
    public void setBrushDrawingMode1(boolean eraser) {
        erasing = eraser;
    }

    /** true while strokes draw with the brush, false while they erase. */
    public boolean getBrushDrawingMode() {
        return !erasing;
    }

    public Bitmap getPaintBit() {
        return paintBit;
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            redraw();
            if (listener != null) {
                listener.onViewRemoved(this);
            }
        }
    }

    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            redraw();
            if (listener != null) {
                listener.onViewAdd(this);
            }
        }
    }

    public void clearAll() {
        strokes.clear();
        undone.clear();
        redraw();
    }

    public void reset() {
        clearAll();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            paintBit = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            paintCanvas = new Canvas(paintBit);
            redraw();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paintBit != null) {
            canvas.drawBitmap(paintBit, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                current = new Stroke(newPaint());
                current.path.moveTo(x, y);
                current.path.lineTo(x + 0.1f, y);
                undone.clear();
                if (listener != null) {
                    listener.onStartDrawing();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    current.path.lineTo(x, y);
                    strokes.add(current);
                    current = null;
                    if (listener != null) {
                        listener.onStopDrawing();
                        listener.onViewAdd(this);
                    }
                }
                break;
        }
        redraw();
        return true;
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (erasing) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            paint.setStrokeWidth(eraserSize);
        } else {
            paint.setColor(color);
            paint.setAlpha(opacity);
            paint.setStrokeWidth(brushSize);
        }
        return paint;
    }

    private void redraw() {
        if (paintCanvas != null) {
            paintBit.eraseColor(Color.TRANSPARENT);
            for (Stroke stroke : strokes) {
                paintCanvas.drawPath(stroke.path, stroke.paint);
            }
            if (current != null) {
                paintCanvas.drawPath(current.path, current.paint);
            }
        }
        invalidate();
    }
}
