/*
 * Binds a list of scanned-page records into grid cells, showing at most `count` of them. Each
 * `getView` call does several things: it reuses or inflates a cell through `ViewHolder`, sizes it
 * for phone or tablet orientation, and fills the index, date, size, note and OCR controls. It then
 * loads the thumbnail from the application memory cache, or starts a background task when the
 * cache misses. Two public fields change what is drawn: `count` caps the cells, and `isse`
 * switches the grid into selection mode. The note-toggle listener changes the item's flag and
 * calls `notifyDataSetChanged`, so the grid redraws and the next bind reads the new flag.
 */
package com.renreria.adpter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.BitmapWorkerTask;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.garleDex.DataBaseDao;
import com.talnevan.entity.PhotoDao;
import com.renreria.OCRUtils.OCRTextActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectFile_GridAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private MyApplication mapp;
	private int screenWidth;
	private final SharedPreferences preferences;
	private List<PhotoDao> mlist2;
	/**
	 * Upper bound on shown cells; `getCount` returns the smaller of this and the list size, so 30
	 * with 45 pages shows 30, and 30 with 12 pages shows 12.
	 */
	public int count=30;
	/**
	 * Selection-mode flag: when true, unchecked cells show the unselect mark and hide the note and
	 * OCR buttons.
	 */
	public boolean isse=false;
	/**
	 * Rebuilt in every `getView` call before it is read, so it only holds the key of the most
	 * recently bound cell.
	 */
	private String cacheKey="";
	private ArrayList<DataBaseDao> all_file_list;
	
	public SelectFile_GridAdapter(Context context,List<PhotoDao> mlist2,ArrayList<DataBaseDao> all_file_list){
		this.context=context;
		// Read on each bind for the `is_show_pagedetails` switch.
		preferences=context.getSharedPreferences("TopScanner", Context.MODE_APPEND);
		this.mlist2 = mlist2;
		this.all_file_list = all_file_list;
		this.inflater = LayoutInflater.from(this.context);
		mapp=MyApplication.getApplication(context);
		screenWidth=mapp.getDisplaywidth();
	}

	@Override
	public int getCount() {
		if(count<=mlist2.size()){
			return count;
		}else{
			return mlist2.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return mlist2.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled cell keeps its holder in the view tag, so the `findViewById` lookups run only
		// when a new cell is inflated.
		if(convertView==null){
			holder = new ViewHolder();
			convertView=inflater.inflate(R.layout.selectfile_griditem_item, null);
			holder.select_gridview_item_image1=(ImageView)convertView.findViewById(R.id.select_gridview_item_image1);//用于显示图片的item_image
			holder.select_gridview_item_unselect=(ImageView)convertView.findViewById(R.id.select_gridview_item_unselect);
			holder.select_gridview_item_select=(ImageView)convertView.findViewById(R.id.select_gridview_item_select);
			holder.select_gridview_item_textindex=(TextView)convertView.findViewById(R.id.select_gridview_item_textindex);
			holder.select_gridview_item_relativelayout=(RelativeLayout)convertView.findViewById(R.id.select_gridview_item_relativelayout);
			holder.select_gridview_item_pagedetails_relativelayout=(RelativeLayout)convertView.findViewById(R.id.select_gridview_item_pagedetails_relativelayout);
			holder.select_gridview_item_createdate_textview=(TextView)convertView.findViewById(R.id.select_gridview_item_createdate_textview);
			holder.select_gridview_item_length_textview=(TextView)convertView.findViewById(R.id.select_gridview_item_length_textview);
			holder.select_gridview_item_progressbar=(ProgressBar)convertView.findViewById(R.id.select_gridview_item_progressbar);
			holder.select_gridview_item_note_text_relativelayout=(RelativeLayout)convertView.findViewById(R.id.select_gridview_item_note_text_relativelayout);
			holder.select_gridview_item_note_show_imageview=(ImageView)convertView.findViewById(R.id.select_gridview_item_note_show_imageview);
			holder.select_gridview_item_note_text_textview=(TextView)convertView.findViewById(R.id.select_gridview_item_note_text_textview);
			holder.select_gridview_item_ocrtext_show_imageview=(ImageView)convertView.findViewById(R.id.select_gridview_item_ocrtext_show_imageview);
			holder.show_image_cloud_isexsit=(ImageView)convertView.findViewById(R.id.show_image_cloud_isexsit);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		LinearLayout.LayoutParams params = null;
		// Tablets fit 4 cells across in portrait and 6 in landscape, with height 1.4 times width;
		// phones fit 2 with height 1.2 times width plus 48dp. For example, a phone 1080px wide at
		// density 3 gives (1080-135)/2 = 472 wide and 566+144 = 710 tall.
		if(mapp.isPad()){
			if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
				params = new LinearLayout.LayoutParams((mapp.getDisplaywidth()-dip2px(100))/4, (int)(((double)((mapp.getDisplaywidth()-dip2px(100))/4))*1.4));
			}else if(context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE)   {
				params = new LinearLayout.LayoutParams((mapp.getDisplaywidth()-dip2px(140))/6, (int)(((double)((mapp.getDisplaywidth()-dip2px(140))/6))*1.4));
			}
		}else{
			params = new LinearLayout.LayoutParams((mapp.getDisplaywidth()-dip2px(45))/2, (int)(((double)((mapp.getDisplaywidth()-dip2px(45))/2))*1.2)+dip2px(48));
		}
		holder.select_gridview_item_relativelayout.setLayoutParams(params);
		// Pads single-digit indexes: position 0 shows "01", position 8 shows "09", and position 9
		// shows "10".
		if((position+1)>9){
			holder.select_gridview_item_textindex.setText((position+1)+"");
		}else{
			holder.select_gridview_item_textindex.setText("0"+(position+1));
		}
		// The default is true, so page details stay visible until the preference is stored as
		// false.
		if(preferences.getBoolean("is_show_pagedetails", true)) {
			holder.select_gridview_item_pagedetails_relativelayout.setVisibility(View.VISIBLE);
		}else{
			holder.select_gridview_item_pagedetails_relativelayout.setVisibility(View.GONE);
		}
		// Sets the note panel from the per-item flag; the note-file checks below can still hide
		// it.
		if(mlist2.get(position).getIsshowNoteRelativelayout()){
			holder.select_gridview_item_note_text_relativelayout.setVisibility(View.VISIBLE);
			holder.select_gridview_item_note_show_imageview.setImageResource(R.drawable.select_show_note_sel);
		}else{
			holder.select_gridview_item_note_text_relativelayout.setVisibility(View.GONE);
			holder.select_gridview_item_note_show_imageview.setImageResource(R.drawable.select_show_note);
		}
		// A new listener is attached on every bind so it captures this cell's current position
		// rather than the one the recycled view last showed.
		holder.select_gridview_item_note_show_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mlist2.get(position).getIsshowNoteRelativelayout()){
					mlist2.get(position).setIsshowNoteRelativelayout(false);
				}else{
					mlist2.get(position).setIsshowNoteRelativelayout(true);
				}
				notifyDataSetChanged();
			}
		});
		holder.select_gridview_item_ocrtext_show_imageview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String txtdatapath="";
				// Swaps the image extension for .txt, so "/a/b/p1.jpg" becomes "/a/b/p1.txt".
				txtdatapath=mlist2.get(position).getPath().substring(0, mlist2.get(position).getPath().lastIndexOf("."))+".txt";
				// OCRTextActivity reads its pages from the application object
				ArrayList<String> ocrjpg_pathlist=new ArrayList<String>();
				ocrjpg_pathlist.add(mlist2.get(position).getPath());
				mapp.setOcrjpg_pathlist(ocrjpg_pathlist);
				Intent intent=new Intent(context, OCRTextActivity.class);
				intent.putExtra("TXTDATAPATH",txtdatapath);
				context.startActivity(intent);
			}
		});
    	holder.select_gridview_item_createdate_textview.setText(mlist2.get(position).getLastModifiedDate());
    	holder.select_gridview_item_length_textview.setText(Util.FormetFileSize1(mlist2.get(position).getLength()));
		String notestr="";
		if(mlist2.get(position).getPath().length()>0&&mlist2.get(position).getPath().contains("/")){
			// Builds the hidden note path beside the image by dropping the last four characters of
			// the file name, so "/a/b/p1.jpg" becomes "/a/b/.note_p1.txt". Paths without a slash
			// keep an empty note.
			notestr=mlist2.get(position).getPath().substring(0, mlist2.get(position).getPath().lastIndexOf("/"))+"/.note_"+mlist2.get(position).getPath().substring(mlist2.get(position).getPath().lastIndexOf("/")+1, mlist2.get(position).getPath().length()-4)+".txt";
			notestr=Utils.ReadTxtFile(notestr);
		}
		// When a note exists, the toggle button shows only for unchecked items outside selection
		// mode. A checked item also hides the open note panel.
		if(!notestr.equals("")) {
			holder.select_gridview_item_note_text_textview.setText(notestr);
			if(mlist2.get(position).isCheck()){
				holder.select_gridview_item_note_show_imageview.setVisibility(View.GONE);
				holder.select_gridview_item_note_text_relativelayout.setVisibility(View.GONE);
			}else{
				holder.select_gridview_item_note_show_imageview.setVisibility(View.VISIBLE);
				if(isse){
					holder.select_gridview_item_note_show_imageview.setVisibility(View.GONE);
				}
			}
		}else{
			// Clears text left over from the previous item shown in this recycled cell.
			holder.select_gridview_item_note_text_textview.setText("");
			holder.select_gridview_item_note_show_imageview.setVisibility(View.GONE);
			holder.select_gridview_item_note_text_relativelayout.setVisibility(View.GONE);
		}
		// The OCR button shows only when a .txt file exists beside the image and the item is
		// neither checked nor in selection mode; an empty path hides it.
		if(!mlist2.get(position).getPath().equals("")){
			String datapath=mlist2.get(position).getPath().substring(0, mlist2.get(position).getPath().lastIndexOf("."))+".txt";
			File dataPath = new File(datapath);
			if(dataPath.exists()){
				if(mlist2.get(position).isCheck()){
					holder.select_gridview_item_ocrtext_show_imageview.setVisibility(View.GONE);
				}else{
					holder.select_gridview_item_ocrtext_show_imageview.setVisibility(View.VISIBLE);
					if(isse){
						holder.select_gridview_item_ocrtext_show_imageview.setVisibility(View.GONE);
					}
				}
			}else{
				holder.select_gridview_item_ocrtext_show_imageview.setVisibility(View.GONE);
			}
		}else{
			holder.select_gridview_item_ocrtext_show_imageview.setVisibility(View.GONE);
		}
		// A checked item shows the select mark. An unchecked item hides it and shows the unselect
		// mark only in selection mode, so outside that mode neither mark appears.
		if(mlist2.get(position).isCheck()){
			holder.select_gridview_item_select.setVisibility(View.VISIBLE);
			holder.select_gridview_item_unselect.setVisibility(View.INVISIBLE);
		}else{
			holder.select_gridview_item_select.setVisibility(View.INVISIBLE);
			holder.select_gridview_item_unselect.setVisibility(View.INVISIBLE);
			if(isse){
				holder.select_gridview_item_unselect.setVisibility(View.VISIBLE);
			}
		}
    	// Items with an empty path fall back to the original image path with a different key
    	// prefix, so the two sources never share a cache entry. A cache hit is set directly, and a
    	// miss starts a background load.
    	if(!"".equals(mlist2.get(position).getPath())){
			cacheKey="main"+mlist2.get(position).getPath();
			if(mapp.getBitmapFromMemCache(cacheKey)!=null){
				loadBitmap2(holder.select_gridview_item_image1, cacheKey);
			}else{
				loadBitmap(mlist2.get(position).getPath(), holder.select_gridview_item_image1, cacheKey);
			}
		}else{
			cacheKey="main_original"+mlist2.get(position).getOriginal_image_path();
			if(mapp.getBitmapFromMemCache(cacheKey)!=null){
				loadBitmap2(holder.select_gridview_item_image1, cacheKey);
			}else{
				loadBitmap(mlist2.get(position).getOriginal_image_path(), holder.select_gridview_item_image1, cacheKey);
			}
		}
    	// The progress bar follows the item's loading flag.
    	if(mlist2.get(position).isLoading_status()){
			holder.select_gridview_item_progressbar.setVisibility(View.VISIBLE);
		}else{
			holder.select_gridview_item_progressbar.setVisibility(View.GONE);
		}
		// The cloud icon shows when `Utils.isExsitCloud` matches this path against the file list
		// passed to the constructor.
		if(Utils.isExsitCloud(mlist2.get(position).getPath(),all_file_list)){
			holder.show_image_cloud_isexsit.setVisibility(View.VISIBLE);
		}else{
			holder.show_image_cloud_isexsit.setVisibility(View.GONE);
		}
    	return convertView;
	}
	/**
	 * Converts dp to pixels, rounding half up; 45dp at density 2.625 gives 118.125 + 0.5, which
	 * truncates to 118.
	 */
	private int dip2px(float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Inverse of `dip2px`: pixels divided by density, rounded half up.
	 */
	private int px2dip(float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
	/**
	 * Does nothing when any argument is null or the file is missing. It starts a task only when
	 * `cancelPotentialWork` returns true. It shows a placeholder decoded from the white drawable
	 * at 200x240, wrapped in an `AsyncDrawable` that ties the view to its task, and then runs the
	 * task on the path.
	 */
	public void loadBitmap(String path,ImageView imageView,String key) {  
	    if(key!=null&&path!=null&&imageView!=null){
		    if(new File(path).exists()){
			    if (BitmapWorkerTask.cancelPotentialWork(path, imageView)) {
			        final BitmapWorkerTask task = new BitmapWorkerTask(context, imageView,key);
			        
			        Bitmap black = BitmapTools.decodeBitmapFromResource(context.getResources(),R.drawable.white, 200, 240);
			    	final BitmapWorkerTask.AsyncDrawable asyncDrawable =new BitmapWorkerTask.AsyncDrawable(context.getResources(), black, task);        
			        imageView.setImageDrawable(asyncDrawable);  
			        task.execute(path); 
			        return;  
			    }
			}
	    }
	}
	/**
	 * Sets the cached entry straight onto the view without a background task; it is only called
	 * after the cache returned non-null for the key.
	 */
	public void loadBitmap2(ImageView select_gridview_item_image1,String key) {  
	    if(key!=null&&select_gridview_item_image1!=null){
	    	select_gridview_item_image1.setImageDrawable(mapp.getBitmapFromMemCache(key));
	    }
	}
	
	/**
	 * Holds the child views of one cell so a recycled cell can be rebound without looking its
	 * views up again.
	 */
	public final class ViewHolder{
		 public ImageView						select_gridview_item_image1;//用于显示图片的item_image
		 public ImageView						select_gridview_item_select;
		 public ImageView						select_gridview_item_unselect;
		 public TextView						select_gridview_item_textindex;
		 public RelativeLayout					select_gridview_item_relativelayout;
		 public RelativeLayout					select_gridview_item_pagedetails_relativelayout;
		 public TextView						select_gridview_item_createdate_textview;
		 public TextView						select_gridview_item_length_textview;
		 public ProgressBar						select_gridview_item_progressbar;
		 public RelativeLayout					select_gridview_item_note_text_relativelayout;
		 public ImageView						select_gridview_item_note_show_imageview;
		 public TextView						select_gridview_item_note_text_textview;
		 public ImageView						select_gridview_item_ocrtext_show_imageview;
		 public ImageView						show_image_cloud_isexsit;
	}
	
}
