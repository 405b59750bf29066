// Stand-in for the GPUImage library's renderer (its 1.x package is not served, and no JVM here has OpenGL):
// nothing is rendered on a GPU; each filter runs on the CPU through GPUImageFilter.filter(Bitmap).
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

public class GPUImage {
    public interface ResponseListener<T> {
        void response(T item);
    }

    private GPUImageFilter filter = new GPUImageFilter();

    public GPUImage(Context context) {
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }

    /** A new bitmap: the input with the filter applied. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return filter.filter(bitmap);
    }

    /** Applies each filter to the bitmap on its own, and hands each result to the listener. */
    public static void getBitmapForMultipleFilters(Bitmap bitmap, List<GPUImageFilter> filters,
                                                   ResponseListener<Bitmap> listener) {
        for (GPUImageFilter filter : filters) {
            Bitmap result = filter.filter(bitmap);
            if (listener != null) {
                listener.response(result);
            }
        }
    }
}
