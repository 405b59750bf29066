/*
 * Builds the ViewPager pages for a list of Photo_item objects, one page per item, each holding a
 * zoomable photo and an OCR text area. instantiateItem inflates the page layout and fetches the
 * photo's drawable from the application's memory cache by file path. On a cache miss it decodes
 * the file, rotates it when isbatch is set, and caches the result. is_show_recoginze picks what
 * the page shows: the image, text read from a .txt file beside the photo, or the recognize layout.
 * Taps are reported to the supplied Handler, and each page's object is its own View, compared by
 * identity.
 */
package com.renreria.adpter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.RecyclingBitmapDrawable;
import com.obrevio.tools.Utils;
import com.talnevan.entity.Photo_item;
import com.renreria.OCRUtils.SpaceOCRapiTools;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

import java.io.File;
import java.util.List;

public class MyPageAdapter extends PagerAdapter {
    /**
     * Backing list, shared by reference with the caller; after changing it, call
     * notifyDataSetChanged so getCount and the pages match.
     */
    public List<Photo_item> mlist;
    Activity mActivity;
    MyApplication mapp;
    private Handler mHandler;
    /**
     * Read only inside instantiateItem, so changing it affects only pages built afterwards; when
     * true, decoded photos are rotated before caching.
     */
    public boolean isbatch=false;
    /**
     * When true, new pages hide the photo and show either the saved OCR text or the recognize
     * layout.
     */
    public boolean is_show_recoginze=false;
    public MyPageAdapter(Activity mActivity, List<Photo_item> mlist,Handler mHandler) {
        this.mActivity = mActivity;
        this.mlist = mlist;
        mapp = MyApplication.getApplication(mActivity);
        this.mHandler=mHandler;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {

        // Inflated without a parent because the container attaches it in addView below; a null
        // list entry still yields an empty page.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.myviewpager_item_photo, null);
        if (mlist.get(position) != null) {

            // Tags the page with its item so callers holding the View can find which photo it
            // shows.
            view.setTag(mlist.get(position));

            final RelativeLayout editphoto_recognize_text_relativelayout = (RelativeLayout) view.findViewById(R.id.editphoto_recognize_text_relativelayout);
            TextView editphoto_recognize_text_recognize_textview=(TextView) view.findViewById(R.id.editphoto_recognize_text_recognize_textview);
            ScrollView editphoto_recognize_text_scrollview=(ScrollView) view.findViewById(R.id.editphoto_recognize_text_scrollview);
            TextView editphoto_recognize_text_result_textview=(TextView) view.findViewById(R.id.editphoto_recognize_text_result_textview);
            editphoto_recognize_text_recognize_textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler may be null; then taps on the recognize text do nothing,
                    // otherwise a message with what 22 is sent.
                    if(mHandler!=null){
                        Message msg=new Message();
                        msg.what=22;
                        mHandler.sendMessage(msg);
                    }
                }
            });
            final ImageViewTouch imageView = (ImageViewTouch) view.findViewById(R.id.photo);
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            imageView.setBackgroundResource(R.drawable.white);
            imageView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
                @Override
                public void onSingleTapConfirmed() {
                    if(mHandler!=null){
                        Message msg=new Message();
                        // A confirmed single tap on the photo sends what 104, distinct from the 22
                        // used by the recognize text.
                        msg.what=104;
                        mHandler.sendMessage(msg);
                    }
                }
            });
            // The cache is keyed by file path, so rebuilding a page for the same photo skips
            // decoding and rotation.
            BitmapDrawable drawable = mapp.getBitmapFromMemCache(mlist.get(position).getPath());
            if (drawable == null) {
                // If the file is missing, drawable stays null and nothing is cached for this path.
                if(new File(mlist.get(position).getPath()).exists()) {

                    Bitmap photo =  BitmapTools.getPhoto2(mlist.get(position).getPath(), 300, 400);
                    // getPhoto2 may return null, so rotation is attempted only for a decoded
                    // bitmap.
                    if(isbatch && photo!=null){
                        if(mapp.isPad()){
                            if(mapp.isFront()){
                                Matrix matrix = new Matrix();
                                // Surface.ROTATION_90 is 1 and ROTATION_270 is 3, so the angles
                                // are -270 and -450 degrees; for ROTATION_0 and ROTATION_180 the
                                // else branch gives 0 and -180.
                                if(mapp.getOritation()==Surface.ROTATION_90 || mapp.getOritation()==Surface.ROTATION_270){
                                    matrix.postRotate(-mapp.getOritation()*90-180);
                                }else {
                                    matrix.postRotate(-mapp.getOritation()*90);
                                }
                                photo=Bitmap.createBitmap(photo,0,0,photo.getWidth(),photo.getHeight(),matrix, true);
                            }else {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(-mapp.getOritation()*90);
                                photo=Bitmap.createBitmap(photo,0,0,photo.getWidth(),photo.getHeight(),matrix, true);
                            }
                        }else {
                            // Here rotation happens only for landscape bitmaps, wider than tall.
                            if(photo!=null && photo.getWidth()>photo.getHeight()){
                                Matrix matrix = new Matrix();
                                matrix.postRotate(mapp.getOritation());
                                photo=Bitmap.createBitmap(photo,0,0,photo.getWidth(),photo.getHeight(),matrix, true);
                            }

                        }
                    }
                    // Both branches wrap the same bitmap; Utils.hasHoneycomb() alone picks the
                    // drawable class.
                    if (Utils.hasHoneycomb()) {
                        drawable = new BitmapDrawable(mActivity.getResources(), photo);
                    } else {
                        drawable = new RecyclingBitmapDrawable(mActivity.getResources(), photo);
                    }
                    // Caches whatever was built, including the rotated bitmap, so later pages
                    // reuse the rotated version.
                    mapp.addBitmapToMemoryCache(mlist.get(position).getPath(), drawable);
                }
            }
            // The current display matrix is passed in so the view's existing transform is reused.
            imageView.setImageDrawable(drawable, imageView.getDisplayMatrix(), -1, -1);

            // Swaps the extension for .txt, e.g. "/a/img.jpg" becomes "/a/img.txt"; a path with no
            // dot makes lastIndexOf return -1 and substring throw.
            File file=new File(mlist.get(position).getPath().substring(0,mlist.get(position).getPath().lastIndexOf("."))+".txt");
            if(is_show_recoginze){
                imageView.setVisibility(View.GONE);
                if(file.exists()){
                    // Shows the saved text and hides the recognize layout.
                    editphoto_recognize_text_result_textview.setText(SpaceOCRapiTools.ReadTxtFile(file.getPath()));
                    editphoto_recognize_text_scrollview.setVisibility(View.VISIBLE);
                    editphoto_recognize_text_relativelayout.setVisibility(View.GONE);
                }else {
                    editphoto_recognize_text_scrollview.setVisibility(View.GONE);
                    editphoto_recognize_text_relativelayout.setVisibility(View.VISIBLE);
                }
            }else {
                editphoto_recognize_text_scrollview.setVisibility(View.GONE);
                editphoto_recognize_text_relativelayout.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }

        }
        // The pager requires the page to be attached here; the returned View is the key later
        // passed to isViewFromObject and destroyItem.
        container.addView(view);

        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // The pager passes back the View returned by instantiateItem; when it is not in mlist,
        // POSITION_NONE makes the pager drop and rebuild that page on notifyDataSetChanged.
        if(mlist.contains(object)){
            return mlist.indexOf(object);
        }else{
            return POSITION_NONE;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; its cached drawable stays in the application's cache.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return (view == object);
    }
}
