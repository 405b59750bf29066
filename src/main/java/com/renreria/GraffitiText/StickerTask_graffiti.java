package com.renreria.GraffitiText;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;

import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * Bakes what lies over the editor's image onto a copy of the image in the background. The
 * subclass draws its layer in handleImage, given the matrix from the view's coordinates to the
 * bitmap's; onPostResult gets the new bitmap on the main thread.
 */
public abstract class StickerTask_graffiti extends AsyncTask<Bitmap, Void, Bitmap> {
    private final ImageViewTouchBase mainImage;
    private final Matrix viewToBitmap = new Matrix();

    public StickerTask_graffiti(GraffitiEditImageActivity activity) {
        this(activity.mainImage);
    }

    StickerTask_graffiti(ImageViewTouchBase mainImage) {
        this.mainImage = mainImage;
    }

    @Override
    protected void onPreExecute() {
        mainImage.getImageViewMatrix().invert(viewToBitmap);
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        Bitmap result = params[0].copy(Bitmap.Config.ARGB_8888, true);
        handleImage(new Canvas(result), viewToBitmap);
        return result;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        onPostResult(result);
    }

    public abstract void handleImage(Canvas canvas, Matrix m);

    public abstract void onPostResult(Bitmap result);
}
