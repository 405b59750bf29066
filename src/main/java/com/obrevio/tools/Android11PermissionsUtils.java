/*
 * Static helpers that check Android runtime permissions, request them, and show dialogs that lead
 * the user to retry, open the app's settings page, open the all-files-access settings, or use the
 * system photo picker. Requests go through requstPermisstion with a fixed request code. The
 * hosting activity therefore gets every outcome in its permission-result callback and can pass the
 * grant array to hasAllPermissionGranted. The retry buttons in the dialogs call the same request
 * again, and each settings button builds a "package:" URI from the caller's package name. Each
 * dialog is shown only when the activity is not finishing.
 */
package com.obrevio.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

public class Android11PermissionsUtils {
    /**
     * Every request made through requstPermisstion uses this one code, so the result callback
     * cannot tell camera, storage, notification and media requests apart by code. It has to
     * inspect the permissions array it gets back.
     */
    public static final int  PERMISSION_REQUEST_CODE = 0; // 权限请求码

    /**
     * isCheckPermission reads these arrays by position, so reordering or shrinking them changes
     * which permission a type checks. An empty array would make that lookup throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String[] PERMISSION_camera = {Manifest.permission.CAMERA // 相机权限
    };
    public static String[] PERMISSION_storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, // 写入内存卡权限
            Manifest.permission.READ_EXTERNAL_STORAGE // 读取内存卡权限
    };
    public static String[] PERMISSION_notification = {Manifest.permission.POST_NOTIFICATIONS // 通知权限
    };
    public static String[] PERMISSION_readimages = {
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO
    };

    /**
     * Request code used when showgalleryPermissionDialog launches the photo picker. The activity
     * must match it in onActivityResult to read the chosen images.
     */
    public static int PHOTO_PICKER_MULTI_SELECT_REQUEST_CODE = 3333;

    /**
     * 申请权限
     */
    public static void requstPermisstion(Activity mActivity,String[] str_permission) {
        ActivityCompat.requestPermissions(mActivity, str_permission, PERMISSION_REQUEST_CODE ); // 申请权限，结果回调到onRequestPermissionsResult
    }

