package com.renreria.tinyscanfree.MoreBacthProcess;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import com.renreria.ActivityUtils.Counter_Atomiclong;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

@SuppressWarnings("all")
public class Activity_MoreProcess1 extends BaseActivity{
	private Bitmap bitmap2_currentprocess_bb;
	private Bitmap bitmap2_crop_bb;
	/**
	 * Chooses the lastid offset (0..4) recorded in applytoallpages.
	 */
	private int oldid = 2;
	private int id;
	private HashMap<String, SoftReference<Bitmap>> imageCache;// 图像缓存
	/**
	 * Cache keys for process ids 1..30, read as name[id - 1]. For example, id 6 uses key "6".
	 */
	private String[] name = { "1", "2", "3", "4", "5", "6", "7", "8", "9","10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20","21", "22", "23", "24", "25", "26", "27", "28", "29", "30" };
	private int curryid = 1;// 当前处理类别ID
	private boolean isRunning = false;
	private int num = 1;// 当前展示的图像序号（num从1开始计数）
	private ProgressBar process_progreebar;
	private MoreProcessViewPager moreprocess_viewpager;
	private int current_process_index = 0;
	private Bitmap saveBitmap_signature_or_graffiti;
	private boolean is_signature_and_graffiti = false;
	private Context context;
	private ArrayList<MoreProcess_allImageprocessDao> current_imageprocessDao_list;

	private MyApplication mapp;

