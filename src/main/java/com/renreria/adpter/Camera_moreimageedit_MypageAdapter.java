/*
 * Pages through a list of image paths in a ViewPager, one zoomable image per page, loaded with
 * Glide while a progress bar shows. Each page view is tagged with its path, and getItemPosition
 * uses that tag to place or drop pages after mlist changes.
 */
package com.renreria.adpter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.util.List;

public class Camera_moreimageedit_MypageAdapter extends PagerAdapter {
    Context context;
    /**
     * Public and read directly; after a caller edits it, getItemPosition maps each live page to
     * the new index of its path.
     */
    public List<String> mlist;
    MyApplication mapp;

    public Camera_moreimageedit_MypageAdapter(Context con, List<String> mlist){
        this.context = con;
        this.mlist = mlist;
        mapp = MyApplication.getApplication(context);
    }
    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return arg0== arg1;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        View view =  LayoutInflater.from(context).inflate(R.layout.camera_moreimageedit_myviewpager_item_photo, null);
        // A null entry still produces a page that is added to the container, but with no tag and
        // no image load.
        if (mlist.get(position)!=null){
            view.setTag(mlist.get(position));
            final ImageViewTouch camera_moreimageedit_myviewpager_item_photo=(ImageViewTouch) view.findViewById(R.id.camera_moreimageedit_myviewpager_item_photo);
            final ProgressBar camera_moreimageedit_myviewpager_item_progressbar = (ProgressBar) view.findViewById(R.id.camera_moreimageedit_myviewpager_item_progressbar);
            camera_moreimageedit_myviewpager_item_progressbar.setVisibility(View.VISIBLE);
            camera_moreimageedit_myviewpager_item_photo.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            camera_moreimageedit_myviewpager_item_photo.setBackgroundResource(R.drawable.white);
            try {
                // Both listener callbacks hide the progress bar and return false, so Glide still
                // hands the image or the failure to the target.
                Glide.with(context)
                        .load(mlist.get(position))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, @Nullable Object o, Target<Drawable> target, boolean b) {
                                camera_moreimageedit_myviewpager_item_progressbar.setVisibility(View.GONE);
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(@NonNull Drawable resource, @Nullable Object o, Target<Drawable> target, @Nullable DataSource dataSource, boolean b) {
                                camera_moreimageedit_myviewpager_item_progressbar.setVisibility(View.GONE);
                                return false;
                            }
                        })
                        .into(camera_moreimageedit_myviewpager_item_photo);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        container.addView(view);
        return view;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // For example, with pages for paths [A, B, C], removing B leaves A at 0 and moves C to 1.
        // The B page gets POSITION_NONE, so the pager destroys it.
        Object tag = ((View) object).getTag();
        if (mlist.contains(tag)){
            int index = mlist.indexOf(tag);
            return index;
        }else{
            return POSITION_NONE;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page view was added to the container in instantiateItem, so it is removed from it
        // here.
        container.removeView((View) object);
    }
}
