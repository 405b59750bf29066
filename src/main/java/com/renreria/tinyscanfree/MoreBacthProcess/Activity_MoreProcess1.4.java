package com.renreria.tinyscanfree.MoreBacthProcess;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.renreria.ActivityUtils.Activity_Utils;
import com.renreria.ActivityUtils.Dip2px_px2dip_Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.ActivityUtils.ZoomOutPageTransformer;
import com.renreria.PDFview.HorizontalListView;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Batch-processing screen. It turns picked images or PDF pages into processed and ".original_"
 * JPEG pairs under path, and shows them in a pager.
 */
public class Activity_MoreProcess1 extends BaseActivity {

    private ImageView bw1;
    private LinearLayout moreprocess_crop_linearlayout;
    private LinearLayout moreprocess_retake_linearlayout;
    private LinearLayout moreprocess_fitler_linearlayout;
    private LinearLayout moreprocess_rotate_linearlayout;
    private LinearLayout moreprocess_delete_linearlayout;
    private TextView more_process_pages_textview;
    private ImageView more_process_left_imageview;
    private MoreProcessViewPager moreprocess_viewpager;
    private ImageView more_process_right_imageview;
    private ImageView bw2;
    private ImageView bw3;
    private ImageView bw4;
    private ImageView bw5;
    private SharedPreferences preferences;
    private ImageView moreprocess_save_imageview;
    private HorizontalListView moreprocess1_activity_horizontalListView;

    private LinearLayout moreprocess_all_imageprocess_applyallpagses_linearlayout;
    private ArrayList<MoreProcess_allImageprocessDao> current_imageprocessDao_list;
    private MoreprocessAdapter adapter;
    private int num = 1;
    private Activity_MoreProcess1 mActivity;
    private MyApplication mapp;
    private Context context;
    /**
     * Collects the paths of the processed JPEGs and cached PDF copies written during this session.
     */
    private ArrayList<String> all_process_image_list = new ArrayList<>();
    private Bitmap pageImage;
    private File cacheLocation;
    private String path;
    private ArrayList<String> nameList = null;
    private int id, lastid;
    /**
     * Offset added to the page or picture index to form the file number.
     */
    private int id2222 = 0;


    private void loadPDF_readImage_MultiplePdf() {

        boolean isNeedDelete = false;
        for(int index = 0; index < mapp.getPdfPath_list().size(); index++){
            final int currentpdf = index + 1;
            try {
                final File file = new File(mapp.getPdfPath_list().get(index));
                PDDocument document = PDDocument.load(file);
                final int pages = document.getNumberOfPages();
                // If any PDF lies under the downloads root, that whole root is deleted once every
                // PDF has been handled.
                if(file.getPath().contains(StorageUtils.getpath_root_downloads(mActivity, mapp, preferences))){
                    isNeedDelete = true;
                }
                makefolder(file.getName());
                mapp.setProcessstype(1);
                for (int i = 0; i < pages; i++) {
                    final int pageNumber = i + 1;
                    // Progress updates are posted with runOnUiThread so this loop can run on a
                    // worker thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showProgressDialog("",getResources().getString(R.string.processin) + " " + pageNumber + " " + getString(R.string.of) + " " + pages + " , "+currentpdf+"-"+mapp.getPdfPath_list().size());
                        }
                    });

                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    // The document is reopened through Pdfium for every page and closed after each
                    // render. PDDocument above is used only for the page count.
                    PdfiumCore pdfiumCore = new PdfiumCore(context);
                    ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(Uri.fromFile(file), "r");
                    PdfDocument doc = pdfiumCore.newDocument(fileDescriptor);
                    pdfiumCore.openPage(doc, i);
                    // Page size in points is scaled by 1 + densityDpi / 72 using integer division.
                    // At 440 dpi that is 1 + 6 = 7, so a 612 by 792 point page becomes 4284 by
                    // 5544.
                    int width = pdfiumCore.getPageWidthPoint(doc, i) * (1 + (dm.densityDpi / 72));
                    int height = pdfiumCore.getPageHeightPoint(doc, i) * (1 + (dm.densityDpi / 72));
                    double zoom;
                    // Both branches compute the same zoom, sqrt(area / getPictures_max()), so
                    // every page ends up at about getPictures_max() pixels. Large pages shrink and
                    // small ones grow. An area of 16,000,000 against a maximum of 4,000,000 gives
                    // zoom 2, which halves each side.
                    if ((width * height) > mapp.getPictures_max()) {
                        int picturesSize = (width * height);
                        zoom = Math.sqrt((picturesSize * 1.0) / (mapp.getPictures_max()));
                    } else {
                        zoom = Math.sqrt((width * height * 1.0) / mapp.getPictures_max());
                    }
                    int x = (int) (width / zoom);
                    int y = (int) (height / zoom);

                    pageImage = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
                    pdfiumCore.renderPageBitmap(doc, pageImage, i, 0, 0,
                            x, y);
                    pdfiumCore.closeDocument(doc);

                    // A page that fails to render sends 799, and the loop moves on to the next
                    // page.
                    if (pageImage != null) {
                        process_ImprotPDFMoenth(pageImage, i);
                    } else {
                        Message msg = new Message();
                        msg.what = 799;
                        handler.sendMessage(msg);
                    }
                }

