/*
 * Turns picked or shared images into page files in a document folder and lets the user refilter,
 * rotate, crop, retake, delete or add pages before saving; PDFs are instead rendered page by page
 * straight into folders and recorded. Image pages live in current_imageprocessDao_list, which ends
 * with an empty add-pages entry, and are shown in a pager beside a strip of filter thumbnails.
 * Decoding, cropping, filtering and file writes run on plain threads or fixed pools that report
 * back through numbered handler messages. Filter mode and strength combine into curryid, which
 * keys imageCache and is stored on each page; saving inserts database rows and broadcasts ExitApp.
 */
package com.renreria.tinyscanfree.MoreBacthProcess;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.AdapterView;

import com.obrevio.tools.Android11PermissionsUtils;
import com.obrevio.tools.tool;
import com.garleDex.DatebaseUtil;
import com.google.android.gms.common.util.IOUtils;
import com.renreria.PDFview.HorizontalListView;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import com.garleDex.DataBaseDao;
import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.renreria.ActivityUtils.Activity_Utils;
import com.renreria.ActivityUtils.Counter_Atomiclong;
import com.renreria.ActivityUtils.CropPointDataUtils;
import com.renreria.ActivityUtils.Dip2px_px2dip_Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.ActivityUtils.ZoomOutPageTransformer;
import com.renreria.camera2.Activity_CameraPreview2;
import com.renreria.tinyscanfree.Activity_CameraPreview;
import com.renreria.tinyscanfree.Activity_Main;
import com.renreria.tinyscanfree.Activity_PadCamera;
import com.renreria.tinyscanfree.Activity_SelectFile;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.talnevan.entity.Document_DataBaseDao;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;
import org.opencv.android.OpenCVLoader;

/**
 * Multi-page processing screen: toolbar actions (crop, delete, filter,
 * retake, rotate, save) and black-and-white filter buttons.
 *
 * Multi-page processing screen: message handling and permission-result logic.
 *
 * Batch-processing screen. It turns picked images or PDF pages into processed and ".original_"
 * JPEG pairs under path, and shows them in a pager.
 *
 * Batch page processing screen: each page is cropped, filtered and written back to its files on a
 * worker thread, with progress reported to the handler.
 *
 * Batch page editor: each page gets a filter mode (current_process_index) plus a blur level, and
 * the two combine into curryid, which keys the cache of rendered variants.
 *
 * Screen for batch-processing many scanned pages. The page list always ends with one extra entry
 * flagged is_addpages that holds no image, so the real page count is size()-1.
 */
@SuppressWarnings("all")
public class Activity_MoreProcess1 extends BaseActivity {

    /**
     * Same object as context; both are assigned this in onCreate. This one is used where an
     * Activity is needed, such as dialogs, toasts and the isFinishing checks made from listeners
     * and handler cases.
     */
    private Activity_MoreProcess1 mActivity;
    /**
     * The application object, which carries data between screens here: picture and PDF paths to
     * import, the save path, the page list handed to and back from the crop screen, retake and
     * add-page results, the thread count and the pixel limits.
     */
    private MyApplication mapp;
    /**
     * Directory for temporary pictures, set by makefolder. Each page's cropped JPEG
     * (current_cropimage_imagepath) is created inside it, and messages 104 and 121 clear it
     * through CropPointDataUtils.clearTemPicture once the batch is stored.
     */
    private File cacheLocation;
    /**
     * Database helper taken from mapp in onCreate. makefolder reads existing file names through
     * it, and the two setDatabase methods insert document and image rows with it.
     */
    private DatebaseUtil datebaseUtil;
    /**
     * 图像缓存
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    /**
     * Shared settings read throughout: "where" (true when pages join an existing folder rather
     * than a new one), "processid" and "process" (default filter group and last curryid),
     * "image_qualtiy", "is_auto_crop", "pagesize", and tag and folder ids. Writes go through
     * editor with commit, so each value is stored before the next line runs.
     */
    private SharedPreferences preferences ;
    private SharedPreferences.Editor editor ;
    /**
     * Toolbar buttons for the current page. show_pageselectMethod enables them and setAddpagesMode
     * greys and disables them when the add-pages entry is shown; bwlayout holds the five strength
     * buttons bw1 to bw5.
     */
    private LinearLayout moreprocess_crop_linearlayout , moreprocess_delete_linearlayout , moreprocess_fitler_linearlayout ,
            moreprocess_retake_linearlayout , moreprocess_rotate_linearlayout , moreprocess_all_imageprocess_applyallpagses_linearlayout ,
            bwlayout ;


    /**
     * Container of the filter list. Its visibility doubles as the filter panel's open state, which
     * RefreshView checks before it shows the strength strip.
     */
    private RelativeLayout moreprocess1_activity_horizontalListView_relativelayout ;
    /**
     * progressDialog is the spinner used for single operations; progressDialog2 is the horizontal
     * bar used by the batch pools. Both are set back to null when hidden, so the next show builds
     * a new one.
     */
    private ProgressDialog progressDialog ,  progressDialog2 ;
    /**
     * Adapter of the filter thumbnail strip, created the first time message 777 delivers
     * thumbnails for the current page and only notified after that.
     */
    private ProcessImageAdapter processAdapter ;
    /**
     * oldimageview points at the strength button whose highlighted icon is showing; together with
     * oldid it lets the next choice put that button's plain icon back.
     */
    private ImageView more_process_left_imageview , more_process_right_imageview
            , moreprocess_save_imageview , moreprocess_crop_imageview , moreprocess_delete_imageview ,
            moreprocess_fitler_imageview , moreprocess_retake_imageview , moreprocess_rotate_imageview ,
            more_process_photo_back , moreprocess_all_imageprocess_applyallpagses_imageview ,
            oldimageview , bw1 ,bw2, bw3 , bw4, bw5 ;
    /**
     * Labels under the toolbar icons, turned white when the tool is usable and light when it is
     * disabled. more_process_pages_textview shows "page/total", where the total leaves out the
     * add-pages entry.
     */
    private TextView moreprocess_crop_textview , moreprocess_delete_textview , moreprocess_fitler_textview ,
            moreprocess_retake_textview , moreprocess_rotate_textview , more_process_pages_textview ;
    /**
     * True while a worker thread renders a new filter variant from the cropped image. The render
     * threads set it and message 111 or 104 clears it; while it is true most buttons only show a
     * please-wait toast.
     */
    private boolean isRunning = false ;
    /**
     * Holds the zero-based index of the highlighted strength dot, as set in RefreshView.
     *
     * Index into mid/mid2 of the button currently highlighted, so its normal icon can be restored
     * when another one is chosen.
     *
     * Chooses the lastid offset (0..4) recorded in applytoallpages.
     */
    private int oldid =2;
    /**
     * The launching intent, read in onCreate and by the import thread to find the shared streams
     * and their MIME type.
     */
    private Intent intent  ;
    /**
     * Filter group of the default or of the current page, named by the filter it runs: 0 fast
     * document, 1 contrast then brightness, 2 adaptive threshold, 3 grayscale, 5 fast document
     * with Y sizes, 6 adaptive threshold with Y sizes, 7 fixed contrast and brightness. A stored 4
     * is resolved into one of these from the last curryid.
     */
    private int id  ;
    /**
     * Bitmap of the PDF page most recently rendered; both render loops reuse this field for every
     * page and pass it on to process_ImprotPDFMoenth.
     */
    private Bitmap pageImage;
    private MoreProcessViewPager moreprocess_viewpager ;
    /**
     * Cache keys for curryid 1 to 30. Case 111 reads name[curryid - 1], so curryid must stay
     * within that range whenever it is not 0.
     *
     * Cache keys "1".."30", read as name[curryid - 1], so curryid must stay within 1..30 (30 is
     * the highest, used by the auto-colour mode).
     *
     * Cache keys for selection ids 1 to 30; id n maps to name[n-1], so curryid must stay within
     * 1..30 whenever it is non-zero.
     *
     * Cache keys for process ids 1..30, read as name[id - 1]. For example, id 6 uses key "6".
     */
    private String[] name = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10","11" , "12" ,"13","14" ,"15" ,"16" ,"17" ,"18","19" ,"20" ,"21" ,"22" ,"23" ,"24" ,"25" ,"26" ,"27" ,"28" ,"29","30"};
    /**
     * Page entries in pager order, followed by one add-pages entry. Entries are read by index num
     * - 1 on the UI thread and rewritten in place by pool threads, while onResume and the
     * add-pages merge rebuild the list's contents.
     */
    private ArrayList<MoreProcess_allImageprocessDao> current_imageprocessDao_list ;
    /**
     * curryid = level + 6 * slot. Level is 3, 4 or 5 (bw3..bw5); slot is 0, 1, 2, 3, 4 for mode
     * index 0, 4, 2, 5, 3. Example: bw4 in mode 2 gives 4 + 12 = 16, key "16".
     *
     * 当前处理类别ID
     *
     * One-based number of the page whose thumbnail is selected; page index i matches it when i
     * equals num - 1.
     *
     * 1-based page number. The current page's entry is always read at num - 1, so the list must
     * hold at least num entries.
     *
     * One-based position of the current page; list access uses num - 1.
     *
     * One-based page number; every list access uses num - 1.
     *
     * Page number starting at 1. Index into current_imageprocessDao_list with num-1. When num-1
     * equals size()-1 it points at the add-pages entry.
     *
     * 当前展示的图像序号（num从1开始计数）
     */
    private int  curryid = 1 , num = 1 ;
    /**
     * The activity itself, assigned in onCreate and used as the Context for storage paths, intents
     * and the GPU filters.
     */
    private Context context ;
    /**
     * Filter list whose item positions 0 to 6 are the same numbers as current_process_index.
     */
    private HorizontalListView moreprocess1_activity_horizontalListView ;
    /**
     * path is the document folder, ending with "/", in which processed and ".original_" files are
     * written; makefolder sets it. compressJpeg_Path is the thumbnail cache directory handed to
     * Process_Smallimage_Utils and cleaned on discard.
     */
    private String path ,compressJpeg_Path ,temporary_path;
    /**
     * Default strength id for pages that have none yet. initViewAndListener resolves it, and
     * processdata and addpages_process_allimage_more give it to every entry they build.
     */
    private int lastid;
    /**
     * Strength icons for bw1 to bw5 at indices 0 to 4: mid holds the plain icons and mid2 the
     * highlighted ones.
     */
    private int[] mid,mid2;
    /**
     * Small spinner shown while one page is rendered or written; message 111 and onResume hide it.
     */
    private ProgressBar process_progreebar ;
    /**
     * Pager adapter over current_imageprocessDao_list. It is notified after each change to the
     * list instead of being rebuilt.
     */
    private MoreprocessAdapter adapter ;
    /**
     * Files written during PDF import: one processed JPEG per page plus the copied PDF of each
     * document. setDatabase_document_and_image_pdfToimage turns each path into a database row.
     */
    private ArrayList<String> all_process_image_list = new ArrayList<String>() ;
    /**
     * Each new document folder created by makefolder, with its trailing "/". A non-empty list
     * makes the database methods insert new document rows; an empty one puts the images into the
     * current folder.
     */
    private ArrayList<String> all_makefolder_list = new  ArrayList<String>() ;
    /**
     * Horizontal list position (0-6) of the filter in use. It is set at the end of
     * initViewAndListener from id.
     *
     * Process index 1 and 6 have no strength strip.
     */
    private int current_process_index = 0 ;
    /**
     * When on, each filter or strength choice re-renders every page through applytoallpages rather
     * than only the current page.
     */
    private boolean is_applyallpages = false;
    /**
     * When true, filter, strength and rotate actions first ask through show_clearmarks, which
     * clears this flag and the marks bitmap before it runs the chosen action.
     */
    private boolean is_signature_and_graffiti = false ;
    /**
     * Whether the user left the filter panel open. show_pageselectMethod reopens the panel on the
     * next real page only when this is true.
     */
    private boolean is_showfilter_state = true ;
    /**
     * True when onCreate hands the import to a worker thread. onCreate then skips processdata,
     * which for shared images runs later through message 77.
     */
    private  boolean  isJInruThreadImage = false ;
    /**
     * Bitmap shown for the current page after a filter or a rotation. It is cleared on every page
     * change so it is reloaded from the cache or the processed file.
     */
    private Bitmap  bitmap2_currentprocess_bb ;
    /**
     * Cropped image of the current page decoded from its crop file; getImagebig filters it into a
     * new variant.
     */
    private Bitmap bitmap2_crop_bb ;
    /**
     * Marks bitmap that show_clearmarks recycles and drops once the user agrees to clear the
     * marks.
     */
    private Bitmap  saveBitmap_signature_or_graffiti ;
    /**
     * Set when several PDFs arrive from another app; message 122 then opens the main screen before
     * it broadcasts ExitApp.
     */
    private boolean  intent_mu_pdf = false ;
    /**
     * File names already in the target folder when pages join an existing one ("where" true). New
     * names are checked against it with Util.checkNameExsit.
     */
    private  ArrayList<String> nameList = null ;
    /**
     * First number used in new file names. makefolder sets it one past the highest number already
     * in the folder, or to 0 for a new folder, and each page adds its index to it.
     */
    private  int  id2222 = 0 ;
    /**
     * Set when a retake needs camera permission first, so onRequestPermissionsResult can resume
     * the retake once permission is granted.
     */
    private boolean isretake = false ;



    /**
     * Handles the page arrows and the toolbar: save, crop, rotate, filter panel toggle, delete and
     * retake. Most actions are refused with a toast while isRunning is true.
     */
    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_process_left_imageview://上一页

                    // getScanScrooll is false while a render thread has locked scrolling with
                    // setScanScroll(false); paging then only shows a wait toast.
                    if (moreprocess_viewpager.getScanScrooll()){
                        // num is 1-based, so the previous page is pager item num - 2: on page 3
                        // this selects item 1, which is page 2.
                        if (num -2 >= 0){
                            moreprocess_viewpager.setCurrentItem(num -2);

                        }
                    }else {
                        Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                    }



                    break;
                case R.id.more_process_right_imageview://下一页

                    if (moreprocess_viewpager.getScanScrooll()){
                        // Pager item num is the page after the current one. On page 2 of 3 it
                        // selects item 2, page 3; on the last real page it moves onto the
                        // add-pages entry.
                        if (current_imageprocessDao_list != null && current_imageprocessDao_list.size() >= num){
                            moreprocess_viewpager.setCurrentItem(num);

                        }
                    }else {

                        Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                    }



                    break;
                case R.id.moreprocess_save_imageview://save

                    // Taps that tool.isFastClick reports as coming too fast after the last one are
                    // ignored.
                    if (!tool.isFastClick()){
                        if (isRunning ){
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                        }else {
                            // The curryid in use is stored as "process"; when "processid" is 4,
                            // initViewAndListener reads it back as the starting strength of the
                            // next batch.
                            editor.putInt("process", curryid);
                            editor.commit();


                            save_moreprocess_method();
                        }
                    }



