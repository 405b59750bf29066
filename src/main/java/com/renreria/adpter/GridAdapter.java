/*
 * Binds a list of Photo_info entries to a grid whose cells come from the griditem3 layout, and
 * each cell shows a folder, a scanned file or a native ad. getCount caps the number of cells at
 * the public count field. getView reuses the child views cached in a ListItemView holder, sizes
 * each cell from the display width, then picks one of the three layouts from the entry's flags. A
 * file cell takes its thumbnail from MyApplication's memory cache when it is there, otherwise
 * through loadBitmap's background task, and shows a cloud icon when Utils.isExsitCloud matches it
 * against all_file_list. An ad cell is filled by populateContentAdView, which keeps the last bound
 * ad so that nativead_onDestroy can release it when the owner calls it.
 */
package com.renreria.adpter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.BitmapWorkerTask;
import com.obrevio.tools.Utils;
import com.garleDex.DataBaseDao;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.talnevan.entity.Photo_info;
import com.renreria.tinyscanfree.MyApplication;
import com.renreria.tinyscanfree.SupportUs_Activity;
import com.studio.topscanner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GridAdapter extends BaseAdapter {

    /**
     * Upper bound on the cells getCount reports. It is public so callers can raise it to show more
     * of mlist2: with 45 entries the grid shows 30 until count is raised.
     */
    public int count = 30;
    /**
     * When true, every folder and file cell shows beijing4, and unchecked cells also show
     * beijing3. It is read on each getView, so a change shows only on cells that are bound again.
     */
    public boolean isse = false;

    private List<Photo_info> mlist2;
    private LayoutInflater inflater;
    private Context context;

    /**
     * The ad most recently passed to populateContentAdView. Each call overwrites it, and
     * nativead_onDestroy destroys only this one.
     */
    private NativeAd unifiedNativeAd11;

    /**
     * Passed unchanged to Utils.isExsitCloud for every file cell to decide whether the cloud icon
     * is visible.
     */
    private ArrayList<DataBaseDao> all_file_list;

    /**
     * mapp must be set here because the cell sizing and cache lookups in getView and loadBitmap2
     * all read it. screenWidth is taken once from its display width.
     */
    public GridAdapter(Context context, List<Photo_info> mlist2, ArrayList<DataBaseDao> all_file_list) {
        this.context = context;
        this.mlist2 = mlist2;
        this.all_file_list = all_file_list;
        inflater = LayoutInflater.from(context);
        mapp = MyApplication.getApplication(context);
        screenWidth = mapp.getDisplaywidth();

    }

    /**
     * Returns the smaller of count and the list size. With count 30, a list of 12 gives 12 cells
     * and a list of 50 gives 30.
     */
    @Override
    public int getCount() {

        int size;
        if (count > mlist2.size()) {
            size = mlist2.size();
        } else {
            size = count;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; positions map to mlist2 entries only inside getView.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an entry's id changes if mlist2 is reordered.
        return position;
    }


    private MyApplication mapp;
    private int screenWidth;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;
        // A fresh view is inflated only when there is nothing to recycle. Its children are looked
        // up once and cached in the holder, which the else branch recovers with getTag.
        if (convertView == null) {
            listItemView = new ListItemView();

            // 获取griditem3布局文件的视图
            convertView = inflater.inflate(R.layout.griditem3, null);

            listItemView.gridview_relativelayout = (RelativeLayout) convertView.findViewById(R.id.gridview_relativelayout);
            listItemView.gridview_folder_and_file_relativelayout = (RelativeLayout) convertView.findViewById(R.id.gridview_folder_and_file_relativelayout);
            listItemView.remove_nativeads = (ImageView) convertView.findViewById(R.id.remove_nativeads);
            listItemView.gridview_nativeads_relativelayout = (RelativeLayout) convertView.findViewById(R.id.gridview_nativeads_relativelayout);

            // 获取控件对象
            listItemView.native_ads_unifiedNativeAdView = (NativeAdView) convertView.findViewById(R.id.native_ads_unifiedNativeAdView);
            listItemView.native_ads_unifiedNativeAdView = (NativeAdView) convertView.findViewById(R.id.native_ads_unifiedNativeAdView);
            listItemView.native_ads_media = (MediaView) convertView.findViewById(R.id.native_ads_media);
            listItemView.native_ads_textview1 = (TextView) convertView.findViewById(R.id.native_ads_textview1);
            listItemView.native_ads_textview2 = (TextView) convertView.findViewById(R.id.native_ads_textview2);
            listItemView.native_ads_textview3 = (Button) convertView.findViewById(R.id.native_ads_textview3);

            listItemView.folder_button_relativelayout = (RelativeLayout) convertView.findViewById(R.id.folder_button_relativelayout);
            listItemView.file_button_relativelayout = (RelativeLayout) convertView.findViewById(R.id.file_button_relativelayout);

            listItemView.image = (ImageView) convertView.findViewById(R.id.grid_item3_image1);
            listItemView.grid_item3_folderimage = (ImageView) convertView.findViewById(R.id.grid_item3_folderimage);

            listItemView.beijing2 = (ImageView) convertView.findViewById(R.id.griditem3_image2);
            listItemView.beijing4 = (ImageView) convertView.findViewById(R.id.griditem3_image3);
            listItemView.beijing3 = (ImageView) convertView.findViewById(R.id.griditem3_image4);
            listItemView.folder_name = (TextView) convertView.findViewById(R.id.griditem3_name);
            listItemView.creat_time = (TextView) convertView.findViewById(R.id.griditem3_time);
            listItemView.page_num = (TextView) convertView.findViewById(R.id.griditem3_text);
            listItemView.griditem3_folder_textcount = (TextView) convertView.findViewById(R.id.griditem3_folder_textcount);
            listItemView.griditem3_item_tag_textivew = (TextView) convertView.findViewById(R.id.griditem3_item_tag_textivew);
            listItemView.griditem3_item_tag_relativelayout = (RelativeLayout) convertView.findViewById(R.id.griditem3_item_tag_relativelayout);
            listItemView.main_gridview33_cloud_isexsit = (ImageView) convertView.findViewById(R.id.main_gridview33_cloud_isexsit);


            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            // A recycled view still holds the children's visibility from whatever position it
            // showed before, which is why each branch below sets every visibility it depends on.
            listItemView = (ListItemView) convertView.getTag();
        }

        Photo_info p_info = null;
        // A null entry leaves p_info null, so only the cell size below is applied and the view is
        // returned with its previous contents.
        if (mlist2.get(position) != null) {
            p_info = mlist2.get(position);
        } else {
            p_info = null;
        }

        // Cell width is the display width minus a dp margin, divided into 3 columns on phones, 4
        // on tablets in portrait and 6 in landscape, and height is width × 1.4. Example on a phone
        // 1080 px wide at density 3: dip2px(32) is 96, so (1080 − 96) / 3 = 328 px wide, and 328 ×
        // 1.4 = 459.2, which truncates to 459 px high.
        LinearLayout.LayoutParams params = null;
        int sizePercent = 3;
        if (mapp.isPad()) {

            int orientation = context.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                sizePercent = 4;
                // The subtraction and division are done in integers before Double.valueOf, so only
                // the × 1.4 step is floating point.
                params = new LinearLayout.LayoutParams((mapp.getDisplaywidth() - dip2px(100)) / sizePercent, (int) (Double.valueOf((mapp.getDisplaywidth() - dip2px(100)) / sizePercent) * 1.4));

            } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                sizePercent = 6;
                params = new LinearLayout.LayoutParams((mapp.getDisplaywidth() - dip2px(140)) / sizePercent, (int) (Double.valueOf((mapp.getDisplaywidth() - dip2px(140)) / sizePercent) * 1.4));
            }

        } else {
            sizePercent = 3;
            params = new LinearLayout.LayoutParams((mapp.getDisplaywidth() - dip2px(32)) / sizePercent, (int) (Double.valueOf((mapp.getDisplaywidth() - dip2px(32)) / sizePercent) * 1.4));

        }
        // Applied to every cell, ad cells included, so all cells in the grid share one size.
        listItemView.gridview_relativelayout.setLayoutParams(params);

        if (p_info != null) {
            // Folder cells hide the ad and cloud views and show the folder icon with its image
            // count in place of a thumbnail.
            if (p_info.isFolder()) {
                listItemView.main_gridview33_cloud_isexsit.setVisibility(View.GONE);
                listItemView.gridview_folder_and_file_relativelayout.setVisibility(View.VISIBLE);
                listItemView.gridview_nativeads_relativelayout.setVisibility(View.GONE);

                // A checked cell shows beijing2 alone, and an unchecked cell shows beijing3 only
                // while isse is true. The same rule is repeated for file cells below.
                if (p_info.isCheck()) {
                    listItemView.beijing2.setVisibility(View.VISIBLE);
                    listItemView.beijing3.setVisibility(View.INVISIBLE);
                } else {
                    listItemView.beijing2.setVisibility(View.INVISIBLE);
                    listItemView.beijing3.setVisibility(View.INVISIBLE);
                    if (isse) {
                        listItemView.beijing3.setVisibility(View.VISIBLE);
                    }
                }
                if (isse) {
                    listItemView.beijing4.setVisibility(View.VISIBLE);
                } else {
                    listItemView.beijing4.setVisibility(View.GONE);
                }

                int folder_num = p_info.getImage_num();
                listItemView.folder_button_relativelayout.setVisibility(View.VISIBLE);
                listItemView.file_button_relativelayout.setVisibility(View.GONE);

                listItemView.folder_name.setText(p_info.getShowname());
                listItemView.griditem3_folder_textcount.setText(folder_num + "");
                listItemView.grid_item3_folderimage.setVisibility(View.VISIBLE);
                listItemView.image.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the tag row's space in folder cells.
                listItemView.griditem3_item_tag_relativelayout.setVisibility(View.INVISIBLE);
            } else {
                // An ad entry swaps the whole folder/file area for the ad area, so none of the
                // file views are updated for it.
                if (p_info.getIsNativeAds()) {

                    listItemView.gridview_folder_and_file_relativelayout.setVisibility(View.GONE);
                    listItemView.gridview_nativeads_relativelayout.setVisibility(View.VISIBLE);
                    // remove_nativeads is hidden here, and its listener, attached again on each
                    // bind, opens SupportUs_Activity from the adapter's context.
                    listItemView.remove_nativeads.setVisibility(View.GONE);
                    listItemView.remove_nativeads.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent2 = new Intent(context, SupportUs_Activity.class);
                            context.startActivity(intent2);

                        }
                    });


                    // Binds the NativeAd stored on the entry itself, so each ad cell shows the ad
                    // its entry carries.
                    populateContentAdView(p_info.getUnifiedNativeAd(), listItemView);

                } else {
                    // File cells show the content area and hide the ad area, undoing what an ad
                    // cell may have left on a recycled view.
                    listItemView.gridview_folder_and_file_relativelayout.setVisibility(View.VISIBLE);
                    listItemView.gridview_nativeads_relativelayout.setVisibility(View.GONE);

                    if (p_info.isCheck()) {
                        listItemView.beijing2.setVisibility(View.VISIBLE);
                        listItemView.beijing3.setVisibility(View.INVISIBLE);
                    } else {
                        listItemView.beijing2.setVisibility(View.INVISIBLE);
                        listItemView.beijing3.setVisibility(View.INVISIBLE);
                        if (isse) {
                            listItemView.beijing3.setVisibility(View.VISIBLE);
                        }
                    }
                    if (isse) {
                        listItemView.beijing4.setVisibility(View.VISIBLE);
                    } else {
                        listItemView.beijing4.setVisibility(View.GONE);
                    }

                    int image_num = p_info.getImage_num();
                    listItemView.folder_button_relativelayout.setVisibility(View.GONE);
                    listItemView.file_button_relativelayout.setVisibility(View.VISIBLE);
                    // The thumbnail always comes from the entry's first image name, so a file
                    // entry needs at least one. The cache key is that path prefixed with main:
                    // a.jpg becomes maina.jpg.
                    String imagepath = p_info.getImage_name().get(0);
                    String key = "main" + imagepath;
                    listItemView.grid_item3_folderimage.setVisibility(View.GONE);
                    listItemView.image.setVisibility(View.VISIBLE);

                    p_info.getName();
                    // A cache hit sets the drawable at once. A miss goes to loadBitmap, which
                    // decodes the file in the background under the same key.
                    if (mapp.getBitmapFromMemCache(key) != null) {
                        loadBitmap2(listItemView.image, key);
                    } else {
                        loadBitmap(imagepath, listItemView.image, key);
                    }
                    listItemView.page_num.setText(image_num + "");
                    listItemView.folder_name.setText(p_info.getShowname());

                    listItemView.creat_time.setText(p_info.getTime());

                    // Tags are joined in list order with " | " between them, so ["a", "b", "c"]
                    // shows as a | b | c. An empty or null list hides the tag row but keeps its
                    // space.
                    if (p_info.getTagList()!=null&&p_info.getTagList().size()>0){
                        listItemView.griditem3_item_tag_relativelayout.setVisibility(View.VISIBLE);
                        String showtext = "";
                        for (int k = 0; k < p_info.getTagList().size(); k++) {
                            if (showtext.equals("")) {
                                showtext = showtext + p_info.getTagList().get(k);
                            } else {
                                showtext = showtext + " | " + p_info.getTagList().get(k);
                            }
                        }
                        listItemView.griditem3_item_tag_textivew.setText(showtext);


                    }else {
                        listItemView.griditem3_item_tag_relativelayout.setVisibility(View.INVISIBLE);
                    }

                    //判断是否有云
                    String filepathString=p_info.getRotepath() + p_info.getShowname() + "/" + p_info.getShowname() + ".pdf";
                    // The checked path is rotepath + showname + "/" + showname + ".pdf". The icon
                    // is shown only when Utils.isExsitCloud finds that path in all_file_list.
                    if (Utils.isExsitCloud(filepathString, all_file_list)){
                        listItemView.main_gridview33_cloud_isexsit.setVisibility(View.VISIBLE);
                    }else {
                        listItemView.main_gridview33_cloud_isexsit.setVisibility(View.GONE);
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Fills one ad cell from nativeAd and also stores the ad in unifiedNativeAd11 for
     * nativead_onDestroy.
     */
    private void populateContentAdView(NativeAd nativeAd,
                                       final ListItemView adView) {
        this.unifiedNativeAd11=nativeAd;
        // The asset views are registered with the NativeAdView first, because the lines below read
        // them back through getHeadlineView, getBodyView and getCallToActionView.
        adView.native_ads_unifiedNativeAdView.setMediaView(adView.native_ads_media);

        // Set other ad assets.
        adView.native_ads_unifiedNativeAdView.setHeadlineView(adView.native_ads_textview1);
        adView.native_ads_unifiedNativeAdView.setBodyView(adView.native_ads_textview2);
        adView.native_ads_unifiedNativeAdView.setCallToActionView(adView.native_ads_textview3);

        // The headline is required, while the call to action button is optional.

        ((TextView)adView.native_ads_unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView)adView.native_ads_unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());

        // A missing call to action hides the button with INVISIBLE, keeping its space, and
        // otherwise shows it with the ad's text.
        if (nativeAd.getCallToAction() == null) {
            adView.native_ads_unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.native_ads_unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button)adView.native_ads_unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }


        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad. The SDK will populate the adView's MediaView
        // with the media content from this native ad.
        adView.native_ads_unifiedNativeAdView.setNativeAd(nativeAd);

        // Registers video lifecycle callbacks on the ad's media content; the only override passes
        // onVideoEnd to the superclass.
        VideoController vc = nativeAd.getMediaContent().getVideoController();
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

    }

    /**
     * Does nothing when any argument is null. When the file does not exist, the ImageView is
     * cleared.
     */
    public void loadBitmap(String imagepath, ImageView imageView, String key) {
        if (key == null || imagepath == null || imageView == null) {
        } else {

            File file=new File(imagepath);
            if (file.exists()){
                // A new task starts only when BitmapWorkerTask.cancelPotentialWork returns true
                // for this path and view. Otherwise the view is left as it is.
                if (BitmapWorkerTask.cancelPotentialWork(imagepath, imageView)) {
                    // The task and the placeholder both use 360 × 480 as the requested decode
                    // size.
                    final BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, key, 360, 480);

                    final Bitmap bmp = BitmapTools.decodeBitmapFromResource(context.getResources(), R.drawable.white, 360, 480);
                    // The white placeholder is wrapped together with the task and set on the view
                    // before execute, so the view refers to its pending task while the decode
                    // runs.
                    final BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(context.getResources(), bmp, task);
                    imageView.setImageDrawable(asyncDrawable);
                    task.execute(imagepath);
                }
            } else {
                imageView.setImageDrawable(null);
            }

        }
    }

    /**
     * Sets whatever MyApplication's memory cache holds for key, reading the cache again rather
     * than reusing the lookup done in getView.
     */
    public void loadBitmap2(ImageView imageView, String key) {
        if (key == null || imageView == null) {
        } else {
            Drawable bmp = mapp.getBitmapFromMemCache(key);
            imageView.setImageDrawable(bmp);
        }
    }

    /**
     * Converts dp to px and rounds to the nearest pixel by adding 0.5 before truncating: 32 dp at
     * density 2.75 is 88 + 0.5 = 88.5, giving 88 px.
     */
    private int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    private int px2dip(float pxValue) {
        // Rounds the same way as dip2px: 100 px at density 3 is 33.33 + 0.5 = 33.83, giving 33.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Holds the children of one inflated griditem3 view. It is stored as that view's tag, so
     * getView can rebind a recycled view without calling findViewById again.
     */
    public final class ListItemView { // 自定义控件集合
        public ImageView image;
        public TextView page_num;
        public ImageView beijing2;
        public TextView folder_name;
        public ImageView beijing3;
        public ImageView beijing4;
        public ImageView grid_item3_folderimage;
        public TextView creat_time;
        public TextView griditem3_folder_textcount;
        public TextView griditem3_item_tag_textivew;
        public RelativeLayout griditem3_item_tag_relativelayout;
        public RelativeLayout folder_button_relativelayout;
        public RelativeLayout file_button_relativelayout;

        /**
         * Ad-area views; gridview_relativelayout is the outer cell that receives the computed size
         * in getView.
         */
        public ImageView remove_nativeads;
        public RelativeLayout gridview_relativelayout;
        public RelativeLayout gridview_folder_and_file_relativelayout;
        public RelativeLayout gridview_nativeads_relativelayout;

        /**
         * Registered in populateContentAdView: textview1 as the headline, textview2 as the body
         * and the textview3 button as the call to action.
         */
        public NativeAdView native_ads_unifiedNativeAdView;
        public MediaView native_ads_media;
        public TextView native_ads_textview1;
        public TextView native_ads_textview2;
        public Button native_ads_textview3;
        public ImageView main_gridview33_cloud_isexsit;
    }

    /**
     * Destroys only the ad held in unifiedNativeAd11, and does nothing if no ad cell has been
     * bound. Ads bound before that one are not referenced by the adapter.
     */
    public void nativead_onDestroy(){
        if (unifiedNativeAd11!=null){
            unifiedNativeAd11.destroy();
        }
    }

}