	/**
	 * Sets the process id to 6. If the cache still holds a bitmap, that bitmap is written out.
	 * Otherwise the cropped image is decoded again and processed.
	 */
	public void grayScal() {
		// 灰度
			curryid = 6;

			if (imageCache.containsKey(name[curryid - 1]) && imageCache.get(name[curryid - 1]).get() != null) {
				process_progreebar.setVisibility(View.VISIBLE);
				// the cached result is written straight to the output file
				new Thread(new Runnable() {
					@Override
					public void run() {
						long start1 = System.currentTimeMillis();

					
						// num counts from 1, so the page is at num - 1.
						File imagefile = new File(current_imageprocessDao_list.get(num - 1).getCurrentprocess_imagepath());

						if (imagefile.exists()) {
							// Any old output is removed before the new JPEG is written to the same
							// path.
							imagefile.delete();
						}

						try {
							OutputStream outputfileOutputStream = new BufferedOutputStream(
									new FileOutputStream(imagefile));
							if (curryid != 0) {
								if (imageCache.containsKey(name[id - 1])) {
									if (imageCache.get(name[id - 1]).get() != null) {
										bitmap2_currentprocess_bb = imageCache.get(name[id - 1]).get();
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
						// Message 111 tells the handler the cached result has been saved.
						Message message = new Message();
						message.what = 111;
						handler.sendMessage(message);
					}
				}).start();
			} else {
				process_progreebar.setVisibility(View.VISIBLE);
				// Paging is locked while this page is being reprocessed.
				moreprocess_viewpager.setScanScroll(false);

				new Thread(new Runnable() {
					@Override
					public void run() {

						isRunning = true;

						try {
							// If the crop file is missing, bitmap2_crop_bb stays null and
							// getImagebig still runs.
							bitmap2_crop_bb = BitmapFactory.decodeStream(
									new FileInputStream(new File(current_imageprocessDao_list.get(num - 1).getCurrent_cropimage_imagepath())));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
						getImagebig();
					}
				}).start();
			}
		// Runs right away and does not wait for either worker thread.
		Refresh_process_data();
	}

	/**
	 * Clears the signature or graffiti overlay, then reruns the action chosen by p (1..13). Any
	 * other p only clears the marks.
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
		// The dialog is not shown for an activity that is already finishing.
		if (!activity.isFinishing()) {
			dialog.show();
		}

	}

	/***
	 * 应用到所有的页面.
	 */
	private void applytoallpages( ) {

		
		// Becomes true as soon as one page (other than added pages) differs from the current index
		// or from curryid. If the list is null, empty or holds only added pages, nothing is
		// processed.
		boolean millFlag = false;
		
		
		if (current_imageprocessDao_list != null) {
			for (int u=0;u < current_imageprocessDao_list.size(); u++) {
				
			MoreProcess_allImageprocessDao	p_imageprocessdao_m = current_imageprocessDao_list.get(u);
				
				if(!p_imageprocessdao_m.getIs_addpages()){
					int p_id =  p_imageprocessdao_m.getProcess_id();
					int p_lastid =  p_imageprocessdao_m.getProcess_lastid();
					
					int current_processlocal = 0;
					
					// The page's stored process id maps back to a processing index: 3→6, 0→4, 1→3,
					// 2→0, 5→5, 6→2, 7→1, and any other id falls back to 0. This is the inverse of
					// the id chosen at 338, so both tables must change together.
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

			
			// The pool size comes from the application's thread setting.
			ExecutorService executorService = Executors.newFixedThreadPool(mapp.getThreads());

			 showProgressDialog2("",getResources().getString(R.string.processing) + "(" + getResources().getString(R.string.applytoallpages) + ")", 0);
			// The counter is reset before any task is queued, so progress starts from zero for
			// this batch.
			Counter_Atomiclong.setCurrentValueinit();
			for (int m2 = 0; m2 < current_imageprocessDao_list.size(); m2++) {
				final int index = m2;
				executorService.execute(new Runnable() {
					@Override
					public void run() {

						MoreProcess_allImageprocessDao p_imageprocessdao = current_imageprocessDao_list.get(index);
						// Added pages are never reprocessed here.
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
							
			// This is the same test as the scan above, so a page already in the wanted state is
			// not decoded again.
			if (current_processlocal != current_process_index  || curryid != p_lastid) {
								try {
									
									
									Bitmap currentprocess_image;
									long start2 = System.currentTimeMillis();
									// Every pass starts from the cropped image rather than the
									// last output, so filters never stack when the mode changes.
									currentprocess_image = BitmapFactory.decodeStream(
											new FileInputStream(new File(p_imageprocessdao.getCurrent_cropimage_imagepath())));// 以裁切后的图片作为基准图片

									if (currentprocess_image != null) {
										// Index to filter: 4 and 5 use the fast document filter
										// with the BASE and BASEY blur sizes, 0 and 2 use adaptive
										// threshold with the same two sizes, 6 is grayscale, and 3
										// and 1 apply contrast then brightness.
										if (current_process_index == 4) {
											currentprocess_image = GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, currentprocess_image);
										} else if (current_process_index == 0) {
											currentprocess_image = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, currentprocess_image);
										}
										else if (current_process_index == 6) {
											currentprocess_image = GPUImageWrapper.processGrayscale(context, currentprocess_image);
										}
										else if (current_process_index == 5) {
											currentprocess_image = GPUImageWrapper.processFastDocument(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY, currentprocess_image);
										} else if (current_process_index == 2) {
											currentprocess_image = GPUImageWrapper.processFastAdaptiveThreshold(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASEY, currentprocess_image);
										} else if (current_process_index == 3) {
											 currentprocess_image = GPUImageWrapper.processContrast(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, currentprocess_image);
											 currentprocess_image = GPUImageWrapper.processBrightness(context, GPUImageWrapper.eBlurSize.BLURSIZE_BASE, currentprocess_image);
											 
										} else if (current_process_index == 1) {
											currentprocess_image = GPUImageWrapper.processContrast1(context, currentprocess_image);
											currentprocess_image = GPUImageWrapper.processBrightness1(context, currentprocess_image);
										}

										File outputfile = new File(
												p_imageprocessdao.getCurrentprocess_imagepath());

										if (outputfile.exists()) {
											outputfile.delete();
										}
										
										// Rotation by the page's stored degree comes after
										// filtering, so the filter always sees the unrotated crop.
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
										
										// Read after close, so the length covers the whole written
										// file.
										p_imageprocessdao.setCurrentprocess_image_length(outputfile.length());
										
										
										// Records what was applied. The index picks the process
										// id, and lastid is a base plus oldid 0..4: index 0 gives
										// 1..5, 4 gives 7..11, 2 gives 13..17, 5 gives 19..23 and
										// 3 gives 25..29. Index 1 always stores 30 and index 6
										// always stores 6. For example, index 4 with oldid 2
										// stores id 0 and lastid 9. An oldid outside 0..4 leaves
										// lastid as it was.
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
										
										
  
										
										// Each task writes back only at its own index.
										current_imageprocessDao_list.set(index, p_imageprocessdao);
										

										// Drops the cached bitmap for this path so later views
										// load the newly written file.
										if (mapp.getmMemoryCache().get((p_imageprocessdao.getCurrentprocess_imagepath())) != null) {
											mapp.getmMemoryCache().remove((p_imageprocessdao.getCurrentprocess_imagepath()));
									
										}

									} else {// 如果图片处理的最初的那个基准的bitmap为空，则显示出问题
										// Message 13 reports that the cropped base image could not
										// be decoded.
										Message message = new Message();
										message.what = 13;
										handler.sendMessage(message);
									}
									Log.i("TAG", "=======ptt====" + (System.currentTimeMillis() - start2));
									// Freed after compressing, because the file now holds the
									// result.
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

						// Counted for skipped and failed pages too, so the counter still reaches
						// the list size.
						Counter_Atomiclong.addOne();

						Message message = new Message();
						message.what = 780;

						message.obj = getResources().getString(R.string.processing) + "(" + getResources().getString(R.string.applytoallpages) + ")";
						// For example, 3 of 8 pages done gives (int)(0.375 × 100) = 37.
						int progress = (int) (Counter_Atomiclong.getValue() * 1.0f / current_imageprocessDao_list.size() * 100);
						message.arg1 = progress;
						handler.sendMessage(message);

						 // Message 781 marks the end of the batch once the count matches the list
						 // size.
						 if (String.valueOf(Counter_Atomiclong.getValue()).equals(String.valueOf(current_imageprocessDao_list.size())) || progress == 100) {
							
						      Message message1 = new Message();
						      message1.what = 781;
						      handler.sendMessage(message1);
						
						}

					}
				});
			}
		}
	}
}
