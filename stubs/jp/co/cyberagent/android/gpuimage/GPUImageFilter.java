// Stand-in for the GPUImage library's base filter (its 1.x package is not served, and no JVM here has OpenGL):
// a filter does its work on the CPU. filter(Bitmap) hands the pixels (ARGB ints, row by row) to
// filterPixels and returns a new ARGB_8888 bitmap of the result; both leave the image as it is here.
// Subclasses override filterPixels for per-pixel or neighbourhood work, or filter(Bitmap) for anything else.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {

    public Bitmap filter(Bitmap input) {
        int w = input.getWidth(), h = input.getHeight();
        int[] pixels = new int[w * h];
        input.getPixels(pixels, 0, w, 0, 0, w, h);
        filterPixels(pixels, w, h);
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        return output;
    }

    protected void filterPixels(int[] pixels, int width, int height) {
    }

    /** v rounded and clamped to 0..255. */
    protected static int clamp(float v) {
        return v <= 0 ? 0 : v >= 255 ? 255 : Math.round(v);
    }
}
