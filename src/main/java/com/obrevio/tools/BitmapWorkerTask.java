package com.obrevio.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.renreria.tinyscanfree.MyApplication;

import java.lang.ref.WeakReference;

/**
 * Decodes an image file in the background at about the size asked for, keeps it in the
 * application's thumbnail cache under the key and shows it in the ImageView, unless the view has
 * been given another image meanwhile.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {
    private final WeakReference<ImageView> imageViewReference;
    private final Context context;
    private final String key;
    private final int reqWidth, reqHeight;
    private String path;

    public BitmapWorkerTask(Context context, ImageView imageView, String key, int reqWidth, int reqHeight) {
        this.context = context;
        this.imageViewReference = new WeakReference<>(imageView);
        this.key = key;
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
    }

    @Override
    protected BitmapDrawable doInBackground(String... params) {
        path = params[0];
        Bitmap bitmap = BitmapTools.getPhoto2(path, reqWidth, reqHeight);
        if (bitmap == null || isCancelled()) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        if (flag) {
            MyApplication.getApplication(context).addBitmapToMemoryCache(key, drawable);
        }
        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView imageView = imageViewReference.get();
        if (drawable != null && !isCancelled() && imageView != null && getBitmapWorkerTask(imageView) == this) {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Cancels the load running for imageView unless it loads the same file. Returns whether a new
     * load is needed.
     */
    public static boolean cancelPotentialWork(String path, ImageView imageView) {
        BitmapWorkerTask task = getBitmapWorkerTask(imageView);
        if (task != null) {
            if (path.equals(task.path)) {
                return false;
            }
            task.cancel(true);
        }
        return true;
    }

    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AsyncDrawable) {
            return ((AsyncDrawable) drawable).taskReference.get();
        }
        return null;
    }

    /** The placeholder shown while a task loads; it ties the task to its ImageView. */
    public static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<BitmapWorkerTask> taskReference;

        public AsyncDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
            super(res, bitmap);
            taskReference = new WeakReference<>(task);
        }
    }

    /** Whether the image goes into the thumbnail cache; false for images that are rewritten often. */
    public boolean flag = true;

    /** Decodes at the size of a page tile. */
    public BitmapWorkerTask(Context context, ImageView imageView, String key) {
        this(context, imageView, key, 200, 240);
    }
}
