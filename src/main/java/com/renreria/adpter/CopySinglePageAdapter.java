/*
 * Lists documents as targets for copying a page. Row 0 is a fixed entry shown with a new-folder
 * icon and only its name. Every other row is a Photo_info document with a thumbnail of its first
 * image, a name prefixed by its folder when it sits under the folders path, a time and page-count
 * line, and its tags. Thumbnails come from the application memory cache under "copypage" + path
 * when present, and otherwise from a BitmapWorkerTask started by loadBitmap.
 */
package com.renreria.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.BitmapWorkerTask;
import com.talnevan.entity.Photo_info;
import com.renreria.ActivityUtils.Storage_path_name;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CopySinglePageAdapter extends BaseAdapter{
	HashMap<String, Object> hm;
	Context context;
	ArrayList<Photo_info> mlist;
	private final MyApplication mapp;
	LayoutInflater inflater;


	public CopySinglePageAdapter(Context context, ArrayList<Photo_info> mlist) {
		this.context = context;
		this.mlist = mlist;
		mapp = MyApplication.getApplication(context);
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ListItemView viewHolder = null;
		// Views are found once per inflated row and kept in the row's tag for reuse.
		if (convertView == null) {
			viewHolder = new ListItemView();
			convertView = inflater.inflate(R.layout.copy_singlepage_listitem,
					null);
			viewHolder.main_listview_item_file_name=(TextView) convertView.findViewById(R.id.main_listview_item_file_name);
			viewHolder.main_listview_item_file_other=(TextView) convertView.findViewById(R.id.main_listview_item_file_other);
			viewHolder.main_listview_item_tag_textview=(TextView) convertView.findViewById(R.id.main_listview_item_tag_textview);
			viewHolder.main_listview_item_file_image=(ImageView) convertView.findViewById(R.id.main_listview_item_file_image);
			viewHolder.main_listview_item_file_infolder_imageview = (ImageView) convertView.findViewById(R.id.main_listview_item_file_infolder_imageview);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ListItemView) convertView.getTag();
		}

		if (mlist.get(position)!=null){
			Photo_info photo_info = mlist.get(position);
			// Row 0 resets every colour and hides the extra views, since a recycled view may have
			// shown a document row.
			if (position == 0){
				viewHolder.main_listview_item_file_name.setTextColor(ContextCompat.getColor(context, R.color.item_docmentname));
				viewHolder.main_listview_item_file_other.setTextColor(ContextCompat.getColor(context, R.color.item_docment_time));
				viewHolder.main_listview_item_tag_textview.setTextColor(ContextCompat.getColor(context, R.color.item_docment_time));
				viewHolder.main_listview_item_file_image.setImageResource(R.drawable.movein_newfolder);
				viewHolder.main_listview_item_file_name.setText(photo_info.getShowname());
				viewHolder.main_listview_item_file_other.setVisibility(View.GONE);
				viewHolder.main_listview_item_tag_textview.setVisibility(View.GONE);
				viewHolder.main_listview_item_file_infolder_imageview.setVisibility(View.GONE);
			}else {
				int image_num = photo_info.getImage_num();
				// The thumbnail uses the first image path, and its cache key is that path with
				// "copypage" in front, for example "copypage/x/1.jpg".
				String thmumpath = photo_info.getImage_name().get(0);
				String thumbImageKey1 = "copypage"+ thmumpath;
				// A cache hit shows the stored drawable at once; a miss starts an asynchronous
				// load.
				if (mapp.getBitmapFromMemCache(thumbImageKey1)!=null){
					loadBitmap2(viewHolder.main_listview_item_file_image, thumbImageKey1);
				}else {
					loadBitmap(thmumpath, viewHolder.main_listview_item_file_image ,thumbImageKey1);
				}
				// For example, a rotepath ending in "/" + root_path0_name + "/" + path1_folders +
				// "/Trip" shows as "Trip/" + showname with the in-folder icon, because the last
				// split segment is the folder name.
				if (photo_info.getRotepath().contains("/"+ Storage_path_name.root_path0_name+"/"+Storage_path_name.path1_folders+"/")){
					String[] split = photo_info.getRotepath().split("/");
					if (split != null){
						viewHolder.main_listview_item_file_name.setText(split[split.length-1]+"/"+photo_info.getShowname());
						viewHolder.main_listview_item_file_infolder_imageview.setVisibility(View.VISIBLE);
					}else {
						viewHolder.main_listview_item_file_name.setText(photo_info.getShowname());
						viewHolder.main_listview_item_file_infolder_imageview.setVisibility(View.GONE);
					}
				}else {
					viewHolder.main_listview_item_file_name.setText(photo_info.getShowname());
					viewHolder.main_listview_item_file_infolder_imageview.setVisibility(View.GONE);
				}
				// The current document is drawn in the highlight colours, and every other row is
				// reset to the normal ones, so recycled rows lose the highlight.
				if (photo_info.getIs_current_doc()){
					viewHolder.main_listview_item_file_name.setTextColor(ContextCompat.getColor(context, R.color.dragclick));
					viewHolder.main_listview_item_file_other.setTextColor(ContextCompat.getColor(context, R.color.dragclick1));
					viewHolder.main_listview_item_tag_textview.setTextColor(ContextCompat.getColor(context, R.color.dragclick1));
				}else {
					viewHolder.main_listview_item_file_name.setTextColor(ContextCompat.getColor(context, R.color.item_docmentname));
					viewHolder.main_listview_item_file_other.setTextColor(ContextCompat.getColor(context, R.color.item_docment_time));
					viewHolder.main_listview_item_tag_textview.setTextColor(ContextCompat.getColor(context, R.color.item_docment_time));
				}

				viewHolder.main_listview_item_file_other.setVisibility(View.VISIBLE);
				// Counts of 0 and 1 use R.string.page and larger counts use R.string.pages, after
				// the time and two spaces.
				if (image_num <= 1){
					viewHolder.main_listview_item_file_other.setText(photo_info.getTime()+"  "+image_num+" "+context.getString(R.string.page));
				}else {
					viewHolder.main_listview_item_file_other.setText(photo_info.getTime()+"  "+image_num+" "+context.getString(R.string.pages));
				}
				if (photo_info.getTagList()!=null && photo_info.getTagList().size()>0){
					viewHolder.main_listview_item_tag_textview.setVisibility(View.VISIBLE);
					String tagstext = "";
					// Tags are joined with " | "; for example, [a, b, c] gives "a | b | c".
					for (int i =0; i<photo_info.getTagList().size();i++){
						if (tagstext.equals("")){
							tagstext = tagstext + photo_info.getTagList().get(i);
						}else {
							tagstext = tagstext + " | "+ photo_info.getTagList().get(i);
						}
					}
					viewHolder.main_listview_item_tag_textview.setText(tagstext);
				}else {
					viewHolder.main_listview_item_tag_textview.setVisibility(View.GONE);
				}
			}
		}

		return convertView;
	}


	public final class ListItemView{                //自定义控件集合
		public TextView main_listview_item_file_name;
		public TextView main_listview_item_file_other;
		public ImageView main_listview_item_file_infolder_imageview;
		public TextView main_listview_item_tag_textview;
		public ImageView main_listview_item_file_image;

	}

	public void loadBitmap(String resId, ImageView imageView, String Access) {

		// Nothing starts unless cancelPotentialWork returns true and the file exists; otherwise
		// the ImageView is left as it was.
		if (BitmapWorkerTask.cancelPotentialWork(resId, imageView)) {
			if (new File(resId).exists()) {
				// The task gets the view, the key Access and the sizes 360 and 480. A white
				// placeholder decoded at the same size is wrapped with the task in an
				// AsyncDrawable and set on the view before execute is called with the path.
				final BitmapWorkerTask task = new BitmapWorkerTask(context, imageView,Access,360,480);
				Bitmap mBitmap= BitmapTools.decodeBitmapFromResource(context.getResources(), R.drawable.white, 360, 480);
				final BitmapWorkerTask.AsyncDrawable asyncDrawable =
						new BitmapWorkerTask.AsyncDrawable(context.getResources(), mBitmap,task);
				imageView.setImageDrawable(asyncDrawable);
				task.execute(resId);
			}
		}
	}
	public void loadBitmap2(ImageView imageView, String Access) {

		// Shows the drawable cached under Access; getView calls this only after checking that the
		// cache holds that key.
		Drawable mbimgdadrawable = mapp.getBitmapFromMemCache(Access);
		imageView.setImageDrawable(mbimgdadrawable);
	}
}
