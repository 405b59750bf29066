/*
 * Lets the user place a saved signature image over a photo and then writes the result back into
 * the photo file. The photo named by the "image_path" extra is shown in an ImageView, and the
 * signature PNG from the sign directory is loaded into a SingleTouchView1 centred on the screen.
 * The view size is recorded on the first pre-draw. On Done, a background thread maps the
 * signature's on-screen box, centre, scale and rotation into photo pixels, draws it with
 * mergeBitmap, overwrites the photo as JPEG and may clear PDFs and sync records. mHandler carries
 * results back to the UI thread and is also handed to the touch view.
 */
package com.renreria.tinyscanfree;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.Utils;
import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.views.SingleTouchView1;
import com.studio.topscanner.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * Acts as the click listener for both toolbar buttons; only the Done button starts background
 * work.
 */
public class ImageSignActivity extends BaseActivity implements OnClickListener {

	private Context context;
	private ImageView imagesign_back;
	private ImageView imagesign_done;
	private RelativeLayout add_signlogo_relativelayout;
	private ImageView imagesign_imageview;

	private String path;
	/**
	 * Stays 0 until the first pre-draw of the photo view; the Done thread divides by this and
	 * view_height to convert screen coordinates into photo pixels.
	 */
	private int view_width = 0;
	private int view_height = 0;
	/**
	 * Holds the displayed photo so onDestroy can recycle it.
	 */
	private Bitmap shouImageBitmap = null;
	
	private DisplayMetrics metrics;
	private SingleTouchView1 singletouchView1;
	private ImageSignActivity mActivity;
	/**
	 * Allows only one SettingSignActivity launch per resume when the handler receives message
	 * 1001; onResume re-arms it.
	 */
	private boolean is_touch_onetime = true;
	private ProgressDialog progressDialog;
	
    private MyApplication mapp;
    private String imagepath;
    private SharedPreferences preferences;
    private Editor editor;
	private DatebaseUtil datebaseUtil;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = ImageSignActivity.this;
        mActivity = this;
        
        // The preferences must be ready before the sign path is built, because
        // getpath_root_signpng takes them.
        preferences = StorageUtils.getpreferences(mActivity);
        editor = preferences.edit();
		mapp =  MyApplication.getApplication(context);
		datebaseUtil = mapp.getDateBaseUtil();
    	if (!mapp.isPad()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
        setContentView(R.layout.activity_imagesign);
		
        MyApplication.activityList.add(ImageSignActivity.this);		
        path = StorageUtils.getpath_root_signpng(mActivity, mapp, preferences);
        
        Intent intent = getIntent();
		if (intent != null) {
			// Must be read before initView, which loads both the photo and the signature from this
			// path.
			imagepath = (String) intent.getExtras().get("image_path");
		}else {
			finish();
		}
		initView();
		

    }
    @Override
    protected void onResume() {
    	super.onResume();
    	is_touch_onetime = true;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    	if (mapp.isPad()) {
    		// Only pads reach this branch, since phones are locked to portrait in onCreate. The
    		// view size, photo and signature are all reloaded because the layout may have changed
    		// size.
    		imagesign_imageview = (ImageView) findViewById(R.id.imagesign_imageview);
    		imagesign_imageview.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
    			@Override
    			public boolean onPreDraw() {
    				imagesign_imageview.getViewTreeObserver().removeOnPreDrawListener(this);
    				view_width = imagesign_imageview.getWidth();
    				view_height = imagesign_imageview.getHeight();
    				return true;
    			}
    		});
    		if (imagepath != null) {
    			Bitmap image = BitmapTools.getSDCardImg(imagepath);
    			shouImageBitmap = image;
    			if (image != null) {
    				imagesign_imageview.setImageBitmap(image);
    			}else {
    				Toast.makeText(context, getResources().getString(R.string.notbeloadedpicture), Toast.LENGTH_SHORT).show();
    				finish();
    			}

    		}else {
    			Toast.makeText(context, getResources().getString(R.string.notbeloadedpicture), Toast.LENGTH_SHORT).show();
    			finish();
    		}

