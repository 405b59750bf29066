/*
 * Adapts a list of PopuDao menu entries to list view rows, each with an icon, a name, an optional
 * spacer block and a pro badge. getView recycles rows through a ViewHolder tag. It decides the
 * badge from the entry's display name compared with localized strings, the application's purchase
 * flag and a stored preference.
 */
package com.renreria.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnevan.entity.PopuDao;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.util.List;

public class MoreListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Obtained once in the constructor; the newUser_3.0.1 value is read again on every getView.
	 */
	private final SharedPreferences preferences;
	private List<PopuDao> mlist2;
	class ViewHolder{
		public TextView more_popu_name;
		public ImageView more_popu_imageview;
		public ImageView more_popu_imageview_pro;
		RelativeLayout more_popu_kongbai_relativelayout;
	}
	private final MyApplication mapp;

	public MoreListAdapter(Context context,List<PopuDao> mList) {
		this.context = context;

		this.mlist2=mList;

		mapp= MyApplication.getApplication(context);
		inflater=LayoutInflater.from(context);
		preferences = StorageUtils.getpreferences(context);
	}
	

	@Override
	public int getCount() {
		return mlist2.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the entry itself, so callers can read its name or icon from the clicked
		// position.
		return mlist2.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder =null;
		if(convertView==null){
			holder=new ViewHolder();
			convertView=inflater.inflate(R.layout.more_listview_listitem, null);
			holder.more_popu_name=(TextView)convertView.findViewById(R.id.more_popu_name);
			holder.more_popu_imageview=(ImageView)convertView.findViewById(R.id.more_popu_imageview);
			holder.more_popu_imageview_pro=(ImageView)convertView.findViewById(R.id.more_popu_imageview_pro);
			holder.more_popu_kongbai_relativelayout=(RelativeLayout)convertView.findViewById(R.id.more_popu_kongbai_relativelayout);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}

		// Only 0 and 1 change the spacer; any other value leaves the visibility a recycled row
		// already had.
		if(mlist2.get(position).getShow_kongbai()==0){
			holder.more_popu_kongbai_relativelayout.setVisibility(View.GONE);
		}else if(mlist2.get(position).getShow_kongbai()==1){
			holder.more_popu_kongbai_relativelayout.setVisibility(View.VISIBLE);
		}

		holder.more_popu_imageview.setImageResource(mlist2.get(position).getImageID());
		holder.more_popu_name.setText(mlist2.get(position).getName());
		// The badge shows for collage and anticounterfeit whenever getIsBuyGoogleAds is false. For
		// the four PDF actions it also requires newUser_3.0.1 to be 1; a missing preference reads
		// as -1 and hides it. Names are matched against resource strings, so renaming an entry or
		// its translation changes the outcome.
		if(!mapp.getIsBuyGoogleAds()&&(mlist2.get(position).getName().equals(context.getResources().getString(R.string.collage))||mlist2.get(position).getName().equals(context.getResources().getString(R.string.anticounterfeit)))){
			holder.more_popu_imageview_pro.setVisibility(View.VISIBLE);
		}else if(!mapp.getIsBuyGoogleAds()&&preferences.getInt("newUser_3.0.1",-1)==1&&(mlist2.get(position).getName().equals(context.getResources().getString(R.string.exportallpdffiles))
				||mlist2.get(position).getName().equals(context.getResources().getString(R.string.exportpdffile))
				||mlist2.get(position).getName().equals(context.getResources().getString(R.string.clearpdffilepassword))
				||mlist2.get(position).getName().equals(context.getResources().getString(R.string.pdffilepassword)))){
			holder.more_popu_imageview_pro.setVisibility(View.VISIBLE);
		}else {
			// Set explicitly so a recycled row that had the badge loses it.
			holder.more_popu_imageview_pro.setVisibility(View.GONE);
		}
		return convertView;
	}

}
