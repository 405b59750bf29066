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

import com.obrevio.tools.Android11PermissionsUtils;
import com.obrevio.tools.tool;
import com.garleDex.DatebaseUtil;
import com.renreria.PDFview.HorizontalListView;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Multi-page processing screen: toolbar actions (crop, delete, filter,
 * retake, rotate, save) and black-and-white filter buttons.
 */
@SuppressWarnings("deprecation")
public class Activity_MoreProcess1 extends BaseActivity {

    private Activity_MoreProcess1 mActivity;
    private MyApplication mapp;
    private File cacheLocation;
    private DatebaseUtil datebaseUtil;
    private HashMap<String, SoftReference<Bitmap>> imageCache;
    private SharedPreferences preferences ;
    private SharedPreferences.Editor editor ;
    private LinearLayout moreprocess_crop_linearlayout , moreprocess_delete_linearlayout , moreprocess_fitler_linearlayout ,
            moreprocess_retake_linearlayout , moreprocess_rotate_linearlayout , moreprocess_all_imageprocess_applyallpagses_linearlayout ,
            bwlayout ;


    private RelativeLayout moreprocess1_activity_horizontalListView_relativelayout ;
    private ProgressDialog progressDialog ,  progressDialog2 ;
    private ProcessImageAdapter processAdapter ;
    private ImageView more_process_left_imageview , more_process_right_imageview
            , moreprocess_save_imageview , moreprocess_crop_imageview , moreprocess_delete_imageview ,
            moreprocess_fitler_imageview , moreprocess_retake_imageview , moreprocess_rotate_imageview ,
            more_process_photo_back , moreprocess_all_imageprocess_applyallpagses_imageview ,
            oldimageview , bw1 ,bw2, bw3 , bw4, bw5 ;
    private TextView moreprocess_crop_textview , moreprocess_delete_textview , moreprocess_fitler_textview ,
            moreprocess_retake_textview , moreprocess_rotate_textview , more_process_pages_textview ;
    private boolean isRunning = false ;
    private int oldid =2;
    private Intent intent  ;
    private int id  ;
    private Bitmap pageImage;
    private MoreProcessViewPager moreprocess_viewpager ;
    private String[] name = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10","11" , "12" ,"13","14" ,"15" ,"16" ,"17" ,"18","19" ,"20" ,"21" ,"22" ,"23" ,"24" ,"25" ,"26" ,"27" ,"28" ,"29","30"};
    private ArrayList<MoreProcess_allImageprocessDao> current_imageprocessDao_list ;
    private int  curryid = 1 , num = 1 ;
    private Context context ;
    private HorizontalListView moreprocess1_activity_horizontalListView ;
    private String path ,compressJpeg_Path ,temporary_path;
    private int lastid;
    private int[] mid,mid2;
    private ProgressBar process_progreebar ;
    private MoreprocessAdapter adapter ;
    private ArrayList<String> all_process_image_list = new ArrayList<String>() ;
    private ArrayList<String> all_makefolder_list = new  ArrayList<String>() ;
    private int current_process_index = 0 ;
    private boolean is_applyallpages = false;
    private boolean is_signature_and_graffiti = false ;
    private boolean is_showfilter_state = true ;
    private  boolean  isJInruThreadImage = false ;
    private Bitmap  bitmap2_currentprocess_bb ;
    private Bitmap bitmap2_crop_bb ;
    private Bitmap  saveBitmap_signature_or_graffiti ;
    private boolean  intent_mu_pdf = false ;
    private  ArrayList<String> nameList = null ;
    private  int  id2222 = 0 ;
    private boolean isretake = false ;



    /**
     * Handles the toolbar and page arrows. num is the 1-based number of the page on screen, so the
     * current page is at index num-1 in current_imageprocessDao_list and in the view pager.
     */
    View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.more_process_left_imageview://上一页

                    // Paging is refused with a "please wait" toast while the pager reports it
                    // cannot scroll.
                    if (moreprocess_viewpager.getScanScrooll()){
                        // Index num-2 is the previous page. On page 3 this is index 1, which is
                        // page 2. On page 1 it would be -1, so nothing happens.
                        if (num -2 >= 0){
                            moreprocess_viewpager.setCurrentItem(num -2);

                        }
                    }else {
                        Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                    }



                    break;
                case R.id.more_process_right_imageview://下一页

                    if (moreprocess_viewpager.getScanScrooll()){
                        // Index num is the page after the current one. With 5 pages, on page 3 it
                        // is index 3, which is page 4.
                        if (current_imageprocessDao_list != null && current_imageprocessDao_list.size() >= num){
                            moreprocess_viewpager.setCurrentItem(num);

                        }
                    }else {

                        Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                    }



                    break;
                case R.id.moreprocess_save_imageview://save

