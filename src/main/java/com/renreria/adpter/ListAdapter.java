/*
 * Binds a list of Photo_info entries to rows of one inflated layout. Each row shows a native ad, a
 * folder or a document, chosen by which sub-layout is made visible. getView reuses rows through a
 * ListItemView holder stored as the view tag. For documents it loads the first image's thumbnail
 * from the application's memory cache or through a BitmapWorkerTask. The public count and isse
 * fields are read on every getView, so callers change them and refresh the list to cap the rows
 * shown or show the selection marks. populateContentAdView remembers the last bound ad, which
 * nativead_onDestroy releases.
 */
package com.renreria.adpter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class ListAdapter extends BaseAdapter {
	List<Photo_info> mlist2;
	/**
	 * Upper bound on the rows getCount reports: with 30 and a list of 45 entries only 30 rows
	 * appear, and with a list of 12 all 12 do.
	 */
	public  int count=30;
	/**
	 * When true, each folder and document row shows its selection mark, drawn selected or normal
	 * from the entry's isCheck state.
	 */
	public   boolean  isse=false;
	LayoutInflater inflater;
	Context context;
	MyApplication mapp;
	/**
	 * Holds only the ad passed to the latest populateContentAdView call; each new ad row
	 * overwrites it, so nativead_onDestroy reaches only that one.
	 */
	private NativeAd unifiedNativeAd11;
	/**
	 * Passed to Utils.isExsitCloud together with each document's PDF path to decide whether the
	 * cloud icon shows.
	 */
	private ArrayList<DataBaseDao> all_file_list;
    /**
     * Holds the views of all three row variants (document, folder, native ad) so findViewById runs
     * once per inflated row; getView switches variants only through visibility.
     */
    public final class ListItemView{
        public ImageView image;
		public ImageView image3;
		public ImageView image4;
        public TextView name;
        public TextView listitem_time;
        public TextView other;
		private LinearLayout listitem_folde_linearlayout;
		private LinearLayout listitem_file_linearlayout;
		//folder;
		public ImageView listitem_folder_checkin;
		public TextView listitem_folder_name;
		public TextView listitem_folder_other_pages;

		private RelativeLayout listitem_relativelayout;
		private RelativeLayout listitem_tag_relativelayout;
		public TextView listitem_tag_textivew;


		//nativead items
		private RelativeLayout listitem_nativeads_relativelayout;
		public ImageView listitem_nativeads_remove_nativeads;

		private NativeAdView native_ads_unifiedNativeAdView;
		private MediaView native_ads_media;
		private TextView native_ads_textview1;
		private TextView native_ads_textview2;
		private TextView native_ads_textview3;

		public ImageView main_listview_cloud_isexsit;
    }
	
	/**
	 * Keeps the caller's list references, so entries changed by the caller appear on the next
	 * getView.
	 */
	public ListAdapter(Context context,List<Photo_info> mlist2,ArrayList<DataBaseDao> all_file_list1)
	{
		this.context=context;

		this.mlist2=mlist2;
		all_file_list=all_file_list1;
		mapp= MyApplication.getApplication(context);
		inflater=LayoutInflater.from(context);

	}


	@Override
	public int getCount() {
		if(count>mlist2.size()){
			return mlist2.size();
		}
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup arg2) {

		ListItemView holder =null;

		if(convertView==null){

			holder=new ListItemView();
			// Inflated with a null parent, so the list's layout params are not applied to the row
			// root.
			convertView=inflater.inflate(R.layout.listitem, null);

			holder.image=(ImageView) convertView.findViewById(R.id.listitem_image);
			holder.image3=(ImageView) convertView.findViewById(R.id.listitem_image3);
			holder.image4=(ImageView) convertView.findViewById(R.id.listitem_image4);
			holder.name = (TextView) convertView.findViewById(R.id.listitem_name);
			holder.listitem_time = (TextView) convertView.findViewById(R.id.listitem_time);
			holder.other=(TextView) convertView.findViewById(R.id.listitem_other);

			holder.listitem_folde_linearlayout=convertView.findViewById(R.id.listitem_folde_linearlayout);
			holder.listitem_file_linearlayout=convertView.findViewById(R.id.listitem_file_linearlayout);
			holder.listitem_folder_checkin=convertView.findViewById(R.id.listitem_folder_checkin);
			holder.listitem_folder_name=convertView.findViewById(R.id.listitem_folder_name);
			holder.listitem_folder_other_pages=convertView.findViewById(R.id.listitem_folder_other_pages);

			holder.listitem_relativelayout=convertView.findViewById(R.id.listitem_relativelayout);
			holder.listitem_nativeads_relativelayout=convertView.findViewById(R.id.listitem_nativeads_relativelayout);
			holder.native_ads_unifiedNativeAdView=convertView.findViewById(R.id.native_ads_unifiedNativeAdView);
			holder.native_ads_media=convertView.findViewById(R.id.native_ads_media);
			holder.native_ads_textview1=convertView.findViewById(R.id.native_ads_textview1);
			holder.native_ads_textview2=convertView.findViewById(R.id.native_ads_textview2);
			holder.native_ads_textview3=convertView.findViewById(R.id.native_ads_textview3);
			holder.listitem_nativeads_remove_nativeads=convertView.findViewById(R.id.listitem_nativeads_remove_nativeads);

			holder.listitem_tag_relativelayout=convertView.findViewById(R.id.listitem_tag_relativelayout);
			holder.listitem_tag_textivew=convertView.findViewById(R.id.listitem_tag_textivew);

			holder.main_listview_cloud_isexsit = (ImageView)  convertView.findViewById(R.id.main_listview_cloud_isexsit);

			convertView.setTag(holder);
		}else {

			holder = (ListItemView)convertView.getTag();
		}
		if(mlist2.get(pos)!=null){
			final Photo_info dao=mlist2.get(pos);
			// Ad rows hide the normal row content and the remove button; the button still gets a
			// listener that opens SupportUs_Activity when clicked.
			if(dao.getIsNativeAds()){
				holder.listitem_nativeads_relativelayout.setVisibility(View.VISIBLE);
				holder.listitem_relativelayout.setVisibility(View.GONE);
				holder.listitem_nativeads_remove_nativeads.setVisibility(View.GONE);

				holder.listitem_nativeads_remove_nativeads.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						context.startActivity(new Intent(context, SupportUs_Activity.class));
					}
				});


				populateContentAdView(dao.getUnifiedNativeAd(), holder);
			}else {
				holder.listitem_nativeads_relativelayout.setVisibility(View.GONE);
				holder.listitem_relativelayout.setVisibility(View.VISIBLE);
				// num is shown as plain text in both folder and document rows.
				int num=dao.getImage_num();
				String albumName=dao.getName();
				if(dao.isFolder()){
					holder.main_listview_cloud_isexsit.setVisibility(View.GONE);//针对 文件夹不用显示是否云同步图标
					if(mlist2.get(pos).isCheck()){
						holder.listitem_folder_checkin.setImageResource(R.drawable.home_select_selected);
					}else{
						holder.listitem_folder_checkin.setImageResource(R.drawable.home_select_normal);
					}
					if(isse){
						holder.listitem_folder_checkin.setVisibility(View.VISIBLE);
					}else{
						holder.listitem_folder_checkin.setVisibility(View.GONE);
					}

					holder.listitem_file_linearlayout.setVisibility(View.GONE);
					holder.listitem_folde_linearlayout.setVisibility(View.VISIBLE);
					holder.listitem_folder_other_pages.setText(num+"");
					holder.listitem_folder_name.setText(dao.getShowname());
				}else{
					if(mlist2.get(pos).isCheck()){
						holder.image4.setImageResource(R.drawable.home_select_selected);
					}else{
						holder.image4.setImageResource(R.drawable.home_select_normal);
					}
					if(isse){
						holder.image4.setVisibility(View.VISIBLE);
					}else{
						holder.image4.setVisibility(View.GONE);
					}

					holder.listitem_file_linearlayout.setVisibility(View.VISIBLE);
					holder.listitem_folde_linearlayout.setVisibility(View.GONE);
					// The first image name is the thumbnail source, so a document entry needs at
					// least one image name or get(0) throws. The cache key is that path prefixed
					// with "main", so /a/b.jpg becomes main/a/b.jpg.
					String path=dao.getImage_name().get(0);
					String str = "main"+path;

					// A cached bitmap is shown directly; otherwise loadBitmap receives the file
					// path plus the same key and decodes in the background.
					if(mapp.getBitmapFromMemCache(str)!=null){
						loadBitmap2(holder.image,str);
					}else{
						loadBitmap(path,holder.image,str);
					}
					holder.name.setText(dao.getShowname());
					holder.listitem_time.setVisibility(View.VISIBLE);
					holder.listitem_time.setText(dao.getTime()+"");
					holder.other.setText(num+"");

					// Tags are joined with " | ", so [work, tax] becomes "work | tax". The
					// separator is added only when the text so far is non-empty, so a leading
					// empty tag adds nothing: ["", tax] gives "tax". INVISIBLE rather than GONE
					// keeps the tag area's space when there are no tags.
					if(dao.getTagList()!=null&&dao.getTagList().size()>0) {

						holder.listitem_tag_relativelayout.setVisibility(View.VISIBLE);


						String tagstring2="";
						for (int i = 0; i < dao.getTagList().size(); i++) {


							if (tagstring2.equals("")) {

								tagstring2 += dao.getTagList().get(i);
							} else {
								tagstring2 += " | " + dao.getTagList().get(i);

							}
						}
						holder.listitem_tag_textivew.setText(tagstring2);
					}else {
						holder.listitem_tag_relativelayout.setVisibility(View.INVISIBLE);
					}

					// Nothing is inserted after getRotepath, so it must end with a separator: root
					// /docs/ and name Scan1 give /docs/Scan1/Scan1.pdf. The cloud icon shows only
					// when Utils.isExsitCloud returns true for that path.
					String pdfpath = dao.getRotepath()+dao.getShowname()+"/"+dao.getShowname()+".pdf";
					
					if(Utils.isExsitCloud(pdfpath,all_file_list)){
						holder.main_listview_cloud_isexsit.setVisibility(View.VISIBLE);
					}else {
						holder.main_listview_cloud_isexsit.setVisibility(View.GONE);
					}
				}

			}

		}


		return convertView;
	}

	/**
	 * Registers the holder's media, headline, body and call-to-action views on the NativeAdView
	 * and fills their text. setNativeAd is called last, so those views are already in place when
	 * the ad is bound to them.
	 */
	private void populateContentAdView(NativeAd nativeAd, ListItemView adView) {
		unifiedNativeAd11 = nativeAd;
		adView.native_ads_unifiedNativeAdView.setMediaView(adView.native_ads_media);
		adView.native_ads_unifiedNativeAdView.setHeadlineView(adView.native_ads_textview1);
		adView.native_ads_unifiedNativeAdView.setBodyView(adView.native_ads_textview2);
		adView.native_ads_unifiedNativeAdView.setCallToActionView(adView.native_ads_textview3);
		((TextView) adView.native_ads_unifiedNativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
		((TextView) adView.native_ads_unifiedNativeAdView.getBodyView()).setText(nativeAd.getBody());
		// The call-to-action view is cast to Button, so native_ads_textview3 must be a Button in
		// the layout. INVISIBLE keeps its space when the ad has no call to action.
		if (nativeAd.getCallToAction() == null) {
			adView.native_ads_unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
		} else {
			adView.native_ads_unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
			((Button) adView.native_ads_unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
		}

		adView.native_ads_unifiedNativeAdView.setNativeAd(nativeAd);

		// The video callback only defers to the default onVideoEnd and adds no behavior.
		VideoController vc = nativeAd.getMediaContent().getVideoController();

		vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});
	}

	/**
	 * resId is the image file path and path is the cache key. Work starts only when
	 * cancelPotentialWork returns true and the file exists. If the file is missing the ImageView is
	 * cleared; if cancelPotentialWork returns false it keeps what it showed.
	 */
	public void loadBitmap(String resId, ImageView imageView, String path) {

		if (BitmapWorkerTask.cancelPotentialWork(resId, imageView)) {
			if(new File(resId).exists()){

				// The task decodes at 240 by 300 under the cache key path. The placeholder is
				// decoded at the same size from R.drawable.white and wrapped with the task in an
				// AsyncDrawable, so the ImageView carries a reference to its pending task until
				// the result arrives.
				final BitmapWorkerTask task = new BitmapWorkerTask(context, imageView,path, 240, 300);
				Bitmap bitmap=BitmapTools.decodeBitmapFromResource(context.getResources(),R.drawable.white, 240, 300);
				final BitmapWorkerTask.AsyncDrawable asyncDrawable =
						new BitmapWorkerTask.AsyncDrawable(context.getResources(), bitmap, task);

				imageView.setImageDrawable(asyncDrawable);
				// The task receives the file path, not the cache key.
				task.execute(resId);
			}else{
				imageView.setImageDrawable(null);
			}
		}
	}
	/**
	 * Shows the entry stored under path in the application's memory cache; getView calls this only
	 * after seeing that entry is non-null.
	 */
	public void loadBitmap2(ImageView imageView, String path) {

		imageView.setImageDrawable(mapp.getBitmapFromMemCache(path));
	}

	// Releases the most recently bound native ad.
	public void nativead_onDestroy() {
		// Does nothing when no ad row has been bound yet.
		if (unifiedNativeAd11 != null) {

			unifiedNativeAd11.destroy();
		}
	}

}
