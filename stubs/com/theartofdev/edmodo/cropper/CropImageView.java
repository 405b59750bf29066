// Stand-in for Android-Image-Cropper's CropImageView (not served): shows a bitmap fitted to the view with a crop
// window over it (at first the whole image). Dragging near an edge or corner moves that edge, dragging inside
// moves the window; when a drag ends the listener is told. getCroppedImage() cuts the window out of the bitmap.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    public interface OnSetCropWindowChangeListener {
        void onCropWindowChanged();
    }

    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8;

    private Bitmap bitmap;
    private final RectF window = new RectF();   // in bitmap pixels
    private final Matrix toView = new Matrix();
    private final Paint shade = new Paint();
    private final Paint border = new Paint();
    private OnSetCropWindowChangeListener listener;
    private int dragged;
    private boolean moved;
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    /**
     * Only the plain View attributes are read. The cropper's own XML attributes, such as
     * guidelines, shape or aspect ratio, have no effect in this stub, unlike the library, which
     * applies them.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shade.setColor(0x88000000);
        border.setColor(Color.WHITE);
        border.setStyle(Paint.Style.STROKE);
        border.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        window.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    public void setOnCropWindowChangedListener(OnSetCropWindowChangeListener listener) {
        this.listener = listener;
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(window.left), top = Math.round(window.top);
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, Math.round(window.right) - left),
                Math.max(1, Math.round(window.bottom) - top));
    }

    private void fit() {
        toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                        getHeight() - getPaddingBottom()), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        fit();
        canvas.drawBitmap(bitmap, toView, null);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF crop = new RectF(window);
        toView.mapRect(image);
        toView.mapRect(crop);
        canvas.drawRect(image.left, image.top, image.right, crop.top, shade);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, shade);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, shade);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, shade);
        canvas.drawRect(crop, border);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        fit();
        Matrix toBitmap = new Matrix();
        toView.invert(toBitmap);
        float[] p = {event.getX(), event.getY()};
        toBitmap.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float slop = toBitmap.mapRadius(24 * getResources().getDisplayMetrics().density);
                dragged = (Math.abs(p[0] - window.left) < slop ? LEFT : 0)
                        | (Math.abs(p[0] - window.right) < slop ? RIGHT : 0)
                        | (Math.abs(p[1] - window.top) < slop ? TOP : 0)
                        | (Math.abs(p[1] - window.bottom) < slop ? BOTTOM : 0);
                if (dragged == 0 && window.contains(p[0], p[1])) {
                    dragged = LEFT | TOP | RIGHT | BOTTOM;
                }
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                drag(p[0] - lastX, p[1] - lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (moved && listener != null) {
                    listener.onCropWindowChanged();
                }
                dragged = 0;
                break;
        }
        lastX = p[0];
        lastY = p[1];
        return true;
    }

    private void drag(float dx, float dy) {
        if (dragged == 0) {
            return;
        }
        // The window cannot shrink below a tenth of the bitmap's shorter side, counted in bitmap
        // pixels. The library sets its minimum crop size in view and result pixels instead.
        float w = bitmap.getWidth(), h = bitmap.getHeight(), min = Math.min(w, h) / 10;
        if (dragged == (LEFT | TOP | RIGHT | BOTTOM)) {
            dx = Math.max(-window.left, Math.min(dx, w - window.right));
            dy = Math.max(-window.top, Math.min(dy, h - window.bottom));
            window.offset(dx, dy);
        } else {
            if ((dragged & LEFT) != 0) window.left = Math.max(0, Math.min(window.left + dx, window.right - min));
            if ((dragged & RIGHT) != 0) window.right = Math.min(w, Math.max(window.right + dx, window.left + min));
            if ((dragged & TOP) != 0) window.top = Math.max(0, Math.min(window.top + dy, window.bottom - min));
            if ((dragged & BOTTOM) != 0) window.bottom = Math.min(h, Math.max(window.bottom + dy, window.top + min));
        }
        moved = true;
        invalidate();
    }
}
