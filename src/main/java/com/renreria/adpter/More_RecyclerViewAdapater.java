/*
 * Binds PopuDao menu entries to RecyclerView items showing an icon, a name, a spacer block and a
 * pro badge, with the same badge rules as MoreListAdapter. Taps are not acted on here. Each item
 * posts a message with what 3002 and the tapped entry's name to the handler given to the
 * constructor, which decides the response.
 */
package com.renreria.adpter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnevan.entity.PopuDao;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.util.ArrayList;

public class More_RecyclerViewAdapater extends RecyclerView.Adapter<More_RecyclerViewAdapater.MyViewHolder> {
	private ArrayList<PopuDao> mlist2;
	private Context context;
	private MyApplication mapp;
	private Handler handler11;
	private SharedPreferences preferences;
	public More_RecyclerViewAdapater(Context context,ArrayList<PopuDao> mlist2,Handler handler){
		this.context=context;
		this.mlist2=mlist2;
		this.handler11=handler;
		mapp= MyApplication.getApplication(context);
		preferences = StorageUtils.getpreferences(context);

	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		// Inflates against the parent without attaching, so the parent's layout params apply and
		// RecyclerView adds the view itself.
		View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.more_recyclerview_item, viewGroup, false);

		return new MyViewHolder(view);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, final int primaryPosition) {
		PopuDao dao=   	mlist2.get(primaryPosition);
		// Values other than 0 or 1 keep the spacer visibility from the holder's previous binding.
		if(mlist2.get(primaryPosition).getShow_kongbai()==0){
			holder.more_recycleview_kongbai_relativelayout.setVisibility(View.GONE);
		}else if(mlist2.get(primaryPosition).getShow_kongbai()==1){
			holder.more_recycleview_kongbai_relativelayout.setVisibility(View.VISIBLE);
		}

		holder.more_recycleview_imageview.setImageResource(mlist2.get(primaryPosition).getImageID());
		holder.more_recycleview_name.setText(mlist2.get(primaryPosition).getName());
		// Without a purchase, collage and anticounterfeit always get the badge. The four PDF
		// actions get it only when newUser_3.0.1 is 1; a missing preference reads as -1. Matching
		// is by localized display name.
		if(!mapp.getIsBuyGoogleAds()&&(mlist2.get(primaryPosition).getName().equals(context.getResources().getString(R.string.collage))||mlist2.get(primaryPosition).getName().equals(context.getResources().getString(R.string.anticounterfeit)))){
			holder.more_recycleview_imageview_pro.setVisibility(View.VISIBLE);
		}else if(!mapp.getIsBuyGoogleAds()&&preferences.getInt("newUser_3.0.1",-1)==1&&(mlist2.get(primaryPosition).getName().equals(context.getResources().getString(R.string.exportallpdffiles))
				||mlist2.get(primaryPosition).getName().equals(context.getResources().getString(R.string.exportpdffile))
				||mlist2.get(primaryPosition).getName().equals(context.getResources().getString(R.string.clearpdffilepassword))
				||mlist2.get(primaryPosition).getName().equals(context.getResources().getString(R.string.pdffilepassword)))){
			holder.more_recycleview_imageview_pro.setVisibility(View.VISIBLE);
		}else {
			holder.more_recycleview_imageview_pro.setVisibility(View.GONE);
		}

		// A new listener replaces the old one on every bind. It reads getAdapterPosition at click
		// time instead of the bound primaryPosition, so the name sent matches the item's current
		// place after insertions or removals.
		holder.mView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Message message = new Message();
				// Receivers identify this message by what 3002 and read the entry's display name
				// from obj.
				message.what=3002;
				message.obj=mlist2.get(holder.getAdapterPosition()).getName();
				handler11.sendMessage(message);
			}
		});

	}

	@Override
	public int getItemCount() {
		return mlist2.size();
	}
	/**
	 * Looks up the item's views once per holder; mView is the item root that receives the click
	 * listener.
	 */
	public static class MyViewHolder extends RecyclerView.ViewHolder {
		public View mView;
		public ImageView more_recycleview_imageview;
		public ImageView more_recycleview_imageview_pro;
		public TextView more_recycleview_name;
		public RelativeLayout more_recycleview_kongbai_relativelayout;
		public MyViewHolder(View itemView) {
			super(itemView);
			mView=itemView;
			more_recycleview_imageview=(ImageView)mView.findViewById(R.id.more_recycleview_imageview);
			more_recycleview_imageview_pro=(ImageView)mView.findViewById(R.id.more_recycleview_imageview_pro);
			more_recycleview_name=(TextView)mView.findViewById(R.id.more_recycleview_name);
			more_recycleview_kongbai_relativelayout=mView.findViewById(R.id.more_recycleview_kongbai_relativelayout);
		}
	}
}