                    break;
                case R.id.moreprocess_crop_linearlayout://裁切
                    if (!tool.isFastClick()){

                        if (isRunning ){
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                        }else {
                            // The 1-based page number is stored so the crop screen can open on the
                            // page shown here.
                            editor.putInt("more_crop_defualt_position",num);
                            editor.commit();

                            Intent intent = new Intent(context, Activity_Morecrop.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // Only real pages go to the crop screen; the add-pages entry has no
                            // files to crop.
                            ArrayList<MoreProcess_allImageprocessDao> list = new ArrayList<MoreProcess_allImageprocessDao>() ;

                            // pages added as placeholders are not cropped
                            if (current_imageprocessDao_list != null){
                                for (MoreProcess_allImageprocessDao dao : current_imageprocessDao_list){
                                    if (!dao.getIs_addpages()){

                                        list.add(dao);
                                    }
                                }
                            }

                            // If no real page is left, nothing is handed over and a data error is
                            // shown.
                            if (list.size() > 0){
                                // The list is handed over through mapp. onResume reads it back
                                // after the crop screen and rebuilds the page list from it, so
                                // pages removed or changed there are reflected here.
                                mapp.setMoreProcess_allImage_list(list);

                                startActivity(intent);
                            }else {
                                Toast.makeText(mActivity,  getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }




                    break;



                case R.id.moreprocess_rotate_linearlayout://旋转


                    if (isRunning ){
                        Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                    }else {


                        // A page whose processed path is still null has not been prepared, so
                        // rotation is refused; the add-pages entry has a null path as well.
                        if (current_imageprocessDao_list != null && current_imageprocessDao_list.size() > 0
                                && current_imageprocessDao_list.get(num-1).getCurrentprocess_imagepath() == null){
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                        }else {


                            if (is_signature_and_graffiti){
                                show_clearmarks(mActivity , 6) ;

                            }else {


                                process_rotate_meonth();

                            }





                        }


                    }


                    break;

                case R.id.moreprocess_fitler_linearlayout:





                    // The filter button toggles the filter list, the strength strip and the
                    // apply-to-all switch together, and records the choice in is_showfilter_state
                    // so later page changes keep it.
                    if (moreprocess1_activity_horizontalListView_relativelayout.getVisibility() == View.VISIBLE){
                        is_showfilter_state = false ;
                        moreprocess_fitler_imageview.setImageResource(R.mipmap.process_filter);




                        moreprocess1_activity_horizontalListView_relativelayout.setVisibility(View.GONE);
                        bwlayout.setVisibility(View.GONE);

                        moreprocess_all_imageprocess_applyallpagses_linearlayout.setVisibility(View.GONE);

                    }else {
                        is_showfilter_state = true ;
                        moreprocess_all_imageprocess_applyallpagses_linearlayout.setVisibility(View.VISIBLE);
                        moreprocess1_activity_horizontalListView_relativelayout.setVisibility(View.VISIBLE);
                        moreprocess_fitler_imageview.setImageResource(R.mipmap.process_filter_sel);


                        // INVISIBLE rather than GONE keeps the strip's space, so the layout does
                        // not shift when switching between modes.
                        if (current_process_index == 1 || current_process_index == 6){
                            bwlayout.setVisibility(View.INVISIBLE);
                        }else {
                            bwlayout.setVisibility(View.VISIBLE);
                        }



                    }
                    break;
                case R.id.moreprocess_delete_linearlayout:
                    if (isRunning ){
                        Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                    }else {
                        Dialog dialog = new AlertDialog.Builder(mActivity)
                                .setMessage(getString(R.string.areyousuretodeletethispage))
                                .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();



                                        // Checks that num - 1 is still a valid index before the
                                        // worker thread is started.
                                        if (current_imageprocessDao_list != null && current_imageprocessDao_list.size() > 0
                                                && current_imageprocessDao_list.size() > (num -1) ){

                                            // The spinner stays up until message 774 hides it and
                                            // delete_update removes the entry from the list on the
                                            // UI thread.
                                            showProgressDialog("",getResources().getString(R.string.processing));

                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // The worker reads num when it runs, not when the
                                                    // user confirmed.
                                                    delete_page_files(current_imageprocessDao_list.get(num-1));

                                                    Message message = new Message() ;
                                                    message.what = 774 ;

                                                    handler.sendMessage(message);


                                                }
                                            }).start();

                                        }else {
                                            Toast.makeText(mActivity, getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
                                        }








                                    }
                                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.cancel();


                                    }
                                }).create() ;
                        // The dialog is only shown while the activity is not finishing.
                        if (!mActivity.isFinishing()){
                            dialog.show();
                        }
                    }



                    break;
                case R.id.moreprocess_retake_linearlayout:
                    // Camera permission is requested at run time only from API 23; below that the
                    // camera opens straight away.
                    if (Build.VERSION.SDK_INT >= 23) {


                        if (Android11PermissionsUtils.isCheckPermission(context, 0)){
                            retakemethod();
                        }else{

                            // The flag tells onRequestPermissionsResult to continue with the
                            // retake once camera permission is granted.
                            isretake=true;
                            Android11PermissionsUtils.requstPermisstion(mActivity, Android11PermissionsUtils.PERMISSION_camera);

                        }

                    }else{


                        retakemethod();

                    }
                    break;

            }

        }
    };
    /**
     * Set when adding a page needs camera permission first; onRequestPermissionsResult then calls
     * takePicture, unless isretake is also set.
     */
    private boolean istake = false ;
    /**
     * Rotation of the current page in degrees, kept at 0, 90, 180 or 270 by process_rotate_meonth.
     * It is loaded from the page entry on selection and applied whenever a new variant is
     * rendered.
     */
    private float degree  = 0.0f ;
    /**
     * Handles the five strength buttons. Each either asks to clear marks or calls its
     * process_meonth_bwN_meonth method, which sets curryid from the strength and the current mode.
     */
    View.OnClickListener mListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {



            // Tapping the button that is already highlighted does nothing, since its variant is
            // already shown.
            if (oldimageview != v){

                // A page without a processed path is still being prepared, so strength changes
                // must wait.
                if (current_imageprocessDao_list != null && current_imageprocessDao_list.size() > 0
                        && current_imageprocessDao_list.get(num-1).getCurrentprocess_imagepath() == null){
                    Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                }else {
                    switch (v.getId()) {
                        case R.id.bw1:
                            if (isRunning){
                                Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            }else {

                                if (is_signature_and_graffiti){
                                    show_clearmarks(mActivity , 1) ;
                                }else {

                                    process_meonth_bw1_meonth();

                                }





                            }



                            break;
                        case R.id.bw2:
                            if (isRunning){
                                Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            }else {

                                if (is_signature_and_graffiti){
                                    show_clearmarks(mActivity , 2) ;

                                }else {

                                    process_meonth_bw2_meonth();

                                }



                            }




                            break;
                        case R.id.bw3:

                            if (isRunning){
                                Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            }else {

                                if (is_signature_and_graffiti){
                                    show_clearmarks(mActivity , 3) ;

                                }else {

                                    process_meonth_bw3_meonth();

                                }


                            }


                            break;
                        case R.id.bw4:

                            if (isRunning){
                                Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            }else {

                                if (is_signature_and_graffiti){
                                    show_clearmarks(mActivity , 4) ;

                                }else {

                                    process_meonth_bw4_meonth();

                                }



                            }


                            break;
                        case R.id.bw5:
                            if (isRunning){
                                Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            }else {

                                if (is_signature_and_graffiti){
                                    show_clearmarks(mActivity , 5) ;

                                }else {

                                    process_meonth_bw5_meonth();

                                }

                            }


                            break;

                    }
                }

            }






        }
    };

    /**
     * Thumbnails of the current page under each filter, replaced whenever message 777 delivers a
     * list for the page now shown.
     */
    private ArrayList<Process_SmallImage_dao> process_smallImage_daolist = new ArrayList<Process_SmallImage_dao>() ;


    /**
     * Runs on the main thread and receives all worker results by code: thumbnails (776, 777),
     * batch progress and end (780, 781), render end (111), rotation (12, 11), delete (774),
     * discard (775), imports (77, 78, 79, 121, 122, 788, 799), save (104) and errors (3, 13, 200).
     */
    Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// pos is curryid as it is when the message is handled, which may differ from its value
			// when the worker started.
			int pos = curryid;
			switch (msg.what) {
			case 776:

				// 776 asks for thumbnails of page index arg1, passing the current degree so they
				// match that page's rotation.
				Process_Smallimage_Utils.getProcess_small_image(mActivity, current_imageprocessDao_list.get(
						msg.arg1).getCurrent_cropimage_imagepath(),
						compressJpeg_Path,msg.arg1, degree, handler);
				break;
			case 777:

				// 777 delivers a thumbnail list for page index arg1. If the user has moved on, the
				// list is dropped and the current page is requested again: a list for index 2
				// arriving while num is 5 causes a 776 for index 4.
				if (msg.arg1 != num -1){
					Message message = new Message();
					message.what = 776;
					message.arg1 = num -1;
					handler.sendMessage(message);
				}else {
					process_smallImage_daolist.clear();
					process_smallImage_daolist.addAll((ArrayList<Process_SmallImage_dao>) msg.obj);

					if (process_smallImage_daolist != null && process_smallImage_daolist.size() > 0){
						// The strip adapter wraps the same list object, so later results only need
						// clear, addAll and a notify.
						if (processAdapter == null){
							processAdapter = new ProcessImageAdapter(mActivity,process_smallImage_daolist);
							processAdapter.current_process_index = current_process_index;
							moreprocess1_activity_horizontalListView.setAdapter(processAdapter);
						}else {
							processAdapter.current_process_index = current_process_index;
							processAdapter.notifyDataSetChanged();
						}
					}

				}


				break;
			case 103:
				hideProgressDialog();
				break;
			// 200 reports missing external storage from the PDF page writer.
			case 200:
				Toast.makeText(context, getResources().getString(R.string.sdcardnotready),
						Toast.LENGTH_SHORT).show();
				break;
			// 782 re-selects the page at num after pages were added, so the pager and toolbar
			// match the rebuilt list.
			case 782:
				moreprocess_viewpager.setCurrentItem(num - 1);
				show_pageselectMethod(num - 1);
				break;

			// 781 ends a batch: both spinners close, the pager refreshes, the strength strip
			// follows the current page's lastid, and the page's id and lastid are written back.
			case 781:

				hideProgressDialog();
				hideProgressDialog2();
				if (adapter != null){
					adapter.notifyDataSetChanged();
				}



				// RefreshView is skipped for the add-pages entry, which carries no lastid.
				if (current_imageprocessDao_list.size() > 0 && !current_imageprocessDao_list.get(num -1).getIs_addpages()){
					RefreshView(current_imageprocessDao_list.get(num -1).getProcess_lastid());
				}

				Refresh_process_data();

				// The count leaves out the add-pages entry. With four pages (size 5) and num 5 on
				// that entry the text reads "4/4"; otherwise it is num over size - 1, such as
				// "2/4".
				if (num > current_imageprocessDao_list.size()-1){
					more_process_pages_textview.setText((current_imageprocessDao_list.size()-1)+"/"+(current_imageprocessDao_list.size()-1));
				}else {
					more_process_pages_textview.setText(num+"/"+(current_imageprocessDao_list.size()-1));
				}
				break;
			// 104 saves the batch: temporary crops are removed, scrolling and isRunning reset, app
			// flags set, the tag file and database rows written, and the file list started before
			// the ExitApp broadcast closes this screen and any other that listens for it.
			case 104: {
				CropPointDataUtils.clearTemPicture(cacheLocation);
				isRunning = false;
				moreprocess_viewpager.setScanScroll(true);
				mapp.setUpdate(true);
				mapp.setAdd(true);

				// 圖片導入完成

				if (!preferences.getBoolean("where", false)) {
					// With "where" false the pages went into a new folder, so the rename box is
					// requested and the selected tag (index above 1) is written into the folder's
					// .Tags directory.
					editor.putBoolean("show_rename_edittext", true);
					editor.commit();
					if (preferences.getInt("main_tag_select_index", 0) >1 && mapp.getMain_tagslist() != null && mapp.getMain_tagslist().size() > preferences.getInt("main_tag_select_index", 0)){
						Utils.write_tag_text(path+".Tags/",mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index", 0)).getTagsName());
					}
				}else {
					editor.putBoolean("show_rename_edittext", false);
					editor.commit();
				}

				// Rows are inserted before the file list screen is started.
				setDatabase_document_and_image();
				Intent selectIntent = new Intent(context,
						Activity_SelectFile.class);
				selectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(selectIntent);

				Intent intent=new Intent();
				intent.setAction("ExitApp");
				// 發出廣播
				sendBroadcast(intent);

				break;
			}

			// 121 ends a single PDF import. The buttons are disabled first so nothing else can
			// start while the screen hands over to the file list.
			case 121: {
				CropPointDataUtils.clearTemPicture(cacheLocation);
				unenable_button();
				hideProgressDialog();

				// 圖片導入完成

				if (!preferences.getBoolean("where", false)) {
					editor.putBoolean("show_rename_edittext", true);
					editor.commit();
					if (preferences.getInt("main_tag_select_index", 0) >1 && mapp.getMain_tagslist() != null && mapp.getMain_tagslist().size() > preferences.getInt("main_tag_select_index", 0)){
						Utils.write_tag_text(path+"/.Tags/",mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index", 0)).getTagsName());
					}
				}else {
					editor.putBoolean("show_rename_edittext", false);
					editor.commit();
				}

				setDatabase_document_and_image_pdfToimage();
				Intent selectIntent = new Intent(context,
						Activity_SelectFile.class);
				selectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(selectIntent);

				Intent intent1=new Intent();
				intent1.setAction("ExitApp");
				// 發出廣播
				sendBroadcast(intent1);

				break;
			}
			// 122 ends a multi-PDF import. The pending PDF list is emptied, and the main screen is
			// opened only when the PDFs were shared from another app.
			case 122: {
				unenable_button();
				hideProgressDialog();

				setDatabase_document_and_image_pdfToimage();
				mapp.setPdfPath(new ArrayList<String>());
				if (intent_mu_pdf){
					Intent mainIntent = new Intent(context,
							Activity_Main.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(mainIntent);
				}



				Intent intent2=new Intent();
				intent2.setAction("ExitApp");
				// 發出廣播
				sendBroadcast(intent2);
				break;
			}

			// 12 shows the rotated bitmap. The page view is found by its tag, the crop path, and
			// its matrix is reset so zoom from the old orientation is dropped.
			case 12:
				// 處理圖片
				hideProgressDialog();

				
				if (!current_imageprocessDao_list.get(num-1).getIs_addpages() && current_imageprocessDao_list.get(num-1).getCurrent_cropimage_imagepath() != null){
					View view = moreprocess_viewpager.findViewWithTag(current_imageprocessDao_list.get(num-1).getCurrent_cropimage_imagepath());
					if (view != null ){

						ImageViewTouch img = (ImageViewTouch) view.findViewById(R.id.moreprocess_item_photo);
						img.resetMatrix();
						img.setImageBitmap(bitmap2_currentprocess_bb,
								img.getDisplayMatrix(), -1, -1);
					}
				}


				break;
			// 11 reports a rotation that threw.
			case 11:

				// 圖片處理失敗
				hideProgressDialog();

				Toast.makeText(mActivity,
						getResources().getString(R.string.fileprocessfailed),
						Toast.LENGTH_SHORT).show();
				break;
			// 13 is posted by pool tasks when a page could not be decoded or processed.
			case 13:
				Toast.makeText(mActivity, getResources().getString(R.string.dataerror),
						Toast.LENGTH_SHORT).show();
				break;
			// 774 follows the delete worker; delete_update then removes the entry on the UI
			// thread, where the adapter can be notified.
			case 774:
				hideProgressDialog();
				delete_update();
				break;

			// 775 follows the discard worker, which has already removed the files.
			case 775:
				// delete current
				hideProgressDialog();
				finish();
				break;
			// 788 reports a shared PDF that could not be copied, or a shared type other than image
			// or PDF.
			case 788:
				hideProgressDialog();
				Toast.makeText(mActivity,
						getResources().getString(R.string.pdfprocessingfailed),
						Toast.LENGTH_SHORT).show();
				break;
			// 799 reports a PDF that could not be read or rendered in the multi-PDF import; the
			// other PDFs go on.
			case 799:
				// pdf解析失败
				Toast.makeText(mActivity,
						getResources().getString(R.string.pdfloadingerror),
						Toast.LENGTH_SHORT).show();
				break;
			// 111 ends a render or a cache write: the spinner hides, controls unlock, and the
			// variant for pos is taken from the cache and shown in the current page view.
			case 111:
				process_progreebar.setVisibility(View.GONE);
				isRunning = false;
				moreprocess_viewpager.setScanScroll(true);

				// curryid 0 has no cache key, since name is read at curryid - 1.
				if (curryid != 0){
					if (imageCache.containsKey(name[pos - 1])) {
						if (imageCache.get(name[pos - 1]).get() != null) {
							bitmap2_currentprocess_bb = imageCache.get(name[pos - 1]).get();
						}
					}
				}

				if (curryid != 0 && getCurrent_image() != null){
					ImageViewTouch img = getCurrent_image();
					img.resetMatrix();
					img.setImageBitmap(bitmap2_currentprocess_bb, img.getDisplayMatrix(), -1, -1);

				}



				break;
			// 79 reports a failed single-PDF import and clears the pending PDF paths.
			case 79:
				// pdf解析失败
				mapp.setPdfPath(new ArrayList<String>());
				hideProgressDialog();

				Toast.makeText(mActivity,
						getResources().getString(R.string.pdfloadingerror),
						Toast.LENGTH_SHORT).show();
				break;
			// 77 follows the copy of shared images; processdata then builds the page list from the
			// paths stored on mapp.
			case 77:

				hideProgressDialog();

				processdata();

				break;
			// 78 reports shared images that could not be read.
			case 78:
				hideProgressDialog();
				Toast.makeText(mActivity,
						mActivity.getResources().getString(R.string.dataerror),
						Toast.LENGTH_SHORT).show();
				break;
			// 3 reports a retake that threw.
			case 3:
				hideProgressDialog();
				Toast.makeText(mActivity, getResources().getString(R.string.dataerror),
						Toast.LENGTH_SHORT).show();
				break;

			// 780 carries batch progress: arg1 is a percentage and obj the message text.
			case 780:
				showProgressDialog2("",(String) msg.obj,msg.arg1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		};
	};

	/**
	 * This receiver closes the activity when an "ExitApp" broadcast arrives. It is registered in
	 * onCreate.
	 *
	 * Closes this screen on any broadcast it receives.
	 */
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// 在BroadcastReceiver中接收廣播
		@Override
		public void onReceive(Context context, Intent intent) {

			finish();

		}
	};

	/**
	 * The OpenCV library is initialised when the class loads, before onCreate runs.
	 */
	static
	{
		OpenCVLoader.initDebug();
	}

    /**
     * Continues a retake or an add-page request once the camera permission prompt closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty permissions array, as an interrupted request delivers, is ignored.
        if (permissions == null || permissions.length <= 0) {
            return;
        }
        final int length = permissions.length;
        // Only request code 0 with every permission granted continues; the retake wins when both
        // flags are set.
        if (requestCode == 0 && Android11PermissionsUtils.hasAllPermissionGranted(grantResults)) {

            if (Arrays.toString(permissions).contains(Android11PermissionsUtils.PERMISSION_camera[0])) {

                if (isretake){
                    retakemethod();
                } else if (istake) {
                    takePicture();
                }
            }

        }else {
            if (Arrays.toString(permissions).contains(Android11PermissionsUtils.PERMISSION_camera[0])) {
                // When no rationale should be shown for the camera permission, the
                // missing-permission dialog with the help text is shown instead of asking again.
                if (!shouldShowRequestPermissionRationale(Android11PermissionsUtils.PERMISSION_camera[0])){
                    Android11PermissionsUtils.showMissingPermissionDialog(mActivity,
                            0, getResources().getString(R.string.string_help_text4));
                }
            }
        }
    }

    /**
     * Reads settings and binds views first, because makefolder and processdata use the
     * preferences, mapp settings and views set up here. Then it decides where pages come from:
     * content shared by another app, PDFs picked in the app, or picture paths already on mapp.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = this;
        mActivity = this;
        MyApplication.activityList.add(this);
        imageCache = new HashMap<>();
        mapp = MyApplication.getApplication(context);
        datebaseUtil = mapp.getDateBaseUtil();
        mapp.setIndex_page_count();
        if (!mapp.isPad()) {
            // Phones are locked to portrait; tablets may rotate.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_more_process_photo);
        preferences = StorageUtils.getpreferences(mActivity);
        editor = preferences.edit();

        // The shared bitmap memory cache is emptied on entry and again in onDestroy.
        mapp.clearMemCache();
        initViewAndListener();

        all_makefolder_list.clear();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ExitApp");
        // The receiver closes this screen when the save path broadcasts ExitApp; onDestroy
        // unregisters it.
        registerReceiver(broadcastReceiver, intentFilter);

        temporary_path = StorageUtils.getpath_root_Path2_temporary(mActivity, mapp, preferences);
        compressJpeg_Path = StorageUtils.getpath_compressJpeg_Path(mActivity, mapp, preferences);
        intent = getIntent();
        if ((intent != null)) {
            if ((Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction())
                    || Intent.ACTION_SEND.equals(intent.getAction())) && intent.getType() != null) {
                // Content shared from another app: copy images or PDFs into local files
                String savepath = StorageUtils.getpath_root_documents(mActivity, mapp, preferences);
                // Shared content uses the documents root as the save path.
                mapp.setSavePath(savepath);
                // The import runs on a worker thread, so processdata is not called at the end of
                // onCreate.
                isJInruThreadImage = true;
                showProgressDialog("", getResources().getString(R.string.processing));
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (intent.getType().startsWith("image/")) {
                            ArrayList<Parcelable> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                            // A single share carries one stream in EXTRA_STREAM instead of a list,
                            // so it is wrapped in a one-entry list.
                            if (imageUris == null && Intent.ACTION_SEND.equals(intent.getAction()) && intent.getParcelableExtra(Intent.EXTRA_STREAM) != null) {
                                imageUris = new ArrayList<>();
                                imageUris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM));
                            }
                            if (imageUris != null) {
                                ArrayList<String> list = new ArrayList<>();
                                for (int i = 0; i < imageUris.size(); i++) {
                                    if ((imageUris.get(i) != null)) {
                                        // A URI with a real file path is used as is. Otherwise its
                                        // bytes are copied into the temporary picture directory as
                                        // the 14-digit timestamp, the loop index and ".jpg", so
                                        // two images copied in the same second still get different
                                        // names.
                                        if (Utils.getRealFilePath(mActivity,(Uri) imageUris.get(i))!=null){
                                            list.add(Utils.getRealFilePath(mActivity,(Uri) imageUris.get(i)));
                                        }else {
                                            InputStream in = null;
                                            OutputStream out = null;
                                            File file = null;
                                            try {
                                                in = context.getContentResolver().openInputStream((Uri) imageUris.get(i));
                                                Timestamp timestampReceived = new Timestamp(System.currentTimeMillis());
                                                String datetime_Received = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(timestampReceived);
                                                file = new File(StorageUtils.getpath_temporary_picture(mActivity, mapp, preferences) + datetime_Received + i + ".jpg");
                                                out = new FileOutputStream(file);
                                                // Copies in 1 MiB chunks until read returns -1.
                                                byte[] buf = new byte[1048576];
                                                int len;
                                                while ((len = in.read(buf)) != -1) {
                                                    out.write(buf, 0, len);
                                                }
                                                out.flush();
                                                // The stream is closed on success here, and in the
                                                // catch block only if it was opened. The input
                                                // stream is closed once the copy ends.
                                                out.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (out != null) {
                                                    try {
                                                        out.close();
                                                    } catch (IOException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            }
                                            IOUtils.closeQuietly(in);
                                            // file stays null when the copy failed before the
                                            // target was chosen, such as when the stream could not
                                            // be opened; a 78 toast is posted and the loop goes on
                                            // with the next image.
                                            if (file != null) {
                                                list.add(file.getPath());
                                            } else {
                                                Message message = new Message();
                                                message.what = 78;
                                                handler.sendMessage(message);
                                            }

                                        }
                                    }
                                }
                                // The collected paths replace mapp's picture list; message 77 then
                                // builds the pages on the UI thread.
                                mapp.setPicturepath(list);
                                Message message = new Message();
                                message.what = 77;
                                handler.sendMessage(message);
                            } else {
                                Message message = new Message();
                                message.what = 78;
                                handler.sendMessage(message);
                            }
                        } else if (intent.getType().startsWith("application/pdf")) {
                            if (Intent.ACTION_SEND.equals(intent.getAction()) && intent.getType() != null) {
                                Uri imagepath = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
                                if (imagepath != null) {
                                    // On Android 11 and later the PDF is always copied into the
                                    // temporary PDF directory and rendered from that copy.
                                    if (StorageUtils.isAndroid11(mActivity)) {
                                        String name = null;
                                        if (Activity_Utils.getFileRealNameFromUri(mActivity, imagepath) != null) {
                                            // The display name with every ".pdf" removed becomes
                                            // the copy's name and, through makefolder, the
                                            // folder's name.
                                            name = new File(Activity_Utils.getFileRealNameFromUri(mActivity, imagepath).replace(".pdf", "")).getName();
                                        }
                                        InputStream in = null;
                                        OutputStream out = null;
                                        File file = null;
                                        try {
                                            in = context.getContentResolver().openInputStream(imagepath);
                                            Timestamp timestampReceived = new Timestamp(System.currentTimeMillis());
                                            String datetime_Received = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(timestampReceived);
                                            // A name that could not be read falls back to the
                                            // 14-digit timestamp.
                                            if (name==null||name.equals("")){
                                                name =datetime_Received;
                                            }
                                            // The temporary PDF directory is created if missing
                                            // before the copy is opened.
                                            new File(StorageUtils.getpath_temporary_jpgtoPdf(mActivity, mapp, preferences)).mkdirs();
                                            file = new File(StorageUtils.getpath_temporary_jpgtoPdf(mActivity, mapp, preferences) + name + ".pdf");
                                            out = new FileOutputStream(file);
                                            byte[] buf = new byte[1048576];
                                            int len;
                                            while ((len = in.read(buf)) != -1) {
                                                out.write(buf, 0, len);
                                            }
                                            out.flush();
                                            out.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if (out != null) {
                                                try {
                                                    out.close();
                                                } catch (IOException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }
                                        IOUtils.closeQuietly(in);
                                        loadPDF_readImage(file);
                                    } else {
                                        // Below Android 11 a real path is rendered directly
                                        // whenever one can be resolved.
                                        if (Utils.getRealFilePath(context, imagepath) != null) {
                                            loadPDF_readImage(new File(Utils.getRealFilePath(context, imagepath)));
                                        } else {
                                            String name = null;
                                            if (Activity_Utils.getFileRealNameFromUri(mActivity, imagepath) != null) {
                                                name = new File(Activity_Utils.getFileRealNameFromUri(mActivity, imagepath).replace(".pdf", "")).getName();
                                            }
                                            InputStream in = null;
                                            OutputStream out = null;
                                            File file=null;
                                            try {
                                                in = context.getContentResolver().openInputStream(imagepath);
                                                Timestamp timestampReceived = new Timestamp(System.currentTimeMillis());
                                                String datetime_Received = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(timestampReceived);
                                                if (name==null||name.equals("")){
                                                    name =datetime_Received;
                                                }
                                                new File(StorageUtils.getpath_temporary_jpgtoPdf(mActivity, mapp, preferences)).mkdirs();
                                                file = new File(StorageUtils.getpath_temporary_jpgtoPdf(mActivity, mapp, preferences) + name + ".pdf");
                                                out = new FileOutputStream(file);
                                                byte[] buf = new byte[1048576];
                                                int len;
                                                while ((len = in.read(buf)) != -1) {
                                                    out.write(buf, 0, len);
                                                }
                                                out.flush();
                                                out.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (out != null) {
                                                    try {
                                                        out.close();
                                                    } catch (IOException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                }
                                            }
                                            IOUtils.closeQuietly(in);
                                            loadPDF_readImage(file);
                                        }
                                    }
                                } else {
                                    Message message = new Message();
                                    message.what = 79;
                                    handler.sendMessage(message);
                                }

                            } else if (Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) && intent.getType() != null) {
                                // Several PDFs are first copied into the temporary documents
                                // directory, which is emptied, or created when missing,
                                // beforehand.
                                File file_temporary = new File(StorageUtils.getpath_root_Path5_temporary_documents(mActivity, mapp, preferences));
                                if (file_temporary.exists()) {
                                    File[] files = file_temporary.listFiles();
                                    if (files != null) {
                                        for (File file : files) {
                                            Utils.clearFile(file);
                                        }
                                    }
                                } else {
                                    file_temporary.mkdir();
                                }

                                ArrayList<Parcelable> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                                if (imageUris != null) {
                                    ArrayList<String> list = new ArrayList<>();
                                    for (int i = 0; i < imageUris.size(); i++) {
                                        if ((imageUris.get(i) != null)) {
                                            if (StorageUtils.isAndroid11(mActivity)) {
                                                String name = null;
                                                if (Activity_Utils.getFileRealNameFromUri(mActivity, (Uri) imageUris.get(i)) != null) {
                                                    name = new File(Activity_Utils.getFileRealNameFromUri(mActivity, (Uri) imageUris.get(i)).replace(".pdf", "")).getName();
                                                }
                                                InputStream in = null;
                                                OutputStream out = null;
                                                File file = null;
                                                try {
                                                    in = context.getContentResolver().openInputStream((Uri) imageUris.get(i));
                                                    Timestamp timestampReceived = new Timestamp(System.currentTimeMillis());
                                                    // The loop index is appended so copies made in the
                                                    // same second get different names.
                                                    String datetime_Received = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(timestampReceived) + i;
                                                    if (name==null||name.equals("")){
                                                        name =datetime_Received;
                                                    }
                                                    file = new File(StorageUtils.getpath_root_Path5_temporary_documents(mActivity, mapp, preferences) + name + ".pdf");
                                                    out = new FileOutputStream(file);
                                                    byte[] buf = new byte[1048576];
                                                    int len;
                                                    while ((len = in.read(buf)) != -1) {
                                                        out.write(buf, 0, len);
                                                    }
                                                    out.flush();
                                                    out.close();
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    if (out != null) {
                                                        try {
                                                            out.close();
                                                        } catch (IOException e1) {
                                                            e1.printStackTrace();
                                                        }
                                                    }
                                                }
                                                IOUtils.closeQuietly(in);
                                                if (file != null) {
                                                    list.add(file.getPath());
                                                } else {
                                                    Message message = new Message();
                                                    message.what = 788;
                                                    handler.sendMessage(message);
                                                }
                                            } else {
                                                if (Utils.getRealFilePath(mActivity, (Uri) imageUris.get(i)) != null) {
                                                    list.add(Utils.getRealFilePath(mActivity, (Uri) imageUris.get(i)));
                                                } else {
                                                    String name = null;
                                                    if (Activity_Utils.getFileRealNameFromUri(mActivity, (Uri) imageUris.get(i)) != null) {
                                                        name = new File(Activity_Utils.getFileRealNameFromUri(mActivity, (Uri) imageUris.get(i)).replace(".pdf", "")).getName();
                                                    }
                                                    InputStream in = null;
                                                    OutputStream out = null;
                                                    File file=null;
                                                    try {
                                                        in = context.getContentResolver().openInputStream((Uri) imageUris.get(i));
                                                        Timestamp timestampReceived = new Timestamp(System.currentTimeMillis());
                                                        String datetime_Received = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(timestampReceived) + i;
                                                        if (name==null||name.equals("")){
                                                            name =datetime_Received;
                                                        }
                                                        file = new File(StorageUtils.getpath_root_Path5_temporary_documents(mActivity, mapp, preferences) + name + ".pdf");
                                                        out = new FileOutputStream(file);
                                                        byte[] buf = new byte[1048576];
                                                        int len;
                                                        while ((len = in.read(buf)) != -1) {
                                                            out.write(buf, 0, len);
                                                        }
                                                        out.flush();
                                                        out.close();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        if (out != null) {
                                                            try {
                                                                out.close();
                                                            } catch (IOException e1) {
                                                                e1.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                    IOUtils.closeQuietly(in);
                                                    if (file != null) {
                                                        list.add(file.getPath());
                                                    } else {
                                                        Message message = new Message();
                                                        message.what = 788;
                                                        handler.sendMessage(message);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Marks the batch as shared so message 122 opens the main
                                    // screen.
                                    intent_mu_pdf = true;
                                    mapp.setPdfPath(list);
                                    loadPDF_readImage_MultiplePdf();
                                }
                            }
                        } else {
                            // Any other shared type is refused with message 788.
                            Message message = new Message();
                            message.what = 788;
                            handler.sendMessage(message);
                        }
                    }
                }).start();
            } else {
                // PDFs already chosen inside the app
                if (mapp.getPdfPath_list().size() > 0) {
                    // PDFs chosen inside the app: one is imported into a single folder, several
                    // each into a folder of its own.
                    isJInruThreadImage = true;
                    showProgressDialog("", getResources().getString(R.string.processing));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mapp.getPdfPath_list().size() == 1) {
                                loadPDF_readImage(new File(mapp.getPdfPath_list().get(0)));
                            } else {
                                // "where" is forced false so makefolder creates a new folder for
                                // each PDF.
                                intent_mu_pdf = false;
                                editor.putBoolean("where", false);
                                editor.commit();
                                loadPDF_readImage_MultiplePdf();
                            }
                        }
                    }).start();
                } else {
                    isJInruThreadImage = false;
                }
            }
        }
        // Plain picture batches are built right away on the UI thread.
        if (!isJInruThreadImage) {
            processdata();
        }
    }


    /**
     * Imports each PDF in mapp's list on the calling worker thread. Every PDF gets its own folder
     * from makefolder, every page is rendered and written as a processed and an original JPEG, and
     * a copy of the PDF goes into the folder. A failure on one PDF posts 799 and the loop moves
     * on; message 122 is posted at the end.
     */
    private void loadPDF_readImage_MultiplePdf() {

        boolean isNeedDelete = false;
        for(int index = 0; index < mapp.getPdfPath_list().size(); index++){
            final int currentpdf = index + 1;
            try {
                final File file = new File(mapp.getPdfPath_list().get(index));
                // PDFBox is opened only to count the pages and is closed at once; Pdfium does the
                // rendering.
                PDDocument document = PDDocument.load(file);
                final int pages = document.getNumberOfPages();
                document.close();
                // A PDF read from the downloads directory marks that directory for deletion once
                // all PDFs are done.
                if(file.getPath().contains(StorageUtils.getpath_root_downloads(mActivity, mapp, preferences))){
                    isNeedDelete = true;
                }
                // makefolder resets path, cacheLocation and the numbering for this PDF and adds
                // its folder to all_makefolder_list.
                makefolder(file.getName());
                mapp.setProcessstype(1);
                for (int i = 0; i < pages; i++) {
                    final int pageNumber = i + 1;
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The dialog text is set on the UI thread: page number, page count,
                            // and which PDF of how many.
                            showProgressDialog("",getResources().getString(R.string.processin) + " " + pageNumber + " " + getString(R.string.of) + " " + pages + " , "+currentpdf+"-"+mapp.getPdfPath_list().size());
                        }
                    });

                    // A new Pdfium document is opened for every page and closed in the finally
                    // block.
                    DisplayMetrics dm = getResources().getDisplayMetrics();
                    PdfiumCore pdfiumCore = new PdfiumCore(context);
                    ParcelFileDescriptor fileDescriptor = context.getContentResolver().openFileDescriptor(Uri.fromFile(file), "r");
                    PdfDocument doc = pdfiumCore.newDocument(fileDescriptor);
                    try {
                        pdfiumCore.openPage(doc, i);
                        // Page points are scaled by 1 + densityDpi / 72 in integer maths; at 420
                        // dpi that is 1 + 5 = 6, so a 595-point page width becomes 3570 pixels.
                        int width = pdfiumCore.getPageWidthPoint(doc, i) * (1 + (dm.densityDpi / 72));
                        int height = pdfiumCore.getPageHeightPoint(doc, i) * (1 + (dm.densityDpi / 72));
                        double zoom;
                        // Both branches compute zoom = sqrt(area / pictures_max), so every page
                        // ends near pictures_max pixels and smaller pages are enlarged. A 3570 by
                        // 5052 page with a pictures_max of 4,000,000 gets zoom 2.12 and renders at
                        // 1681 by 2379.
                        if ((width * height) > mapp.getPictures_max()) {
                            int picturesSize = (width * height);
                            zoom = Math.sqrt((picturesSize * 1.0) / (mapp.getPictures_max()));
                        } else {
                            zoom = Math.sqrt((width * height * 1.0) / mapp.getPictures_max());
                        }
                        int x = (int) (width / zoom);
                        int y = (int) (height / zoom);

                        // ARGB_8888 takes 4 bytes per pixel, so a 1681 by 2379 page needs about 16
                        // MB.
                        pageImage = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
                        pdfiumCore.renderPageBitmap(doc, pageImage, i, 0, 0,
                                x, y);
                    } finally {
                    pdfiumCore.closeDocument(doc);
                    }

                    if (pageImage != null) {
                        // The page index doubles as the file number offset, so pages are numbered
                        // id2222 + i in page order.
                        process_ImprotPDFMoenth(pageImage, i);
                    } else {
                        Message msg = new Message();
                        msg.what = 799;
                        handler.sendMessage(msg);
                    }
                }

                // The selected tag (index above 1) is written into this PDF's folder when pages go
                // to new folders.
                if (!preferences.getBoolean("where", false)) {
                    if (preferences.getInt("main_tag_select_index", 0) > 1) {
                        if (mapp.getMain_tagslist() != null) {
                            if (mapp.getMain_tagslist().size() > preferences.getInt("main_tag_select_index", 0)) {
                                Utils.write_tag_text(path + "/" + ".Tags" + "/", mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index", 0)).getTagsName());
                            }
                        }
                    }
                }
                File cache_pdf = new File(path + path.substring(path.lastIndexOf("/") + 1) + ".pdf");
                // The source PDF is copied into the document folder and listed so it also gets a
                // database row.
                copy(file, cache_pdf);
                all_process_image_list.add(cache_pdf.getPath());
            } catch (Exception e) {
                // A failure on one PDF posts 799, and the next PDF is still imported.
                e.printStackTrace();
                Message msg = new Message();
                msg.what = 799;
                handler.sendMessage(msg);
            }
        }
        // Deletes the downloads directory through Activity_Utils.deleteFile_consrc when any
        // imported PDF came from it.
        if(isNeedDelete){
            File rootfile = new File(StorageUtils.getpath_root_downloads(mActivity, mapp, preferences));
            Activity_Utils.deleteFile_consrc(rootfile);
        }
        Message msg = new Message();
        msg.what = 122;
        handler.sendMessage(msg);
    }

    /**
     * Imports one PDF on the calling worker thread like the multi-PDF loop, but into one folder,
     * posting 79 on failure and 121 on success. mapp's pending PDF list is replaced with an empty
     * one before the pages are rendered.
     */
    private void loadPDF_readImage(File file) {
        try {
            PDDocument document = PDDocument.load(file);
            final int pages = document.getNumberOfPages();
            document.close();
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
                try {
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
                } finally {
                pdfiumCore.closeDocument(doc);
                }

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


    /**
     * Copies file to newfile through a 1 KiB buffer until read returns 0 or -1. An IOException
     * reaches the caller.
     */
    public void copy(File file, File newfile) throws IOException {
        InputStream input = new FileInputStream(file);
        OutputStream output = new FileOutputStream(newfile);

        byte[] buf = new byte[1024];
        int len;
        while ((len = input.read(buf)) > 0) {
            output.write(buf, 0, len);
        }
        input.close();
        output.close();
    }


    /**
     * Decodes a whole image file. A missing file throws FileNotFoundException, an undecodable one
     * yields null from BitmapFactory, and the stream is closed either way.
     */
    private Bitmap decodeBitmapFile(File file) throws FileNotFoundException {
        FileInputStream in = new FileInputStream(file);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /** Blur size for strength index level (0..4, bw1..bw5); y picks the Y variants. */
    private GPUImageWrapper.eBlurSize blurSizeForLevel(int level, boolean y) {
        switch (level) {
            case 0: return y ? GPUImageWrapper.eBlurSize.BLURSIZE_2Y : GPUImageWrapper.eBlurSize.BLURSIZE_2;
            case 1: return y ? GPUImageWrapper.eBlurSize.BLURSIZE_1Y : GPUImageWrapper.eBlurSize.BLURSIZE_1;
            case 3: return y ? GPUImageWrapper.eBlurSize.BLURSIZE_1MY : GPUImageWrapper.eBlurSize.BLURSIZE_1M;
            case 4: return y ? GPUImageWrapper.eBlurSize.BLURSIZE_2MY : GPUImageWrapper.eBlurSize.BLURSIZE_2M;
            // Level 2 (bw3) and any other value, such as the -1 oldid of the fixed modes, give the
            // base size.
            default: return y ? GPUImageWrapper.eBlurSize.BLURSIZE_BASEY : GPUImageWrapper.eBlurSize.BLURSIZE_BASE;
        }
    }

    /**
     * Writes one rendered PDF page as two JPEGs in path: the processed file at quality 90,
     * recorded in all_process_image_list, and a ".original_" twin at quality 95. Both come from
     * the same scaled bitmap, which is recycled afterwards.
     */
    private void process_ImprotPDFMoenth(Bitmap pageImage, int index) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        int iMaxHeap = activityManager.getLargeMemoryClass();
        // The pixel budget is largeMemoryClass * maxperm / image quality in integer maths; with
        // 512, 20,000 and 8 it is 1,280,000 pixels.
        int ADJUST_DIP = iMaxHeap * mapp.maxperm / preferences.getInt("image_qualtiy", 8);
        if (ADJUST_DIP > mapp.getPictures_max()) {
            // A budget above pictures_max is capped to it, except at quality 4.
            if (preferences.getInt("image_qualtiy", 8) != 4) {
                ADJUST_DIP = mapp.getPictures_max();
            }
        }
        Bitmap tempBitmap = pageImage;
        Bitmap bitmap = tempBitmap;
        // A page under the budget is copied at its size. A larger one is scaled by sqrt(budget /
        // area) on both axes, so a 2000 by 2000 page with a 1,000,000 budget gets rate 0.5 and
        // becomes 1000 by 1000.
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
            // Names are the 14-digit timestamp, the size id and a three-digit number id2222 +
            // index: 7 becomes "007", 42 becomes "042", and 123 stays "123".
            int fanlyid11 = id2222 + index;
            picaddress = currenttime.substring(0, 14) + mapp.getSizeid();
            if (fanlyid11 < 10) {
                picaddress = picaddress + "00" + fanlyid11 + ".jpg";
            } else if (fanlyid11 < 100) {
                picaddress = picaddress + "0" + fanlyid11 + ".jpg";
            } else {
                picaddress = picaddress + fanlyid11 + ".jpg";
            }


            // When adding to an existing folder, a name already in nameList is replaced through
            // Util.checkNameExsit.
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
                // The scaled bitmap is recycled after the original is written, whether or not that
                // write failed.
                if (tempBitmap != null && !tempBitmap.isRecycled()) {
                    tempBitmap.recycle();
                }
            }

        } else {
            Message msg = new Message();
            msg.what = 200;
            handler.sendMessage(msg);
        }
    }

    /**
     * Writes a page as a quality-90 processed JPEG, recorded in all_process_image_list, and, if
     * originalbitmap is given and not recycled, a quality-100 ".original_" twin. File names follow
     * the same timestamp, size id and three-digit number rule as the PDF import.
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

    /**
     * Builds the page list from mapp's picture paths: each non-empty file becomes an entry with
     * its source, crop, processed and original paths, and an add-pages entry is appended. It then
     * attaches the pager and starts process_allimage_more. With no picture list the screen closes.
     */
    private void processdata() {

        if (mapp.getPicturepath() != null) {
            // makefolder must run first: it sets path, cacheLocation and id2222, which the paths
            // below are built from.
            makefolder(null);
            current_imageprocessDao_list = new ArrayList<>();
            boolean ifneedcopy = false;
            for (int i = 0; i < mapp.getPicturepath().size(); i++) {
                File test_file = new File(mapp.getPicturepath().get(i));
                // Empty files are skipped and reported once after the loop. The number still uses
                // i, so skipping the second of three files gives numbers 000 and 002.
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
                    // The crop file lives in the temporary directory, named by timestamp and
                    // index, and is removed on save.
                    String current_imageCProcessroppath = cacheLocation.getPath() + "/" + currenttime + i + ".jpg";
                    String current_processedimagepath = path + picaddress;

                    MoreProcess_allImageprocessDao moreProcess_allImageprocessDao = new MoreProcess_allImageprocessDao();
                    moreProcess_allImageprocessDao.setImagepath(mapp.getPicturepath().get(i));
                    moreProcess_allImageprocessDao.setOriginal_imagepath(original_processedimagepath);
                    moreProcess_allImageprocessDao.setCurrent_cropimage_imagepath(current_imageCProcessroppath);
                    moreProcess_allImageprocessDao.setCurrentprocess_imagepath(current_processedimagepath);
                    // New entries start with the default id and lastid resolved in
                    // initViewAndListener.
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
            // The trailing entry has no paths; selecting it puts the screen in add-pages mode.
            MoreProcess_allImageprocessDao addallImageprocessDao = new MoreProcess_allImageprocessDao();
            addallImageprocessDao.setIs_addpages(true);
            current_imageprocessDao_list.add(addallImageprocessDao);

            if (current_imageprocessDao_list != null) {
                adapter = new MoreprocessAdapter(mActivity, current_imageprocessDao_list);
                moreprocess_viewpager.setAdapter(adapter);
                moreprocess_viewpager.setPageMargin(Dip2px_px2dip_Utils.dip2px(10, mActivity));
                moreprocess_viewpager.setPageTransformer(true, new ZoomOutPageTransformer());
                // The screen starts on page 1, so the left arrow is hidden.
                more_process_pages_textview.setText(num + "/" + (current_imageprocessDao_list.size() - 1));
                moreprocess_viewpager.setCurrentItem(num - 1);

                more_process_left_imageview.setVisibility(View.GONE);
                more_process_right_imageview.setVisibility(View.VISIBLE);
                // All pages are then cropped and filtered on a thread pool.
                process_allimage_more();
            } else {
                finish();
            }


        } else {
            finish();
        }

    }

    /**
     * Disables every control once a PDF import has finished, so no action starts while the screen
     * hands over to the next one.
     */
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

    /**
     * Prepares page i on a pool thread. Pages in state 0 or 2 are loaded, cropped and filtered:
     * state 0 decodes the source at the chosen quality and saves it as the original, state 2
     * reloads the saved original. The crop goes to the crop file and the filter chosen by
     * process_id and process_lastid to the processed file; the page is then marked state 1 with
     * rotation 0. Other states and the add-pages entry are left alone; any exception posts 13.
     */
    private void processImageMethod(final int i) {
        MoreProcess_allImageprocessDao current_imageprocessDao = current_imageprocessDao_list.get(i);  //获取到当前的图片DAO类实例对象
        try {
            long ptt=System.currentTimeMillis();
            if (!current_imageprocessDao.getIs_addpages()) {  //判断是否为自动增加的页码
                if((current_imageprocessDao.getProcess_state()==0 || current_imageprocessDao.getProcess_state()==2)){
                        Bitmap a3_compass_image_yuan,a3_compass_image;
                        if(current_imageprocessDao.getProcess_state()==0){
                            //原图不存在时,重新生成原图，以备后续重做
                            a3_compass_image_yuan=CropPointDataUtils.getnewBitmap(mActivity,mapp,current_imageprocessDao.getImagepath(),preferences.getInt("image_qualtiy",8));
                            a3_compass_image=a3_compass_image_yuan;
                            //原图不存在的时候
                            File original_file = new File(current_imageprocessDao.getOriginal_imagepath());
                            if (original_file.exists()) {   //判断原文件路径下的图片是否存在
                                original_file.delete();    //删除原图
                            }
                            // The original is rewritten at quality 90 from the freshly decoded
                            // source.
                            OutputStream original_os = new BufferedOutputStream(new FileOutputStream(original_file));
                            a3_compass_image_yuan.compress(Bitmap.CompressFormat.JPEG, 90, original_os);
                            original_os.flush();
                            original_os.close();
                        }else if(current_imageprocessDao.getProcess_state()==2){ //有原图存在时，直接查找原图，以备后续后续重做
                            // State 2 reuses the original saved earlier instead of decoding the
                            // source again.
                            a3_compass_image=decodeBitmapFile(new File(current_imageprocessDao_list.get(i).getOriginal_imagepath()));
                        }else{
                            a3_compass_image=null;
                        }
                        //截取裁边区域
                        Bitmap a3_compass_image_cut = null;
                        int [] imageCrop = null;   //保存截取点
                        // Crop points set by hand in the crop screen win over auto-crop.
                        if(current_imageprocessDao_list.get(i).getCropImageView3() != null){   //判断是否有手动调整
                            //若图片有被手动调整过裁边
                            //根据倍数信息，返回相应的截图点到数组mCropData中
                            int [] point =current_imageprocessDao.getCropImageView3().getPoint();
                            int[] mCropData =new int[8];
                            float mBaseCropRate=current_imageprocessDao_list.get(i).getScale();  //获取缩放的倍数

                            // Hand-set points are in view coordinates and are divided by the
                            // page's scale to reach image pixels: a point at 300 with scale 0.5
                            // becomes 600. A scale of 0 keeps the points as they are.
                            for (int index = 0; index < 8; index++) {
                                if(mBaseCropRate!=0){ //为了防止分母为0的问题
                                    mCropData[index] = (int) (point[index]/mBaseCropRate);
                                }else {
                                    mCropData[index] = point[index];
                                }
                            }
                            // The page's left, top, right and bottom keep the view-coordinate
                            // points, while the crop itself used the scaled ones.
                            Point left = new Point(point[0], point[1]);
                            Point top = new Point(point[2], point[3]);
                            Point right = new Point(point[4], point[5]);
                            Point bottom = new Point(point[6], point[7]);
                            //背景图数据对应的裁剪边
                            current_imageprocessDao.setLeft(left);
                            current_imageprocessDao.setTop(top);
                            current_imageprocessDao.setRight(right);
                            current_imageprocessDao.setBottom(bottom);
                            a3_compass_image_cut = CropPointDataUtils.getCropBitmap(a3_compass_image, mCropData);  //截取图像
                            imageCrop = point;
                            current_imageprocessDao.setIs_auto_crop(true);
                        } else {
                            // With is_auto_crop on, its default, the crop points come from
                            // CropPointDataUtils' detection; otherwise the whole image is used
                            // uncropped.
                            if (preferences.getBoolean("is_auto_crop", true)) {
                                //若配置为先自动裁边，则按自动裁边的边来裁
                                imageCrop = CropPointDataUtils.getimageCrop_dada(mActivity, cacheLocation, a3_compass_image, i);   //通过算法得到的参数值
                                int[] mCropData = CropPointDataUtils.getCropData(a3_compass_image.getWidth(), a3_compass_image.getHeight(), imageCrop);
                                //根据传入数组来进行图片截取
                                a3_compass_image_cut = CropPointDataUtils.getCropBitmap(a3_compass_image, mCropData);   //截取图像
                                current_imageprocessDao.setIs_auto_crop(true);
                            } else {
                                a3_compass_image_cut = a3_compass_image;
                                current_imageprocessDao.setIs_auto_crop(false);
                            }
                        }
                        // Any old crop file is removed before the new crop is written.
                        File newFile = new File(current_imageprocessDao_list.get(i).getCurrent_cropimage_imagepath());
                        if (newFile.exists()) {   //判断文件路径下的图片是否存在
                            newFile.delete();    //删除旧的裁剪图
                        }
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(newFile));
                        a3_compass_image_cut.compress(Bitmap.CompressFormat.JPEG, 90, os);
                        os.flush();
                        os.close();
                        //更新小图显示
                        if (i==num-1) {  //判断当前处理的i值是否与当前选中的小图数值一致
                            // Only the page on screen has its thumbnails rebuilt, since the strip
                            // shows just that page.
                            loadcurrentSmallImageBitmap(); //重新加载小图
                        }
                        //后续处理操作
                        int pass_processid=current_imageprocessDao.getProcess_id();
                        int pass_lastpstid=current_imageprocessDao.getProcess_lastid();
                        Bitmap process_bitmap=a3_compass_image_cut;
                        if (process_bitmap!=null){
                            // Each process_id accepts only its own lastid range: 0 takes 7 to 11,
                            // 2 takes 1 to 5, 5 takes 19 to 23, 6 takes 13 to 17 and 1 takes 25 to
                            // 29, while 3 and 7 ignore lastid. A lastid outside the range, such as
                            // process_id 0 with lastid 3, leaves the cropped image unfiltered.
                            if(pass_processid==0){
                                if(pass_lastpstid==7){ //彩色1
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_2,  process_bitmap);
                                }else if(pass_lastpstid==8){ //彩色2
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_1,  process_bitmap);
                                }else if(pass_lastpstid==9){ //彩色3
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE,  process_bitmap);
                                }else if(pass_lastpstid==10){ //彩色4
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_1M,  process_bitmap);
                                }else if(pass_lastpstid==11){ //彩色5
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_2M,  process_bitmap);
                                }
                            }else if(pass_processid==2){//黑白自定义
                                if(pass_lastpstid==1){ //黑白1
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_2,  process_bitmap);
                                }else if(pass_lastpstid==2){ //黑白2
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_1,  process_bitmap);
                                }else if(pass_lastpstid==3){ //黑白3
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE,  process_bitmap);
                                }else if(pass_lastpstid==4){ //黑白4
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_1M,  process_bitmap);
                                }else if(pass_lastpstid==5){ //黑白5
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_2M,  process_bitmap);
                                }
                            }else if(pass_processid==3){//灰色
                                process_bitmap= GPUImageWrapper.processGrayscale(context,  process_bitmap);  //处理成灰色
                            }else if(pass_processid==5){//彩色(优化版)
                                if(pass_lastpstid==19){ //彩色1Y
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_2Y,  process_bitmap);
                                }else if(pass_lastpstid==20){ //彩色2Y
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_1Y,  process_bitmap);
                                }else if(pass_lastpstid==21){ //彩色3Y
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY,  process_bitmap);
                                }else if(pass_lastpstid==22){ //彩色4Y
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_1MY,  process_bitmap);
                                }else if(pass_lastpstid==23){ //彩色5Y
                                    process_bitmap= GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_2MY,  process_bitmap);
                                }
                            }else if(pass_processid==6){// 黑白 (优化版)
                                if(pass_lastpstid==13){ //黑白1Y
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_2Y,  process_bitmap);
                                }else if(pass_lastpstid==14){ //黑白2Y
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_1Y,  process_bitmap);
                                }else if(pass_lastpstid==15){ //黑白3Y
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY,  process_bitmap);
                                }else if(pass_lastpstid==16){ //黑白4Y
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_1MY,  process_bitmap);
                                }else if(pass_lastpstid==17){ //黑白5Y
                                    process_bitmap= GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_2MY,  process_bitmap);
                                }
                            }else if(pass_processid==1){ //亮度自定义
                                if(pass_lastpstid==25){ //彩色1L
                                    process_bitmap= GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_2,  process_bitmap);
                                    process_bitmap= GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_2,  process_bitmap);
                                }else if(pass_lastpstid==26){ //彩色2L
                                    process_bitmap= GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_1,  process_bitmap);
                                    process_bitmap= GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_1,  process_bitmap);
                                }else if(pass_lastpstid==27){ //彩色3L
                                    process_bitmap= GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE,  process_bitmap);
                                    process_bitmap= GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE,  process_bitmap);
                                }else if(pass_lastpstid==28){ //彩色4L
                                    process_bitmap= GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_1M,  process_bitmap);
                                    process_bitmap= GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_1M,  process_bitmap);
                                }else if(pass_lastpstid==29){ //彩色5L
                                    process_bitmap= GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_2M,  process_bitmap);
                                    process_bitmap= GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_2M,  process_bitmap);
                                }
                            }else if (pass_processid==7){//亮度标准
                                process_bitmap= GPUImageWrapper.processContrast1(context,  process_bitmap);  //处理亮度,默认值一
                                process_bitmap= GPUImageWrapper.processBrightness1(context,  process_bitmap);
                            }
                            // The processed file at currentprocess_imagepath is overwritten; its
                            // length and the crop points are kept on the entry.
                            File file_processing = new File(current_imageprocessDao.getCurrentprocess_imagepath());
                            OutputStream os3 = new BufferedOutputStream(new FileOutputStream(file_processing));
                            process_bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os3);  //处理的最终图片文件,存储地址在currentprocess_imagepath
                            os3.flush();
                            os3.close();
                            current_imageprocessDao.setCurrentprocess_image_length(file_processing.length());  //更新长度
                            current_imageprocessDao.setSrcData(imageCrop);
                            // State 1 means done, so a later batch run skips this page.
                            current_imageprocessDao.setProcess_state(1); //将当前处理标记改为已经处理过的状态
                            current_imageprocessDao.setDegree(0); //处理完毕,旋转角度归0

                            // The old bitmap for this path is then removed from the shared memory
                            // cache so the pager decodes the new file.
                            current_imageprocessDao_list.set(i, current_imageprocessDao);
                            //判断缓存中原先是否存在上次操作的未删除的编辑缓存图，如果存在则删除，进行替换
                            if(mapp.getmMemoryCache().get(current_imageprocessDao.getCurrentprocess_imagepath())!=null){
                                mapp.getmMemoryCache().remove(current_imageprocessDao.getCurrentprocess_imagepath());
                            }
                        }
                        if(process_bitmap!=null && !process_bitmap.isRecycled()){
                            process_bitmap.recycle();
                        }
                        //释放内存
                        if(a3_compass_image!=null&&!a3_compass_image.isRecycled()){
                            a3_compass_image.recycle();
                        }
                        Log.i("TAG","=======ptt===="+(System.currentTimeMillis()-ptt));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message msg=new Message();
            msg.what=13;
            handler.sendMessage(msg);
        }
    }

    /**
     * Queues processImageMethod for every list entry, the add-pages entry included, on a pool of
     * mapp.getThreads() threads. After each task a 780 reports the share of finished tasks, and
     * 781 is posted once the count reaches the list size. Three pages plus the add-pages entry
     * make four tasks, reporting 25, 50, 75 and 100.
     */
    private void process_allimage_more() {
        int tp = mapp.getThreads();
        ExecutorService exec = Executors.newFixedThreadPool(tp);
        String process=getResources().getString(R.string.processing);
        showProgressDialog2("",process,0);  // 显示加载中提示
        // The shared counter is reset here, so this batch must not overlap applytoallpages or an
        // add-pages run, which reset and count the same counter.
        Counter_Atomiclong.setCurrentValueinit();
        for (int i = 0; i <current_imageprocessDao_list.size() ; i++) {
            final int pt=i;
            // 开始批量处理
            exec.execute(new Runnable() {

                @Override
                public void run() {
                    processImageMethod(pt); //执行后续处理方法
                    Counter_Atomiclong.addOne(); //添加计数
                    Message msg=new Message();
                    msg.what=780;
                    msg.obj=getResources().getString(R.string.processing);
                    // progress = finished / entries * 100, truncated: 1 of 3 gives 33.
                    int progress_value=(int)((((float)Counter_Atomiclong.getValue())/((float)current_imageprocessDao_list.size()))*100);
                    msg.arg1=progress_value;
                    handler.sendMessage(msg);
                    if(String.valueOf(Counter_Atomiclong.getValue()).equals(String.valueOf(current_imageprocessDao_list.size())) || progress_value==100){
                        Message msg2=new Message();
                        msg2.what=781;
                        handler.sendMessage(msg2);   //执行完毕
                    }
                }
            });
        }
        // shutdown lets queued tasks finish and only stops new ones from being queued.
        exec.shutdown();
    }

    /**
     * Drops the current page's thumbnail cache and asks the handler, through 776, to build it
     * again.
     */
    private void loadcurrentSmallImageBitmap() {
        Process_Smallimage_Utils.delete_small_cache(mapp,compressJpeg_Path, num - 1);
        Message m2=new Message();
        m2.what=776;
        m2.arg1=num-1;
        handler.sendMessage(m2);

    }


    /**
     * Binds the views and listeners, then resolves the starting filter: id from "processid" (2 by
     * default), lastid as that group's middle strength or the stored "process" value when id is 4,
     * the highlighted strength button, and current_process_index.
     */
    private void initViewAndListener()
    {

        // Ordered so index 0 is bw1 and index 4 is bw5, matching oldid.
        mid = new int[]{R.drawable.yuan5, R.drawable.yuan4, R.drawable.yuan3, R.drawable.yuan2, R.drawable.yuan1};
        mid2 = new int[]{R.drawable.yuan5_huan, R.drawable.yuan4_huan, R.drawable.yuan3_huan, R.drawable.yuan2_huan, R.drawable.yuan1_huan};

        more_process_left_imageview = (ImageView) findViewById(R.id.more_process_left_imageview);
        more_process_right_imageview = (ImageView) findViewById(R.id.more_process_right_imageview);
        more_process_left_imageview.setOnClickListener(mListener);
        more_process_right_imageview.setOnClickListener(mListener);


        more_process_pages_textview = (TextView)findViewById(R.id.more_process_pages_textview);

        moreprocess_rotate_linearlayout = (LinearLayout)findViewById(R.id.moreprocess_rotate_linearlayout);
        moreprocess_fitler_linearlayout = (LinearLayout)findViewById(R.id.moreprocess_fitler_linearlayout);
        moreprocess_delete_linearlayout = (LinearLayout)findViewById(R.id.moreprocess_delete_linearlayout);
        moreprocess_retake_linearlayout = (LinearLayout)findViewById(R.id.moreprocess_retake_linearlayout);
        moreprocess_crop_linearlayout = (LinearLayout)findViewById(R.id.moreprocess_crop_linearlayout);
        moreprocess_rotate_imageview = (ImageView)findViewById(R.id.moreprocess_rotate_imageview);
        moreprocess_fitler_imageview = (ImageView)findViewById(R.id.moreprocess_fitler_imageview);
        moreprocess_delete_imageview = (ImageView)findViewById(R.id.moreprocess_delete_imageview);
        moreprocess_retake_imageview = (ImageView)findViewById(R.id.moreprocess_retake_imageview);
        moreprocess_crop_imageview = (ImageView)findViewById(R.id.moreprocess_crop_imageview);
        moreprocess_rotate_textview = (TextView)findViewById(R.id.moreprocess_rotate_textview);
        moreprocess_fitler_textview = (TextView)findViewById(R.id.moreprocess_fitler_textview);
        moreprocess_delete_textview = (TextView)findViewById(R.id.moreprocess_delete_textview);
        moreprocess_retake_textview = (TextView)findViewById(R.id.moreprocess_retake_textview);
        moreprocess_crop_textview = (TextView)findViewById(R.id.moreprocess_crop_textview);

        moreprocess_rotate_linearlayout.setOnClickListener(mListener);
        moreprocess_fitler_linearlayout.setOnClickListener(mListener);
        moreprocess_delete_linearlayout.setOnClickListener(mListener);
        moreprocess_retake_linearlayout.setOnClickListener(mListener);
        moreprocess_crop_linearlayout.setOnClickListener(mListener);

        moreprocess_viewpager = (MoreProcessViewPager)findViewById(R.id.moreprocess_viewpager);

        // Every page change, by swipe or by setCurrentItem, goes through show_pageselectMethod.
        moreprocess_viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int i, float v, int i1)
            {

            }

            @Override
            public void onPageSelected(int i)
            {
                show_pageselectMethod(i);
            }

            @Override
            public void onPageScrollStateChanged(int i)
            {
                switch (i)
                {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        Log.i("TAG", "===========lastid11=====" + curryid + "   " + current_imageprocessDao_list.get(num - 1).getProcess_lastid());
                        break;
                }
            }

        });

        moreprocess_save_imageview = (ImageView)findViewById(R.id.moreprocess_save_imageview);
        moreprocess_save_imageview.setOnClickListener(mListener);

        moreprocess_all_imageprocess_applyallpagses_linearlayout = (LinearLayout)findViewById(R.id.moreprocess_all_imageprocess_applyallpagses_linearlayout);
        moreprocess_all_imageprocess_applyallpagses_linearlayout.setVisibility(View.VISIBLE);

        moreprocess_all_imageprocess_applyallpagses_imageview = (ImageView) findViewById(R.id.moreprocess_all_imageprocess_applyallpagses_imageview);

        if(is_applyallpages)
        {
            moreprocess_all_imageprocess_applyallpagses_imageview.setImageResource(R.drawable.preview_process_setting_crop_sel);
        }else
        {
            moreprocess_all_imageprocess_applyallpagses_imageview.setImageResource(R.drawable.preview_process_setting_crop);
        }

        moreprocess_all_imageprocess_applyallpagses_linearlayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Turning the switch on applies the current choice to every page at once; turning
                // it off changes nothing already done.
                if(is_applyallpages)
                {
                    moreprocess_all_imageprocess_applyallpagses_imageview.setImageResource(R.drawable.preview_process_setting_crop);
                    is_applyallpages = false;
                }else {
                    moreprocess_all_imageprocess_applyallpagses_imageview.setImageResource(R.drawable.preview_process_setting_crop_sel);
                    is_applyallpages = true;
                    applytoallpages();
                }
            }
        });

        //==================更多功能moreprocess1_activity_horizontalListView======================

        moreprocess1_activity_horizontalListView_relativelayout = (RelativeLayout)findViewById(R.id.moreprocess1_activity_horizontalListView_relativelayout);
        moreprocess1_activity_horizontalListView_relativelayout.setVisibility(View.VISIBLE);

        moreprocess1_activity_horizontalListView = (HorizontalListView)findViewById(R.id.moreprocess1_activity_horizontalListView);

        moreprocess1_activity_horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // A page still being prepared has no processed path yet; the add-pages entry has
                // none either.
                if (current_imageprocessDao_list.get(num - 1).getCurrentprocess_imagepath() == null)
                {
                    Toast.makeText(mActivity, getResources().getString(R.string.pleasewait), Toast.LENGTH_SHORT).show();
                    return;
                }

                // List positions match current_process_index: 0 threshold (curryid 3), 1 fixed
                // contrast and brightness (30), 2 threshold Y (15), 3 contrast (27), 4 document
                // (9), 5 document Y (21), 6 gray (6). Tapping the mode already in use does
                // nothing, and with marks present codes 7 to 13 go through show_clearmarks.
                switch (i)
                {

                    case 0:
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            if (current_process_index != 0)
                            {
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 7);
                                } else
                                {
                                    process_bw1_meonth();
                                }
                            }
                        }
                        break;

                    case 1:
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            if (current_process_index != 1)
                            {
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 8);
                                } else
                                {
                                    process_mgauto_meonth();
                                }
                            }
                        }

                        break;
                    case 2:
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            if (current_process_index != 2)
                            {
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 9);
                                } else
                                {
                                    process_bw2_meonth();
                                }
                            }
                        }
                        break;

                    case 3:
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            if (current_process_index != 3)
                            {
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 10);
                                } else
                                {
                                    process_photo_meonth();
                                }
                            }
                        }
                        break;

                    case 4:
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            if (current_process_index != 4)
                            {
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 11);
                                } else
                                {
                                    process_color1_meonth();
                                }
                            }
                        }
                        break;

                    case 5:
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            if (current_process_index != 5)
                            {
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 12);
                                } else
                                {
                                    process_color2_meonth();
                                }
                            }
                        }
                        break;

                    case 6:
                        if (isRunning)
                        {
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                            break;
                        } else
                        {
                            if (current_process_index != 6)
                            {
                                if (is_signature_and_graffiti)
                                {
                                    show_clearmarks(mActivity, 13);
                                } else
                                {
                                    process_gray_meonth();
                                }
                            }
                        }
                        break;

                }

            }
        });

        // The back arrow asks before discarding, like the Back key.
        more_process_photo_back = (ImageView)findViewById(R.id.more_process_photo_back);
        more_process_photo_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showBackmethod();
            }
        });

        bwlayout = (LinearLayout)findViewById(R.id.bwlayout);
        // The page size id goes into every new file name right after the timestamp.
        mapp.setSizeid(preferences.getInt("pagesize", 1));
        id = preferences.getInt("processid", 2);
        // processid 4 means the last used setting: the stored curryid ("process") is mapped to the
        // process type used for new pages.
        if (preferences.getInt("processid", 2) != 4)
        {
            mapp.setProcessstype(preferences.getInt("processid", 2));
        } else
        {
            // map the stored process value to a process type
            int process = preferences.getInt("process", 3);
            int type = 0;
            // Ranges: 25 to 29 or 0 give type 1, 6 gives 3, 1 to 5 give 2, 7 to 11 give 0, 13 to
            // 17 give 6, 30 gives 7, and 12 or 18 to 24 give 5. A stored 16, for example, gives
            // type 6.
            if ((process > 24 && process < 30) || process == 0)
            {
                type = 1;
            } else if (process == 6)
            {
                type = 3;
            } else if (process < 6)
            {
                type = 2;
            } else if (process > 6 && process < 12)
            {
                type = 0;
            } else if (process > 12 && process < 18)
            {
                type = 6;
            } else if (process == 30)
            {
                type = 7;
            } else
            {
                type = 5;
            }
            mapp.setProcessstype(type);
        }
        process_progreebar = (ProgressBar) findViewById(R.id.more_process_progreebar);
        // The same ranges give id from the stored value, except that 0 falls into the below-6
        // branch here and gives 2; the stored value itself becomes lastid.
        if (id == 4)
        {
            lastid = preferences.getInt("process", 3);
            if (lastid > 24 && lastid < 30)
            {
                id = 1;
            } else if (lastid == 6)
            {
                id = 3;
            } else if (lastid < 6)
            {
                id = 2;
            } else if (lastid > 6 && lastid < 12)
            {
                id = 0;
            } else if (lastid > 12 && lastid < 18)
            {
                id = 6;
            } else if (lastid == 30)
            {
                id = 7;
            } else
            {
                id = 5;
            }

        } else if (id == 0)
        {
            // Other groups start at their middle strength: 9, 27, 3, 21 and 15 all leave 3 after %
            // 6, which is bw3, while gray and the fixed mode use 6 and 30.
            lastid = 9;
        } else if (id == 1)
        {
            lastid = 27;
        } else if (id == 2)
        {
            lastid = 3;
        } else if (id == 3)
        {
            lastid = 6;
        } else if (id == 5)
        {
            lastid = 21;
        } else if (id == 6)
        {
            lastid = 15;
        } else if (id == 7)
        {
            lastid = 30;
        }
        // curryid starts equal to the default strength.
        curryid = lastid;
        bw1 = (ImageView) bwlayout.findViewById(R.id.bw1);
        bw2 = (ImageView) bwlayout.findViewById(R.id.bw2);
        bw3 = (ImageView) bwlayout.findViewById(R.id.bw3);
        bw4 = (ImageView) bwlayout.findViewById(R.id.bw4);
        bw5 = (ImageView) bwlayout.findViewById(R.id.bw5);
        bw1.setOnClickListener(mListener2);
        bw2.setOnClickListener(mListener2);
        bw3.setOnClickListener(mListener2);
        bw4.setOnClickListener(mListener2);
        bw5.setOnClickListener(mListener2);

        if (mapp.isPad())
        {
            // lastid % 6 picks the button to highlight: 1 to 5 are bw1 to bw5, and 0 (as for 6 or
            // 30) highlights none.
            if (lastid % 6 == 1)
            {
                bw1.setImageResource(R.drawable.yuan5_huan);
                oldimageview = bw1;
            } else if (lastid % 6 == 2)
            {
                bw2.setImageResource(R.drawable.yuan4_huan);
                oldimageview = bw2;
            } else if (lastid % 6 == 3)
            {
                bw3.setImageResource(R.drawable.yuan3_huan);
                oldimageview = bw3;
            } else if (lastid % 6 == 4)
            {
                bw4.setImageResource(R.drawable.yuan2_huan);
                oldimageview = bw4;
            } else if (lastid % 6 == 5)
            {
                bw5.setImageResource(R.drawable.yuan1_huan);
                oldimageview = bw5;

            }
        } else
        {

            if (lastid % 6 == 1)
            {

                bw1.setImageResource(R.drawable.yuan5_huan);
                oldimageview = bw1;
            } else if (lastid % 6 == 2)
            {

                bw2.setImageResource(R.drawable.yuan4_huan);
                oldimageview = bw2;
            } else if (lastid % 6 == 3)
            {
                bw3.setImageResource(R.drawable.yuan3_huan);
                oldimageview = bw3;
            } else if (lastid % 6 == 4)
            {

                bw4.setImageResource(R.drawable.yuan2_huan);
                oldimageview = bw4;
            } else if (lastid % 6 == 5)
            {
                bw5.setImageResource(R.drawable.yuan1_huan);
                oldimageview = bw5;

            }
        }
        oldid = lastid % 6 - 1;
        // Groups 3 and 7 have a single result, so their strip is hidden and curryid forced to 6 or
        // 30; the other groups show the strip.
        if (id == 0)
        {
            bwlayout.setVisibility(View.VISIBLE);
            current_process_index = 4;
        } else if (id == 1)
        {
            bwlayout.setVisibility(View.VISIBLE);
            current_process_index = 3;
        } else if (id == 2)
        {
            bwlayout.setVisibility(View.VISIBLE);
            current_process_index = 0;
        } else if (id == 3)
        {
            bwlayout.setVisibility(View.INVISIBLE);
            curryid = 6;
            current_process_index = 6;
        } else if (id == 5)
        {
            bwlayout.setVisibility(View.VISIBLE);
            current_process_index = 5;
        } else if (id == 6)
        {
            bwlayout.setVisibility(View.VISIBLE);
            current_process_index = 2;
        } else if (id == 7)
        {
            bwlayout.setVisibility(View.INVISIBLE);
            curryid = 30;
            current_process_index = 1;

        }

    }

    /**
     * Makes page whichpage current. Rendered variants belong to one page, so the displayed bitmaps
     * and imageCache are dropped first. The add-pages entry switches to add-pages mode; a real
     * page loads its rotation, enables the tools, updates arrows and count, restores its filter
     * with RefreshView and asks for its thumbnails.
     */
    private void show_pageselectMethod(int whichpage) {
        this.bitmap2_crop_bb = null;
        this.bitmap2_currentprocess_bb = null;
        imageCache.clear();
        num = whichpage + 1;
        // The last index is the add-pages entry.
        if (whichpage == current_imageprocessDao_list.size() - 1) {
            //最后一页,都不可操作,除了照片
            setAddpagesMode();
        } else {
            //设置旋转角度
            degree = current_imageprocessDao_list.get(whichpage).getDegree();
            moreprocess_retake_linearlayout.setEnabled(true);
            moreprocess_rotate_linearlayout.setEnabled(true);
            moreprocess_fitler_linearlayout.setEnabled(true);
            moreprocess_crop_linearlayout.setEnabled(true);
            moreprocess_delete_linearlayout.setEnabled(true);

            moreprocess_retake_imageview.setImageResource(R.mipmap.morecrop_retake);
            moreprocess_rotate_imageview.setImageResource(R.mipmap.morecrop_rotate);
            moreprocess_crop_imageview.setImageResource(R.mipmap.morecrop_crop);
            moreprocess_fitler_imageview.setImageResource(R.mipmap.process_filter);
            moreprocess_delete_imageview.setImageResource(R.mipmap.morecrop_delete);

            moreprocess_retake_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            moreprocess_rotate_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            moreprocess_fitler_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            moreprocess_crop_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            moreprocess_delete_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.white));

            if (is_showfilter_state) {
                moreprocess_all_imageprocess_applyallpagses_linearlayout.setVisibility(View.VISIBLE);
                moreprocess1_activity_horizontalListView_relativelayout.setVisibility(View.VISIBLE);
                moreprocess_fitler_imageview.setImageResource(R.mipmap.process_filter_sel);
                if (current_process_index != 1
                        && current_process_index != 6) {
                    bwlayout.setVisibility(View.VISIBLE);
                } else {
                    bwlayout.setVisibility(View.INVISIBLE);
                }
            }
            more_process_pages_textview.setText(num + "/" + (current_imageprocessDao_list.size() - 1));

            // The list size counts the add-pages entry, so with three pages (size 4) page 3 still
            // has size > num and keeps the right arrow, which leads onto that entry.
            if (num == 1 && current_imageprocessDao_list.size() > 1) {
                more_process_left_imageview.setVisibility(View.GONE);
                more_process_right_imageview.setVisibility(View.VISIBLE);
            } else if (num == 1 && current_imageprocessDao_list.size() == 1) {
                more_process_left_imageview.setVisibility(View.GONE);
                more_process_right_imageview.setVisibility(View.GONE);
            } else if (num > 1 && current_imageprocessDao_list.size() > 1 && current_imageprocessDao_list.size() > num) {
                more_process_left_imageview.setVisibility(View.VISIBLE);
                more_process_right_imageview.setVisibility(View.VISIBLE);
            } else if (num > 1 && current_imageprocessDao_list.size() > 1 && current_imageprocessDao_list.size() == num) {
                more_process_left_imageview.setVisibility(View.VISIBLE);
                more_process_right_imageview.setVisibility(View.GONE);
            }

            if (current_imageprocessDao_list.size() > 0) {
                RefreshView(current_imageprocessDao_list.get(num - 1).getProcess_lastid());
                Log.i("TAG", "==========lastid====" + current_imageprocessDao_list.get(num - 1).getProcess_lastid());
            }

            Process_Smallimage_Utils.getProcess_small_image(mActivity,
                    current_imageprocessDao_list.get(whichpage).getCurrent_cropimage_imagepath(),
                    compressJpeg_Path,
                    whichpage,
                    degree,
                    handler);

        }
    }

    /**
     * Used on the add-pages entry: only the left arrow stays, the filter panels close, and the
     * page tools are greyed and disabled because there is no image.
     */
    public void setAddpagesMode() {
        more_process_left_imageview.setVisibility(View.VISIBLE);
        more_process_right_imageview.setVisibility(View.GONE);
        moreprocess_fitler_imageview.setImageResource(R.mipmap.process_filter);
        moreprocess1_activity_horizontalListView_relativelayout.setVisibility(View.GONE);
        bwlayout.setVisibility(View.GONE);
        moreprocess_all_imageprocess_applyallpagses_linearlayout.setVisibility(View.GONE);

        moreprocess_retake_imageview.setImageResource(R.mipmap.morecrop_retake_hui);
        moreprocess_rotate_imageview.setImageResource(R.mipmap.morecrop_rotate_hui);
        moreprocess_crop_imageview.setImageResource(R.mipmap.morecrop_crop_hui);
        moreprocess_fitler_imageview.setImageResource(R.mipmap.process_filter_hui);
        moreprocess_delete_imageview.setImageResource(R.mipmap.morecrop_delete_hui);

        moreprocess_retake_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
        moreprocess_rotate_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
        moreprocess_fitler_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
        moreprocess_crop_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.light));
        moreprocess_delete_textview.setTextColor(ContextCompat.getColor(mActivity, R.color.light));

        moreprocess_retake_linearlayout.setEnabled(false);
        moreprocess_rotate_linearlayout.setEnabled(false);
        moreprocess_fitler_linearlayout.setEnabled(false);
        moreprocess_crop_linearlayout.setEnabled(false);
        moreprocess_delete_linearlayout.setEnabled(false);
    }

    /**
     * Restores a page's filter state from its lastid: curryid, id, the highlighted strength
     * button, oldid and current_process_index. For lastid 16 that is id 6 and index 2, and 16 % 6
     * = 4 highlights bw4 with oldid 3.
     */
    private void RefreshView(int lastid) {
        curryid = lastid;
        // Same ranges as in initViewAndListener.
        if ((lastid > 24) && (lastid < 30)) {
            id = 1;
        } else if (lastid == 6) {
            id = 3;
        } else if (lastid < 6) {
            id = 2;
        } else if (lastid > 6 && lastid < 12) {
            id = 0;
        } else if (lastid > 12 && lastid < 18) {
            id = 6;
        } else if (lastid == 30) {
            id = 7;
        } else {
            id = 5;
        }
        if (mapp.isPad()) {
            switch (lastid % 6) {
                case 1:
                    bw1.setImageResource(R.drawable.yuan5_huan);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw1;
                    break;
                case 2:
                    bw2.setImageResource(R.drawable.yuan4_huan);
                    bw1.setImageResource(R.drawable.yuan5);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw2;
                    break;

                case 3:
                    bw3.setImageResource(R.drawable.yuan3_huan);
                    bw1.setImageResource(R.drawable.yuan5);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw3;
                    break;
                case 4:
                    bw4.setImageResource(R.drawable.yuan2_huan);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw1.setImageResource(R.drawable.yuan5);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw4;
                    break;

                case 5:
                    bw5.setImageResource(R.drawable.yuan1_huan);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw1.setImageResource(R.drawable.yuan5);
                    oldimageview = bw5;
                    break;
            }
        } else {
            switch (lastid % 6) {
                case 1:
                    bw1.setImageResource(R.drawable.yuan5_huan);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw1;
                    break;
                case 2:
                    bw2.setImageResource(R.drawable.yuan4_huan);
                    bw1.setImageResource(R.drawable.yuan5);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw2;
                    break;

                case 3:
                    bw3.setImageResource(R.drawable.yuan3_huan);
                    bw1.setImageResource(R.drawable.yuan5);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw3;
                    break;
                case 4:
                    bw4.setImageResource(R.drawable.yuan2_huan);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw1.setImageResource(R.drawable.yuan5);
                    bw5.setImageResource(R.drawable.yuan1);
                    oldimageview = bw4;
                    break;

                case 5:
                    bw5.setImageResource(R.drawable.yuan1_huan);
                    bw2.setImageResource(R.drawable.yuan4);
                    bw3.setImageResource(R.drawable.yuan3);
                    bw4.setImageResource(R.drawable.yuan2);
                    bw1.setImageResource(R.drawable.yuan5);
                    oldimageview = bw5;
                    break;
            }
        }
        oldid = lastid % 6 - 1;

        // map the filter group to its process index
        switch (id) {
            // The strength strip is shown only while the filter list is open; groups 3 and 7 hide
            // it and pin curryid to 6 or 30.
            case 0:
                if (moreprocess1_activity_horizontalListView_relativelayout.getVisibility() == View.VISIBLE)
                    bwlayout.setVisibility(View.VISIBLE);
                current_process_index = 4;
                break;
            case 1:
                if (moreprocess1_activity_horizontalListView_relativelayout.getVisibility() == View.VISIBLE)
                    bwlayout.setVisibility(View.VISIBLE);
                current_process_index = 3;
                break;
            case 2:
                if (moreprocess1_activity_horizontalListView_relativelayout.getVisibility() == View.VISIBLE)
                    bwlayout.setVisibility(View.VISIBLE);
                current_process_index = 0;
                break;
            case 3:
                bwlayout.setVisibility(View.INVISIBLE);
                this.curryid = 6;
                current_process_index = 6;
                break;
            case 5:
                if (moreprocess1_activity_horizontalListView_relativelayout.getVisibility() == View.VISIBLE)
                    bwlayout.setVisibility(View.VISIBLE);
                current_process_index = 5;
                break;
            case 6:
                if (moreprocess1_activity_horizontalListView_relativelayout.getVisibility() == View.VISIBLE)
                    bwlayout.setVisibility(View.VISIBLE);
                current_process_index = 2;
                break;
            case 7:
                bwlayout.setVisibility(View.INVISIBLE);
                this.curryid = 30;
                current_process_index = 1;
                break;
        }

    }

    /**
     * Only the base class sees results; camera and crop results are picked up in onResume through
     * mapp.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Chooses the folder for new pages and the numbering start. With "where" true the pages join
     * the save path itself and id2222 continues the numbers already there. Otherwise a new folder
     * is made under it, named after s1 (a PDF name) or the default document name, with "(n)" added
     * if the name is taken, and recorded in preferences and all_makefolder_list.
     */
    public void makefolder(String s1) {

        cacheLocation = new File(StorageUtils.getpath_temporary_picture(mActivity, mapp, preferences));
        path = mapp.getSavePath();

        String path2 = null;
        String replace = null;
        if (preferences.getBoolean("where", false)) {
            path = mapp.getSavePath();
        } else {
            String docname2 = Utils.getdocname(preferences.getInt("seft_docname_index", 0));


            if (s1 != null) {
                replace = s1.replace(".pdf", "");
                // A 14-digit all-digit name, as the timestamp fallback for unnamed shares
                // produces, is replaced by the default document name.
                if (replace.matches("[0-9]*") && replace.length() == 14) {
                    replace = Utils.getdocname(preferences.getInt("seft_docname_index", 0));
                }
                path2 = path + replace;
            } else {
                replace = docname2;
                path2 = path + replace;
            }
            File path_path = new File(path2);
            if (path_path.exists()) {
                int index = 1;
                // findFile tries name(1), name(2) and so on until one is free: with "Doc" and
                // "Doc(1)" present the folder becomes "Doc(2)".
                while ((findFile(replace + "(" + index + ")")) != -1) {
                    index++;
                }
                path = path + replace + "(" + index + ")";
                // folder_path and folder_name are stored without the trailing "/", which is
                // appended afterwards.
                editor.putString("folder_path", path);
                editor.putString("folder_name", replace + "(" + index + ")");
                path += "/";
            } else {
                path = path + replace;
                editor.putString("folder_path", path);
                editor.putString("folder_name", replace);
                path += "/";
            }
            editor.commit();
            File filedoc = new File(path);
            filedoc.mkdirs();
            all_makefolder_list.add(path);
        }


        if (preferences.getBoolean("where", false)) {
            // Collects the names in the current folder that match Utils.pattern and sorts them
            // with Util.comparator3. The last name's digits after the 14-digit timestamp and the
            // one size character, up to ".jpg", give the highest number: a name ending in size id
            // 1 then "012.jpg" yields 12, so id2222 becomes 13.
            ArrayList<DataBaseDao> list = datebaseUtil.getAll_Synchronize_table_parentID(preferences.getString("folder_path_current_id", Utils.main_parent_id));
            nameList = new ArrayList<String>();

            for (DataBaseDao data : list) {

                if (data.getFile_name().matches(Utils.pattern)) {
                    nameList.add(data.getFile_name());
                }
            }
            if (nameList.size() > 0) {
                Collections.sort(nameList, Util.comparator3);

                id2222 = Integer.parseInt(nameList.get(nameList.size() - 1).substring(15, nameList.get(nameList.size() - 1).length() - 4)) + 1;
            }
        } else {
            // A new folder starts its numbering at 0.
            id2222 = 0;
        }

    }

    /**
     * Opens the camera to replace the current page. Flag 2 on mapp tells onResume to run
     * retakeCurrentImageMethod with the new photo path; tablets use the pad camera and phones the
     * camera chosen in settings.
     */
    private void retakemethod() {
        if (isRunning) {
            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
        } else {
            if ((current_imageprocessDao_list == null) || (current_imageprocessDao_list.size() <= 0) || (current_imageprocessDao_list.get(num - 1).getIs_addpages())) {

                Toast.makeText(mActivity, getResources().getString(R.string.dataerror), Toast.LENGTH_SHORT).show();
            } else {

                mapp.setIs_editphoto_retake_or_moreprocess_retake(2);
                Intent intent_retake;
                if (mapp.isPad()) {
                    intent_retake = new Intent(context, Activity_PadCamera.class);
                } else {
                    intent_retake = !preferences.getBoolean("setting_isenable_new_camera",false)?new Intent(context, Activity_CameraPreview.class):new Intent(context, Activity_CameraPreview2.class);
                }
                startActivity(intent_retake);
            }
        }

    }

    /**
     * Adds pages through the camera, asking for camera permission first from API 23; istake lets
     * the permission result continue the request.
     */
    public void addpageMethod() {

        if (Build.VERSION.SDK_INT >= 23) {
            if (Android11PermissionsUtils.isCheckPermission(context, 0)) {
                takePicture();
            } else {
                istake = true;
                Android11PermissionsUtils.requstPermisstion(mActivity, Android11PermissionsUtils.PERMISSION_camera);
            }
        } else {
            takePicture();
        }

    }

    /**
     * Flag 3 on mapp makes onResume pass the returned photo paths to
     * addpages_process_allimage_more.
     */
    public void takePicture() {
        mapp.setIs_editphoto_retake_or_moreprocess_retake(3);
        Intent intent;
        if (mapp.isPad()) {
            intent = new Intent(mActivity, Activity_PadCamera.class);
        } else {
            intent = !preferences.getBoolean("setting_isenable_new_camera",false)?new Intent(mActivity, Activity_CameraPreview.class):new Intent(mActivity, Activity_CameraPreview2.class);
        }
        mActivity.startActivity(intent);
    }

	/** Deletes a page's processed, original and cropped files, those whose path is set. */
	private void delete_page_files(MoreProcess_allImageprocessDao page) {
		for (String path : new String[]{page.getCurrentprocess_imagepath(), page.getOriginal_imagepath(), page.getCurrent_cropimage_imagepath()}) {
			if (path != null) {
				new File(path).delete();
			}
		}
	}

	/**
	 * Removes the current entry after its files were deleted. Thumbnail caches from this index on
	 * are dropped because later pages shift down one index. If only the add-pages entry remains
	 * the screen closes; otherwise the pager stays at the same index, now the next page, or lands
	 * on the add-pages entry when the last page was removed.
	 */
	private void delete_update() {
		if(current_imageprocessDao_list.get(num - 1).getCurrentprocess_imagepath() != null) {
			if(mapp.getmMemoryCache().get(current_imageprocessDao_list.get(num - 1).getCurrentprocess_imagepath()) != null) {
				mapp.getmMemoryCache().remove(current_imageprocessDao_list.get(num - 1).getCurrentprocess_imagepath());
			}
		}
		for (int i = num - 1; i < current_imageprocessDao_list.size(); i++) {
			Process_Smallimage_Utils.delete_small_cache(mapp,compressJpeg_Path,i);
		}
		bitmap2_crop_bb = null;
		imageCache.clear();
		degree = 0;
		current_imageprocessDao_list.remove(num - 1);
		if(adapter != null) adapter.notifyDataSetChanged();
		if(current_imageprocessDao_list.size() == 1) {
			finish();
		}else {
			moreprocess_viewpager.setCurrentItem(num - 1);
			// Deleting page 2 of 3 leaves size 3 > num 2, so "2/2" shows the page that moved up;
			// deleting page 3 of 3 leaves size 3 == num, shows "2/2" and enters add-pages mode.
			if(current_imageprocessDao_list.size() > num) {
				more_process_pages_textview.setText(num + "/" + (current_imageprocessDao_list.size() - 1));
				Process_Smallimage_Utils.getProcess_small_image(mActivity,
						current_imageprocessDao_list.get(num - 1).getCurrent_cropimage_imagepath(),
						compressJpeg_Path,
						num - 1,
						degree,
						handler);
			}else if(current_imageprocessDao_list.size() == num) {
				more_process_pages_textview.setText((num - 1) + "/" + (current_imageprocessDao_list.size() - 1));
				setAddpagesMode();
			}

		}

	}

	/**
	 * Saving is posted as message 104 so it runs after the messages already queued.
	 */
	private void save_moreprocess_method() {
		Message msg = new Message();
		msg.what = 104;
		handler.sendMessage(msg);
	}


	/**
	 * Writes the current mode and curryid onto the current page, so later batches, apply-to-all
	 * and returning to the page use them, and updates the strip's highlighted mode.
	 */
	private void Refresh_process_data() {
		if(current_imageprocessDao_list != null && current_imageprocessDao_list.size() > 0) {
			MoreProcess_allImageprocessDao moreprocess_allimageprocess = current_imageprocessDao_list.get(num - 1);
			if(!moreprocess_allimageprocess.getIs_addpages()) {
				if(current_process_index == 0) {
					moreprocess_allimageprocess.setProcess_id(2);
				}else if(current_process_index == 1) {
					moreprocess_allimageprocess.setProcess_id(7);
				}else if(current_process_index == 2) {
					moreprocess_allimageprocess.setProcess_id(6);
				}else if(current_process_index == 3) {
					moreprocess_allimageprocess.setProcess_id(1);
				}else if(current_process_index == 4) {
					moreprocess_allimageprocess.setProcess_id(0);
				}else if(current_process_index == 5) {
					moreprocess_allimageprocess.setProcess_id(5);
				}else if(current_process_index == 6) {
					moreprocess_allimageprocess.setProcess_id(3);
				}
				moreprocess_allimageprocess.setProcess_lastid(curryid);
				current_imageprocessDao_list.set(num - 1,moreprocess_allimageprocess);
				if(processAdapter != null) {
					processAdapter.current_process_index = current_process_index;
					processAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Gray has a single result: curryid 6 and the strip hidden.
	 */
	private void process_gray_meonth() {
		current_process_index = 6;
		bwlayout.setVisibility(View.INVISIBLE);
		curryid = 6;
		if(is_applyallpages) {
			applytoallpages();
		}else {
			grayScal();
		}
	}

	/**
	 * The fixed contrast and brightness mode has a single result: curryid 30 and the strip hidden.
	 */
	private void process_mgauto_meonth() {
		current_process_index = 1;
		bwlayout.setVisibility(View.INVISIBLE);
		curryid = 30;
		if(is_applyallpages) {
			applytoallpages();
		}else {
			mgColor_process();
		}
	}


	/**
	 * Switching mode resets the strength to the middle button bw3; here curryid 27 is contrast at
	 * base size. The old highlight is only reset when oldid is 0 to 4, since the fixed modes leave
	 * it at -1.
	 */
	private void process_photo_meonth() {
		bwlayout.setVisibility(View.VISIBLE);
		current_process_index = 3;
		if(oldid >= 0 && oldid<5) oldimageview.setImageResource(mid[oldid]);
		bw3.setImageResource(mid2[2]);
		oldimageview = bw3;
		oldid = 2;
		curryid = 27;
		if(is_applyallpages) {
			applytoallpages();
		}else {
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
		}
	}

	/**
	 * Threshold Y at middle strength, curryid 15, base Y size.
	 */
	private void process_bw2_meonth() {
		bwlayout.setVisibility(View.VISIBLE);
		current_process_index = 2;
		if(oldid >= 0 && oldid<5) oldimageview.setImageResource(mid[oldid]);
		bw3.setImageResource(mid2[2]);
		oldimageview = bw3;
		oldid = 2;
		curryid = 15;
		if(is_applyallpages) {
			applytoallpages();
		}else {
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASEY);
		}
	}

	/**
	 * Threshold at middle strength, curryid 3, base size.
	 */
	private void process_bw1_meonth() {
		bwlayout.setVisibility(View.VISIBLE);
		current_process_index = 0;
		if(oldid >= 0 && oldid<5) oldimageview.setImageResource(mid[oldid]);
		bw3.setImageResource(mid2[2]);
		oldimageview = bw3;
		oldid = 2;
		curryid = 3;
		if(is_applyallpages) {
			applytoallpages();
		}else {
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
		}
	}

	/**
	 * Document Y at middle strength, curryid 21, base Y size.
	 */
	private void process_color2_meonth() {
		bwlayout.setVisibility(View.VISIBLE);
		current_process_index = 5;
		if(oldid >= 0 && oldid<5) oldimageview.setImageResource(mid[oldid]);
		bw3.setImageResource(mid2[2]);
		oldimageview = bw3;
		oldid = 2;
		curryid = 21;
		if(is_applyallpages) {
			applytoallpages();
		}else {
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASEY);
		}
	}

	/**
	 * Document at middle strength, curryid 9, base size.
	 */
	private void process_color1_meonth() {
		bwlayout.setVisibility(View.VISIBLE);
		current_process_index = 4;
		if(oldid >= 0 && oldid<5) oldimageview.setImageResource(mid[oldid]);
		bw3.setImageResource(mid2[2]);
		oldimageview = bw3;
		oldid = 2;
		curryid = 9;
		if(is_applyallpages) {
			applytoallpages();
		}else {
			bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
		}
	}

	/**
	 * Rotates the current page by a further 90 degrees on a worker thread. The shown bitmap, or
	 * the processed file if none is shown, is rotated, cached under curryid and written back over
	 * the processed file; the page's degree and thumbnails are updated, then 12 shows it and 11
	 * reports failure.
	 */
	private void process_rotate_meonth() {
		showProgressDialog("",getResources().getString(R.string.processing));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// degree wraps around: 270 + 90 = 360 becomes 0.
					degree = degree + 90;
					degree = degree % 360;
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					if(bitmap2_currentprocess_bb == null) {
						bitmap2_currentprocess_bb = decodeBitmapFile(new File(current_imageprocessDao_list.get(num - 1).getCurrentprocess_imagepath()));
					}
					bitmap2_currentprocess_bb = Bitmap.createBitmap(bitmap2_currentprocess_bb,
							0,
							0,
							bitmap2_currentprocess_bb.getWidth(),
							bitmap2_currentprocess_bb.getHeight(),
							matrix,
							true);

					// Other cached variants were rendered at the old angle, so the cache keeps
					// only this one.
					imageCache.clear();
					if(curryid != 0) {
						imageCache.put(name[curryid - 1],new SoftReference<Bitmap>(bitmap2_currentprocess_bb));
					}
					current_imageprocessDao_list.get(num - 1).setDegree(degree);
					if(current_imageprocessDao_list.get(num - 1).getCurrentprocess_imagepath() != null) {
						mapp.getmMemoryCache().remove(current_imageprocessDao_list.get(num - 1).getCurrentprocess_imagepath());
						File f0 = new File(current_imageprocessDao_list.get(num - 1).getCurrentprocess_imagepath());
						if (f0.exists()) f0.delete();
						try {
							BufferedOutputStream bos =
									new BufferedOutputStream(new FileOutputStream(f0));
							bitmap2_currentprocess_bb.compress(Bitmap.CompressFormat.JPEG, 90, bos);
							bos.flush();
							bos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Thumbnails are rebuilt with the new degree.
					Process_Smallimage_Utils.delete_small_cache(mapp,compressJpeg_Path,num - 1);
					Process_Smallimage_Utils.getProcess_small_image(mActivity, current_imageprocessDao_list.get(num - 1).getCurrent_cropimage_imagepath(),
							compressJpeg_Path, num - 1, degree, handler);
					Message msg = new Message();
					msg.what = 12;
					handler.sendMessage(msg);
				}catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = 11;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Applies the fixed contrast and brightness mode (curryid 30) to the current page: a cached
	 * result is written straight to the processed file, otherwise the crop is decoded and
	 * getImagebig renders it.
	 */
	private void mgColor_process() {
		curryid = 30;
		if(imageCache.containsKey(name[curryid - 1]) && imageCache.get(name[curryid - 1]).get() != null) {
			process_progreebar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long current_time = System.currentTimeMillis();
                    File f0 = new File(current_imageprocessDao_list.get(num - 1).getCurrentprocess_imagepath());
                    if (f0.exists()) f0.delete();
                    try {
                        BufferedOutputStream bos =
                                new BufferedOutputStream(new FileOutputStream(f0));
                        // The soft reference is checked again on the worker, since it may have
                        // been cleared after the check above.
                        if (curryid != 0 && imageCache.containsKey(name[curryid - 1])
                                && imageCache.get(name[curryid - 1]).get() != null) {
                            bitmap2_currentprocess_bb = imageCache.get(name[curryid - 1]).get();
                            bitmap2_currentprocess_bb.compress(Bitmap.CompressFormat.JPEG, 90, bos);
                        }
                        bos.flush();
                        bos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.i("TAG", "===========bt====" + (System.currentTimeMillis() - current_time));
                    Message msg = new Message();
                    msg.what = 111;
                    handler.sendMessage(msg);

                }
            }).start();
		}else {
			process_progreebar.setVisibility(View.VISIBLE);
			moreprocess_viewpager.setScanScroll(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// isRunning is set on the worker and cleared by message 111 once the render
					// has been written.
					isRunning = true;
					try {
						bitmap2_crop_bb = decodeBitmapFile(new File(current_imageprocessDao_list.get(num -1).getCurrent_cropimage_imagepath()));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					getImagebig();
				}
			}).start();
		}

		// Refresh_process_data runs at once on the UI thread, before the worker ends, so the page
		// records the new mode immediately.
		Refresh_process_data();
	}

	/**
	 * Returns 1 when a file or folder named mpath sits directly in the save path, and -1 otherwise
	 * or when the directory cannot be listed.
	 */
	private int findFile(String mpath) {

		// 获取指定目录下的所有文件和目录名，写入到fileNames数组中并遍历
		String[] fileNames = new File(mapp.getSavePath()).list();
		if (fileNames != null) {
			for (int i = 0; i < fileNames.length; i++) {
				if (fileNames[i].equals(mpath)) {
					// 文件存在
					return 1;
				}
			}
		}
		return -1;

	}

	/**
	 * Selects strength 5. curryid adds a mode offset to 5: index 0 adds 0, 4 adds 6, 2 adds 12, 5
	 * adds 18 and 3 adds 24, giving 5, 11, 17, 23 or 29; modes 2 and 5 use the Y blur size. In
	 * modes 1 and 6 curryid stays 5 and nothing is rendered.
	 */
	private void process_meonth_bw5_meonth() {
		oldimageview.setImageResource(mid[oldid]);
		bw5.setImageResource(mid2[4]);
		oldimageview = bw5;
		oldid = 4;
		curryid = 5;
		if(current_process_index == 0) {
			curryid = 5;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_2M);
			}
		}else if(current_process_index == 4) {
			curryid = 5 + 6;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_2M);
			}
		}else if(current_process_index == 2) {
			curryid = 5 + 12;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_2MY);
			}
		}else if(current_process_index == 5) {
			curryid = 5 + 18;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_2MY);
			}
		}else if(current_process_index == 3) {
			curryid = 5 + 24;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_2M);
			}
		}
	}

	/**
	 * Strength 4 by the same rule: curryid 4, 10, 16, 22 or 28, with size 1M, or 1MY in modes 2
	 * and 5.
	 */
	private void process_meonth_bw4_meonth() {
		oldimageview.setImageResource(mid[oldid]);
		bw4.setImageResource(mid2[3]);
		oldimageview = bw4;
		oldid = 3;
		curryid = 4;
		if(current_process_index == 0) {
			curryid = 4;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_1M);
			}
		}else if(current_process_index == 4) {
			curryid = 4 + 6;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_1M);
			}
		}else if(current_process_index == 2) {
			curryid = 4 + 12;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_1MY);
			}
		}else if(current_process_index == 5) {
			curryid = 4 + 18;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_1MY);
			}
		}else if(current_process_index == 3) {
			curryid = 4 + 24;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_1M);
			}
		}
	}

	/**
	 * Strength 3 by the same rule: curryid 3, 9, 15, 21 or 27, with the base size, or base Y in
	 * modes 2 and 5.
	 */
	private void process_meonth_bw3_meonth() {
		oldimageview.setImageResource(mid[oldid]);
		bw3.setImageResource(mid2[2]);
		oldimageview = bw3;
		oldid = 2;
		curryid = 3;
		if(current_process_index == 0) {
			curryid = 3;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
			}
		}else if(current_process_index == 4) {
			curryid = 3 + 6;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
			}
		}else if(current_process_index == 2) {
			curryid = 3 + 12;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASEY);
			}
		}else if(current_process_index == 5) {
			curryid = 3 + 18;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASEY);
			}
		}else if(current_process_index == 3) {
			curryid = 3 + 24;
			if(is_applyallpages) {
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_BASE);
			}
		}
	}



	
	
	/**
	 * Strength 2 by the same rule: curryid 2, 8, 14, 20 or 26, with size 1, or 1Y in modes 2 and
	 * 5.
	 */
	private void process_meonth_bw2_meonth() {
		oldimageview.setImageResource(mid[oldid]);
		bw2.setImageResource(mid2[1]);
		oldimageview = bw2;
		oldid = 1;
		curryid = 2;
		
		if(current_process_index==0){
			curryid = 2;
			if(is_applyallpages){
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_1);
			}
		}else if(current_process_index==4){
			curryid = 2+6;;
			if(is_applyallpages){
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_1);
			}
		}else if(current_process_index==2){
			curryid = 2+12;;
			if(is_applyallpages){
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_1Y);
			}
		}else if(current_process_index==5){
			curryid = 2+18;;
			if(is_applyallpages){
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_1Y);
			}
		}else if(current_process_index==3){
			curryid = 2+24;;
			if(is_applyallpages){
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_1);
			}
		}
		
	
	
	}
	
	
	
	/**
	 * Strength 1 by the same rule: curryid 1, 7, 13, 19 or 25, with size 2, or 2Y in modes 2 and
	 * 5.
	 */
	private void process_meonth_bw1_meonth() {
		oldimageview.setImageResource(mid[oldid]);
		bw1.setImageResource(mid2[0]);
		oldimageview = bw1;
		oldid = 0;
		curryid = 1;
		
		if(current_process_index==0){
			curryid = 1;
			if(is_applyallpages){
				applytoallpages();
			}else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_2);
			}
		}else if(current_process_index==4){
			curryid = 1 + 6;
			if (is_applyallpages) {
				applytoallpages();
			} else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_2);
			}
		}else if(current_process_index==2){
			curryid = 1 + 12;
			if (is_applyallpages) {
				applytoallpages();
			} else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_2Y);
			}
		}else if(current_process_index==5){
			curryid = 1 + 18;
			if (is_applyallpages) {
				applytoallpages();
			} else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_2Y);
			}
		}else if(current_process_index==3){
			curryid = 1 + 24;
			if (is_applyallpages) {
				applytoallpages();
			} else {
				bw(GPUImageWrapper.eBlurSize.BLURSIZE_2);
			}
		}
		
	}
		
	
	
	/**
	 * Applies the chosen variant to the current page. If it is already cached, or curryid is 0,
	 * the worker writes it to the processed file; otherwise the worker decodes the crop and
	 * getImagebig renders the variant for the current mode and curryid.
	 */
	public void bw(final GPUImageWrapper.eBlurSize  blurSize) {
		
		if(current_imageprocessDao_list!=null&&current_imageprocessDao_list.size()>0){
			// curryid is copied so the worker uses the key chosen at the tap even if another tap
			// changes the field meanwhile.
			final int curryid = this.curryid;
			// cached result (or no selection): write it out; otherwise process the crop image anew
			if (curryid == 0 || (imageCache.containsKey(name[curryid - 1])&&imageCache.get(name[curryid-1]).get()!=null)) {
				process_progreebar.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					public void run() {
						long startTime = System.currentTimeMillis();
						File f = new File(
								current_imageprocessDao_list.get(num - 1)
										.getCurrentprocess_imagepath());
						if (f.exists()) {
							f.delete();
						}
						try {
							OutputStream os = new BufferedOutputStream(
									new FileOutputStream(f));
							if ((Activity_MoreProcess1.this.curryid != 0)&&imageCache.containsKey(name[curryid -1])&&imageCache.get(name[curryid -1]).get()!=null) {
								bitmap2_currentprocess_bb = imageCache.get(
										name[curryid - 1]).get();
								bitmap2_currentprocess_bb.compress(
										Bitmap.CompressFormat.JPEG, 90, os);
							}
							os.flush();
							os.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.i("TAG",
								"===========bt===="
										+ (System.currentTimeMillis() - startTime));

						Message msg11 = new Message();
						msg11.what = 111;
						handler.sendMessage(msg11);

					}

				}).start();
			} else {
				process_progreebar.setVisibility(View.VISIBLE);
				// Scrolling is locked until message 111, so the page being rendered stays the
				// current one.
				moreprocess_viewpager.setScanScroll(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						isRunning = true;
						try {
							bitmap2_crop_bb = decodeBitmapFile(new File(current_imageprocessDao_list.get(num-1).getCurrent_cropimage_imagepath()));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						getImagebig();
					}

				}).start();
			}
			Refresh_process_data();

		}
		
			
		
	
	}


	/**
	 * Renders the current page's variant on a worker thread. The filter comes from
	 * current_process_index and a copy of curryid, which must belong to that mode (index 2 accepts
	 * 13 to 17, for example), otherwise no bitmap results. The result is enlarged to the view if
	 * smaller, rotated by degree, cached under curryid, written to the processed file and
	 * announced with 111.
	 */
	public void getImagebig() {
		try {
		
			
			int curryid = this.curryid;
			Bitmap bitmap1 = null;
			// bitmap2_crop_bb is null when the crop file could not be decoded, and then no variant
			// is produced.
			if (bitmap2_crop_bb != null) {
				try {
					if (current_process_index == 4) {// document
						if (curryid == 7) {
							bitmap1 = GPUImageWrapper
									.processFastDocument(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_2,
											bitmap2_crop_bb);
						} else if (curryid == 8) {
							bitmap1 = GPUImageWrapper
									.processFastDocument(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_1,
											bitmap2_crop_bb);
						} else if (curryid == 9) {
							bitmap1 = GPUImageWrapper
									.processFastDocument(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_BASE,
											bitmap2_crop_bb);
						} else if (curryid == 10) {
							bitmap1 = GPUImageWrapper
									.processFastDocument(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_1M,
											bitmap2_crop_bb);
						} else if (curryid == 11) {
							bitmap1 = GPUImageWrapper
									.processFastDocument(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_2M,
											bitmap2_crop_bb);
						}

					} else
					if (current_process_index == 0) {// bw
						if (curryid == 1) {
							bitmap1 = GPUImageWrapper
									.processFastAdaptiveThreshold(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_2,
											bitmap2_crop_bb);
						} else if (curryid == 2) {
							bitmap1 = GPUImageWrapper
									.processFastAdaptiveThreshold(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_1,
											bitmap2_crop_bb);
						} else if (curryid == 3) {
							bitmap1 = GPUImageWrapper
									.processFastAdaptiveThreshold(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_BASE,
											bitmap2_crop_bb);
						} else if (curryid == 4) {
							bitmap1 = GPUImageWrapper
									.processFastAdaptiveThreshold(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_1M,
											bitmap2_crop_bb);
						} else if (curryid == 5) {
							bitmap1 = GPUImageWrapper
									.processFastAdaptiveThreshold(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_2M,
											bitmap2_crop_bb);
						}
					} else if (current_process_index == 6) {// gray
						bitmap1 = GPUImageWrapper.processGrayscale(context,
								bitmap2_crop_bb);
					} else if (current_process_index == 5) {// documenty
						if (curryid == 19) {
							bitmap1 = GPUImageWrapper
									.processFastDocument(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_2Y,
											bitmap2_crop_bb);
						} else if (curryid == 20) {
							bitmap1 = GPUImageWrapper
									.processFastDocument(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_1Y,
											bitmap2_crop_bb);
						} else if (curryid == 21) {
							bitmap1 = GPUImageWrapper
									.processFastDocument(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_BASEY,
											bitmap2_crop_bb);
						} else if (curryid == 22) {
							bitmap1 = GPUImageWrapper
									.processFastDocument(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_1MY,
											bitmap2_crop_bb);
						} else if (curryid == 23) {
							bitmap1 = GPUImageWrapper
									.processFastDocument(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_2MY,
											bitmap2_crop_bb);
						}

					}

					else if (current_process_index == 2) {// bwy
						if (curryid == 13) {
							bitmap1 = GPUImageWrapper
									.processFastAdaptiveThreshold(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_2Y,
											bitmap2_crop_bb);
						} else if (curryid == 14) {
							bitmap1 = GPUImageWrapper
									.processFastAdaptiveThreshold(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_1Y,
											bitmap2_crop_bb);
						} else if (curryid == 15) {
							bitmap1 = GPUImageWrapper
									.processFastAdaptiveThreshold(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_BASEY,
											bitmap2_crop_bb);
						} else if (curryid == 16) {
							bitmap1 = GPUImageWrapper
									.processFastAdaptiveThreshold(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_1MY,
											bitmap2_crop_bb);
						} else if (curryid == 17) {
							bitmap1 = GPUImageWrapper
									.processFastAdaptiveThreshold(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_2MY,
											bitmap2_crop_bb);
						}
					} else if (current_process_index == 3) {// contrast
						if (curryid == 25) {
							bitmap1 = GPUImageWrapper
									.processContrast(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_2,
											bitmap2_crop_bb);
							bitmap1 = GPUImageWrapper
									.processBrightness(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_2,
											bitmap1);
						} else if (curryid == 26) {
							bitmap1 = GPUImageWrapper
									.processContrast(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_1,
											bitmap2_crop_bb);
							bitmap1 = GPUImageWrapper
									.processBrightness(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_1,
											bitmap1);
						} else if (curryid == 27) {
							bitmap1 = GPUImageWrapper
									.processContrast(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_BASE,
											bitmap2_crop_bb);
							bitmap1 = GPUImageWrapper
									.processBrightness(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_BASE,
											bitmap1);
						} else if (curryid == 28) {
							bitmap1 = GPUImageWrapper
									.processContrast(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_1M,
											bitmap2_crop_bb);
							bitmap1 = GPUImageWrapper
									.processBrightness(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_1M,
											bitmap1);
						} else if (curryid == 29) {
							bitmap1 = GPUImageWrapper
									.processContrast(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_2M,
											bitmap2_crop_bb);
							bitmap1 = GPUImageWrapper
									.processBrightness(
											context,
											GPUImageWrapper.eBlurSize.BLURSIZE_2M,
											bitmap1);
						}

					} else if (current_process_index == 1) {// c/b
						bitmap1 = GPUImageWrapper.processContrast1(context,
								bitmap2_crop_bb);
						bitmap1 = GPUImageWrapper.processBrightness1(context,
								bitmap1);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Bitmap mbitmap = bitmap1;
			if (mbitmap != null && getCurrent_image() != null) {
				ImageViewTouch imageview = getCurrent_image();
				int Iwidth = imageview.getMeasuredWidth();
				int	Iheight = imageview.getMeasuredHeight();

				// Only a bitmap smaller than the view on both sides is resized to it: a 500 by 800
				// result in a 1080 by 1500 view is, a 1200 by 800 one is not.
				if (mbitmap.getWidth() < Iwidth
						&& mbitmap.getHeight() < Iheight) {

					mbitmap = BitmapTools.resizeImage2(mbitmap, Iwidth,
							Iheight);
				}
			}
			Matrix matrix = new Matrix();
			// Rotation by the page's degree keeps the new variant in the orientation the user set.
			matrix.postRotate(degree);
			if (mbitmap != null) {
				mbitmap = Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(),
						mbitmap.getHeight(), matrix, true);
			}
			if (curryid != 0) {
				imageCache.put(
						name[curryid - 1],
						new SoftReference<Bitmap>(mbitmap));
			}

			

			
				
				// The processed file is replaced with the new variant.
				File f = new File(
						current_imageprocessDao_list.get(num - 1)
								.getCurrentprocess_imagepath());
				if (f.exists()) {
					f.delete();
				}
				try {
					OutputStream os = new BufferedOutputStream(
							new FileOutputStream(f));
					mbitmap.compress(Bitmap.CompressFormat.JPEG, 90,
							os);
					os.flush();
					os.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Message msg8 = new Message();
				msg8.what = 111;
				handler.sendMessage(msg8);
				
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Finds the zoomable view of the current page. Pager pages are looked up by their crop path as
	 * tag, so null comes back for the add-pages entry or for a page whose view is not attached.
	 */
	private ImageViewTouch getCurrent_image() {
		
		

		if((!current_imageprocessDao_list.get(num-1).getIs_addpages())&&current_imageprocessDao_list.get(num-1).getCurrent_cropimage_imagepath()!=null)
		{
			View currentview = moreprocess_viewpager
				.findViewWithTag(current_imageprocessDao_list.get(num-1).getCurrent_cropimage_imagepath());

			if (currentview != null) {
				ImageViewTouch cropimage_img = (ImageViewTouch) currentview
						.findViewById(R.id.moreprocess_item_photo);
			
				return cropimage_img;

			} else {
				return null;
			}
		}else {
			return null;
		}
	}

    /**
     * Writes database rows after an image batch. For each new folder it inserts a document row
     * whose parent id is the last part of folder_root_path_id, makes it the current folder, and
     * inserts one image row per page whose processed file sits in that folder. With no new folder,
     * rows go under folder_path_current_id and that document's modified date is updated.
     */
    private void setDatabase_document_and_image(){
        if( all_makefolder_list.size()>0){//说明创建了很多新的文件夹
            for (String makefolder_path : all_makefolder_list) {
                File makefolder=new File(makefolder_path);
                String Document_id=Utils.getUUID();
                Document_DataBaseDao document= new Document_DataBaseDao();
                document.setDocument_id(Document_id);
                document.setDocumentName(makefolder.getName());
                document.setDocment_path(makefolder.getPath());
                document.setCredteDate(new Date().getTime());
                document.setLastModifiDate(new Date().getTime());//默认修改时间也是此刻
                String root_id=preferences.getString("folder_root_path_id", Utils.main_parent_id);
                String enpty_folder_targetid="";
                // A root id "a/b/c" gives parent "c".
                String[] path_ids=root_id.split("/");
                if( path_ids.length>0){
                    enpty_folder_targetid=	path_ids[path_ids.length-1];
                }else{
                    enpty_folder_targetid="";
                }
                document.setParents_id(enpty_folder_targetid);
                document.setCurrent_path_id(preferences.getString("folder_root_path_id", Utils.main_parent_id)+"/"+Document_id);
                document.setIsDelete(0);
                if( preferences.getBoolean("where",false)){
                    document.setTags("");
                }else{
                    // The selected tag is stored with a "%" appended.
                    if(preferences.getInt("main_tag_select_index",0)>1&&mapp.getMain_tagslist()!=null){
                        document.setTags(mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index",0)).getTagsName()+"%");
                    }else {
                        document.setTags("");
                    }
                }
                document.setPassword_lock("");		        //Identification encryption document

                datebaseUtil.insert_app_Document_table(document);
                editor.putString("folder_path_current_id", document.getDocument_id());//将插入的文件夹的id值更新当前的id值
                editor.putString("document_root_path_id", document.getCurrent_path_id());//用于document的
                editor.commit();
                // The parent folder's modified date is updated unless the parent is the main root.
                if(!Utils.main_parent_id.equals(enpty_folder_targetid)) {
                    //此处修改父级文件夹的修改时间
                    Utils.ChangeFolderLastModifidate(enpty_folder_targetid,datebaseUtil);
                }
                //用于document和image之间的

                if (current_imageprocessDao_list!=null){
                    for (MoreProcess_allImageprocessDao moreProcess_allImageprocessDao : current_imageprocessDao_list) {
                        if (!moreProcess_allImageprocessDao.getIs_addpages()){
                            String process_path_str=moreProcess_allImageprocessDao.getCurrentprocess_imagepath();
                            // File.getPath drops the trailing "/", so the folder path compares
                            // equal to the text before the last "/" of the page's path.
                            String image_parentpath=process_path_str.substring(0, process_path_str.lastIndexOf("/"));
                            if (image_parentpath.equals(makefolder.getPath())) {
                                File imageFile=new File(process_path_str);
                                DataBaseDao dataBaseDao_table= new DataBaseDao();
                                dataBaseDao_table.setUpload_success_date("");
                                dataBaseDao_table.setIsUpload_success(0);
                                dataBaseDao_table.setIsUpload(1);
                                dataBaseDao_table.setOnedriveId("");
                                dataBaseDao_table.setDropboxId("");
                                dataBaseDao_table.setOnenoteId("");
                                dataBaseDao_table.setEnvrnoteId("");
                                dataBaseDao_table.setBoxId("");
                                dataBaseDao_table.setDriveId("");
                                dataBaseDao_table.setIsDelete(0);
                                dataBaseDao_table.setDocumentName(makefolder.getName());

                                dataBaseDao_table.setFilepath(imageFile.getPath());
                                dataBaseDao_table.setParents_id(Document_id);
                                dataBaseDao_table.setFile_length(imageFile.length());
                                dataBaseDao_table.setFile_name(imageFile.getName());
                                dataBaseDao_table.setFile_show_name("");
                                dataBaseDao_table.setCredteDate(new Date().getTime());
                                //文件的修改时间
                                dataBaseDao_table.setLastModifiDate(new Date().getTime());
                                datebaseUtil.insert_Synchronize_table(dataBaseDao_table);
                            }
                        }
                    }
                }



            }
        }else{//说明没有创建文件夹
            //用于document和image之间的
            if (current_imageprocessDao_list!=null){
                for (MoreProcess_allImageprocessDao moreProcess_allImageprocessDao : current_imageprocessDao_list) {
                    if (!moreProcess_allImageprocessDao.getIs_addpages()){
                        String image_path=moreProcess_allImageprocessDao.getCurrentprocess_imagepath();
                        File imageFile=new File(image_path);
                        DataBaseDao dataBaseDao_table= new DataBaseDao();
                        dataBaseDao_table.setUpload_success_date("");
                        dataBaseDao_table.setIsUpload_success(0);
                        dataBaseDao_table.setIsUpload(1);
                        dataBaseDao_table.setOnedriveId("");
                        dataBaseDao_table.setDropboxId("");
                        dataBaseDao_table.setOnenoteId("");
                        dataBaseDao_table.setEnvrnoteId("");
                        dataBaseDao_table.setBoxId("");
                        dataBaseDao_table.setDriveId("");
                        dataBaseDao_table.setIsDelete(0);
                        dataBaseDao_table.setDocumentName(preferences.getString("folder_name", ""));
                        dataBaseDao_table.setFilepath(imageFile.getPath());

                        dataBaseDao_table.setParents_id(preferences.getString("folder_path_current_id", Utils.main_parent_id));
                        dataBaseDao_table.setFile_length(imageFile.length());
                        dataBaseDao_table.setFile_name(imageFile.getName());
                        dataBaseDao_table.setFile_show_name("");
                        dataBaseDao_table.setCredteDate(new Date().getTime());
                        //文件的修改时间
                        dataBaseDao_table.setLastModifiDate(new Date().getTime());
                        datebaseUtil.insert_Synchronize_table(dataBaseDao_table);
                    }
                }
            }
            // The current document's modified date is updated once for the whole batch.
            Utils.ChangeDocumentLastModifidate(preferences.getString("folder_path_current_id", Utils.main_parent_id),datebaseUtil);
        }
    }



    /**
     * Same records for PDF imports, built from all_process_image_list instead of the page list, so
     * the copied PDF of each folder is recorded too.
     */
    private void setDatabase_document_and_image_pdfToimage(){
        if( all_makefolder_list.size()>0){//说明创建了很多新的文件夹
            for (String makefolder_path : all_makefolder_list) {
                File makefolder=new File(makefolder_path);
                String Document_id=Utils.getUUID();
                Document_DataBaseDao document= new Document_DataBaseDao();
                document.setDocument_id(Document_id);
                document.setDocumentName(makefolder.getName());
                document.setDocment_path(makefolder.getPath());
                document.setCredteDate(new Date().getTime());
                document.setLastModifiDate(new Date().getTime());//默认修改时间也是此刻
                String root_id=preferences.getString("folder_root_path_id", Utils.main_parent_id);
                String enpty_folder_targetid="";
                String[] path_ids=root_id.split("/");
                if( path_ids.length>0){
                    enpty_folder_targetid=	path_ids[path_ids.length-1];
                }else{
                    enpty_folder_targetid="";
                }
                document.setParents_id(enpty_folder_targetid);
                document.setCurrent_path_id(preferences.getString("folder_root_path_id", Utils.main_parent_id)+"/"+Document_id);
                document.setIsDelete(0);
                if( preferences.getBoolean("where",false)){
                    document.setTags("");
                }else{
                    if(preferences.getInt("main_tag_select_index",0)>1&&mapp.getMain_tagslist()!=null){
                        document.setTags(mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index",0)).getTagsName()+"%");
                    }else {
                        document.setTags("");
                    }
                }
                document.setPassword_lock("");		        //Identification encryption document

                datebaseUtil.insert_app_Document_table(document);
                editor.putString("folder_path_current_id", document.getDocument_id());//将插入的文件夹的id值更新当前的id值
                editor.putString("document_root_path_id", document.getCurrent_path_id());//用于document的
                editor.commit();
                if(!Utils.main_parent_id.equals(enpty_folder_targetid)) {
                    //此处修改父级文件夹的修改时间
                    Utils.ChangeFolderLastModifidate(enpty_folder_targetid,datebaseUtil);
                }
                //这里不能直接全部加上去，not the Smallimages,must equal cropview

                for (String selectPath : all_process_image_list) {
                    Log.i("TAG", "=======str========="+selectPath.substring(0, selectPath.lastIndexOf("/"))+"===="+makefolder.getPath());
                    String str=selectPath.substring(0, selectPath.lastIndexOf("/"));
                    // Only files whose parent is this folder are recorded under it, since one
                    // multi-PDF run fills several folders.
                    if (str.equals(makefolder.getPath())) {
                        File imageFile = new File(selectPath);
                        DataBaseDao dataBaseDao_table= new DataBaseDao();
                        dataBaseDao_table.setUpload_success_date("");
                        dataBaseDao_table.setIsUpload_success(0);
                        dataBaseDao_table.setIsUpload(1);
                        dataBaseDao_table.setOnedriveId("");
                        dataBaseDao_table.setDropboxId("");
                        dataBaseDao_table.setOnenoteId("");
                        dataBaseDao_table.setEnvrnoteId("");
                        dataBaseDao_table.setBoxId("");
                        dataBaseDao_table.setDriveId("");
                        dataBaseDao_table.setIsDelete(0);
                        dataBaseDao_table.setDocumentName(makefolder.getName());

                        dataBaseDao_table.setFilepath(imageFile.getPath());
                        dataBaseDao_table.setParents_id(Document_id);
                        dataBaseDao_table.setFile_length(imageFile.length());
                        dataBaseDao_table.setFile_name(imageFile.getName());
                        dataBaseDao_table.setFile_show_name("");
                        dataBaseDao_table.setCredteDate(new Date().getTime());
                        //文件的修改时间
                        dataBaseDao_table.setLastModifiDate(new Date().getTime());
                        datebaseUtil.insert_Synchronize_table(dataBaseDao_table);
                    }
                }


            }
        }else{//说明没有创建文件夹

            // Without a new folder, every written file goes under the current folder.
            for (String full_image_path : all_process_image_list) {
                File imageFile=new File(full_image_path);
                DataBaseDao dataBaseDao_table= new DataBaseDao();
                dataBaseDao_table.setUpload_success_date("");
                dataBaseDao_table.setIsUpload_success(0);
                dataBaseDao_table.setIsUpload(1);
                dataBaseDao_table.setOnedriveId("");
                dataBaseDao_table.setDropboxId("");
                dataBaseDao_table.setOnenoteId("");
                dataBaseDao_table.setEnvrnoteId("");
                dataBaseDao_table.setBoxId("");
                dataBaseDao_table.setDriveId("");
                dataBaseDao_table.setIsDelete(0);
                dataBaseDao_table.setDocumentName(preferences.getString("folder_name", ""));

                dataBaseDao_table.setFilepath(imageFile.getPath());

                dataBaseDao_table.setParents_id(preferences.getString("folder_path_current_id", Utils.main_parent_id));
                dataBaseDao_table.setFile_length(imageFile.length());
                dataBaseDao_table.setFile_name(imageFile.getName());
                dataBaseDao_table.setFile_show_name("");
                dataBaseDao_table.setCredteDate(new Date().getTime());
                //文件的修改时间
                dataBaseDao_table.setLastModifiDate(new Date().getTime());
                datebaseUtil.insert_Synchronize_table(dataBaseDao_table);
            }

            Utils.ChangeDocumentLastModifidate(preferences.getString("folder_path_current_id", Utils.main_parent_id),datebaseUtil);

        }
    }

    /**
     * Asks before discarding the batch. In an existing folder only this batch's processed files
     * and their ".original_" twins are deleted; a new folder is emptied through Utils.clearFile
     * and removed. Thumbnails named process_*.jpg in compressJpeg_Path go too, then 775 closes the
     * screen.
     */
    private void showBackmethod(){
        new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.discard))
                .setMessage(getResources().getString(R.string.discardall))
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        })
                .setNeutralButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                                showProgressDialog("",getResources().getString(R.string.processing));
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (preferences.getBoolean("where", false)){

                                            if (current_imageprocessDao_list!=null) {
                                                for (int i = 0; i < current_imageprocessDao_list.size(); i++) {
                                                    if (!current_imageprocessDao_list.get(i).getIs_addpages()) {
                                                        if (current_imageprocessDao_list.get(i).getCurrentprocess_imagepath()!=null) {
                                                            String original_image_path=current_imageprocessDao_list.get(i).getCurrentprocess_imagepath();
                                                            if (original_image_path!=null&&!original_image_path.equals("")) {
                                                                File myimageFile = new File(original_image_path);
                                                                if (myimageFile.exists()) {
                                                                    myimageFile.delete();
                                                                }
                                                                // The original twin sits in the same folder with
                                                                // ".original_" before the file name.
                                                                if (original_image_path.length()>0&&original_image_path.contains("/")) {
                                                                    File myimageFile_original = new File(original_image_path.substring(0, original_image_path.lastIndexOf("/")) + "/.original_"
                                                                            + original_image_path.substring(original_image_path.lastIndexOf("/") + 1));
                                                                    if (myimageFile_original.exists()) {
                                                                        myimageFile_original.delete();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        }else{
                                            if (path!=null){
                                                File process_file=new File(path);
                                                if (process_file.exists()) {
                                                    File[] image_files = process_file.listFiles();
                                                    if (image_files!=null) {
                                                        for (File imageFile : image_files) {
                                                            Utils.clearFile(imageFile);
                                                        }
                                                    }
                                                    process_file.delete();
                                                }
                                            }
                                        }



                                        //将这个currentprocess的地址里面的小细图都删除
                                        File process_image_small_file=new File(compressJpeg_Path);
                                        // Only files whose names contain both "process_" and
                                        // ".jpg" are removed from the thumbnail directory.
                                        File[] small_images_file_array=process_image_small_file.listFiles();
                                        if (small_images_file_array!=null) {
                                            for (File small_image_file : small_images_file_array) {
                                                if (small_image_file!=null) {
                                                    if ((small_image_file.getName().contains("process_"))&&(small_image_file.getName().contains(".jpg"))) {
                                                        Utils.clearFile(small_image_file);
                                                    }
                                                }
                                            }

                                        }
                                        Message message2 = new Message();
                                        message2.what = 775;
                                        handler.sendMessage(message2);

                                    }
                                }).start();

                            }
                        }).create().show();

    }

    /**
     * Back shows the discard dialog instead of leaving the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK){
            showBackmethod();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unregisters the ExitApp receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapp.clearMemCache();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Picks up results from other screens. After the crop screen the page list is rebuilt from
     * mapp's list, files of pages missing from it are deleted, and pages in state 2 are
     * reprocessed. A retake (flag 2) or an add-pages return (flag 3) is then handled and the flag
     * reset to 0.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A spinner left over from before the other screen opened is hidden.
        process_progreebar.setVisibility(View.GONE);

        if (mapp.getMoreProcess_allImage_list()!=null) {
            ArrayList<MoreProcess_allImageprocessDao> list=new ArrayList<>();
            for (MoreProcess_allImageprocessDao moreProcess_allImageprocessDao : mapp.getMoreProcess_allImage_list()) {
                list.add(moreProcess_allImageprocessDao);
            }
            if (current_imageprocessDao_list==null) {
                current_imageprocessDao_list=new ArrayList<MoreProcess_allImageprocessDao>();
            }
            // Pages deleted in the crop screen are left out of the list it hands back. Their files
            // are deleted as the delete button deletes them.
            for (MoreProcess_allImageprocessDao page : current_imageprocessDao_list) {
                if (!page.getIs_addpages() && !list.contains(page)) {
                    delete_page_files(page);
                }
            }
            current_imageprocessDao_list.clear();
            current_imageprocessDao_list.addAll(list);
            MoreProcess_allImageprocessDao moreProcess_allImageprocessDao = new MoreProcess_allImageprocessDao();
            moreProcess_allImageprocessDao.setIs_addpages(true);
            current_imageprocessDao_list.add(moreProcess_allImageprocessDao);
            if (adapter!=null) {
                adapter.notifyDataSetChanged();
            }
            mapp.setMoreProcess_allImage_list(null);//新产生的数据node这里面，用完之后立即删除
            imageCache.clear();//只要是进入这个界面就立即将cache中的缓存清空
            degree=0;

            //判断在这串列表中有数据是没有经过处理的
            boolean is_exist_can_process=false;
            for (int i = 0; i < current_imageprocessDao_list.size(); i++) {
                // State 2 pages are redone by processImageMethod from their saved originals.
                if(!current_imageprocessDao_list.get(i).getIs_addpages()&&current_imageprocessDao_list.get(i).getProcess_state()==2){
                    is_exist_can_process=true;
                    break;
                }
            }

            if(is_exist_can_process){
                // The whole list goes through the batch, though only pages in state 0 or 2 are
                // worked on.
                process_allimage_more();
            }else{

                // Without reprocessing, only the current page's thumbnails, strip and count are
                // refreshed.
                Process_Smallimage_Utils.getProcess_small_image(mActivity, current_imageprocessDao_list.get(num-1).getCurrent_cropimage_imagepath(), compressJpeg_Path, num-1, degree, handler);
                if (current_imageprocessDao_list.size()>0) {
                    if (!current_imageprocessDao_list.get(num-1).getIs_addpages()) {
                        RefreshView(current_imageprocessDao_list.get(num-1).getProcess_lastid());
                    }
                }
                Refresh_process_data();
                if (num > (current_imageprocessDao_list.size()-1)){
                    more_process_pages_textview.setText((current_imageprocessDao_list.size()-1)+"/"+(current_imageprocessDao_list.size()-1));
                }else{
                    more_process_pages_textview.setText((num)+"/"+(current_imageprocessDao_list.size()-1));
                }
            }

            // If num now points at the add-pages entry, for example after pages were removed, the
            // tools switch to add-pages mode.
            if ((num-1) == (current_imageprocessDao_list.size()-1)) {
                setAddpagesMode();
            }
        }
        // A retake replaces the current page's source with the new photo.
        if (mapp.getIs_editphoto_retake_or_moreprocess_retake()==2&&mapp.getPhotodata_path()!=null) {
            mapp.setIs_editphoto_retake_or_moreprocess_retake(0);
            imageCache.clear();

            degree=0;
            retakeCurrentImageMethod();
        }
        // New photos are turned into pages appended before the add-pages entry.
        if (mapp.getIs_editphoto_retake_or_moreprocess_retake()==3&&mapp.getAddpages_list_str()!=null) {
            mapp.setIs_editphoto_retake_or_moreprocess_retake(0);
            imageCache.clear();//注意清空MyCache的内存数据
            degree=0;
            addpages_process_allimage_more(mapp.getAddpages_list_str());
        }
    }

    /**
     * Replaces the current page's source with mapp's photo path, drops hand-set crop points and
     * sets state 0, so processImageMethod re-decodes, saves a new original, crops and filters. 781
     * then refreshes the screen, and 3 reports failure.
     */
    private void retakeCurrentImageMethod(){
        showProgressDialog("",getResources().getString(R.string.processing));
        new Thread(new Runnable() {
            @Override
            public void run() {
                MoreProcess_allImageprocessDao moreProcess_allImageprocessDao_specific = current_imageprocessDao_list.get(num-1);
                try {
                    moreProcess_allImageprocessDao_specific.setImagepath(mapp.getPhotodata_path());
                    moreProcess_allImageprocessDao_specific.setCropImageView3(null);
                    moreProcess_allImageprocessDao_specific.setProcess_state(0);
                    current_imageprocessDao_list.set(num-1, moreProcess_allImageprocessDao_specific);
                    processImageMethod(num-1);
                    Message message = new Message();
                    message.what = 781;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }

            }
        }).start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

	/**
	 * Applies gray (curryid 6) to the current page in the same way: a cached result is written
	 * out, otherwise the crop is decoded and rendered by getImagebig.
	 */
	public void grayScal() {
		// 灰度
			curryid = 6;

			// A cached gray variant skips decoding and filtering; only the file write runs on the
			// worker.
			if (imageCache.containsKey(name[curryid - 1]) && imageCache.get(name[curryid - 1]).get() != null) {
				process_progreebar.setVisibility(View.VISIBLE);
				// the cached result is written straight to the output file
				new Thread(new Runnable() {
					@Override
					public void run() {
						long start1 = System.currentTimeMillis();

					
						File imagefile = new File(current_imageprocessDao_list.get(num - 1).getCurrentprocess_imagepath());

						if (imagefile.exists()) {
							imagefile.delete();
						}

						try {
							OutputStream outputfileOutputStream = new BufferedOutputStream(
									new FileOutputStream(imagefile));
							if (curryid != 0) {
								if (imageCache.containsKey(name[curryid - 1])) {
									if (imageCache.get(name[curryid - 1]).get() != null) {
										bitmap2_currentprocess_bb = imageCache.get(name[curryid - 1]).get();
										bitmap2_currentprocess_bb.compress(Bitmap.CompressFormat.JPEG, 90,
												outputfileOutputStream);
									}
								}
							}
							outputfileOutputStream.flush();
							outputfileOutputStream.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

						Log.i("TAG", "===========bt====" + (System.currentTimeMillis() - start1));		
						Message message = new Message();
						message.what = 111;
						handler.sendMessage(message);
					}
				}).start();
			} else {
				process_progreebar.setVisibility(View.VISIBLE);
				moreprocess_viewpager.setScanScroll(false);

				new Thread(new Runnable() {
					@Override
					public void run() {

						isRunning = true;

						try {
							bitmap2_crop_bb = decodeBitmapFile(new File(current_imageprocessDao_list.get(num - 1).getCurrent_cropimage_imagepath()));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						getImagebig();
					}
				}).start();
			}
		Refresh_process_data();
	}

	/**
	 * Asks before an action that would drop the signature or graffiti marks. On Clear the marks
	 * bitmap is recycled and the flag reset, then action p runs: 1 to 5 are the strength buttons,
	 * 6 is rotate, and 7 to 13 are filter list positions 0 to 6.
	 */
	private void show_clearmarks(final Activity activity, final int p) {

		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(activity.getResources().getString(R.string.clearmarks)).setMessage(activity.getResources().getString(R.string.themarkswillbeclearedifyoucontinue)).setPositiveButton(activity.getResources().getString(R.string.clear), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {
				di.cancel();
				is_signature_and_graffiti = false;
				if (saveBitmap_signature_or_graffiti != null && !saveBitmap_signature_or_graffiti.isRecycled()) {
					saveBitmap_signature_or_graffiti.recycle();
				}
				saveBitmap_signature_or_graffiti = null;
				/**
				 * 选择那个按钮
				 */
				switch (p) {
				case 1:
					process_meonth_bw1_meonth();
					break;
				case 2:
					process_meonth_bw2_meonth();
					break;
				case 3:
					process_meonth_bw3_meonth();
					break;
				case 4:
					process_meonth_bw4_meonth();
					break;
				case 5:
					process_meonth_bw5_meonth();
					break;
				case 6:
					process_rotate_meonth();
					break;
				case 7:
					process_bw1_meonth();
					break;
				case 8:
					process_mgauto_meonth();
					break;
				case 9:
					process_bw2_meonth();
					break;
				case 10:
					process_photo_meonth();
					break;
				case 11:
					process_color1_meonth();
					break;
				case 12:
					process_color2_meonth();
					break;
				case 13:
					process_gray_meonth();
					break;
				default:
					break;
				}
			}
		}).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface di, int which) {

				di.dismiss();
			}
		}).create();
		if (!activity.isFinishing()) {
			dialog.show();
		}

	}

	/***
	 * 应用到所有的页面.
	 */
	private void applytoallpages( ) {

		
		// First pass: millFlag becomes true at the first real page whose mode or lastid differs
		// from the current choice, and if none differs nothing runs. Otherwise every entry is
		// queued on a pool, and each differing page is re-rendered from its crop file with the
		// current mode at strength oldid, turned by its own degree, written, and given the
		// matching process id and lastid.
		boolean millFlag = false;
		
		
		if (current_imageprocessDao_list != null) {
			for (int u=0;u < current_imageprocessDao_list.size(); u++) {
				
			MoreProcess_allImageprocessDao	p_imageprocessdao_m = current_imageprocessDao_list.get(u);
				
				if(!p_imageprocessdao_m.getIs_addpages()){
					int p_id =  p_imageprocessdao_m.getProcess_id();
					int p_lastid =  p_imageprocessdao_m.getProcess_lastid();
					
					// process_id is mapped back to a mode index, the reverse of
					// Refresh_process_data; an unknown id counts as index 0.
					int current_processlocal = 0;
					
					if(p_id == 3){
						current_processlocal = 6;
					}else if(p_id == 0){
						current_processlocal = 4;
					}else if(p_id == 1){
						current_processlocal = 3;
					}else if(p_id == 2){
						current_processlocal = 0;
					}else if(p_id == 5){
						current_processlocal = 5;
					}else if(p_id == 6){
						current_processlocal = 2;
					}else if(p_id == 7){
						current_processlocal = 1;
					}
					
					// With index 0 and curryid 3 chosen, a page with id 2 and lastid 3 matches;
					// lastid 4, or any other id, sets millFlag.
					if(current_processlocal == current_process_index){
						if(curryid == p_lastid ){
							millFlag = false;
						}else{
							millFlag = true;
							break ;
						}
					}else{
						millFlag = true;
						break ;
					}
					
					

				}
			}
			
		} 

		if (millFlag) {

			
			// Pool size comes from mapp.getThreads(), as in the other batch runs.
			ExecutorService executorService = Executors.newFixedThreadPool(mapp.getThreads());

			 showProgressDialog2("",getResources().getString(R.string.processing) + "(" + getResources().getString(R.string.applytoallpages) + ")", 0);
			Counter_Atomiclong.setCurrentValueinit();
			for (int m2 = 0; m2 < current_imageprocessDao_list.size(); m2++) {
				final int index = m2;
				executorService.execute(new Runnable() {
					@Override
					public void run() {

						MoreProcess_allImageprocessDao p_imageprocessdao = current_imageprocessDao_list.get(index);
						if(!p_imageprocessdao.getIs_addpages()){
							int p_id =  p_imageprocessdao.getProcess_id();
							int p_lastid =  p_imageprocessdao.getProcess_lastid();

							int current_processlocal = 0;
							
							if(p_id == 3){
								current_processlocal = 6;
							}else if(p_id == 0){
								current_processlocal = 4;
							}else if(p_id == 1){
								current_processlocal = 3;
							}else if(p_id == 2){
								current_processlocal = 0;
							}else if(p_id == 5){
								current_processlocal = 5;
							}else if(p_id == 6){
								current_processlocal = 2;
							}else if(p_id == 7){
								current_processlocal = 1;
							}
							
			// Pages that already match are skipped here too, but are still counted for progress.
			if (current_processlocal != current_process_index  || curryid != p_lastid) {
								try {
									
									
									Bitmap currentprocess_image;
									long start2 = System.currentTimeMillis();
									// The crop file is the base, so earlier filters are never
									// stacked on one another.
									currentprocess_image = decodeBitmapFile(new File(p_imageprocessdao.getCurrent_cropimage_imagepath()));// 以裁切后的图片作为基准图片

									if (currentprocess_image != null) {
										// Index to filter: 4 and 5 use the fast document filter
										// with the plain and Y blur size of the chosen strength, 0
										// and 2 use adaptive threshold with the same sizes, 6 is
										// grayscale, and 3 and 1 apply contrast then brightness.
										if (current_process_index == 4) {
											currentprocess_image = GPUImageWrapper.processFastDocument(context, blurSizeForLevel(oldid, false), currentprocess_image);
										} else if (current_process_index == 0) {
											currentprocess_image = GPUImageWrapper.processFastAdaptiveThreshold(context, blurSizeForLevel(oldid, false), currentprocess_image);
										}
										else if (current_process_index == 6) {
											currentprocess_image = GPUImageWrapper.processGrayscale(context, currentprocess_image);
										}
										else if (current_process_index == 5) {
											currentprocess_image = GPUImageWrapper.processFastDocument(context, blurSizeForLevel(oldid, true), currentprocess_image);
										} else if (current_process_index == 2) {
											currentprocess_image = GPUImageWrapper.processFastAdaptiveThreshold(context, blurSizeForLevel(oldid, true), currentprocess_image);
										} else if (current_process_index == 3) {
											 currentprocess_image = GPUImageWrapper.processContrast(context, blurSizeForLevel(oldid, false), currentprocess_image);
											 currentprocess_image = GPUImageWrapper.processBrightness(context, blurSizeForLevel(oldid, false), currentprocess_image);
											 
										} else if (current_process_index == 1) {
											currentprocess_image = GPUImageWrapper.processContrast1(context, currentprocess_image);
											currentprocess_image = GPUImageWrapper.processBrightness1(context, currentprocess_image);
										}

										File outputfile = new File(
												p_imageprocessdao.getCurrentprocess_imagepath());

										if (outputfile.exists()) {
											outputfile.delete();
										}
										
										// The page's own rotation is applied after filtering,
										// since rotating writes only the processed file and leaves
										// the crop file unrotated.
										if (p_imageprocessdao.getDegree() != 0) {
											Matrix m = new Matrix();
											m.postRotate(p_imageprocessdao.getDegree());
											currentprocess_image = Bitmap.createBitmap(currentprocess_image, 0, 0, currentprocess_image.getWidth(),
													currentprocess_image.getHeight(), m, true);
										}

										OutputStream outputfileOutputStream = new BufferedOutputStream(
												new FileOutputStream(outputfile));
										currentprocess_image.compress(Bitmap.CompressFormat.JPEG, 90,
												outputfileOutputStream);
										outputfileOutputStream.flush();
										outputfileOutputStream.close();
										
										p_imageprocessdao.setCurrentprocess_image_length(outputfile.length());
										
										
										// lastid is the mode's base plus oldid + 1: threshold 1 to
										// 5, threshold Y 13 to 17, contrast 25 to 29, document 7
										// to 11, document Y 19 to 23; gray is 6 and the fixed mode
										// 30. Mode 4 with oldid 2 gives 9.
										if (current_process_index == 0) {

											p_imageprocessdao.setProcess_id(2);
											if (oldid == 0) {
												p_imageprocessdao.setProcess_lastid(1);
											} else if (oldid == 1) {
												p_imageprocessdao.setProcess_lastid(2);
											} else if (oldid == 2) {
												p_imageprocessdao.setProcess_lastid(3);
											} else if (oldid == 3) {
												p_imageprocessdao.setProcess_lastid(4);
											} else if (oldid == 4) {
												p_imageprocessdao.setProcess_lastid(5);
											}
										} else if (current_process_index == 1) {
											p_imageprocessdao.setProcess_id(7);
											p_imageprocessdao.setProcess_lastid(30);
										} else if (current_process_index == 2) {
											p_imageprocessdao.setProcess_id(6);
											if (oldid == 0) {
												p_imageprocessdao.setProcess_lastid(13);
											} else if (oldid == 1) {
												p_imageprocessdao.setProcess_lastid(14);
											} else if (oldid == 2) {
												p_imageprocessdao.setProcess_lastid(15);
											} else if (oldid == 3) {
												p_imageprocessdao.setProcess_lastid(16);
											} else if (oldid == 4) {
												p_imageprocessdao.setProcess_lastid(17);
											}

										} else if (current_process_index == 3) {
											p_imageprocessdao.setProcess_id(1);
											if (oldid == 0) {
												p_imageprocessdao.setProcess_lastid(25);
											} else if (oldid == 1) {
												p_imageprocessdao.setProcess_lastid(26);
											} else if (oldid == 2) {
												p_imageprocessdao.setProcess_lastid(27);
											} else if (oldid == 3) {
												p_imageprocessdao.setProcess_lastid(28);
											} else if (oldid == 4) {
												p_imageprocessdao.setProcess_lastid(29);
											}
										} else if (current_process_index == 4) {
											p_imageprocessdao.setProcess_id(0);
											if (oldid == 0) {
												p_imageprocessdao.setProcess_lastid(7);
											} else if (oldid == 1) {
												p_imageprocessdao.setProcess_lastid(8);
											} else if (oldid == 2) {
												p_imageprocessdao.setProcess_lastid(9);
											} else if (oldid == 3) {
												p_imageprocessdao.setProcess_lastid(10);
											} else if (oldid == 4) {
												p_imageprocessdao.setProcess_lastid(11);
											}
										} else if (current_process_index == 5) {
											p_imageprocessdao.setProcess_id(5);
											if (oldid == 0) {
												p_imageprocessdao.setProcess_lastid(19);
											} else if (oldid == 1) {
												p_imageprocessdao.setProcess_lastid(20);
											} else if (oldid == 2) {
												p_imageprocessdao.setProcess_lastid(21);
											} else if (oldid == 3) {
												p_imageprocessdao.setProcess_lastid(22);
											} else if (oldid == 4) {
												p_imageprocessdao.setProcess_lastid(23);
											}
										} else if (current_process_index == 6) {
											p_imageprocessdao.setProcess_id(3);
											p_imageprocessdao.setProcess_lastid(6);

										}
										
										
  
										
										current_imageprocessDao_list.set(index, p_imageprocessdao);
										

										// The stale bitmap of this path leaves the shared memory
										// cache.
										if (mapp.getmMemoryCache().get((p_imageprocessdao.getCurrentprocess_imagepath())) != null) {
											mapp.getmMemoryCache().remove((p_imageprocessdao.getCurrentprocess_imagepath()));
									
										}

									} else {// 如果图片处理的最初的那个基准的bitmap为空，则显示出问题
										Message message = new Message();
										message.what = 13;
										handler.sendMessage(message);
									}
									Log.i("TAG", "=======ptt====" + (System.currentTimeMillis() - start2));
									if (currentprocess_image != null && !currentprocess_image.isRecycled()) {
										currentprocess_image.recycle();
									}

								} catch (Exception e) {
									e.printStackTrace();
									Message message = new Message();
									message.what = 13;
									handler.sendMessage(message);
								}
							}
						}

						// Every entry counts, the add-pages entry and skipped pages included, so
						// the count can reach the list size.
						Counter_Atomiclong.addOne();

						Message message = new Message();
						message.what = 780;

						message.obj = getResources().getString(R.string.processing) + "(" + getResources().getString(R.string.applytoallpages) + ")";
						int progress = (int) (Counter_Atomiclong.getValue() * 1.0f / current_imageprocessDao_list.size() * 100);
						message.arg1 = progress;
						handler.sendMessage(message);

						 if (String.valueOf(Counter_Atomiclong.getValue()).equals(String.valueOf(current_imageprocessDao_list.size())) || progress == 100) {
							
						      Message message1 = new Message();
						      message1.what = 781;
						      handler.sendMessage(message1);
						
						}

					}
				});
			}
			executorService.shutdown();
		}
	}

	/**
	 * Turns the photo paths from the camera into new pages. Numbers continue after the last real
	 * page's file name. On a pool thread each page is decoded, saved as original, cropped or not,
	 * saved as crop, filtered with mapp's process type at base strength and saved as processed.
	 * The task that brings the count to the total merges the new entries before a fresh add-pages
	 * entry on the UI thread.
	 */
	private void addpages_process_allimage_more(final ArrayList<String> list) {
		final ArrayList<MoreProcess_allImageprocessDao> mmlist=new ArrayList<MoreProcess_allImageprocessDao>();
		int imagename=0;
		
		boolean is_exit_addpages=false;
		// Looks for an add-pages entry anywhere in the list.
		for (int j = current_imageprocessDao_list.size()-1; j >=0; j--) {
			MoreProcess_allImageprocessDao dao=current_imageprocessDao_list.get(j);
			if(dao.getIs_addpages()){
				is_exit_addpages=true;
			}
		}
		
		// With the trailing entry, size - 2 is the last real page. Its number after the timestamp
		// and size character, plus 1, starts the new pages, so "012" leads to 13, 14 and so on; a
		// list holding only the trailing entry starts at 0.
		if(is_exit_addpages){
			if(current_imageprocessDao_list.size()<2){
				imagename=0;
			}else{
				File imaged=new File(current_imageprocessDao_list.get(current_imageprocessDao_list.size()-2).getCurrentprocess_imagepath());
				imagename=Integer.parseInt(imaged.getName().substring(15, imaged.getName().length()-4))+
						1;
			}
		}else{
			File imaged=new File(current_imageprocessDao_list.get(current_imageprocessDao_list.size()-1).getCurrentprocess_imagepath());
			imagename=Integer.parseInt(imaged.getName().substring(15, imaged.getName().length()-4))+
					1;
		}
		// build the entries for the new pages, numbered after the last existing page
		for (int i = 0; i < list.size(); i++) {
			Timestamp now = new Timestamp(System.currentTimeMillis());
			String s = (new SimpleDateFormat("yyyyMMddHHmmss", Locale.US)).format(now);
			String imagenamec = s.substring(0, 14);
			String host="0";
			// Numbers are zero-padded to three digits.
			if((imagename+i)<10)
				host="00"+(imagename+i);
			else if((imagename+i)<100)
				host="0"+(imagename+i);
			else
				host=(imagename+i)+"";
			String image_id=imagenamec.substring(0, 14)+mapp.getSizeid()+host+".jpg";
			String original_imagepath=path+".original_"+image_id;
			// Crop files are named by timestamp and index in the temporary directory.
			String current_cropimage_imagepath=cacheLocation.getPath() + "/"+s+i+".jpg";
			
			String currentprocess_imagepath=path+image_id;
			
			MoreProcess_allImageprocessDao dao=new MoreProcess_allImageprocessDao();
			dao.setImagepath(list.get(i));
			dao.setOriginal_imagepath(original_imagepath);
			dao.setCurrent_cropimage_imagepath(current_cropimage_imagepath);
			dao.setCurrentprocess_imagepath(currentprocess_imagepath);
			// id and lastid start from the defaults; the task later replaces id with mapp's
			// process type.
			dao.setProcess_lastid(lastid);
			dao.setProcess_id(id);
			dao.setIs_addpages(false);
			mmlist.add(dao);
		}
		
		ExecutorService fixedThreadPool = Executors.newFixedThreadPool(mapp.getThreads());
		showProgressDialog2("", getResources().getString(R.string.processing), 0);
		Counter_Atomiclong.setCurrentValueinit();
		for (int i = 0; i < mmlist.size(); i++) {
			final int k=i;
			Runnable task = new Runnable() {
					@Override
				public void run() {
					MoreProcess_allImageprocessDao dao=mmlist.get(k); 
					if(!dao.getIs_addpages()){
	     	        try {
	     	        	long star1=System.currentTimeMillis();
	     	        Bitmap img0=CropPointDataUtils.getnewBitmap(mActivity,mapp,dao.getImagepath(),preferences.getInt("image_qualtiy", 8));
	     	        // A source that cannot be decoded posts 13 and the page is left unprocessed.
	     	        if(img0!=null){
	     	        	File file1 = new File(dao.getOriginal_imagepath());
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file1));
						img0.compress(Bitmap.CompressFormat.JPEG, 90, bos);
						bos.flush();
						bos.close();

					int[] srcData;
					Bitmap cropImage;
					if(preferences.getBoolean("is_auto_crop", true)){
					     srcData=CropPointDataUtils.getimageCrop_dada( mActivity, cacheLocation, img0,k);
					     cropImage = CropPointDataUtils.getCropBitmap(img0, CropPointDataUtils.getCropData(img0.getWidth(), img0.getHeight(), srcData));
					     dao.setIs_auto_crop(true);
					}else{
						dao.setIs_auto_crop(false);
						srcData=null;
						cropImage=img0;
					}
					// The crop file is written before filtering, so later refilters and
					// apply-to-all start from the unfiltered crop.
					BufferedOutputStream cropBos = new BufferedOutputStream(new FileOutputStream(dao.getCurrent_cropimage_imagepath()));
					cropImage.compress(Bitmap.CompressFormat.JPEG, 90, cropBos);
					cropBos.flush();
					cropBos.close();
					if(cropImage!=null){
		                    // mapp's process type picks one base-strength filter: 0 document, 2
		                    // threshold, 3 gray, 5 document Y, 6 threshold Y, 1 contrast then
		                    // brightness, 7 the fixed contrast and brightness.
		                    if(mapp.getProcessstype()==0){
		                    	cropImage=GPUImageWrapper.processFastDocument(context,GPUImageWrapper.eBlurSize.BLURSIZE_BASE, cropImage);
		                    }else if(mapp.getProcessstype()==2){
		                    	cropImage=GPUImageWrapper.processFastAdaptiveThreshold(context,GPUImageWrapper.eBlurSize.BLURSIZE_BASE, cropImage);
		                    }
		                    else if(mapp.getProcessstype()==3){
		                    	cropImage=GPUImageWrapper.processGrayscale(context, cropImage);
		                    }
		                    else if(mapp.getProcessstype()==5){
		                    	cropImage=GPUImageWrapper.processFastDocument(context,GPUImageWrapper.eBlurSize.BLURSIZE_BASEY, cropImage);
		                    }
		                    else if(mapp.getProcessstype()==6){
		                    	cropImage=GPUImageWrapper.processFastAdaptiveThreshold(context,GPUImageWrapper.eBlurSize.BLURSIZE_BASEY, cropImage);
		                    }else if(mapp.getProcessstype()==1){
		                    	Bitmap sharp_img2=GPUImageWrapper.processContrast(context,GPUImageWrapper.eBlurSize.BLURSIZE_BASE, cropImage);
		                    	cropImage=GPUImageWrapper.processBrightness(context,GPUImageWrapper.eBlurSize.BLURSIZE_BASE, sharp_img2);
		                    	
		                    }else if(mapp.getProcessstype()==7){
		                    	Bitmap sharp_img2=GPUImageWrapper.processContrast1(context, cropImage);
		                    	cropImage=GPUImageWrapper.processBrightness1(context, sharp_img2);
			                }
	            			
								File file2 = new File(dao.getCurrentprocess_imagepath());
								BufferedOutputStream processBos = new BufferedOutputStream(new FileOutputStream(file2));
								cropImage.compress(Bitmap.CompressFormat.JPEG, 90, processBos);
								processBos.flush();
								processBos.close();
								dao.setCurrentprocess_image_length(file2.length());
								
								// Each new page records the process type as its id and the default
								// lastid, with state 1 so the batch run skips it.
								dao.setProcess_id(mapp.getProcessstype());
								dao.setProcess_lastid(lastid);
								dao.setSrcData(srcData);
								dao.setProcess_state(1);
								dao.setDegree(0.0F);
							    mmlist.set(k, dao);
	            			} 
							
							if (cropImage != null && !cropImage.isRecycled()) {
								cropImage.recycle();
				             }
							if (img0 != null && !img0.isRecycled()) {
								img0.recycle();
				             }
			}else{
					Message msg=new Message();
	         		msg.what=13;//输入文件格式不支持 
	         		handler.sendMessage(msg);
			}
	               long end1=(System.currentTimeMillis()-star1);
	                Log.i("TAG", "=======ptt===="+end1);
				} catch (Exception e) {
					e.printStackTrace();
					Message msg=new Message();
		     		msg.what=13;
		     		handler.sendMessage(msg);
				}
					}
					 
				     // done is this task's own count, returned by addOne.
				     long done = Counter_Atomiclong.addOne();
				     Message msg=new Message();
					 msg.what=780;
					 msg.obj = getResources().getString(R.string.processing);
				     int final_pp=(int) ((done * 1f / mmlist.size()) * 100);
					 msg.arg1=final_pp;
					 handler.sendMessage(msg);
					 // Only the task that brings the counter up to the list size does the merge (its own
					 // count, not one read later, which a task finishing meanwhile would share).
					 // Which worker thread that is depends on timing.
					 if(String.valueOf(done).equals(String.valueOf(mmlist.size())) || final_pp==100){
								// The merge runs on the UI thread, where the pager adapter reads
								// the list: add-pages entries are removed, the new pages appended,
								// and one add-pages entry put back at the end.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
								//在更新之前移除添加页面的数据
								for (int j = current_imageprocessDao_list.size()-1; j >=0; j--) {
									MoreProcess_allImageprocessDao item=current_imageprocessDao_list.get(j);
									if(item.getIs_addpages()){
										current_imageprocessDao_list.remove(current_imageprocessDao_list.get(j));
									}
								}
								
								for(MoreProcess_allImageprocessDao item: mmlist){
									current_imageprocessDao_list.add(item);
						        }
								//在更新之前添加尾页
								MoreProcess_allImageprocessDao addpagesDao=new MoreProcess_allImageprocessDao();
								addpagesDao.setIs_addpages(true);
								current_imageprocessDao_list.add(addpagesDao);
								// The photo paths have been used, so mapp's list is cleared; 781
								// and 782 then refresh the screen and reselect the current page.
								mapp.setAddpages_list_str(null);
								Message msg2=new Message();
								msg2.what=781;
								handler.sendMessage(msg2);
								
								Message msg3=new Message();
								msg3.what=782;
								handler.sendMessage(msg3);
								loadcurrentSmallImageBitmap();
									}
								});
						}
				}
			};
			fixedThreadPool.execute(task);
		}
		fixedThreadPool.shutdown();
	}

 /**
  * Shows the spinner, creating a non-cancelable indeterminate one when none exists and updating
  * its text when one is already showing.
  */
 private void showProgressDialog(String title, String message) {
		if (this.progressDialog == null) {
			this.progressDialog = ProgressDialog.show(mActivity, title, message, true, false);
		} else if (this.progressDialog.isShowing()) {
			this.progressDialog.setTitle(title);
			this.progressDialog.setMessage(message);
		}

		this.progressDialog.show();
	}

 /**
  * Dismisses only while showing and while the activity is alive, and always drops the reference so
  * the next call builds a new dialog.
  */
 private void hideProgressDialog() {
		if (this.progressDialog != null && this.progressDialog.isShowing()&&!mActivity.isFinishing()) {
			this.progressDialog.dismiss();
		}
		this.progressDialog = null;
	}
	
 /**
  * The first call only creates the horizontal dialog; later calls while it shows set the title,
  * message, a maximum of 100 and the progress, such as 50 when half the tasks are done. Nothing is
  * created or shown once the activity is finishing.
  */
 private void showProgressDialog2(String title, String message, int progress) {
		if (this.progressDialog2 == null&&!mActivity.isFinishing()) {
			this.progressDialog2 = new ProgressDialog(mActivity);
			this.progressDialog2.setTitle(title);
			this.progressDialog2.setMessage(message);
			this.progressDialog2.setIndeterminate(false);
			this.progressDialog2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			this.progressDialog2.setCancelable(false);
		} else if (this.progressDialog2 != null && this.progressDialog2.isShowing()) {
			this.progressDialog2.setTitle(title);
			this.progressDialog2.setMessage(message);
			this.progressDialog2.setMax(100);
			this.progressDialog2.setProgress(progress);
		}

		if(this.progressDialog2 != null&&!mActivity.isFinishing()){
			this.progressDialog2.show();
		}
		
	}

 /**
  * Same as hideProgressDialog, for the progress bar dialog.
  */
 private void hideProgressDialog2() {
		if (this.progressDialog2 != null && this.progressDialog2.isShowing()&&!mActivity.isFinishing()) {
			this.progressDialog2.dismiss();
		}
		this.progressDialog2 = null;
	}

 
 /**
  * Inner receiver class that finishes the activity for any broadcast delivered to it.
  */
 public class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}
}
