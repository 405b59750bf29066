/*
 * Turns detected document corners into a cropped, flattened page bitmap, and prepares source
 * photos for that step. getimageCrop_dada runs a resize, closing, sharpen and Canny edge pass on a
 * bitmap. It writes the result to a temporary JPEG and gets an int array back from
 * LibImgFun.ImgFunInt for that path. getCropData treats an eight-int corner array as measured on
 * an image 250 units wide, scales it to the real bitmap, clamps it and reorders the corners;
 * getCropBitmap then warps that quadrilateral into an upright rectangle. getnewBitmap and
 * getImageOrientation load, rotate and shrink photos to a memory-based pixel budget, while
 * getImageName_ID and clearTemPicture pick a number for the next image name and empty a cache
 * folder.
 */
package com.renreria.ActivityUtils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.LibImgFun;
import com.obrevio.tools.Util;
import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.renreria.tinyscanfree.MyApplication;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.utils.Converters;

/**
 * All members are static and the class keeps no state of its own.
 */
public class CropPointDataUtils {

    //判断返回裁剪坐标是否有效的
    public static int[] getCropData(int frombitmap_width, int frombitmap_height, int[] canny_points_value) {
        // Corners are x,y pairs in the order top-left, top-right, bottom-right, bottom-left, the
        // same order getCropBitmap reads them in.
        int[] canny_points = new int[8];
        // Input values are multiplied by width/250. For a 1000-pixel-wide bitmap the ratio is 4.0,
        // so an input x of 60 becomes 240, and an input of 300 becomes 1200, which the clamp below
        // cuts to 1000.
        float ratio = frombitmap_width / 250f;
        // A null array falls back to the whole bitmap as the crop area.
        if (canny_points_value == null) {
            canny_points[0] = 0;
            canny_points[1] = 0;

            canny_points[2] = frombitmap_width;
            canny_points[3] = 0;

            canny_points[4] = frombitmap_width;
            canny_points[5] = frombitmap_height;

            canny_points[6] = 0;
            canny_points[7] = frombitmap_height;
        } else {
            // An all-zero array is handled like null, so a detection that found nothing also
            // yields the full frame.
            if (canny_points_value[0] == 0 && canny_points_value[1] == 0 && canny_points_value[2] == 0 && canny_points_value[3] == 0 && canny_points_value[4] == 0 && canny_points_value[5] == 0 && canny_points_value[6] == 0 && canny_points_value[7] == 0) {
                canny_points[0] = 0;
                canny_points[1] = 0;
                canny_points[2] = frombitmap_width;
                canny_points[3] = 0;

                canny_points[4] = frombitmap_width;
                canny_points[5] = frombitmap_height;

                canny_points[6] = 0;
                canny_points[7] = frombitmap_height;
            } else {
                for (int i = 0; i < 8; i++) {
                    // The int cast drops the fraction after scaling. With a 300-pixel width the
                    // ratio is 1.2, so 37 becomes 44.4 and then 44.
                    int value = (int) (canny_points_value[i] * ratio);
                    canny_points[i] = value;

                    int bitmap_width = frombitmap_width;
                    int bitmap_height = frombitmap_height;
                    // Even indices are x values clamped to [0, width] and odd indices are y values
                    // clamped to [0, height]; a negative scaled value becomes 0.
                    switch (i) {
                        case 0:
                        case 2:
                        case 4:
                        case 6:
                            if (value < 0) {
                                canny_points[i] = 0;
                            } else if (value > bitmap_width) {
                                canny_points[i] = bitmap_width;
                            }
                            break;
                        case 1:
                        case 3:
                        case 5:
                        case 7:

                            if (value < 0) {
                                canny_points[i] = 0;
                            } else if (value > bitmap_height) {
                                canny_points[i] = bitmap_height;
                            }
                            break;
                    }
                }
            }
        }
        // The result goes into a separate array so each swap reads whole, unswapped pairs from
        // canny_points instead of half-written ones; canny_points_value itself is never written.
        int[] canny_points_value_tempute = new int[8];
        for (int i = 0; i < 8; i++) {
            canny_points_value_tempute[i] = canny_points[i];
        }

        // If the top pair runs right to left, the two top corners trade places. For example,
        // top-left (800,50) and top-right (100,60) come out as (100,60) and (800,50).
        if (canny_points[2] < canny_points[0]) {
            canny_points_value_tempute[0] = canny_points[2];
            canny_points_value_tempute[1] = canny_points[3];
            canny_points_value_tempute[2] = canny_points[0];
            canny_points_value_tempute[3] = canny_points[1];
        }
        // The bottom pair is handled the same way, comparing bottom-right x against bottom-left x.
        if (canny_points[4] < canny_points[6]) {
            canny_points_value_tempute[4] = canny_points[6];
            canny_points_value_tempute[5] = canny_points[7];
            canny_points_value_tempute[6] = canny_points[4];
            canny_points_value_tempute[7] = canny_points[5];
        }
        // The vertical checks below read the points as already swapped by the horizontal checks
        // above, so each corner stays in exactly one slot.
        System.arraycopy(canny_points_value_tempute, 0, canny_points, 0, 8);
        // If bottom-left has a smaller y than top-left, those two corners trade places, and the
        // right side is checked the same way below. Only a strict less-than swaps, so equal
        // coordinates keep their order.
        if (canny_points[7] < canny_points[1]) {
            canny_points_value_tempute[6] = canny_points[0];
            canny_points_value_tempute[7] = canny_points[1];
            canny_points_value_tempute[0] = canny_points[6];
            canny_points_value_tempute[1] = canny_points[7];

        }
        if (canny_points[5] < canny_points[3]) {
            canny_points_value_tempute[4] = canny_points[2];
            canny_points_value_tempute[5] = canny_points[3];
            canny_points_value_tempute[2] = canny_points[4];
            canny_points_value_tempute[3] = canny_points[5];
        }
        return canny_points_value_tempute;
    }


