/*
 * Backs a list of PDF entries in which each row shows either a file's details or, for entries
 * flagged as ads, a native ad, both held in the same inflated row layout. getView inflates that
 * layout only when no recycled view is supplied. It caches the child views in a ViewHolder stored
 * as the view's tag, then shows one half of the row and hides the other according to the entry. A
 * tap on a row's check area is forwarded with the row position to the OnItemClickListener, so
 * setOnItemClickListener has to be called before rows can be tapped. updateView refreshes the text
 * of one visible row in place, and nativead_onDestroy releases the ad that populateContentAdView
 * bound most recently.
 */
package com.renreria.PDFview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

import java.util.ArrayList;

public class PDFBaseAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * The caller's list is stored as passed; getCount, getItem, getView and updateView all index
     * straight into it, so the caller changes the rows by changing this list.
     */
    private ArrayList<PDFDao> list;
    /**
     * Reassigned on every getView call, so it only ever refers to the holder of the row currently
     * being bound, never to a particular row.
     */
    private ViewHolder viewHolder;
    private OnItemClickListener onItemClickListener;

    public PDFBaseAdapter(Context context, ArrayList<PDFDao> list) {
        super();
        this.context = context;
        this.list = list;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {

        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when entries are inserted or removed ahead
        // of a row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.viewHolder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.pdflistview_pdflist_item, null);
            this.viewHolder.pdf_title = (TextView) convertView.findViewById(R.id.pdf_title);
            this.viewHolder.pdf_path = (TextView) convertView.findViewById(R.id.pdf_path);
            this.viewHolder.pdflasttime_textview = (TextView) convertView.findViewById(R.id.pdflasttime_textview);
            this.viewHolder.pdfsize_textview = (TextView) convertView.findViewById(R.id.pdfsize_textview);
            this.viewHolder.pdfpages_textview = (TextView) convertView.findViewById(R.id.pdfpages_textview);


            this.viewHolder.pdflist_checkin_imageview = (ImageView) convertView.findViewById(R.id.pdflist_checkin_imageview);
            this.viewHolder.pdflist_item_linearlayout = (RelativeLayout) convertView.findViewById(R.id.pdflist_item_linearlayout);
            this.viewHolder.pdflist_checkin_relativelayout = (RelativeLayout) convertView.findViewById(R.id.pdflist_checkin_relativelayout);


            this.viewHolder.listitem_nativeads_relativelayout = convertView.findViewById(R.id.listitem_nativeads_relativelayout);
            this.viewHolder.native_ads_unifiedNativeAdView = convertView.findViewById(R.id.native_ads_unifiedNativeAdView);
            this.viewHolder.native_ads_media = convertView.findViewById(R.id.native_ads_media);
            this.viewHolder.native_ads_textview1 = convertView.findViewById(R.id.native_ads_textview1);
            this.viewHolder.native_ads_textview2 = convertView.findViewById(R.id.native_ads_textview2);
            this.viewHolder.native_ads_textview3 = (Button) convertView.findViewById(R.id.native_ads_textview3);
            this.viewHolder.listitem_nativeads_remove_nativeads = convertView.findViewById(R.id.listitem_nativeads_remove_nativeads);

            // Storing the holder as the tag lets a recycled view skip the findViewById lookups
            // here; updateView reads the same tag.
            convertView.setTag(this.viewHolder);
        } else {
            this.viewHolder = (ViewHolder) convertView.getTag();
        }


        // Rebound on every bind because a recycled view may now show a different position; the
        // anonymous listener captures this call's final position.
        this.viewHolder.pdflist_checkin_relativelayout.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        PDFBaseAdapter.this.onItemClickListener.onClick_check_image(v, position);
                    }

                });


        // Both branches set the visibility of both halves, because a recycled view may come from a
        // row of the other kind.
        if (this.list.get(position).getIsNativeAds()){
            viewHolder.pdflist_item_linearlayout.setVisibility(View.GONE);
            viewHolder.listitem_nativeads_relativelayout.setVisibility(View.VISIBLE);
            viewHolder.listitem_nativeads_remove_nativeads.setVisibility(View.GONE);
            populateContentAdView(this.list.get(position).getUnifiedNativeAd(), viewHolder);
        }else {
            viewHolder.pdflist_item_linearlayout.setVisibility(View.VISIBLE);
            viewHolder.listitem_nativeads_relativelayout.setVisibility(View.GONE);

            this.viewHolder.pdf_title.setText(this.list.get(position).getName());
            // Shortens the path by replacing the external storage root with "...", e.g. with root
            // /storage/emulated/0 the path /storage/emulated/0/Docs/a.pdf shows as .../Docs/a.pdf.
            this.viewHolder.pdf_path.setText(this.list.get(position).getPath().replace(StorageUtils.getEnvironment_external().toString(), "..."));
            this.viewHolder.pdflasttime_textview.setText(this.list.get(position).getLastModificationTime());
            this.viewHolder.pdfsize_textview.setText(this.list.get(position).getFilesize());
            // An error code of "1" turns the title red; every other value sets the normal colour
            // again, which a recycled row needs because the previous row's colour stays otherwise.
            if (this.list.get(position).getErrorcode().equals("1")) {
                this.viewHolder.pdf_title.setTextColor(ContextCompat.getColor(context, R.color.red));
            } else {
                this.viewHolder.pdf_title.setTextColor(ContextCompat.getColor(context, R.color.actionbarcolor));
            }
            // The page count is a string; null hides the label entirely.
            if (this.list.get(position).getPdfpage() != null) {
                this.viewHolder.pdfpages_textview.setVisibility(View.VISIBLE);
                // The string is parsed as an integer to pick the word, e.g. "3" gives "3 pages"
                // while "1" or "0" gives the singular form.
                if (Integer.valueOf(this.list.get(position).getPdfpage()) > 1) {
                    this.viewHolder.pdfpages_textview.setText(this.list.get(position).getPdfpage() + " " + context.getResources().getString(R.string.pages));
                } else {
                    this.viewHolder.pdfpages_textview.setText(this.list.get(position).getPdfpage() + " " + context.getResources().getString(R.string.page));
                }
            } else {
                this.viewHolder.pdfpages_textview.setVisibility(View.GONE);
            }


            // The check icon mirrors the entry's ischeck flag; the listener above only reports
            // taps, so the flag must be changed and the list redrawn elsewhere.
            if (this.list.get(position).isIscheck()) {
                this.viewHolder.pdflist_checkin_imageview.setImageResource(R.drawable.home_select_selected);
            } else {
                this.viewHolder.pdflist_checkin_imageview.setImageResource(R.drawable.home_select_normal);

            }
        }
        return convertView;
    }

    /**
     * Caches the row's child views; the private fields are still reachable from the outer adapter
     * because this is a nested class.
     */
    public class ViewHolder {
        private TextView native_ads_textview1;
        private TextView native_ads_textview2;
        private TextView native_ads_textview3;
        private ImageView pdflist_checkin_imageview;
        private MediaView native_ads_media;
        private NativeAdView native_ads_unifiedNativeAdView;

        public RelativeLayout pdflist_item_linearlayout;
        public RelativeLayout pdflist_checkin_relativelayout;
        public RelativeLayout listitem_nativeads_relativelayout;
        public ImageView listitem_nativeads_remove_nativeads;

        public TextView pdf_title;
        public TextView pdf_path;
        public TextView pdflasttime_textview;
        public TextView pdfsize_textview;
        public TextView pdfpages_textview;
    }

    /**
     * Receives the tapped view and its row position from the check area's click listener.
     */
    public interface OnItemClickListener {

        void onClick_check_image(View paramView, int paramInt);
    }

    /**
     * Holds the ad passed to the latest populateContentAdView call; each ad row bind replaces it,
     * and nativead_onDestroy acts on it.
     */
    private NativeAd unifiedNativeAd;

    /**
     * Registers the holder's views as the ad view's media, headline, body and call-to-action
     * assets, fills their text from the ad, and only then attaches the ad with setNativeAd.
     */
    private void populateContentAdView(NativeAd nativeAd, ViewHolder adView) {
        unifiedNativeAd = nativeAd;
        // Set the media view. Media content will be automatically populated in the media view once
        // adView.setNativeAd() is called.
        adView.native_ads_unifiedNativeAdView.setMediaView(adView.native_ads_media);

        // Set other ad assets.
        adView.native_ads_unifiedNativeAdView.setHeadlineView(adView.native_ads_textview1);
        adView.native_ads_unifiedNativeAdView.setBodyView(adView.native_ads_textview2);
        adView.native_ads_unifiedNativeAdView.setCallToActionView(adView.native_ads_textview3);

        ((TextView) adView.native_ads_unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.native_ads_unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());



        // The call to action button may not appear for all ads. If present, the call
        // to action button should be hidden if the CTA field is not available for the
        // ad.
        if (nativeAd.getCallToAction() == null) {
            // INVISIBLE rather than GONE keeps the button's space, so the ad layout does not shift
            // between ads with and without a call to action.
            adView.native_ads_unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.native_ads_unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.native_ads_unifiedNativeAdView.getCallToActionView())
                    .setText(nativeAd.getCallToAction());
        }

        // Assign native ad object to the native view.
        adView.native_ads_unifiedNativeAdView.setNativeAd(nativeAd);

        // Get the video controller for the ad.
        VideoController vc = nativeAd.getMediaContent().getVideoController();

        // Create a new VideoLifecycleCallbacks object and pass it to the VideoController. The
        // VideoController will call methods on this object when events occur in the video
        // lifecycle.
        vc.setVideoLifecycleCallbacks(
                new VideoController.VideoLifecycleCallbacks() {
                    // The callback only defers to the superclass, so video end adds no behaviour
                    // of its own.
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
    }

    /**
     * 本方法只做文本数据动态刷新
     */
    private void setData(ViewHolder holder, int position) {
        // Fills only the four text fields and the title colour; unlike getView it shows the full
        // path and leaves the page count and check icon as they were.
        PDFDao dao = list.get(position);
        holder.pdf_title.setText(dao.getName());
        holder.pdf_path.setText(dao.getPath());
        holder.pdflasttime_textview.setText(dao.getLastModificationTime());
        holder.pdfsize_textview.setText(dao.getFilesize());
        if (dao.getErrorcode().equals("1")) {
            holder.pdf_title.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            holder.pdf_title.setTextColor(ContextCompat.getColor(context, R.color.actionbarcolor));
        }
    }

    /**
     * 动态刷新，使用viewid得到viewholder
     */
    public void updateView(View convertView, int pos) {
        // A null view means the row is not on screen, so there is nothing to refresh.
        if (convertView == null)
            return;
        // The tag is the holder getView stored; the four text views are looked up again and
        // written back into it before setData fills them.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.pdf_title = (TextView) convertView.findViewById(R.id.pdf_title);
        holder.pdf_path = (TextView) convertView.findViewById(R.id.pdf_path);
        holder.pdflasttime_textview = (TextView) convertView.findViewById(R.id.pdflasttime_textview);
        holder.pdfsize_textview = (TextView) convertView.findViewById(R.id.pdfsize_textview);
        setData(holder, pos);
    }

    /**
     * Meant for the owner's teardown; it destroys only the ad stored in unifiedNativeAd.
     */
    public void nativead_onDestroy() {
        if (unifiedNativeAd != null) {
            unifiedNativeAd.destroy();
        }
    }

}
