package com.obrevio.tools;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap decoding helpers.
 */
public class BitmapTools {

    /** The largest power of two that keeps the decoded image at least reqWidth x reqHeight. */
    public static int computeSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static Bitmap decodeBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = computeSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** The image at path, decoded at the smallest power-of-two reduction that keeps it at least width x height. */
    public static Bitmap getPhoto2(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = computeSampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getPhoto(String path, int width, int height) {
        return getPhoto2(path, width, height);
    }

    /** The copy the page finder works on: 250 pixels wide, in proportion. */
    public static Bitmap resizeImage(Bitmap bitmap) {
        return resizeImage2(bitmap, 250, Math.max(1, bitmap.getHeight() * 250 / bitmap.getWidth()));
    }

    /** The bitmap scaled, in proportion, to the largest size that fits width x height. */
    public static Bitmap resizeImage2(Bitmap bitmap, int width, int height) {
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** The image at path made to fit in width x height, in proportion. */
    public static Bitmap resizeImage3(String path, float width, float height, Activity activity) {
        Bitmap bitmap = getPhoto2(path, (int) width, (int) height);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(width / bitmap.getWidth(), height / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return resizeImage2(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)));
    }

    /** The image file at full size, or null. */
    public static Bitmap getSDCardImg(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Writes the bitmap as a JPEG; false when it could not be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(path))) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