    /**
     * Shown after a refusal. Deny finishes the whole activity, and Try again re-requests exactly
     * the permissions in pre_str. The dialog is not cancelable, so back presses and outside taps
     * cannot close it and one of the two buttons must be chosen.
     */
    public static void showCancelPermissionDialog(final Activity mActivity, String[] pre_str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(R.string.string_areyousure);
        builder.setNegativeButton(
                R.string.deny,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                }
        );
        builder.setPositiveButton(
                R.string.tryagain,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requstPermisstion(mActivity,pre_str);
                    }
                }
        );
        builder.setCancelable(false);
        // When the activity is already finishing, nothing is displayed and neither choice is
        // offered.
        if (!mActivity.isFinishing()) {
            builder.show();
        }
    }

    /**
     * Explains a missing permission using the caller's text. Not now closes the dialog, and with
     * index 1 it also finishes the activity; index 0 or any other value leaves the activity open.
     * Go to settings opens this app's details page.
     */
    public static void showMissingPermissionDialog(final Activity mActivity, final int index, String showhttt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setMessage(showhttt);
        builder.setNegativeButton(
                R.string.notnow,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        if (index == 0) {
                        } else if (index == 1) {
                            mActivity.finish();
                        }
                    }
                }
        );
        builder.setPositiveButton(
                R.string.gotosettints,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startAppSettings(mActivity);
                    }
                }
        );
        builder.setCancelable(false);
        if (!mActivity.isFinishing()) {
            builder.show();
        }
    }

    public static void showgalleryPermissionDialog(final Activity mActivity, String[] str_p) {
        View alertlayout = mActivity.getLayoutInflater().inflate(R.layout.allow_readimages_permission_dialog, null);

        final AlertDialog dialog11 = new AlertDialog.Builder(mActivity).setView(alertlayout).create();
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        dialog11.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog11.setCanceledOnTouchOutside(true);
        if (!mActivity.isFinishing())
        {
            dialog11.show();
        }

        // These lookups run after show(), which is fine because the views already exist from the
        // inflate above.
        TextView photopicker_textview = (TextView) alertlayout.findViewById(R.id.readimagesdialog_photopicker_textview);
        TextView gotosetting_textview = (TextView) alertlayout.findViewById(R.id.readimagesdialog_gotosetting_textview);

        ImageView cancel_imageview = (ImageView) alertlayout.findViewById(R.id.readimagesdialog_tips_dailog_cancel_imageview);

        photopicker_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog11.dismiss();
                // Opens the system photo picker for images only and allows up to 99 selections.
                // Results come back to the activity's onActivityResult under
                // PHOTO_PICKER_MULTI_SELECT_REQUEST_CODE.
                Intent pickMedia = new Intent(MediaStore.ACTION_PICK_IMAGES);
                pickMedia.setType("image/*");
                pickMedia.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 99);
                mActivity.startActivityForResult(pickMedia, PHOTO_PICKER_MULTI_SELECT_REQUEST_CODE);
            }
        });

        gotosetting_textview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog11.dismiss();
                // 跳转到系统的权限管理页面
                startAppSettings(mActivity);
            }
        });

        cancel_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() rather than dismiss(), so a cancel listener would run if one were set;
                // none is set here, so the dialog simply closes.
                dialog11.cancel();
            }
        });
    }

    /**
     * index chooses both the button label and its action. With 0 the button reads Try again and
     * re-requests pre_str; with any other value it reads Go to settings and opens the app's
     * details page. The check on the label and the check in the click handler must stay in step,
     * or the label will not match what the tap does.
     */
    public static void showNotificationPermissionDialog(final Activity mActivity, String[] pre_str, final int index){
        View alertlayout = mActivity.getLayoutInflater().inflate(R.layout.allow_notification_permission_dialog, null);

        final AlertDialog dialog11 = new AlertDialog.Builder(mActivity).setView(alertlayout).create();
        dialog11.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog11.setCanceledOnTouchOutside(true);
        if (!mActivity.isFinishing())
        {
            dialog11.show();
        }

        // The whole row takes the tap, not only the text inside it.
        LinearLayout gotosetting_linearlayout= (LinearLayout) alertlayout.findViewById(R.id.notification_tips_button_textview_linearlayout);

       TextView gotosetting_textview= (TextView)alertlayout.findViewById(R.id.notification_tips_button_textview);
        if (index ==0){
            gotosetting_textview.setText(mActivity.getResources().getString(R.string.tryagain));
        }else{
            gotosetting_textview.setText(mActivity.getResources().getString(R.string.gotosettints));
        }

        ImageView cancel_imageview = (ImageView) alertlayout.findViewById(R.id.notification_tips_dailog_cancel_imageview);

        gotosetting_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog11.dismiss();
                if (index ==0){
                    requstPermisstion(mActivity,pre_str);
                }else{
                    // 跳转到系统的权限管理页面
                    startAppSettings(mActivity);
                }

            }
        });
        cancel_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog11.dismiss();
            }
        });

    }

    /**
     * 判断权限是否都已经授予
     */
    public static boolean hasAllPermissionGranted(@NonNull int[] grantResults) {
        // An empty array means the request was interrupted, so it fails. Otherwise only an
        // explicit PERMISSION_DENIED fails the check.
        if (grantResults.length == 0) {
            return false;
        }
        // Example: {GRANTED, DENIED} returns false at the second entry, while {GRANTED, GRANTED}
        // falls through to true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
    /**
     * 启动应用的设置
     */
    public static void startAppSettings(Activity mActivity) {
        // Opens this app's details screen in system settings, where the user can turn permissions
        // on by hand. A package named x.y gives the URI package:x.y.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse(PACKAGE_URL_SCHEME + mActivity.getPackageName()));
        mActivity.startActivity(intent);
    }


    public static final String PACKAGE_URL_SCHEME = "package:"; // 方案
    /**
     * Returns false only when the group chosen by typepermission is not granted: 0 camera, 1
     * storage, 2 notifications, 3 media images and video. Any other type returns true. For types 1
     * and 3 the two checks are joined by &&, so one granted permission of the pair is enough; for
     * example, images granted with video denied yields true.
     */
    public static boolean isCheckPermission(Context context,int typepermission) {
        // Runtime permissions start at API 23. On older versions they are granted at install, so
        // every type returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            if (typepermission == 0) {
                if (ActivityCompat.checkSelfPermission(context, PERMISSION_camera[0]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            } else if (typepermission == 1) {
                if ((ActivityCompat.checkSelfPermission(context, PERMISSION_storage[0]) != PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission(context, PERMISSION_storage[1]) != PackageManager.PERMISSION_GRANTED)) {
                    return false;
                }
            } else if (typepermission == 2) {
                if (ActivityCompat.checkSelfPermission(context, PERMISSION_notification[0]) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }else if (typepermission==3) {
                if ((ActivityCompat.checkSelfPermission(context, PERMISSION_readimages[0]) != PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission(context, PERMISSION_readimages[1]) != PackageManager.PERMISSION_GRANTED)){
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * True only on API 30 (R) and above, and only when the user has granted all-files access. On
     * older versions it always reports false.
     */
    public static boolean getAndroid11_allaccessfiles_permission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return Environment.isExternalStorageManager() ;
        }else{
            return false;
        }
    }

    /**
     * Opens the all-files-access settings screen for this package, using the same package: URI
     * form as startAppSettings. No result comes back to the caller; the grant is read later with
     * getAndroid11_allaccessfiles_permission.
     */
    public static void gotoAllAccesPermission_Setiing(Context context){
        Intent intent =  new Intent();
        intent.setAction(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        intent.setData(uri);
        context.startActivity(intent);
    }


    /**
     * Shows a prompt asking for all-files access and always returns true, whether or not the
     * dialog was shown or access was granted. statussource 0 and 1 pick different illustrations
     * with the same text; other values keep the layout's defaults. The button cancels the dialog
     * and opens the all-files-access settings, while the close icon only cancels it.
     */
    public static boolean requestAccessPdf_Permission(MyApplication myApplication, Activity mActivity, int statussource){
        View alertlayout = mActivity.getLayoutInflater().inflate(R.layout.showpdflist_authorized_access_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(alertlayout).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps are ignored and the key listener below swallows the back press, so normally
        // only the button or the close icon ends the dialog.
        dialog.setCanceledOnTouchOutside(false);
        if (!mActivity.isFinishing()){
            dialog.show();
        }

        LinearLayout gotosetting_linearlayout= (LinearLayout) alertlayout.findViewById(R.id.showpdf_dailog_button_textview_linearlayout);
        ImageView cancel_imageview = (ImageView) alertlayout.findViewById(R.id.showpdf_dailog_cancel_imageview);
        ImageView showpdf_dailog_iamge_backgroud = (ImageView) alertlayout.findViewById(R.id.showpdf_dailog_iamge_backgroud);

        TextView showpdf_dailog_textview = (TextView) alertlayout.findViewById(R.id.showpdf_dailog_textview);

        if (statussource==0) {
            showpdf_dailog_iamge_backgroud.setImageResource(R.mipmap.allowaccess_showpdf);
            showpdf_dailog_textview.setText(mActivity.getResources().getString(R.string.needallowmanagementofallfiles));
        }else if (statussource==1){
            showpdf_dailog_iamge_backgroud.setImageResource(R.mipmap.allowaccess_move_storage);
            showpdf_dailog_textview.setText(mActivity.getResources().getString(R.string.needallowmanagementofallfiles));
        }

        gotosetting_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                gotoAllAccesPermission_Setiing(mActivity);
            }

        });
        cancel_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // On tablets the dialog width becomes a share of the display width: 70% in portrait, 60%
        // in landscape. A 1200-pixel display width gives 840 or 720, and the int cast drops any
        // fraction.
        if (myApplication.isPad()){
            Display d  = mActivity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                p.width= (int) (d.getWidth()*0.7);
            }else{
                p.width = (int) (d.getWidth()*0.6);
            }
            // Writing the attributes back is what applies the new width to the already shown
            // window; changing p alone is not enough.
            dialog.getWindow().setAttributes(p);
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                // 禁用返回键
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        return true;
    }

    /**
     * Informational dialog with the same window setup, tablet sizing and back-key handling as
     * requestAccessPdf_Permission. Its button and close icon both just cancel it, and it always
     * returns true.
     */
    public static boolean AndroidUpdate_tips(MyApplication myApplication, Activity mActivity){
        View alertlayout = mActivity.getLayoutInflater().inflate(R.layout.android11_update_tips_access_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(mActivity).setView(alertlayout).create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        if (!mActivity.isFinishing()){
            dialog.show();
        }

        LinearLayout androidupdate_tips_linearlayout= (LinearLayout) alertlayout.findViewById(R.id.android11update_tips_button_textview_linearlayout);

        ImageView androidupdate_tips_cancel_imageview = (ImageView) alertlayout.findViewById(R.id.android11update_tips_dailog_cancel_imageview);

        androidupdate_tips_linearlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dialog.cancel();
            }

        });
        androidupdate_tips_cancel_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        if (myApplication.isPad()){
            Display d  = mActivity.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                p.width= (int) (d.getWidth()*0.7);
            }else{
                p.width = (int) (d.getWidth()*0.6);
            }
            dialog.getWindow().setAttributes(p);
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                // 禁用返回键
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        return true;
    }
}
