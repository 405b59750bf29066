/*
 * Builds one ViewPager page per MoreProcess_allImageprocessDao entry from the more_viewpager_item
 * layout. Each page shows a progress bar until its entry holds a CropImageView3, which is then
 * moved into the page's linear layout. The crop views are stored in the entries, not in the pages,
 * so a crop view outlives its page and is handed to the new page when the pager builds that
 * position again.
 */
package com.renreria.tinyscanfree.MoreBacthProcess;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MyApplication;
import com.renreria.views.CropImageView3;
import com.studio.topscanner.R;

import java.io.File;
import java.util.ArrayList;

public class MoreCrop_ViewPager_Adapter extends PagerAdapter {
	 /**
	  * Shared by reference with the caller, and getCount and instantiateItem read it directly, so
	  * a change to the list should be followed by notifyDataSetChanged before the pager uses it
	  * again.
	  */
	 public  ArrayList<MoreProcess_allImageprocessDao> mlist;
	    private Activity mActivity;
	    private  Handler mHandler;
	    MyApplication mapp;
	    private final SharedPreferences preferences;
	    private final SharedPreferences.Editor editor; 
	    private  File cacheLocation;

	    public MoreCrop_ViewPager_Adapter(Activity activity, ArrayList<MoreProcess_allImageprocessDao>mlist,Handler mHandler,File cacheLocation) {
	    	mActivity = activity;
	    	this.mlist = mlist;
	    	mapp = MyApplication.getApplication(mActivity);
	    	this.mHandler = mHandler;  
	        preferences = StorageUtils.getpreferences(activity);  
	        editor = preferences.edit();  	
	        this.cacheLocation = cacheLocation;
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
		public View instantiateItem(ViewGroup container, int position) {
			// Inflated without a parent, so the root's XML layout params are ignored. The view is
			// added to the container at the end and returned as the page's key object, which
			// isViewFromObject compares by identity.
			View v = LayoutInflater.from(mActivity).inflate(R.layout.more_viewpager_item, null);

			if(mlist.get(position)!=null) {
          	  // The entry is kept on the page view as its tag.
          	  v.setTag(mlist.get(position));
          	  LinearLayout more_viewpager_linearlayout = v.findViewById(R.id.more_viewpager_linearlayout);
          	  ProgressBar morecrop_viewpager_item_progreebar = v.findViewById(R.id.morecrop_viewpager_item_progreebar);
          	  morecrop_viewpager_item_progreebar.setVisibility(View.VISIBLE);
          	  CropImageView3 cropimageview = mlist.get(position).getCropImageView3();
          	  // Clears any children the inflated layout holds before the crop view goes in.
          	  more_viewpager_linearlayout.removeAllViews();
          	  if(cropimageview!=null){
          		morecrop_viewpager_item_progreebar.setVisibility(View.GONE);
          		  // An Android view can have only one parent, and addView throws
          		  // IllegalStateException for a child that already has one, so the crop view is
          		  // first detached from the page that last held it.
          		  ViewGroup parent = (ViewGroup)cropimageview.getParent();
          		  if(parent!=null){
          		  	parent.removeView(cropimageview);
          		  }
          		  more_viewpager_linearlayout.addView(cropimageview);
          	  }
				
			}
			container.addView(v); 
		
			return v;
		}

		@Override
	    public int getItemPosition(Object object) {
	        if (mlist.contains(object)) {
	            return mlist.indexOf(object);
	        } else {
	            return POSITION_NONE;
	        }
	    }


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	
}
