/*
 * Fills a ViewPager with one page per MoreProcess_allImageprocessDao entry; each page is either an
 * add-page button or a zoomable photo. For a photo, the stored length picks one of three loaders
 * for the file at the current process path: Glide for large files, the application memory cache
 * when it already holds that path, or a BitmapWorkerTask otherwise. The add-page button calls
 * Activity_MoreProcess1.addpageMethod, which is why the constructor requires that activity type.
 */
package com.renreria.tinyscanfree.MoreBacthProcess;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.BitmapWorkerTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.ArrayList;

public class MoreprocessAdapter extends PagerAdapter {
	 public  ArrayList<MoreProcess_allImageprocessDao> mlist;
	    Activity_MoreProcess1 mActivity;
	    MyApplication mapp;
	    private final SharedPreferences preferences;


	    public MoreprocessAdapter(Activity_MoreProcess1 activity, ArrayList<MoreProcess_allImageprocessDao>mlist) {
	    	 mActivity = activity;
	    	 this.mlist = mlist;
	    	mapp = MyApplication.getApplication(mActivity);
	    	preferences = StorageUtils.getpreferences(mActivity);
	    }

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			// Inflated with no parent, so the root's XML layout params are ignored; the pager
			// supplies its own when container.addView runs below.
			View v = LayoutInflater.from(mActivity).inflate(R.layout.moreprecess_viewpager_item_photo, null);
			if(mlist.get(position)!=null) {
				  // These three are adapter fields, reassigned on every call, so after several
				  // pages are built they refer to the latest page. The click listener below does
				  // not read them.
				  moreprocess_item_addpages_relativelayout = v.findViewById(R.id.moreprocess_item_addpages_relativelayout);
				  moreprocess_item_addpages_imageview = v.findViewById(R.id.moreprocess_item_addpages_imageview);
				  moreprocess_item_showphoto_relativelayout = v.findViewById(R.id.moreprocess_item_showphoto_relativelayout);
            	  ImageViewTouch photoView = v.findViewById(R.id.moreprocess_item_photo);
            	  ProgressBar moreprocess_item_progressbar = v.findViewById(R.id.moreprocess_item_progressbar);
            	  // The spinner is hidden by the load paths below. If the file does not exist, it
            	  // is hidden at once.
            	  moreprocess_item_progressbar.setVisibility(View.VISIBLE);
				  photoView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);					  
          	      photoView.setBackgroundResource(R.drawable.white);
				// An add-pages entry hides the photo area and shows only the button; none of its
				// paths are read.
				if(mlist.get(position).getIs_addpages()){
					moreprocess_item_showphoto_relativelayout.setVisibility(View.GONE);
					moreprocess_item_addpages_relativelayout.setVisibility(View.VISIBLE);
					moreprocess_item_addpages_imageview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mActivity.addpageMethod();
						}
					});

				}else{
					moreprocess_item_showphoto_relativelayout.setVisibility(View.VISIBLE);
					moreprocess_item_addpages_relativelayout.setVisibility(View.GONE);
					// The page is tagged with the crop image path, while the file loaded below is
					// the current process path.
					v.setTag(mlist.get(position).getCurrent_cropimage_imagepath());
					File file = new File(mlist.get(position).getCurrentprocess_imagepath());
					if (file.exists()) {
						// The threshold is 200 * 1024 = 204800 bytes of the stored length. An
						// entry recorded at 307200 bytes loads through Glide with memory and disk
						// caching both turned off, so each new page decodes the file again. One at
						// 102400 bytes takes the cache or task path below.
						if(mlist.get(position).getCurrentprocess_image_length() > 200 * 1024){
							Glide.with(mActivity)
									.load(mlist.get(position).getCurrentprocess_imagepath())
									.skipMemoryCache(true)
									.diskCacheStrategy(DiskCacheStrategy.NONE)
									.listener(new RequestListener<Drawable>() {
										@Override
										public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
											moreprocess_item_progressbar.setVisibility(View.GONE);
											// position is zero-based, so a failure on the first
											// page shows the message followed by "(1)".
											Toast.makeText(mActivity, mActivity.getResources().getString(R.string.fileloadingerror)+"("+ (position + 1) + ")", Toast.LENGTH_SHORT).show();
											// Returning false lets Glide go on with its default
											// handling for the target. In onResourceReady this
											// means the image is still set on photoView.
											return false;
										}
										@Override
										public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
											moreprocess_item_progressbar.setVisibility(View.GONE);
											return false;
										}
									})
									.into(photoView);
						}else{
							// The spinner is hidden before loading starts, because the cache path
							// sets the image at once and the task path shows a white placeholder.
							moreprocess_item_progressbar.setVisibility(View.GONE);
							// The cache is keyed by the full path string. A hit sets the cached
							// drawable directly; a miss starts a background decode.
							if(mapp.getBitmapFromMemCache(mlist.get(position).getCurrentprocess_imagepath())!=null){
								loadBitmap2(photoView,mlist.get(position).getCurrentprocess_imagepath());
							}else{
								loadBitmap1(mlist.get(position).getCurrentprocess_imagepath(),photoView, mlist.get(position).getCurrentprocess_imagepath());
							}

						}
					} else {
						moreprocess_item_progressbar.setVisibility(View.GONE);
					}
				}
			}			
			container.addView(v);  
			return v;
		}

		private RelativeLayout moreprocess_item_addpages_relativelayout;
		private ImageView moreprocess_item_addpages_imageview;
		private RelativeLayout moreprocess_item_showphoto_relativelayout;

		@Override
	    public int getItemPosition(Object object) {
	        // Matches with equals, which MoreProcess_allImageprocessDao does not override, so only
	        // the same instance matches. POSITION_NONE tells the pager to destroy and rebuild that
	        // page on notifyDataSetChanged.
	        if (mlist.contains(object)) {
	            return mlist.indexOf(object);
	        } else {
	            return POSITION_NONE;
	        }
	    }

		/**
		 * Does nothing if any argument is null or the first path's file is missing. The first path
		 * is the file passed to execute, and the second goes to the task's constructor; this
		 * adapter passes the same string for both. When cancelPotentialWork returns false, the
		 * image view is left as it is.
		 */
		public void loadBitmap1 (String currentprocess_imagepath,ImageView imageView,String currentprocess_imagepath2){
			if(currentprocess_imagepath2 != null && currentprocess_imagepath != null && imageView != null) {
				File file = new File(currentprocess_imagepath);
				if (file.exists()) {
					if (BitmapWorkerTask.cancelPotentialWork(currentprocess_imagepath, imageView)) {
						final BitmapWorkerTask task = new BitmapWorkerTask(mActivity, imageView, currentprocess_imagepath2, mapp.getDisplaywidth(), mapp.getDispalyheight());
						task.flag = false;
						// A white bitmap decoded at display size is shown as a placeholder.
						// Wrapping it in an AsyncDrawable with the task ties the pending task to
						// the image view's drawable before the task starts.
						Bitmap bitmap = BitmapTools.decodeBitmapFromResource(mActivity.getResources(), R.drawable.white, mapp.getDisplaywidth(), mapp.getDispalyheight());
						final BitmapWorkerTask.AsyncDrawable asyncDrawable =
								new BitmapWorkerTask.AsyncDrawable(mActivity.getResources(), bitmap, task);
						imageView.setImageDrawable(asyncDrawable);
						task.execute(currentprocess_imagepath);
					}
				}
			}
		}


		public void loadBitmap2 (ImageView imageView,String currentprocess_imagepath1){

			if(currentprocess_imagepath1 != null && imageView != null){

				// Reads the cache again rather than reusing the caller's lookup. If the entry is
				// gone by then, null is set and the view is cleared.
				Drawable drawable = mapp.getBitmapFromMemCache(currentprocess_imagepath1);
				imageView.setImageDrawable(drawable);

			}

		}
	    
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the page view is removed; the entry and its CropImageView3 or files stay in
			// mlist.
			container.removeView((View) object);

		}

	
}