    		// singletouchView1 was already found in initView, so the signature is re-centred for
    		// the new screen metrics.
    		File image1=new File(path+"simplescan_sign.png");
    		if(image1.exists()){

    			singletouchView1.setCenterPoint(getPointF());
    			singletouchView1.setImageBitamp(BitmapTools.getPhoto2(path+"simplescan_sign.png", 400, 400),mHandler);
    		}
    		else{
    			finish();
    		}
    	}
	}
    
    private void initView() {
		imagesign_back = (ImageView) findViewById(R.id.imagesign_back);
		imagesign_done = (ImageView) findViewById(R.id.imagesign_done);
		add_signlogo_relativelayout = (RelativeLayout) findViewById(R.id.add_signlogo_relativelayout);
		imagesign_imageview = (ImageView) findViewById(R.id.imagesign_imageview);

		imagesign_back.setOnClickListener(this);
		imagesign_done.setOnClickListener(this);
		
		// The listener removes itself, so the size is captured once per registration, after layout
		// but before the first draw.
		imagesign_imageview.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				imagesign_imageview.getViewTreeObserver().removeOnPreDrawListener(this);
				view_width = imagesign_imageview.getWidth();
				view_height = imagesign_imageview.getHeight();
				return true;
			}
		});
		if (imagepath != null) {
			Bitmap image = BitmapTools.getSDCardImg(imagepath);
			shouImageBitmap = image;
			if (image != null) {
				imagesign_imageview.setImageBitmap(image);
			}else {
				Toast.makeText(context, getResources().getString(R.string.notbeloadedpicture), Toast.LENGTH_SHORT).show();
				// finish() does not end this method, so the signature lookup below still runs
				// after a failed load.
				finish();
			}

		}else {
			Toast.makeText(context, getResources().getString(R.string.notbeloadedpicture), Toast.LENGTH_SHORT).show();
			finish();
		}
		
		singletouchView1 = (SingleTouchView1) findViewById(R.id.singletouchView1);
    										
		
		File image=new File(path+"simplescan_sign.png");
		if(image.exists()){
			// The signature starts centred in the space that getPointF computes; getPhoto2
			// receives 400 by 400 as its size arguments.
			singletouchView1.setCenterPoint(getPointF());
    		singletouchView1.setImageBitamp(BitmapTools.getPhoto2(path+"simplescan_sign.png", 400, 400),mHandler);
			
		}
		else{
			finish();
		}
		
		
	}


    /**
     * Computes the screen centre, minus 56dp and 64dp of fixed height and the status bar height.
     * For example, 1080x1920 at density 3 with a 72px status bar gives x = 540 and y = (1920 - 168
     * - 192 - 72) / 2 = 744.
     */
    private PointF getPointF(){
    	
    	metrics = new DisplayMetrics(); 
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 
	    PointF f = new PointF();
	    f.set(metrics.widthPixels/2, (metrics.heightPixels-dip2px(56)-dip2px(64)-mapp.getStateBarHeight())/2);
    	return f;
    	
    }
    
    /**
     * Creates an indeterminate, non-cancelable dialog on first use. If an existing dialog is
     * showing, only its title and message are replaced.
     */
    private void showProgressDialog(String title, String msg) {
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(mActivity, title, msg, true, false);
		} else if (progressDialog.isShowing()) {
			progressDialog.setTitle(title);
			progressDialog.setMessage(msg);
		}

		progressDialog.show();
	}
	private void hideProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			// Dismissing while the activity is finishing is skipped. The field is cleared
			// regardless, so the next show creates a new dialog.
			if (!mActivity.isFinishing()) {
				progressDialog.dismiss();
			}
			
		}
		progressDialog = null;
	}
    
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 matches the request code used when the handler opens SettingSignActivity. The
		// signature file may have been replaced there, so it is reloaded, re-centred and redrawn.
		if (requestCode==1001 && resultCode==RESULT_OK) {
			File image2 = new File(path+"simplescan_sign.png");
			if (image2.exists()) {
				singletouchView1.setCenterPoint(getPointF());
				singletouchView1.setImageBitamp(BitmapTools.getPhoto2(path+"simplescan_sign.png", 400, 400),mHandler);
				singletouchView1.invalidate();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		if (shouImageBitmap != null && !shouImageBitmap.isRecycled()) {
			shouImageBitmap.recycle();
			shouImageBitmap = null;
		}
    	
    }
    
	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there. That lets
	 * the worker thread and the touch view safely close the dialog or start activities through it.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Message 0 is sent by the Done thread after the file has been written and any
				// sync updates are finished.
				hideProgressDialog();
				ImageSignActivity.this.finish();
				break;
			case 1001:
				if (is_touch_onetime) {
					is_touch_onetime = false;
					// Records 1 in the application before SettingSignActivity opens; the result
					// returns to onActivityResult with request code 1001.
					mapp.setIs_EditPhoto_or_ImageSign_or_process_jinruSignpage(1);
					Intent intent = new Intent(ImageSignActivity.this,SettingSignActivity.class);
					ImageSignActivity.this.startActivityForResult(intent, 1001);
				}
				
				break;
			}
			super.handleMessage(msg);
		}
	};  
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		// The back key closes the screen without saving the signature into the photo.
    		this.finish();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imagesign_back:
			this.finish();
			break;
		case R.id.imagesign_done:
                showProgressDialog("", context.getResources().getString(R.string.processing));
				// Decoding, merging and writing a full-size photo runs off the UI thread while the
				// non-cancelable dialog blocks input.
				new Thread(new Runnable() {

					@Override
					public void run() {
						Bitmap bitmap_view = null;
						Bitmap bitmap_view_zoom = null;
						Bitmap bitmap_view_zoom_rotate = null;
						File image = new File(imagepath);
						try {
							FileInputStream input = new FileInputStream(image);
							try {
								// The photo is decoded again from disk at full size rather than
								// taken from the ImageView. This keeps the merge in original-pixel
								// coordinates.
								bitmap_view = BitmapFactory.decodeStream(input);
							} finally {
								input.close();
							}
							
							bitmap_view_zoom_rotate =singletouchView1.getImageBitmap();
							
							// imageBitmap1 is the signature at the touch view's current size. Only
							// its dimensions are used below, as the base for scaling to photo
							// pixels.
							Bitmap imageBitmap1=BitmapTools.resizeImage2(bitmap_view_zoom_rotate, singletouchView1.getViewWidth(), singletouchView1.getViewHeight());
							
							Bitmap imageBitmap=null;
							// Compares photo-to-view ratios to find which side limits the fit. In
							// this branch, width limits, so the scale is width / view_width, and
							// the empty band above the image, (view_height -
							// height*view_width/width) / 2, is subtracted from the y values. For
							// example, a 2000x1000 photo in a 1000x1000 view has scale 2 and band
							// 250, so a screen top of 400 becomes (400 - 250) * 2 = 300.
							if (bitmap_view.getWidth()*1.0f/view_width > bitmap_view.getHeight()*1.0f/view_height) {
								imageBitmap = BitmapTools.resizeImage2(bitmap_view_zoom_rotate, imageBitmap1.getWidth()*bitmap_view.getWidth()/view_width, imageBitmap1.getHeight()*bitmap_view.getWidth()/view_width);
									bitmap_view_zoom = mergeBitmap(bitmap_view, imageBitmap, singletouchView1.getLeft_distance()*bitmap_view.getWidth()/view_width, (singletouchView1.gettop_distance()-((view_height*1.0f)-(bitmap_view.getHeight()*1.0f*view_width/bitmap_view.getWidth()))/2f)*1.0f*bitmap_view.getWidth()/view_width,singletouchView1.getmCenterPoint().x*bitmap_view.getWidth()*1.0f/view_width, (singletouchView1.getmCenterPoint().y-((view_height*1.0f)-(bitmap_view.getHeight()*1.0f*view_width/bitmap_view.getWidth()))/2f)*1.0f*bitmap_view.getWidth()/view_width);
							}else if (bitmap_view.getWidth()*1.0f/view_width == bitmap_view.getHeight()*1.0f/view_height) {
								// With equal ratios the image fills the view exactly, so
								// coordinates are only scaled, with no band offset.
								imageBitmap = BitmapTools.resizeImage2(bitmap_view_zoom_rotate, imageBitmap1.getWidth()*bitmap_view.getWidth()/view_width, imageBitmap1.getHeight()*bitmap_view.getWidth()/view_width);
								bitmap_view_zoom = mergeBitmap(bitmap_view, imageBitmap, singletouchView1.getLeft_distance()*bitmap_view.getWidth()/view_width, singletouchView1.gettop_distance()*bitmap_view.getWidth()/view_width,singletouchView1.getmCenterPoint().x*bitmap_view.getWidth()/view_width, singletouchView1.getmCenterPoint().y*bitmap_view.getWidth()/view_width);
							}else if (bitmap_view.getWidth()*1.0f/view_width < bitmap_view.getHeight()*1.0f/view_height) {
								// Height limits here, so the scale is height / view_height, and
								// the horizontal band (cast to int) is subtracted from the x
								// values instead. The resize sizes use integer arithmetic and are
								// truncated.
								imageBitmap = BitmapTools.resizeImage2(bitmap_view_zoom_rotate, imageBitmap1.getWidth()*bitmap_view.getHeight()/view_height, imageBitmap1.getHeight()*bitmap_view.getHeight()/view_height);	
								bitmap_view_zoom = mergeBitmap(bitmap_view, imageBitmap, (singletouchView1.getLeft_distance()-(int)((view_width*1.0f-(bitmap_view.getWidth()*1.0f*view_height/bitmap_view.getHeight()))/2f))*bitmap_view.getHeight()/view_height, singletouchView1.gettop_distance()*bitmap_view.getHeight()/view_height,(singletouchView1.getmCenterPoint().x-(int)((view_width*1.0f-(bitmap_view.getWidth()*1.0f*view_height/bitmap_view.getHeight()))/2f))*bitmap_view.getHeight()/view_height, singletouchView1.getmCenterPoint().y*bitmap_view.getHeight()/view_height);
							}
							
							
								// The merged image overwrites the source photo as JPEG at quality
								// 90. If mergeBitmap returned null, compress throws and the catch
								// below reports the failure.
								OutputStream output  = new BufferedOutputStream(new FileOutputStream(image));
								try {
									bitmap_view_zoom.compress(CompressFormat.JPEG, 90, output);
									output.flush();
								} finally {
									output.close();
								}
							
							if (bitmap_view_zoom!=null && bitmap_view_zoom.isRecycled()==false) {
								bitmap_view_zoom.recycle();
								bitmap_view_zoom = null;
							}
							if (imageBitmap!=null && imageBitmap.isRecycled()==false) {
								imageBitmap.recycle();
								imageBitmap = null;
							}
							if (imageBitmap1!=null && imageBitmap1.isRecycled()==false) {
								imageBitmap1.recycle();
								imageBitmap1 = null;
							}
							if (bitmap_view_zoom_rotate!=null && bitmap_view_zoom_rotate.isRecycled()==false) {
								bitmap_view_zoom_rotate.recycle();
								bitmap_view_zoom_rotate = null;
							}
							if (bitmap_view!=null && bitmap_view.isRecycled()==false) {
								bitmap_view.recycle();
								bitmap_view = null;
							}
							// Only when this preference is 0 does the document bookkeeping below
							// run; otherwise the photo is saved and the screen closes.
							if (preferences.getInt("activity_process_or_editphoto_signature", -1) == 0) {
								
				    			if (imagepath!=null) {
				    				String imagepath1 = imagepath.substring(0, imagepath.lastIndexOf("/"));
				    				File file = new File(imagepath1);
				    				if (file.exists()) {
										// The filter matches any name containing ".pdf", ignoring
										// case, so every such entry in the photo's folder is
										// removed with clearFile.
										MyFilter filter =new MyFilter(".pdf");
										File[] files = file.listFiles(filter);
										if (files!=null) {
											for (int i = 0; i < files.length; i++) {
												clearFile(files[i]);
											}
										}
				    				}
				    			}
								
								// The cached entry for this photo is keyed by "main" plus its
								// path. Removing it forces a reload of the changed file.
								mapp.getmMemoryCache().remove("main"+imagepath);
								
								mapp.setUpdate(true);
								
				                //文件更新了，判断是否是备份图片如果是则更改备份内容
				                ArrayList<DataBaseDao> add_Synchronize_table_dataBaseDaos = datebaseUtil.getAll_Synchronize_table_parentID(preferences.getString("folder_path_current_id", Utils.main_parent_id));
			                    for (int i = 0; i < add_Synchronize_table_dataBaseDaos.size(); i++) {
			                        // A record for this exact photo is flagged for upload again,
			                        // with the success flag reset, a new timestamp and the new
			                        // file length.
			                        if (imagepath.equals(add_Synchronize_table_dataBaseDaos.get(i).getFilepath())) {
			                        	DataBaseDao dataBaseDao = add_Synchronize_table_dataBaseDaos.get(i);
										dataBaseDao.setIsUpload(1);
										dataBaseDao.setIsUpload_success(0);
										dataBaseDao.setLastModifiDate(new Date().getTime());
										dataBaseDao.setFile_length(new File(image.getPath()).length());
			                            datebaseUtil.update_Synchronize_table(dataBaseDao);
			                        }else if ((preferences.getString("folder_path","")+"/"+preferences.getString("folder_path","").substring(preferences.getString("folder_path","").lastIndexOf("/")+1, preferences.getString("folder_path","").length())+".pdf").equals(add_Synchronize_table_dataBaseDaos.get(i).getFilepath())) {
			                        	datebaseUtil.delete_Synchronize_table(add_Synchronize_table_dataBaseDaos.get(i));
									}
			                    }
			                 
			                    // Runs once after the loop for the current folder id, falling back
			                    // to Utils.main_parent_id when none is stored.
			                    Utils.ChangeDocumentLastModifidate(preferences.getString("folder_path_current_id", Utils.main_parent_id), datebaseUtil);
  
							}
							// Reached only if every step above succeeded. On failure the catch
							// below hides the dialog and the activity stays open.
							Message msg1 = new Message();
                        	msg1.what = 0;
                        	mHandler.sendMessage(msg1);
						} catch (Exception e) {
							e.printStackTrace();
							// Posting through mHandler keeps the dialog and Toast calls on the UI
							// thread, which the worker thread may not touch.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									hideProgressDialog();
									Toast.makeText(context, getResources().getString(R.string.notbeloadedpicture), Toast.LENGTH_SHORT).show();
								}
							});
							
						}
						
						
					}
				}).start();
				
			break;

		default:
			break;
		}
	}
	
	  

    /**
     * Deletes depth-first, because File.delete fails on a directory that still has entries. The
     * results of delete are ignored, so any files that remain are left silently.
     */
    public void clearFile(File file){
        if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files!=null) {
                    for (int i = 0; i < files.length; i++) {
                        clearFile(files[i]);
                    }
                }
               file.delete();
            } else {
                file.delete();
            }
    }
    
    
    /**
	 * 根据手机分辨率从dp转成px
	 *
	 * @param dpValue
	 * @return
	 */

	private int dip2px(float dpValue) {
		// Rounds to the nearest pixel. For example, 56dp at density 2.75 gives 154.0 + 0.5, which
		// truncates to 154.
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
    
    
    /**
     * 把两个位图覆盖合成为一个位图
     * @param background         底图
     * @param foreground        顶层的图
     * @param left_distance      未缩放时顶层左边的距离
     * @param top_distance       未缩放时顶层上边的距离
     * @param point1x             缩放/旋转时顶层中心点的x
     * @param point1y             缩放/旋转时顶层中心点的y
     * @return                                  返回合成的位图，任一位图无效时返回null
     */
    public Bitmap mergeBitmap(Bitmap background, Bitmap foreground, float left_distance, float top_distance, float point1x, float point1y) {
        if (null == background || background.isRecycled()) {

            return null;
        }
        if (null == foreground || foreground.isRecycled()) {

            return null;
        }
        // The result takes the background's size and config, so any part of the foreground outside
        // the photo is clipped.
        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(),background.getHeight(),background.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, new Matrix(), null);
        // When the touch view reports a zoom, the foreground's centre is placed on the point and
        // then rotated about it by the view's degree. Otherwise the foreground is drawn unrotated
        // at its top-left distances.
        if (singletouchView1.getIsZoom()) {

        	Matrix matrix = new Matrix();
        	matrix.setScale(singletouchView1.getmScale(), singletouchView1.getmScale());
        	// setTranslate replaces the whole matrix, so postRotate is applied on top of this
        	// translation alone.
        	matrix.setTranslate(point1x-foreground.getWidth()/2*1.0f, point1y-foreground.getHeight()/2*1.0f);
        	matrix.postRotate(singletouchView1.getmDegree(), point1x, point1y);
        	canvas.drawBitmap(foreground, matrix, null);
		}else {
			canvas.drawBitmap(foreground, left_distance, top_distance, null);
		}
       
        return bitmap;
    }
	


    /**
     * Accepts any name containing the given text, ignoring case, so "a.PDF" and "a.pdf.bak" both
     * match.
     */
    class MyFilter  implements FilenameFilter{
        private String name;
        public MyFilter(String type) {
            this.name=type.toLowerCase();
        }
        @Override
        public boolean accept(File arg0, String arg1) {
            boolean return_type = arg1.toLowerCase().contains(this.name);
            return return_type;
        }
    }
	
}
