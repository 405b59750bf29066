package com.renreria.tinyscanfree.MoreBacthProcess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.cyberagent.android.gpuimage.extension.GPUImageWrapper;

/**
 * Batch page editor: each page gets a filter mode (current_process_index) plus a blur level, and
 * the two combine into curryid, which keys the cache of rendered variants.
 */
public class Activity_MoreProcess1 extends BaseActivity  {

	private Activity_MoreProcess1 mActivity;
	private MyApplication mapp;
	private ImageView bw3,bw4,bw5,oldimageview;
	private Bitmap bitmap2_crop_bb,bitmap2_currentprocess_bb;
	private int id,oldid = 2;
	private ProgressBar process_progreebar;
	private LinearLayout bwlayout;
	private ProcessImageAdapter processAdapter;
	private int[] mid,mid2;
	private boolean isRunning = false;
	private String compressJpeg_Path;
	private HashMap<String, SoftReference<Bitmap>> imageCache ;
	/**
	 * Cache keys "1".."30", read as name[curryid - 1], so curryid must stay within 1..30 (30 is
	 * the highest, used by the auto-colour mode).
	 */
	private String[] name = new String[]{"1","2","3","4","5","6","7","8","9","10","11","12","13","14",
			"15","16","17","18","19","20","21","22","23","24","25","26","27","28","29","30"};
	/**
	 * curryid = level + 6 * slot. Level is 3, 4 or 5 (bw3..bw5); slot is 0, 1, 2, 3, 4 for mode
	 * index 0, 4, 2, 5, 3. Example: bw4 in mode 2 gives 4 + 12 = 16, key "16".
	 */
	private int curryid = 1;
	/**
	 * One-based position of the current page; list access uses num - 1.
	 */
	private int num = 1;
	private int current_process_index = 0;
	private MoreprocessAdapter adapter;
	private TextView more_process_pages_textview;
	private ArrayList<MoreProcess_allImageprocessDao> current_imageprocessDao_list;
	private boolean is_applyallpages = false;
	private MoreProcessViewPager moreprocess_viewpager;
	private float degree = 0;

	/**
	 * Deletes the current page. Thumbnail caches from num - 1 onward are dropped because every
	 * later page moves down one index after the removal.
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
		// The counter shows size() - 1 pages, so the last list entry is not a page. With only that
		// entry left, there is nothing to edit and the screen closes.
		if(current_imageprocessDao_list.size() == 1) {
			finish();
		}else {
			moreprocess_viewpager.setCurrentItem(num - 1);
			// A later page has moved into this slot, so its thumbnail is rebuilt at the same
			// index.
			if(current_imageprocessDao_list.size() > num) {
				more_process_pages_textview.setText(num + "/" + (current_imageprocessDao_list.size() - 1));
				Process_Smallimage_Utils.getProcess_small_image(mActivity,
						current_imageprocessDao_list.get(num - 1).getCurrent_cropimage_imagepath(),
						compressJpeg_Path,
						num - 1,
						degree,
						handler);
			}else if(current_imageprocessDao_list.size() == num) {
				// The deleted page was the last real one. The current slot now holds the non-page
				// entry, so the counter steps back one.
				more_process_pages_textview.setText((num - 1) + "/" + (current_imageprocessDao_list.size() - 1));
				setAddpagesMode();
			}

		}

	}

	/**
	 * Only posts message 104. The save itself runs on the handler's thread.
	 */
	private void save_moreprocess_method() {
		Message msg = new Message();
		msg.what = 104;
		handler.sendMessage(msg);
	}


	/**
	 * Writes the chosen mode and variant into the current page. Entries flagged as add-pages are
	 * left untouched.
	 */
	private void Refresh_process_data() {
		if(current_imageprocessDao_list != null && current_imageprocessDao_list.size() > 0) {
			MoreProcess_allImageprocessDao moreprocess_allimageprocess = current_imageprocessDao_list.get(num - 1);
			if(!moreprocess_allimageprocess.getIs_addpages()) {
				// Mode index to stored process id: 0→2, 1→7, 2→6, 3→1, 4→0, 5→5, 6→3.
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

	private void process_gray_meonth() {
		current_process_index = 6;
		// Grayscale has no blur levels, so the level selector is hidden.
		bwlayout.setVisibility(View.INVISIBLE);
		curryid = 6;
		if(is_applyallpages) {
			applytoallpages();
		}else {
			grayScal();
		}
	}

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


	private void process_photo_meonth() {
		bwlayout.setVisibility(View.VISIBLE);
		current_process_index = 3;
		// mid is indexed by oldid, so the previous selector image is only reset for 0..4. Each
		// mode starts again at the middle level (bw3, oldid 2).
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
	 * Rotates the already processed bitmap by a further 90 degrees on a worker thread. Message 12
	 * reports success and 11 reports any failure.
	 */
	private void process_rotate_meonth() {
		showProgressDialog("",getResources().getString(R.string.processing));
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					degree = degree + 90;
					// Keeps degree within 0..270, e.g. 270 + 90 wraps to 0. The thumbnail is
					// rebuilt from the crop image, so it needs this total, not the single step.
					degree = degree % 360;
					Matrix matrix = new Matrix();
					matrix.postRotate(90);
					if(bitmap2_currentprocess_bb == null) {
						bitmap2_currentprocess_bb = BitmapFactory.decodeStream(new FileInputStream(new File(current_imageprocessDao_list.get(num - 1).getCurrentprocess_imagepath())));
					}
					bitmap2_currentprocess_bb = Bitmap.createBitmap(bitmap2_currentprocess_bb,
							0,
							0,
							bitmap2_currentprocess_bb.getWidth(),
							bitmap2_currentprocess_bb.getHeight(),
							matrix,
							true);

					// Every cached variant is in the old orientation. Only the rotated current
					// variant is cached again.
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
					// The old thumbnail is removed first so the rebuild does not pick up the
					// unrotated one.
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
	 * With a cached auto-colour variant, only writes it to the page file and posts 111. Without
	 * one, decodes the crop image and renders it with paging disabled.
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
                        if (curryid != 0 && imageCache.containsKey(name[id - 1])
                                && imageCache.get(name[id - 1]).get() != null) {
                            bitmap2_currentprocess_bb = imageCache.get(name[id - 1]).get();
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
					isRunning = true;
					try {
						bitmap2_crop_bb = BitmapFactory.decodeStream(new FileInputStream(new File(current_imageprocessDao_list.get(num -1).getCurrent_cropimage_imagepath())));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					getImagebig();
				}
			}).start();
		}

		// Runs at once, while the worker thread may still be writing, not after it finishes.
		Refresh_process_data();
	}

	/**
	 * Returns 1 if a file of exactly this name is in the save directory, otherwise -1. It also
	 * returns -1 when the directory cannot be listed.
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
	 * Level 5 for the current mode. Modes 2 and 5 use the Y blur variants, the others the plain
	 * ones. Mode 1 (auto colour) and mode 6 (gray) match no branch, so nothing is rendered for
	 * them.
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


}
