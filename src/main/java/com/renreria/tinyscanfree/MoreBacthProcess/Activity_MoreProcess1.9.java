package com.renreria.tinyscanfree.MoreBacthProcess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obrevio.tools.BitmapTools;
import com.renreria.tinyscanfree.BaseActivity;
import com.studio.topscanner.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

public class Activity_MoreProcess1 extends BaseActivity{
	

	private ImageView bw1,bw2;
	private boolean isRunning = false;
	private ProgressBar process_progreebar;
	private Context context;
	private HashMap<String, SoftReference<Bitmap>> imageCache;
	private  MoreProcessViewPager moreprocess_viewpager;
	private ArrayList<MoreProcess_allImageprocessDao> current_imageprocessDao_list;

	private ImageView oldimageview;
	/**
	 * Index into mid/mid2 of the button currently highlighted, so its normal icon can be restored
	 * when another one is chosen.
	 */
	private int oldid = 2;
	private int[] mid, mid2;

	/**
	 * Cache keys for selection ids 1 to 30; id n maps to name[n-1], so curryid must stay within
	 * 1..30 whenever it is non-zero.
	 */
	private String[] name = new String[] { "1", "2", "3", "4", "5", "6", "7","8","9","10",
			"11","12","13","14","15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30" };
	private int curryid = 1;

	/**
	 * One-based page number; every list access uses num - 1.
	 */
	private int num = 1;

	private Bitmap bitmap2_crop_bb, bitmap2_currentprocess_bb;

	private int current_process_index = 0;
	private int id;

	private boolean is_applyallpages = false;
	private float degree = 0;



	
	
	/**
	 * Moves the highlight from the previous button to bw2, sets curryid to option 2 of the current
	 * group, then either applies it to every page or processes only this page.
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
			// Each filter group owns a block of six ids: index 0 uses 1-5, 4 uses 7-11, 2 uses
			// 13-17, 5 uses 19-23 and 3 uses 25-29. This button is the second option, so in group
			// 4 it gives 2+6 = 8 and the cache key name[7] = "8".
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
	 * Same as the bw2 handler but for option 1; the "Y" groups (indices 2 and 5) use the Y blur
	 * sizes.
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
	 * Either writes an already filtered bitmap from the cache to this page's output path, or
	 * decodes the cropped image and filters it on a background thread. Both paths end by sending
	 * message 111 to the handler.
	 */
	public void bw(final GPUImageWrapper.eBlurSize  blurSize) {
		
		if(current_imageprocessDao_list!=null&&current_imageprocessDao_list.size()>0){
			// Copied into a final local so the worker thread keeps the selection made at call time
			// even if a later tap changes the field.
			final int curryid = this.curryid;
			// cached result (or no selection): write it out; otherwise process the crop image anew
			if (curryid == 0 || (imageCache.containsKey(name[curryid - 1])&&imageCache.get(name[curryid-1]).get()!=null)) {
				process_progreebar.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					public void run() {
						long aa = System.currentTimeMillis();
						File f = new File(
								current_imageprocessDao_list.get(num - 1)
										.getCurrentprocess_imagepath());
						if (f.exists()) {
							f.delete();
						}
						try {
							OutputStream os = new BufferedOutputStream(
									new FileOutputStream(f));
							// The SoftReference may have been cleared by the collector after the
							// check on the calling thread, so it is tested again right before the
							// bitmap is used.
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
										+ (System.currentTimeMillis() - aa));

						Message msg11 = new Message();
						msg11.what = 111;
						handler.sendMessage(msg11);

					}

				}).start();
			} else {
				process_progreebar.setVisibility(View.VISIBLE);
				// Paging is switched off while the page is filtered so that num - 1 in the worker
				// still refers to the page that was tapped.
				moreprocess_viewpager.setScanScroll(false);
				new Thread(new Runnable() {
					@Override
					public void run() {
						isRunning = true;
						try {
							bitmap2_crop_bb = BitmapFactory
									.decodeStream(new FileInputStream(new File(current_imageprocessDao_list.get(num-1).getCurrent_cropimage_imagepath())));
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
	 * Runs on a worker thread. Picks the filter from the group (current_process_index) and the
	 * option (curryid). An id outside the group's block leaves bitmap1 null. Groups 6 and 1 ignore
	 * curryid.
	 */
	public void getImagebig() {
		try {
		
			
			int curryid = this.curryid;
			Bitmap bitmap1 = null;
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
							// The contrast group applies contrast and then brightness, both with
							// the same size, to the contrast result.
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

				// Upscales only when the result is smaller than the view in both dimensions; a
				// bitmap larger in either dimension keeps its size.
				if (mbitmap.getWidth() < Iwidth
						&& mbitmap.getHeight() < Iheight) {

					mbitmap = BitmapTools.resizeImage2(mbitmap, Iwidth,
							Iheight);
				}
			}
			Matrix matrix = new Matrix();
			// Rotation comes after the resize, so the view-size comparison uses the unrotated
			// width and height.
			matrix.postRotate(degree);
			if (mbitmap != null) {
				mbitmap = Bitmap.createBitmap(mbitmap, 0, 0, mbitmap.getWidth(),
						mbitmap.getHeight(), matrix, true);
			}
			// The cache stores the rotated bitmap, so a later cache hit is written out without
			// being rotated again.
			if (curryid != 0) {
				imageCache.put(
						name[curryid - 1],
						new SoftReference<Bitmap>(mbitmap));
			}

			

			
				
				File f = new File(
						current_imageprocessDao_list.get(num - 1)
								.getCurrentprocess_imagepath());
				if (f.exists()) {
					f.delete();
				}
				try {
					OutputStream os = new BufferedOutputStream(
							new FileOutputStream(f));
					// The file was deleted above, so a failed compress leaves the page's output
					// incomplete rather than the previous version.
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
	 * Returns the zoomable image view of the current page, found by its tag, which is the crop
	 * image path. Returns null for added pages, for pages with no crop path, or when the page view
	 * is not present.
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
	
}
