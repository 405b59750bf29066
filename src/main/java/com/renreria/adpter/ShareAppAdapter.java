/*
 * Shows share targets row by row, where each ShareAppDao is either an app entry with its label and
 * icon or a Google native ad. Both kinds share one inflated layout and switch which container is
 * visible, with a ListItemView holder stored as the row's tag for reuse. Ad rows are bound by
 * populateContentAdView, which also keeps the most recently bound ad so nativead_onDestroy can
 * destroy it when the owner is done.
 */
package com.renreria.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.BitmapWorkerTask;
import com.talnevan.entity.ShareAppDao;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.File;
import java.util.List;

public class ShareAppAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;

    List<ShareAppDao> mlist;
    private final MyApplication mapp;
    /**
     * Replaced on each ad-row bind, so it holds the last ad passed to populateContentAdView.
     */
    private com.google.android.gms.ads.nativead.NativeAd unifiedNativeAd11;

    public ShareAppAdapter(Context context, List<ShareAppDao> mlist) {
        super();
        this.context = context;
        this.mlist = mlist;
        mapp = MyApplication.getApplication(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);

    }

    /**
     * Uses the position as the id, so ids change whenever the list order does.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        // A null convertView means a fresh row: inflate without a parent, resolve the child views
        // once and store them as the tag; reused rows read that tag back.
        if (convertView == null) {
            listItemView = new ListItemView();
            convertView = inflater.inflate(R.layout.share_app_dialogs_item, null);
            listItemView.share_appname = (TextView) convertView.findViewById(R.id.share_appname);
            listItemView.share_applogo = (ImageView) convertView.findViewById(R.id.share_applogo);
            listItemView.shareapp_linearlayout1 = (LinearLayout) convertView.findViewById(R.id.shareapp_linearlayout1);

            listItemView.gridview_nativeads_relativelayout = (RelativeLayout) convertView.findViewById(R.id.gridview_nativeads_relativelayout);
            listItemView.native_ads_unifiedNativeAdView = (com.google.android.gms.ads.nativead.NativeAdView) convertView.findViewById(R.id.native_ads_unifiedNativeAdView);
            listItemView.native_ads_unifiedNativeAdView = (com.google.android.gms.ads.nativead.NativeAdView) convertView.findViewById(R.id.native_ads_unifiedNativeAdView);

            listItemView.native_ads_media = (com.google.android.gms.ads.nativead.MediaView) convertView.findViewById(R.id.native_ads_media);

            listItemView.native_ads_textview1 = (TextView) convertView.findViewById(R.id.native_ads_textview1);

            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        ShareAppDao dao = mlist.get(position);
        // Every row sets both containers because a recycled view may last have shown the other
        // kind.
        if (dao.getIsNativeAds()) {
            listItemView.shareapp_linearlayout1.setVisibility(View.GONE);
            listItemView.gridview_nativeads_relativelayout.setVisibility(View.VISIBLE);
            populateContentAdView(dao.getUnifiedNativeAd(), listItemView);
        } else {
            listItemView.shareapp_linearlayout1.setVisibility(View.VISIBLE);
            listItemView.gridview_nativeads_relativelayout.setVisibility(View.GONE);

            listItemView.share_appname.setText(dao.getApp_Label());
            listItemView.share_applogo.setImageDrawable(dao.getActivityInfo_icon());
        }

        return convertView;
    }

    /**
     * Registers the media and headline views on the NativeAdView before setNativeAd, the order the
     * Mobile Ads SDK needs to track clicks and impressions on those views.
     */
    private void populateContentAdView(com.google.android.gms.ads.nativead.NativeAd nativeAd, ListItemView listItemView) {
        unifiedNativeAd11 = nativeAd;

        listItemView.native_ads_unifiedNativeAdView.setMediaView(listItemView.native_ads_media);
        listItemView.native_ads_unifiedNativeAdView.setHeadlineView(listItemView.native_ads_textview1);
        ((TextView) listItemView.native_ads_unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        listItemView.native_ads_unifiedNativeAdView.setNativeAd(nativeAd);
        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        nativeAd.getMediaContent().getVideoController().setVideoLifecycleCallbacks(new com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
    }

    /**
     * Held in the row's tag so getView looks up child views only on first inflate.
     */
    public final class ListItemView {
        public TextView share_appname;
        public ImageView share_applogo;
        public LinearLayout shareapp_linearlayout1;
        public RelativeLayout gridview_nativeads_relativelayout;
        public com.google.android.gms.ads.nativead.NativeAdView native_ads_unifiedNativeAdView;
        public com.google.android.gms.ads.nativead.MediaView native_ads_media;
        public TextView native_ads_textview1;
    }

    /**
     * Starts a 360 x 480 background decode behind a white placeholder, but only when
     * cancelPotentialWork returns true for the path and view and the file exists.
     */
    public void loadBitmap(String imagePath, ImageView imageView, String keystring) {
        if (BitmapWorkerTask.cancelPotentialWork(imagePath, imageView)) {
            if (new File(imagePath).exists()) {
                final BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, keystring, 360, 480);
                final BitmapWorkerTask.AsyncDrawable asyncDrawable =
                        new BitmapWorkerTask.AsyncDrawable(context.getResources(), BitmapTools.decodeBitmapFromResource(context.getResources(), R.drawable.white, 360, 480), task);
                imageView.setImageDrawable(asyncDrawable);
                task.execute(imagePath);
            }
        }
    }

    /**
     * Shows the drawable cached under the key.
     */
    public void loadBitmap2(ImageView imageView, String keystring) {
        imageView.setImageDrawable(mapp.getBitmapFromMemCache(keystring));
    }

    /**
     * Called by the owner when finished; destroys the ad held in unifiedNativeAd11, if an ad row
     * has been bound.
     */
    public void nativead_onDestroy() {
        // 销毁nativeAd

        if (unifiedNativeAd11 != null) {
            unifiedNativeAd11.destroy();
        }
    }
}