    //获取canny计算出来的裁剪坐标
    public static int[] getimageCrop_dada(Activity activity, File cacheDir, Bitmap bitmap, int i) {
        try {
            int[] crop1 = null;
            // The temp name joins a timestamp accurate to the second with i, so calls made within
            // the same second need different i values to avoid writing to the same file.
            Timestamp now = new Timestamp(System.currentTimeMillis());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String imageStr = simpleDateFormat.format(now);
            File img = new File(cacheDir.getPath() + "/" + imageStr + i + ".temp");
            // The stream is closed in the finally block below once the Canny image has been
            // written.
            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(img));
            // The filters run in a fixed order (resize, RGB closing, sharpen, then Canny edge
            // detection), each taking the previous step's output.
            Bitmap newJpgBitmap = BitmapTools.resizeImage(bitmap);
            Bitmap closingBitmap = GPUImageWrapper.processRGBClosing(activity, 4, newJpgBitmap);
            Bitmap sharpenBitmap = GPUImageWrapper.processSharpen(activity, 4f, closingBitmap);
            Bitmap cannyBitmap = GPUImageWrapper.processCannyEdgeDetection(activity, sharpenBitmap);
            try {
                cannyBitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            // The four filter results are recycled once the JPEG is on disk, because ImgFunInt is
            // given only the file path.
            newJpgBitmap.recycle();
            closingBitmap.recycle();
            sharpenBitmap.recycle();
            cannyBitmap.recycle();
            // The array from ImgFunInt is returned as is; getCropData accepts null and all-zero
            // arrays and maps them to the full frame.
            crop1 = LibImgFun.ImgFunInt(img.getPath());
            if (img.exists()) {
                img.delete();
            }
            return crop1;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Warps the quadrilateral given by points (x,y pairs, top-left, top-right, bottom-right,
     * bottom-left) onto an upright rectangle the size of the points' bounding box. A null points
     * array returns the input bitmap itself, not a copy.
     */
    public static Bitmap getCropBitmap(Bitmap mimageBitmap, int[] points) {
        Point mTopLeft = new Point();
        Point mTopRight = new Point();
        Point mBottomRight = new Point();
        Point mBottomLeft = new Point();
        if (points != null) {
            mTopLeft.x = points[0];
            mTopLeft.y = points[1];

            mTopRight.x = points[2];
            mTopRight.y = points[3];

            mBottomRight.x = points[4];
            mBottomRight.y = points[5];

            mBottomLeft.x = points[6];
            mBottomLeft.y = points[7];

            // The min and max of the four y values give the output height, and the x block below
            // gives the width. For example, corners (10,20), (110,25), (105,220) and (5,215) span
            // x 5..110 and y 20..220, so the output is 105 by 200 pixels.
            double left_line_min_y = mTopLeft.y < mTopRight.y ? mTopLeft.y : mTopRight.y;
            left_line_min_y = left_line_min_y > mBottomRight.y ? mBottomRight.y : left_line_min_y;
            left_line_min_y = left_line_min_y > mBottomLeft.y ? mBottomLeft.y : left_line_min_y;

            double left_line_max_y = mTopLeft.y > mTopRight.y ? mTopLeft.y : mTopRight.y;
            left_line_max_y = left_line_max_y < mBottomRight.y ? mBottomRight.y : left_line_max_y;
            left_line_max_y = left_line_max_y < mBottomLeft.y ? mBottomLeft.y : left_line_max_y;
            double height = left_line_max_y - left_line_min_y;


            double left_line_min_x = mTopLeft.x < mTopRight.x ? mTopLeft.x : mTopRight.x;
            left_line_min_x = left_line_min_x > mBottomRight.x ? mBottomRight.x : left_line_min_x;
            left_line_min_x = left_line_min_x > mBottomLeft.x ? mBottomLeft.x : left_line_min_x;

            double left_line_max_x = mTopLeft.x > mTopRight.x ? mTopLeft.x : mTopRight.x;
            left_line_max_x = left_line_max_x < mBottomRight.x ? mBottomRight.x : left_line_max_x;
            left_line_max_x = left_line_max_x < mBottomLeft.x ? mBottomLeft.x : left_line_max_x;
            double width = left_line_max_x - left_line_min_x;

            Point lu = new Point(Math.round(points[0]), Math.round(points[1]));//左上角坐标
            Point ru = new Point(Math.round(points[2]), Math.round(points[3]));//右上角坐标
            Point ld = new Point(Math.round(points[4]), Math.round(points[5]));//右下角坐标
            Point rd = new Point(Math.round(points[6]), Math.round(points[7]));//左下角坐标
            // Source corners keep the input order, so they must match the target list below corner
            // for corner, or the warp comes out flipped or twisted.
            List points_input_x = new ArrayList<Point>(); //接收原mat的四个点
            points_input_x.add(lu);
            points_input_x.add(ru);
            points_input_x.add(ld);
            points_input_x.add(rd);

            Mat mat_input_x = Converters.vector_Point2f_to_Mat(points_input_x);//原图的mat四个角坐标

            // The target corners are the bounding-box rectangle moved to the origin, listed in the
            // same order as the source corners.
            Point lu_out = new Point(0, 0);//修改后的左上角坐标
            Point ru_out = new Point(Math.abs(width), 0);//修改后的右上角坐标
            Point ld_out = new Point(Math.abs(width), Math.abs(height));//修改后的右下角坐标
            Point rd_out = new Point(0, Math.abs(height));//修改后的左下角坐标

            List points_out_x = new ArrayList<Point>();//接收修改后mat的四个角坐标
            points_out_x.add(lu_out);
            points_out_x.add(ru_out);
            points_out_x.add(ld_out);
            points_out_x.add(rd_out);
            Mat mat_out_x = Converters.vector_Point2f_to_Mat(points_out_x);//修改后mat的四个角坐标

            // getPerspectiveTransform solves the 3x3 matrix that maps the four source points onto
            // the four target points.
            Mat transformMat = Imgproc.getPerspectiveTransform(mat_input_x, mat_out_x);//透视转换的系数
            Mat inputmat = new Mat(mimageBitmap.getHeight(), mimageBitmap.getWidth(), CvType.CV_8UC4);
            // The bitmap is copied into a four-channel 8-bit Mat so warpPerspective can sample it.
            Utils.bitmapToMat(mimageBitmap, inputmat);
            Mat out_mat = new Mat(new Size(Math.abs(width), Math.abs(height)), CvType.CV_8UC4);// 透视变换后的mat
            //根据系数转换图片
            Imgproc.warpPerspective(inputmat, out_mat, transformMat, new Size(Math.abs(width), Math.abs(height)));

            // The output bitmap uses RGB_565, so any alpha in the source is dropped and each pixel
            // is stored in 16 bits.
            Bitmap newjpg_file = Bitmap.createBitmap(out_mat.cols(), out_mat.rows(), Bitmap.Config.RGB_565);
            Utils.matToBitmap(out_mat, newjpg_file);
            return newjpg_file;
        } else {
            return mimageBitmap;
        }
    }


    /**
     * Decodes the file, reads its EXIF rotation, and returns a bitmap turned upright and, if it
     * has too many pixels, scaled down to a pixel budget. On any exception it returns the decoded
     * bitmap unchanged, which is null if decoding failed.
     */
    public static Bitmap getnewBitmap(Activity activity, MyApplication application, String filename, int i) {
        Bitmap newjpgbitmap = null;
        Bitmap bitmap = null;
        try {
            FileInputStream fileInputStream = new FileInputStream(new File(filename));
            bitmap = BitmapFactory.decodeStream(fileInputStream);
            fileInputStream.close();
            int degree = 0;
            degree = getImageOrientation(filename);
            //图片压缩计算,使用允许分配的最大内存
            int maxperm_user_var = 0;
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // The budget is getLargeMemoryClass (in megabytes) times application.maxperm divided
            // by i, then capped at getPictures_max(). An i of 0 throws ArithmeticException, and
            // the catch then returns the unscaled, unrotated bitmap.
            maxperm_user_var = (am.getLargeMemoryClass() * application.maxperm / i);

            if (maxperm_user_var > application.getPictures_max()) {
                maxperm_user_var = application.getPictures_max();
            }
            // The comparison is in pixels. An image under the budget is only rotated, and with no
            // rotation the decoded bitmap object itself is returned.
            if (bitmap.getWidth() * bitmap.getHeight() < maxperm_user_var) {
                if (degree != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);
                    newjpgbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    newjpgbitmap = bitmap;
                }
            } else {
                // The scale is the square root of budget over pixel count, so the area, not each
                // side, lands on the budget. A 4000x3000 image (12,000,000 pixels) with a budget
                // of 3,000,000 scales by 0.5 to 2000x1500.
                float scacle_variable = (float) Math.sqrt((float) maxperm_user_var / (float) (bitmap.getWidth() * bitmap.getHeight()));
                Matrix matrix = new Matrix();
                matrix.postScale(scacle_variable, scacle_variable);
                if (degree != 0) {
                    // Rotation is applied after the scale, and createBitmap sizes the output to
                    // the rotated bounds, so 90 and 270 degrees swap width and height.
                    matrix.postRotate(degree);
                }
                newjpgbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            newjpgbitmap = bitmap;
            e.printStackTrace();
        }
        return newjpgbitmap;
    }


    /**
     * Applies the same pixel budget, scaling and rotation as the file overload, but to a bitmap
     * already in memory with a rotation given by the caller. On failure, or when it is under
     * budget with degree 0, it returns the input bitmap itself.
     */
    public static Bitmap getnewBitmap(Activity activity, MyApplication application, Bitmap bitmap, int degree, int i) {
        Bitmap newjpgbitmap = null;
        try {


            //图片压缩计算,使用允许分配的最大内存
            int maxperm_user_var = 0;
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            maxperm_user_var = (am.getLargeMemoryClass() * application.maxperm / i);

            if (maxperm_user_var > application.getPictures_max()) {
                maxperm_user_var = application.getPictures_max();
            }
            if (bitmap.getWidth() * bitmap.getHeight() < maxperm_user_var) {
                if (degree != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(degree);
                    newjpgbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                } else {
                    newjpgbitmap = bitmap;
                }
            } else {
                float scacle_variable = (float) Math.sqrt((float) maxperm_user_var / (float) (bitmap.getWidth() * bitmap.getHeight()));
                Matrix matrix = new Matrix();
                matrix.postScale(scacle_variable, scacle_variable);
                if (degree != 0) {
                    matrix.postRotate(degree);
                }
                newjpgbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            newjpgbitmap = bitmap;
            e.printStackTrace();
        }
        return newjpgbitmap;
    }


    /**
     * Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees. Mirrored, transposed and missing
     * tags and unreadable files all give 0, so only the three plain rotations are corrected.
     */
    public static int getImageOrientation(String fileName) {
        int rotate = 0;
        ExifInterface ei = null;
        try {
            ei = new ExifInterface(fileName);
            rotate = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (rotate) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    rotate = 0;
                    break;
                default:
                    rotate = 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            rotate = 0;
        }
        return rotate;
    }


    //获取名字的根据
    public static int getImageName_ID(SharedPreferences preferences, DatebaseUtil datebaseUtil) {
        // Returns 0 when the "where" preference is off or no name matches. Otherwise it returns
        // one more than the number parsed from the last matching name after sorting.
        int mitems_size = 0;
        boolean where = preferences.getBoolean("where", false);
        if (where) {
            ArrayList<DataBaseDao> db_datas_size = datebaseUtil
                    .getAll_Synchronize_table_parentID(preferences.getString("folder_path_current_id", com.obrevio.tools.Utils.main_parent_id));
            ArrayList<String> filenames = new ArrayList<>();
            for (DataBaseDao dao : db_datas_size) {
                // Only names matching Utils.pattern count, so other files in the folder do not
                // reach the parse below.
                if (dao.getFile_name().matches(com.obrevio.tools.Utils.pattern)) {
                    filenames.add(dao.getFile_name());
                }
            }
            if (filenames.size() > 0) {
                Collections.sort(filenames, Util.comparator3);
                // The number is the text from index 15 up to the last four characters; for a
                // 21-character name that is the two characters at indices 15 and 16. If that slice
                // is not an integer, parseInt throws out of this method.
                String number_name = filenames.get(filenames.size() - 1).substring(15, filenames.get(filenames.size() - 1).length() - 4);
                mitems_size = Integer.parseInt(number_name);
                mitems_size++;
            } else {
                mitems_size = 0;
            }
        }
        return mitems_size;
    }


    //清除截图缓存的文件夹
    public static void clearTemPicture(File pictureFileDir) {
        // A null or missing folder is ignored. Deletion runs on a new thread, so the method
        // returns before the files are gone and callers cannot assume the folder is empty
        // afterwards.
        if (pictureFileDir != null && pictureFileDir.exists()) {
            new Thread(new Runnable() {
                public void run() {
                    File[] files = pictureFileDir.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            // Each entry in the folder, whether file or subfolder, is handed to
                            // Utils.clearFile.
                            com.obrevio.tools.Utils.clearFile(file);
                        }
                    }
                }
            }).start();
        }
    }


}
