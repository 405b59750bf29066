package com.renreria.tinyscanfree.MoreBacthProcess;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import com.renreria.ActivityUtils.Counter_Atomiclong;
import com.renreria.ActivityUtils.CropPointDataUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

public class Activity_MoreProcess1 extends BaseActivity {
	private MyApplication mapp;
	private Activity_MoreProcess1 mActivity;
	private SharedPreferences preferences;
	private File cacheLocation;
	private String path;
	private Context context;
    private int id;
    private int lastid;
    private ProgressDialog progressDialog;
    private ProgressDialog progressDialog2;
	private ArrayList<MoreProcess_allImageprocessDao> current_imageprocessDao_list;

	private void addpages_process_allimage_more(final ArrayList<String> list) {
		final ArrayList<MoreProcess_allImageprocessDao> mmlist=new ArrayList<MoreProcess_allImageprocessDao>();
		int imagename=0;
		
		boolean is_exit_addpages=false;
		for (int j = current_imageprocessDao_list.size()-1; j >=0; j--) {
			MoreProcess_allImageprocessDao dao=current_imageprocessDao_list.get(j);
			if(dao.getIs_addpages()){
				is_exit_addpages=true;
			}
		}
		
		if(is_exit_addpages){
			// The add-pages entry is always appended last (see below), so the last real page sits
			// at size-2. With fewer than two entries, only that entry exists and numbering starts
			// at 0.
			if(current_imageprocessDao_list.size()<2){
				imagename=0;
			}else{
				File imaged=new File(current_imageprocessDao_list.get(current_imageprocessDao_list.size()-2).getCurrentprocess_imagepath());
				// Page files are named as 14 timestamp digits, the size id and a zero-padded page
				// number. Dropping the first 15 characters and the trailing ".jpg" leaves the
				// number, so a name ending "007.jpg" gives 7 and new pages start at 8.
				imagename=Integer.parseInt(imaged.getName().substring(15, imaged.getName().length()-4))+
						1;
			}
		}else{
			// Without an add-pages entry this expects at least one page; an empty list throws
			// here.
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
			// The page number is padded to three digits. From 1000 on the names get longer.
			if((imagename+i)<10)
				host="00"+(imagename+i);
			else if((imagename+i)<100)
				host="0"+(imagename+i);
			else
				host=(imagename+i)+"";
			String image_id=imagenamec.substring(0, 14)+mapp.getSizeid()+host+".jpg";
			String original_imagepath=path+".original_"+image_id;
			// Pages made in the same second share s, so the index i keeps their temporary crop
			// files apart.
			String current_cropimage_imagepath=cacheLocation.getPath() + "/"+s+i+".jpg";
			
			String currentprocess_imagepath=path+image_id;
			
			MoreProcess_allImageprocessDao dao=new MoreProcess_allImageprocessDao();
			dao.setImagepath(list.get(i));
			dao.setOriginal_imagepath(original_imagepath);
			dao.setCurrent_cropimage_imagepath(current_cropimage_imagepath);
			dao.setCurrentprocess_imagepath(currentprocess_imagepath);
			dao.setProcess_lastid(lastid);
			dao.setProcess_id(id);
			dao.setIs_addpages(false);
			mmlist.add(dao);
		}
		
		// The pool size comes from the app setting, so up to that many pages are decoded at once.
		ExecutorService fixedThreadPool = Executors.newFixedThreadPool(mapp.getThreads());
		showProgressDialog2("", getResources().getString(R.string.processing), 0);
		// Reset before any task is queued, because every task adds to this shared counter.
		Counter_Atomiclong.setCurrentValueinit();
		for (int i = 0; i < mmlist.size(); i++) {
			final int k=i;
			Runnable task = new Runnable() {
					@Override
				public void run() {
					MoreProcess_allImageprocessDao dao=mmlist.get(k); 
					// Every entry built above has is_addpages set to false, so this branch always
					// runs.
					if(!dao.getIs_addpages()){
	     	        try {
	     	        	long star1=System.currentTimeMillis();
	     	        Bitmap img0=CropPointDataUtils.getnewBitmap(mActivity,mapp,dao.getImagepath(),preferences.getInt("image_qualtiy", 8));
	     	        if(img0!=null){
	     	        	File file1 = new File(dao.getOriginal_imagepath());
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file1));
						img0.compress(Bitmap.CompressFormat.JPEG, 90, bos);
						bos.flush();
						bos.close();

					int[] srcData;
					Bitmap cropImage;
					// Auto crop is on by default. When it is off, srcData stays null and the whole
					// image is used as the crop.
					if(preferences.getBoolean("is_auto_crop", true)){
					     srcData=CropPointDataUtils.getimageCrop_dada( mActivity, cacheLocation, img0,k);
					     cropImage = CropPointDataUtils.getCropBitmap(img0, CropPointDataUtils.getCropData(img0.getWidth(), img0.getHeight(), srcData));
					     dao.setIs_auto_crop(true);
					}else{
						dao.setIs_auto_crop(false);
						srcData=null;
						cropImage=img0;
					}
					BufferedOutputStream cropBos = new BufferedOutputStream(new FileOutputStream(dao.getCurrent_cropimage_imagepath()));
					cropImage.compress(Bitmap.CompressFormat.JPEG, 90, cropBos);
					cropBos.flush();
					cropBos.close();
					if(cropImage!=null){
		                    // Process types 0, 1, 2, 3, 5, 6 and 7 apply a filter. Any other value
		                    // saves the cropped image unfiltered.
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
								
								// process_id is replaced by the process type that was actually
								// applied, not the id given at creation.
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
					 
				     // This runs for failed pages too, so the progress still reaches 100 and the
				     // merge still happens.
				     Counter_Atomiclong.addOne();
				     Message msg=new Message();
					 msg.what=780;
					 msg.obj = getResources().getString(R.string.processing);
				     int final_pp=(int) ((Counter_Atomiclong.getValue() * 1f / mmlist.size()) * 100);
					 msg.arg1=final_pp;
					 handler.sendMessage(msg);
					 // Only the task that brings the counter up to the list size does the merge.
					 // Which worker thread that is depends on timing.
					 if(String.valueOf(Counter_Atomiclong.getValue()).equals(String.valueOf(mmlist.size())) || final_pp==100){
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
								mapp.setAddpages_list_str(null);
								Message msg2=new Message();
								msg2.what=781;
								handler.sendMessage(msg2);
								
								Message msg3=new Message();
								msg3.what=782;
								handler.sendMessage(msg3);
								loadcurrentSmallImageBitmap();
						}
				}
			};
			fixedThreadPool.execute(task);
		}
	}

 /**
  * Builds an indeterminate dialog that cannot be cancelled. An existing dialog that is not showing
  * is shown again unchanged.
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

 private void hideProgressDialog() {
		if (this.progressDialog != null && this.progressDialog.isShowing()&&!mActivity.isFinishing()) {
			this.progressDialog.dismiss();
		}
		// Cleared even when not dismissed, so the next call builds a new dialog.
		this.progressDialog = null;
	}
	
 /**
  * Max and progress are only updated on a dialog that is already showing. The first call just
  * creates and shows it. Nothing happens while the activity is finishing.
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

 private void hideProgressDialog2() {
		if (this.progressDialog2 != null && this.progressDialog2.isShowing()&&!mActivity.isFinishing()) {
			this.progressDialog2.dismiss();
		}
		this.progressDialog2 = null;
	}
 
 /**
  * Closes this activity on any broadcast it is registered for.
  */
 public class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	}

}
