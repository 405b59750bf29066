/*
 * Supplies the rows of a list of processing previews, one per Process_SmallImage_dao. Each row has
 * a thumbnail, the process type name, and a highlight for the entry whose type_index equals
 * current_process_index. Thumbnails come from the application memory cache under a composite key,
 * or are decoded by a BitmapWorkerTask at 360 x 480 from the entry's image path. Callers choose
 * the highlighted row by setting current_process_index and then notifying the adapter so the rows
 * are redrawn.
 */
package com.renreria.tinyscanfree.MoreBacthProcess;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.BitmapWorkerTask;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.File;
import java.util.ArrayList;

public  class ProcessImageAdapter extends BaseAdapter {
	private ArrayList<Process_SmallImage_dao> process_small_image_path_list;

	private LayoutInflater inflater;
	
	private Context context;
	
	private MyApplication mapp;

	/**
	 * Compared with each entry's type_index, not with the row position. It starts at 0, so the
	 * entry with type_index 0 is highlighted until it is changed.
	 */
	public int current_process_index = 0;

	public ProcessImageAdapter(Context context,
			ArrayList<Process_SmallImage_dao> process_small_image_path_list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.process_small_image_path_list = process_small_image_path_list;
		mapp = MyApplication.getApplication(context);
	}

	@Override
	public int getCount() {
		return process_small_image_path_list.size();
	}

	@Override
	public Object getItem(int position) {
		return process_small_image_path_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow list order, not the entries.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		// A new row is inflated on every call, replacing whatever recycled view came in as
		// convertView.
		convertView = inflater.inflate(R.layout.processimage_horizontal_listview_item, null);

		holder.processiamge_horizontal_listview_item_imageview = (ImageView)convertView.findViewById(R.id.processiamge_horizontal_listview_item_imageview);
		holder.processiamge_horizontal_listview_item_relativelayout = (RelativeLayout) convertView.findViewById(R.id.processiamge_horizontal_listview_item_relativelayout);
		holder.processiamge_horizontal_listview_item_name = (TextView) convertView.findViewById(R.id.processiamge_horizontal_listview_item_name);
		holder.processiamge_horizontal_listview_item_progressbar = (ProgressBar) convertView.findViewById(R.id.processiamge_horizontal_listview_item_progressbar);

		convertView.setTag(holder);
		// Hidden at once, because a thumbnail shows straight away as either the cached drawable or
		// the white placeholder.
		holder.processiamge_horizontal_listview_item_progressbar.setVisibility(View.GONE);

		// Guards against a position past the end of the list; such a row is returned with no image
		// or name.
		if(process_small_image_path_list.size() > position){
			// The key joins the path, type_index and current_pos with no separator. For example,
			// "/p/a.jpg" with 2 and 0 gives "/p/a.jpg20", so each processing type of the same
			// image gets its own cache entry. loadBitmap1 still decodes the plain path.
			String image_path = process_small_image_path_list.get(position).getImage_path()+process_small_image_path_list.get(position).getType_index()+ process_small_image_path_list.get(position).getCurrent_pos();
			if(mapp.getBitmapFromMemCache(image_path)!=null){
				loadBitmap2(holder.processiamge_horizontal_listview_item_imageview,image_path);
			}else{
				loadBitmap1(process_small_image_path_list.get(position).getImage_path(),holder.processiamge_horizontal_listview_item_imageview,image_path);
			}
			holder.processiamge_horizontal_listview_item_name.setText(process_small_image_path_list.get(position).getProcess_type_name());
			// The selected entry gets the dragclick color on both its label and its container;
			// every other entry gets main_selectbackgroud1.
			if (process_small_image_path_list.get(position).getType_index() == current_process_index){
				holder.processiamge_horizontal_listview_item_name.setBackgroundColor(context.getResources().getColor(R.color.dragclick));
				holder.processiamge_horizontal_listview_item_relativelayout.setBackgroundColor(context.getResources().getColor(R.color.dragclick));
			}else{
				holder.processiamge_horizontal_listview_item_name.setBackgroundColor(context.getResources().getColor(R.color.main_selectbackgroud1));
				holder.processiamge_horizontal_listview_item_relativelayout.setBackgroundColor(context.getResources().getColor(R.color.main_selectbackgroud1));

			}
		}


		return convertView;
	}





	public final class ViewHolder {
		public ImageView processiamge_horizontal_listview_item_imageview;
		public RelativeLayout processiamge_horizontal_listview_item_relativelayout;
		public TextView processiamge_horizontal_listview_item_name;
		public ProgressBar processiamge_horizontal_listview_item_progressbar;
	}



	/**
	 * Does nothing if any argument is null or the source file is missing. The plain path is the
	 * file passed to execute, and the composite key goes to the task's constructor. Both the task
	 * and the white placeholder use a fixed 360 x 480 size instead of the display size.
	 */
	public void loadBitmap1 (String currentprocess_imagepath,ImageView imageView,String currentprocess_imagepath2){
		if(currentprocess_imagepath2 != null && currentprocess_imagepath != null && imageView != null) {
			File file = new File(currentprocess_imagepath);
			if (file.exists()) {
				if (BitmapWorkerTask.cancelPotentialWork(currentprocess_imagepath, imageView)) {
					final BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, currentprocess_imagepath2, 360, 480);
					task.flag = false;
					Bitmap bitmap = BitmapTools.decodeBitmapFromResource(context.getResources(), R.drawable.white, 360, 480);
					final BitmapWorkerTask.AsyncDrawable asyncDrawable =
							new BitmapWorkerTask.AsyncDrawable(context.getResources(), bitmap, task);
					imageView.setImageDrawable(asyncDrawable);
					task.execute(currentprocess_imagepath);
				}
			}
		}
	}


	public void loadBitmap2 (ImageView imageView,String currentprocess_imagepath1){

		if(currentprocess_imagepath1 != null && imageView != null){

			// Reads the cache a second time. If the key was evicted after getView's check, null is
			// set and the thumbnail is cleared.
			Drawable drawable = mapp.getBitmapFromMemCache(currentprocess_imagepath1);
			imageView.setImageDrawable(drawable);

		}

	}
}
