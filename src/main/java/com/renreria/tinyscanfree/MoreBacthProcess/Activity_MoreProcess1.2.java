package com.renreria.tinyscanfree.MoreBacthProcess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.tools.Android11PermissionsUtils;
import com.obrevio.tools.Utils;
import com.renreria.ActivityUtils.CropPointDataUtils;
import com.renreria.PDFview.HorizontalListView;
import com.renreria.TagLayout.TagsDao;
import com.renreria.tinyscanfree.Activity_Main;
import com.renreria.tinyscanfree.Activity_SelectFile;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.opencv.android.OpenCVLoader;

/**
 * Multi-page processing screen: message handling and permission-result logic.
 */
public class Activity_MoreProcess1 extends BaseActivity {
	static
	{
		// Loads the bundled OpenCV native libraries when the class is first loaded, so they are
		// ready before any instance processes an image.
		OpenCVLoader.initDebug();
	}


	private Intent intent;
	private MoreProcessViewPager moreprocess_viewpager;
	private TextView more_process_pages_textview;
	private HorizontalListView moreprocess1_activity_horizontalListView;
	private boolean isRunning = false;
	/**
	 * Cache keys for curryid 1 to 30. Case 111 reads name[curryid - 1], so curryid must stay
	 * within that range whenever it is not 0.
	 */
	private String[] name = new String[] { "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
			"19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29",
			"30" };
	private int curryid = 1;
	private Activity_MoreProcess1 mActivity;
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private int num = 1;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private String path;
	private MoreprocessAdapter adapter;
	private Bitmap bitmap2_currentprocess_bb;
	private Context context;
	private MyApplication mapp;
	private boolean intent_mu_pdf = false;
	private boolean isretake = false;
	private boolean istake = false;
	private ProgressBar process_progreebar;
	private String compressJpeg_Path;
	private int id;
	private float degree = 0;
	private int current_process_index = 0;
	private ProcessImageAdapter processAdapter;
	private ArrayList<Process_SmallImage_dao> process_smallImage_daolist = new ArrayList<>();
	private File cacheLocation;
	private ArrayList<MoreProcess_allImageprocessDao> current_imageprocessDao_list;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty permissions array comes from an interrupted request, and there is nothing to
        // resume.
        if (permissions == null || permissions.length <= 0) {
            return;
        }
        final int length = permissions.length;
        // Request code 0 with every permission granted resumes the pending camera action. A
        // pending retake takes priority over a new take.
        if (requestCode == 0 && Android11PermissionsUtils.hasAllPermissionGranted(grantResults)) {

            // This is a substring match on the joined permission names, not an exact element
            // comparison.
            if (Arrays.toString(permissions).contains(Android11PermissionsUtils.PERMISSION_camera[0])) {

                if (isretake){
                    retakemethod();
                } else if (istake) {
                    takePicture();
                }
            }

        }else {
            if (Arrays.toString(permissions).contains(Android11PermissionsUtils.PERMISSION_camera[0])) {
                // A false rationale after a denial means the system will not prompt again, so the
                // user is sent to the help dialog instead.
                if (!shouldShowRequestPermissionRationale(Android11PermissionsUtils.PERMISSION_camera[0])){
                    Android11PermissionsUtils.showMissingPermissionDialog(mActivity,
                            0, getResources().getString(R.string.string_help_text4));
                }
            }
        }
    }


    /**
     * This field is created while the activity is constructed on the main thread, so every case
     * below runs on the UI thread.
     */
    Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int pos = curryid;
			switch (msg.what) {
			case 776:

				Process_Smallimage_Utils.getProcess_small_image(mActivity, current_imageprocessDao_list.get(
						msg.arg1).getCurrent_cropimage_imagepath(),
						compressJpeg_Path,msg.arg1, degree, handler);
				break;
			case 777:

				// Thumbnails are rebuilt only for the current page (num - 1). A result for any
				// other index is dropped and a rebuild for the current page is queued instead. For
				// example, with num 3 and arg1 1, it sends 776 with arg1 2.
				if (msg.arg1 != num -1){
					Message message = new Message();
					message.what = 776;
					message.arg1 = num -1;
					handler.sendMessage(message);
				}else {
					// The list is refilled in place rather than replaced, because the adapter
					// holds this same list instance and notifyDataSetChanged must see the new
					// items.
					process_smallImage_daolist.clear();
					process_smallImage_daolist.addAll((ArrayList<Process_SmallImage_dao>) msg.obj);

					if (process_smallImage_daolist != null && process_smallImage_daolist.size() > 0){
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
			case 200:
				Toast.makeText(context, getResources().getString(R.string.sdcardnotready),
						Toast.LENGTH_SHORT).show();
				break;
			case 782:
				// num is a 1-based page number, and lists and pager items are 0-based.
				moreprocess_viewpager.setCurrentItem(num - 1);
				show_pageselectMethod(num - 1);
				break;

			case 781:

				hideProgressDialog();
				hideProgressDialog2();
				if (adapter != null){
					adapter.notifyDataSetChanged();
				}



				if (current_imageprocessDao_list.size() > 0 && !current_imageprocessDao_list.get(num -1).getIs_addpages()){
					RefreshView(current_imageprocessDao_list.get(num -1).getProcess_lastid());
				}

				Refresh_process_data();

				// The shown total is size - 1, so the last entry is not counted as a page, and num
				// is clamped to that total. For example, with 5 entries and num 5, the label shows
				// 4/4.
				if (num > current_imageprocessDao_list.size()-1){
					more_process_pages_textview.setText((current_imageprocessDao_list.size()-1)+"/"+(current_imageprocessDao_list.size()-1));
				}else {
					more_process_pages_textview.setText(num+"/"+(current_imageprocessDao_list.size()-1));
				}
				break;
			case 104: {
				CropPointDataUtils.clearTemPicture(cacheLocation);
				isRunning = false;
				moreprocess_viewpager.setScanScroll(true);
				mapp.setUpdate(true);
				mapp.setAdd(true);

				// 圖片導入完成

				if (!preferences.getBoolean("where", false)) {
					editor.putBoolean("show_rename_edittext", true);
					// commit writes synchronously, so the flag is stored before
					// Activity_SelectFile starts and reads it.
					editor.commit();
					// Tag indexes 0 and 1 write no tag file. A larger index is used only when it
					// falls inside the tag list.
					if (preferences.getInt("main_tag_select_index", 0) >1 && mapp.getMain_tagslist() != null && mapp.getMain_tagslist().size() > preferences.getInt("main_tag_select_index", 0)){
						Utils.write_tag_text(path+".Tags/",((TagsDao) mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index", 0))).getTagsName());
					}
				}else {
					editor.putBoolean("show_rename_edittext", false);
					editor.commit();
				}

				// The document is saved before navigating so the next screen can show it.
				setDatabase_document_and_image();
				Intent selectIntent = new Intent(context,
						Activity_SelectFile.class);
				// Reuses an existing Activity_SelectFile in the back stack and finishes the
				// activities above it.
				selectIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(selectIntent);

				Intent intent=new Intent();
				// Every receiver registered for ExitApp closes its screen. This screen's own
				// receiver finishes on any broadcast it is given.
				intent.setAction("ExitApp");
				// 發出廣播
				sendBroadcast(intent);

				break;
			}

			case 121: {
				CropPointDataUtils.clearTemPicture(cacheLocation);
				unenable_button();
				hideProgressDialog();

				// 圖片導入完成

				if (!preferences.getBoolean("where", false)) {
					editor.putBoolean("show_rename_edittext", true);
					editor.commit();
					if (preferences.getInt("main_tag_select_index", 0) >1 && mapp.getMain_tagslist() != null && mapp.getMain_tagslist().size() > preferences.getInt("main_tag_select_index", 0)){
						Utils.write_tag_text(path+"/.Tags/",((TagsDao) mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index", 0))).getTagsName());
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
			case 122: {
				unenable_button();
				hideProgressDialog();

				setDatabase_document_and_image_pdfToimage();
				mapp.setPdfPath(new ArrayList<String>());
				// Only the multi-PDF flow returns to the main screen. Otherwise the broadcast
				// alone closes this flow.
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

			case 12:
				// 處理圖片
				hideProgressDialog();

				
				if (!current_imageprocessDao_list.get(num-1).getIs_addpages() && current_imageprocessDao_list.get(num-1).getCurrent_cropimage_imagepath() != null){
					// Pages are found by their image-path tag. Pages the pager has not created
					// return null and are skipped.
					View view = moreprocess_viewpager.findViewWithTag(current_imageprocessDao_list.get(num-1).getCurrent_cropimage_imagepath());
					if (view != null ){

						ImageViewTouch img = (ImageViewTouch) view.findViewById(R.id.moreprocess_item_photo);
						// The matrix is reset first so the new bitmap is not shown at the previous
						// page's zoom.
						img.resetMatrix();
						img.setImageBitmap(bitmap2_currentprocess_bb,
								img.getDisplayMatrix(), -1, -1);
					}
				}


				break;
			case 11:

				// 圖片處理失敗
				hideProgressDialog();

				Toast.makeText(mActivity,
						getResources().getString(R.string.fileprocessfailed),
						Toast.LENGTH_SHORT).show();
				break;
			case 13:
				Toast.makeText(mActivity, getResources().getString(R.string.dataerror),
						Toast.LENGTH_SHORT).show();
				break;
			case 774:
				hideProgressDialog();
				delete_update();
				break;

			case 775:
				// delete current
				hideProgressDialog();
				finish();
				break;
			case 788:
				hideProgressDialog();
				Toast.makeText(mActivity,
						getResources().getString(R.string.pdfprocessingfailed),
						Toast.LENGTH_SHORT).show();
				break;
			case 799:
				// pdf解析失败
				Toast.makeText(mActivity,
						getResources().getString(R.string.pdfloadingerror),
						Toast.LENGTH_SHORT).show();
				break;
			case 111:
				process_progreebar.setVisibility(View.GONE);
				isRunning = false;
				moreprocess_viewpager.setScanScroll(true);

				if (curryid != 0){
					// curryid 0 has no cache key. If the soft reference has been cleared, the
					// previously shown bitmap is kept.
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
			case 79:
				// pdf解析失败
				mapp.setPdfPath(new ArrayList<String>());
				hideProgressDialog();

				Toast.makeText(mActivity,
						getResources().getString(R.string.pdfloadingerror),
						Toast.LENGTH_SHORT).show();
				break;
			case 77:

				hideProgressDialog();

				processdata();

				break;
			case 78:
				hideProgressDialog();
				Toast.makeText(mActivity,
						mActivity.getResources().getString(R.string.dataerror),
						Toast.LENGTH_SHORT).show();
				break;
			case 3:
				hideProgressDialog();
				Toast.makeText(mActivity, getResources().getString(R.string.dataerror),
						Toast.LENGTH_SHORT).show();
				break;

			case 780:
				showProgressDialog2("",(String) msg.obj,msg.arg1);
				break;
			default:
				break;
			}
			super.handleMessage(msg);

		};
	};
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// 在BroadcastReceiver中接收廣播
		@Override
		public void onReceive(Context context, Intent intent) {

			finish();

		}
	};
	private boolean is_signature_and_graffiti = false;





}