                // A tag is written only when "where" is false, the selected tag index is above 1,
                // and that index is within the tag list.
                if (!preferences.getBoolean("where", false)) {
                    if (preferences.getInt("main_tag_select_index", 0) > 1) {
                        if (mapp.getMain_tagslist() != null) {
                            if (mapp.getMain_tagslist().size() > preferences.getInt("main_tag_select_index", 0)) {
                                Utils.write_tag_text(path + "/" + ".Tags" + "/", mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index", 0)).getTagsName());
                            }
                        }
                    }
                }
                // The copy is named from whatever follows the last "/" in path. If path ends with
                // "/", that part is empty and the file is path plus ".pdf".
                File cache_pdf = new File(path + path.substring(path.lastIndexOf("/") + 1) + ".pdf");
                copy(file, cache_pdf);
                all_process_image_list.add(cache_pdf.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 799;
                handler.sendMessage(msg);
            }
        }
        if(isNeedDelete){
            File rootfile = new File(StorageUtils.getpath_root_downloads(mActivity, mapp, preferences));
            Activity_Utils.deleteFile_consrc(rootfile);
        }
        // 122 is sent once after all PDFs, even if some of them failed.
        Message msg = new Message();
        msg.what = 122;
        handler.sendMessage(msg);
    }

    /**
     * This is the single-PDF variant. It resets the application's PDF path list to empty, sends
     * 121 on success, and sends 79 if any step fails, which abandons the rest of the document.
     */
    private void loadPDF_readImage(File file) {
        try {
            PDDocument document = PDDocument.load(file);
            final int pages = document.getNumberOfPages();
            makefolder(file.getName());
            mapp.setProcessstype(1);
            ArrayList<String> pdfPath = new ArrayList<>();
            mapp.setPdfPath(pdfPath);
            for (int i = 0; i < pages; i++) {
                final int pageNumber = i + 1;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showProgressDialog("",getResources().getString(R.string.processin) + " " + pageNumber + " " + getString(R.string.of) + " " + pages);
                    }
                });

                DisplayMetrics dm = getResources().getDisplayMetrics();
                PdfiumCore pdfiumCore = new PdfiumCore(context);
                ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(Uri.fromFile(file), "r");
                PdfDocument doc = pdfiumCore.newDocument(fileDescriptor);
                pdfiumCore.openPage(doc, i);
                int width = pdfiumCore.getPageWidthPoint(doc, i) * (1 + (dm.densityDpi / 72));
                int height = pdfiumCore.getPageHeightPoint(doc, i) * (1 + (dm.densityDpi / 72));
                double zoom;
                if ((width * height) > mapp.getPictures_max()) {
                    int picturesSize = (width * height);
                    zoom = Math.sqrt((picturesSize * 1.0) / (mapp.getPictures_max()));
                } else {
                    zoom = Math.sqrt((width * height * 1.0) / mapp.getPictures_max());
                }
                int x = (int) (width / zoom);
                int y = (int) (height / zoom);

                pageImage = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
                pdfiumCore.renderPageBitmap(doc, pageImage, i, 0, 0,
                        x, y);
                pdfiumCore.closeDocument(doc);

                if (pageImage != null) {
                    process_ImprotPDFMoenth(pageImage, i);
                } else {
                    Message msg = new Message();
                    msg.what = 79;
                    handler.sendMessage(msg);
                }
            }
            File cache_pdf = new File(path + path.substring(path.lastIndexOf("/") + 1) + ".pdf");
            copy(file, cache_pdf);
            all_process_image_list.add(cache_pdf.getPath());

            Message msg = new Message();
            msg.what = 121;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Message msg = new Message();
            msg.what = 79;
            handler.sendMessage(msg);
        }
    }


    public void copy(File file, File newfile) throws IOException {
        InputStream input = new FileInputStream(file);
        OutputStream output = new FileOutputStream(newfile);

        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, so the loop stops on any value that is not positive.
        while ((len = input.read(buf)) > 0) {
            output.write(buf, 0, len);
        }
        input.close();
        output.close();
    }


    private void process_ImprotPDFMoenth(Bitmap pageImage, int index) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        int iMaxHeap = activityManager.getLargeMemoryClass();
        // The pixel budget is the large heap class times maxperm, divided by the image_qualtiy
        // preference (default 8). A class of 512 with quality 8 gives 64 * maxperm.
        int ADJUST_DIP = iMaxHeap * mapp.maxperm / preferences.getInt("image_qualtiy", 8);
        // The budget is capped at getPictures_max(), except when quality is 4, where it may exceed
        // it.
        if (ADJUST_DIP > mapp.getPictures_max()) {
            if (preferences.getInt("image_qualtiy", 8) != 4) {
                ADJUST_DIP = mapp.getPictures_max();
            }
        }
        Bitmap tempBitmap = pageImage;
        Bitmap bitmap = tempBitmap;
        // Below the budget the bitmap is copied at full size. Otherwise each side is scaled by
        // sqrt(budget / area), so the result lands near the budget. An area of 8,000,000 with a
        // budget of 2,000,000 gives a rate of 0.5.
        if (bitmap.getWidth() * bitmap.getHeight() < ADJUST_DIP) {
            Matrix matrix = new Matrix();
            tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            float rate = (float) Math.sqrt((ADJUST_DIP) / (float) (bitmap
                    .getWidth() * bitmap.getHeight()));
            Matrix matrix = new Matrix();
            matrix.postScale(rate, rate);
            tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        if (Utils.isExistSDCard()) {
            String directory = path;
            String picaddress = "";

            Timestamp time = new Timestamp(System.currentTimeMillis());
            String IMG_FORMAT = "yyyyMMddHHmmss";
            SimpleDateFormat s = new SimpleDateFormat(IMG_FORMAT, Locale.US);
            String currenttime = s.format(time);
            // The file number is id2222 plus the page index, zero-padded to three digits: 5
            // becomes "005", 42 becomes "042", and 123 stays "123". The name is the 14-character
            // timestamp, then getSizeid(), then this number.
            int fanlyid11 = id2222 + index;
            picaddress = currenttime.substring(0, 14) + mapp.getSizeid();
            if (fanlyid11 < 10) {
                picaddress = picaddress + "00" + fanlyid11 + ".jpg";
            } else if (fanlyid11 < 100) {
                picaddress = picaddress + "0" + fanlyid11 + ".jpg";
            } else {
                picaddress = picaddress + fanlyid11 + ".jpg";
            }


            // If the name is already in nameList, Util.checkNameExsit picks a different one. This
            // check only runs when the list is non-null and non-empty.
            if (nameList != null) {
                if (nameList.size() > 0) {
                    picaddress = Util.checkNameExsit(nameList, picaddress);
                }
            }
            String path1 = directory + picaddress;
            //储存处理后的图像

            File originalProcessifle = new File(path1);
            OutputStream outStream = null;
            File temp = null;

            try {
                temp = originalProcessifle;
                outStream = new BufferedOutputStream(
                        new FileOutputStream(temp));
                tempBitmap.compress(Bitmap.CompressFormat.JPEG, 90,
                        outStream);
                outStream.flush();
                outStream.close();
                // Only the processed JPEG is recorded. If this write fails, the path is not added,
                // but the ".original_" copy below is still attempted.
                all_process_image_list.add(path1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //储存源图像
            path1 = directory + ".original_" + picaddress;
            originalProcessifle = new File(path1);
            outStream = null;
            temp = null;

            try {
                temp = originalProcessifle;
                outStream = new BufferedOutputStream(
                        new FileOutputStream(temp));
                tempBitmap.compress(Bitmap.CompressFormat.JPEG, 95,
                        outStream);
                outStream.flush();
                outStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // tempBitmap is recycled only after both files are written. Any further use must
                // come before this point.
                if (tempBitmap != null && !tempBitmap.isRecycled()) {
                    tempBitmap.recycle();
                }
            }

        } else {
            Toast.makeText(context,
                    getResources().getString(R.string.sdcardnotready),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This uses the same naming scheme as PDF import. The processed bitmap is saved at quality 90,
     * and the original at quality 100 only when originalbitmap is non-null.
     */
    public void save(Bitmap bitmap, Bitmap originalbitmap, int index) {
        if (Utils.isExistSDCard()) {
            String directory = path;
            int fanlyid11 = id2222 + index;
            Timestamp time = new Timestamp(System.currentTimeMillis());
            String IMG_FORMAT = "yyyyMMddHHmmss";
            SimpleDateFormat s = new SimpleDateFormat(IMG_FORMAT, Locale.US);
            String currenttime = s.format(time);
            String picaddress = currenttime.substring(0, 14) + mapp.getSizeid();
            if (fanlyid11 < 10) {
                picaddress = picaddress + "00" + fanlyid11 + ".jpg";
            } else if (fanlyid11 < 100) {
                picaddress = picaddress + "0" + fanlyid11 + ".jpg";
            } else {
                picaddress = picaddress + fanlyid11 + ".jpg";
            }

            if (nameList != null) {
                if (nameList.size() > 0) {
                    picaddress = Util.checkNameExsit(nameList, picaddress);
                }
            }
            String path1 = directory + picaddress;
            //储存裁剪后的图像

            File originalProcessifle = new File(path1);
            OutputStream outStream = null;
            File temp = null;

            try {
                temp = originalProcessifle;
                outStream = new BufferedOutputStream(
                        new FileOutputStream(temp));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90,
                        outStream);
                outStream.flush();
                outStream.close();
                all_process_image_list.add(path1);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            //储存源图像
            if (originalbitmap != null) {
                path1 = directory + ".original_" + picaddress;
                originalProcessifle = new File(path1);
                outStream = null;
                temp = null;

                try {
                    temp = originalProcessifle;
                    outStream = new BufferedOutputStream(
                            new FileOutputStream(temp));
                    // A recycled original is not compressed.
                    if (!originalbitmap.isRecycled()) {
                        originalbitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                                outStream);
                    }
                    outStream.flush();
                    outStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(context,
                    getResources().getString(R.string.sdcardnotready),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void processdata() {

        if (mapp.getPicturepath() != null) {
            makefolder(null);
            current_imageprocessDao_list = new ArrayList<>();
            boolean ifneedcopy = false;
            for (int i = 0; i < mapp.getPicturepath().size(); i++) {
                File test_file = new File(mapp.getPicturepath().get(i));
                // Zero-length files are skipped, and one toast is shown after the loop. The file
                // number still uses i, so skipped entries leave gaps in the numbering.
                if (test_file.length() > 0) {
                    Timestamp time = new Timestamp(System.currentTimeMillis());
                    String IMG_FORMAT = "yyyyMMddHHmmss";
                    SimpleDateFormat s = new SimpleDateFormat(IMG_FORMAT, Locale.US);
                    String currenttime = s.format(time);
                    String picaddress = currenttime.substring(0, 14) + mapp.getSizeid();
                    int fanlyid11 = id2222 + i;
                    if (fanlyid11 < 10) {
                        picaddress = picaddress + "00" + fanlyid11 + ".jpg";
                    } else if (fanlyid11 < 100) {
                        picaddress = picaddress + "0" + fanlyid11 + ".jpg";
                    } else {
                        picaddress = picaddress + fanlyid11 + ".jpg";
                    }

                    String original_processedimagepath = path + ".original_" + picaddress;
                    // The crop path lives in cacheLocation and uses the full timestamp plus an
                    // unpadded i. The other two paths go in path.
                    String current_imageCProcessroppath = cacheLocation.getPath() + "/" + currenttime + i + ".jpg";
                    String current_processedimagepath = path + picaddress;

                    MoreProcess_allImageprocessDao moreProcess_allImageprocessDao = new MoreProcess_allImageprocessDao();
                    moreProcess_allImageprocessDao.setImagepath(mapp.getPicturepath().get(i));
                    moreProcess_allImageprocessDao.setOriginal_imagepath(original_processedimagepath);
                    moreProcess_allImageprocessDao.setCurrent_cropimage_imagepath(current_imageCProcessroppath);
                    moreProcess_allImageprocessDao.setCurrentprocess_imagepath(current_processedimagepath);
                    moreProcess_allImageprocessDao.setProcess_lastid(lastid);
                    moreProcess_allImageprocessDao.setProcess_id(id);
                    moreProcess_allImageprocessDao.setIs_addpages(false);

                    current_imageprocessDao_list.add(moreProcess_allImageprocessDao);
                } else {
                    ifneedcopy = true;
                }
            }

            if (ifneedcopy) {
                Toast.makeText(mActivity, getResources().getString(R.string.somefiledataerrorscannotbeprocessed), Toast.LENGTH_SHORT).show();
            }
            // A trailing entry flagged is_addpages serves as the add-pages slot. For that reason
            // the page counter shows size - 1.
            MoreProcess_allImageprocessDao addallImageprocessDao = new MoreProcess_allImageprocessDao();
            addallImageprocessDao.setIs_addpages(true);
            current_imageprocessDao_list.add(addallImageprocessDao);

            if (current_imageprocessDao_list != null) {
                adapter = new MoreprocessAdapter(mActivity, current_imageprocessDao_list);
                moreprocess_viewpager.setAdapter(adapter);
                moreprocess_viewpager.setPageMargin(Dip2px_px2dip_Utils.dip2px(10, mActivity));
                moreprocess_viewpager.setPageTransformer(true, new ZoomOutPageTransformer());
                more_process_pages_textview.setText(num + "/" + (current_imageprocessDao_list.size() - 1));
                // num is 1-based and the pager is 0-based. The left arrow is hidden because the
                // pager starts on the first page.
                moreprocess_viewpager.setCurrentItem(num - 1);

                more_process_left_imageview.setVisibility(View.GONE);
                more_process_right_imageview.setVisibility(View.VISIBLE);
                process_allimage_more();
            } else {
                finish();
            }


        } else {
            // With no picture list there is nothing to process, so the screen closes.
            finish();
        }

    }

    private void unenable_button() {
        moreprocess_save_imageview.setEnabled(false);
        moreprocess_all_imageprocess_applyallpagses_linearlayout.setEnabled(false);
        more_process_left_imageview.setEnabled(false);
        more_process_right_imageview.setEnabled(false);
        bw1.setEnabled(false);
        bw2.setEnabled(false);
        bw3.setEnabled(false);
        bw4.setEnabled(false);
        bw5.setEnabled(false);
        moreprocess1_activity_horizontalListView.setEnabled(false);
        moreprocess_retake_linearlayout.setEnabled(false);
        moreprocess_rotate_linearlayout.setEnabled(false);
        moreprocess_fitler_linearlayout.setEnabled(false);
        moreprocess_crop_linearlayout.setEnabled(false);
        moreprocess_delete_linearlayout.setEnabled(false);

    }


}