                    // isFastClick drops taps that come too close together, so one save cannot
                    // start twice.
                    if (!tool.isFastClick()){
                        if (isRunning ){
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                        }else {
                            // curryid is written to preferences under "process" and committed
                            // before the save begins.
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
                            // The crop screen reads this key to open on the page the user is
                            // viewing.
                            editor.putInt("more_crop_defualt_position",num);
                            editor.commit();

                            Intent intent = new Intent(context, Activity_Morecrop.class);
                            // CLEAR_TOP makes an existing crop screen in the back stack be reused
                            // instead of stacking a second one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            ArrayList<MoreProcess_allImageprocessDao> list = new ArrayList<MoreProcess_allImageprocessDao>() ;

                            // pages added as placeholders are not cropped
                            if (current_imageprocessDao_list != null){
                                for (MoreProcess_allImageprocessDao dao : current_imageprocessDao_list){
                                    if (!dao.getIs_addpages()){

                                        list.add(dao);
                                    }
                                }
                            }

                            // If every page is a placeholder, the crop screen is not opened and a
                            // data error is shown.
                            if (list.size() > 0){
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


                        // A page whose processed image path is still null has not finished
                        // processing, so rotating it is refused.
                        if (current_imageprocessDao_list != null && current_imageprocessDao_list.size() > 0
                                && current_imageprocessDao_list.get(num-1).getCurrentprocess_imagepath() == null){
                            Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                        }else {


                            // Pages with signature or graffiti marks first ask about clearing
                            // them. The code passed to show_clearmarks names the requested action:
                            // 6 for rotate, 1 to 5 for the bw buttons.
                            if (is_signature_and_graffiti){
                                show_clearmarks(mActivity , 6) ;

                            }else {


                                process_rotate_meonth();

                            }





                        }


                    }


                    break;

                case R.id.moreprocess_fitler_linearlayout:





                    // The filter button toggles the filter strip, the bw buttons and the
                    // apply-to-all-pages row together. is_showfilter_state records which of the
                    // two states is shown.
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


                        // For filters 1 and 6 the bw buttons are made INVISIBLE rather than GONE,
                        // so the layout keeps its space and does not shift.
                        if (current_process_index == 1 || current_process_index == 6){
                            bwlayout.setVisibility(View.INVISIBLE);
                        }else {
                            bwlayout.setVisibility(View.VISIBLE);
                        }



                    }
                    break;
                case R.id.moreprocess_delete_linearlayout:
                    // Deleting is refused while another process is running.
                    if (isRunning ){
                        Toast.makeText(mActivity, getResources().getText(R.string.fileprocessingpleasewait), Toast.LENGTH_SHORT).show();
                    }else {
                        Dialog dialog = new AlertDialog.Builder(mActivity)
                                .setMessage(getString(R.string.areyousuretodeletethispage))
                                .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirm dialog is closed before any work starts.
                                        dialog.cancel();



                                        // The page to delete must exist at index num-1. Otherwise
                                        // a data error is shown and nothing is removed.
                                        if (current_imageprocessDao_list != null && current_imageprocessDao_list.size() > 0
                                                && current_imageprocessDao_list.size() > (num -1) ){

                                            // The progress dialog stays up while the files are
                                            // removed on a worker thread. It is expected to be
                                            // closed by the 774 message handling.
                                            showProgressDialog("",getResources().getString(R.string.processing));

                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    // The worker reads num when it runs, not when the
                                                    // user confirmed. The processed, original and
                                                    // cropped files of that page are each deleted only
                                                    // if the path is set and the file exists.
                                                    if (current_imageprocessDao_list.get(num-1).getCurrentprocess_imagepath() != null){


                                                        File file = new File(current_imageprocessDao_list.get(num-1).getCurrentprocess_imagepath());
                                                        boolean bb = file.exists() ;
                                                        if (bb){
                                                            file.delete() ;

                                                        }

                                                    }

                                                    if (current_imageprocessDao_list.get(num-1).getOriginal_imagepath() != null){


                                                        File file = new File(current_imageprocessDao_list.get(num-1).getOriginal_imagepath());
                                                        boolean bb = file.exists() ;
                                                        if (bb){
                                                            file.delete() ;

                                                        }

                                                    }

                                                    if (current_imageprocessDao_list.get(num-1).getCurrent_cropimage_imagepath() != null){


                                                        File file = new File(current_imageprocessDao_list.get(num-1).getCurrent_cropimage_imagepath());
                                                        boolean bb = file.exists() ;
                                                        if (bb){
                                                            file.delete() ;

                                                        }

                                                    }





                                                    Message message = new Message() ;
                                                    // 774 is the message that tells the handler the
                                                    // page's files have been removed. It is sent even if
                                                    // no file was deleted.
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
                        // The dialog is not shown once the activity is finishing, because showing
                        // a dialog on a finishing activity can fail.
                        if (!mActivity.isFinishing()){
                            dialog.show();
                        }
                    }



                    break;
                case R.id.moreprocess_retake_linearlayout:
                    // From API 23 the camera permission is checked at run time. Below that, retake
                    // starts directly.
                    if (Build.VERSION.SDK_INT >= 23) {


                        if (Android11PermissionsUtils.isCheckPermission(context, 0)){
                            retakemethod();
                        }else{

                            // isretake is set before the camera permission request, so the pending
                            // retake is recorded while the permission prompt is open.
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
    private boolean istake = false ;
    private float degree  = 0.0f ;
    /**
     * Handles the five bw filter buttons. Each follows the same order: refuse while the page is
     * unprocessed or a process is running, then offer to clear marks, then apply the filter.
     */
    View.OnClickListener mListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {



            // oldimageview holds the last selected button. Tapping it again does nothing, so the
            // same filter is not reapplied.
            if (oldimageview != v){

                // A null processed path means the current page is still being processed, so no
                // filter can be applied yet.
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

    private ArrayList<Process_SmallImage_dao> process_smallImage_daolist = new ArrayList<Process_SmallImage_dao>() ;
}
