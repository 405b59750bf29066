/*
 * Binds a list of scanned pages (PhotoDao) into a grid of cards sized to the screen. Each card
 * shows a thumbnail, a two-digit page index, the date and file size, an optional note, an OCR-text
 * button, a cloud marker and selection marks. Taps and long presses are not handled here: both
 * send a Message carrying the holder's current adapter position to the Handler supplied by the
 * owner. Note and OCR text are found on disk beside each page image through file naming.
 * Thumbnails come from the application's memory cache when present, otherwise from a
 * BitmapWorkerTask started by loadBitmap, while the public isse flag and each page's check state
 * decide which icons appear.
 */
package com.renreria.adpter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevio.tools.BitmapTools;
import com.obrevio.tools.BitmapWorkerTask;
import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.garleDex.DataBaseDao;
import com.talnevan.entity.PhotoDao;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.OCRUtils.OCRTextActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.File;
import java.util.ArrayList;

public class SelectFile_RecyclerViewAdapater extends RecyclerView.Adapter<SelectFile_RecyclerViewAdapater.MyViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Pages shown in adapter order; the note button changes items in place, so the caller's list
     * sees the toggled state.
     */
    private ArrayList<PhotoDao> mlist2;
    private Handler handler11;
    private MyApplication mapp;
    /**
     * Overwritten on every bind, so after binding it holds only the key of the last page bound.
     */
    private String cacheKey = "";//标识内存缓存中的图片
    private SharedPreferences preferences;
    /**
     * Only passed to Utils.isExsitCloud with each page path to decide whether the cloud marker
     * shows.
     */
    private ArrayList<DataBaseDao> all_file_list;

    /**
     * Caches the preferences, inflater and application object so binding does not look them up per
     * row; the Handler receives every tap and long-press message.
     */
    public SelectFile_RecyclerViewAdapater(Context context, ArrayList<PhotoDao> mlist2, ArrayList<DataBaseDao> all_file_list, Handler handler11) {
        super();
        this.context = context;
        preferences = StorageUtils.getpreferences(context);
        this.mlist2 = mlist2;
        this.handler11 = handler11;
        this.all_file_list = all_file_list;
        inflater = LayoutInflater.from(context);
        mapp = MyApplication.getApplication(context);

    }

    /**
     * Inflates with the parent but attachToRoot false, so the layout params come from the
     * RecyclerView, which attaches the view itself.
     */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selectfile_griditem_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    /**
     * Sets every visibility in both branches, because a recycled holder keeps whatever state the
     * previous page left on it.
     */
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Card height is 1.4 times one column width, where the width is the screen width minus a
        // dp padding total, split among 4 columns (pad portrait), 5 (pad landscape) or 2 (phone);
        // the width stays WRAP_CONTENT.
        LinearLayout.LayoutParams bm_item = null;
        if (mapp.isPad()) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                int paddingAllSum = dip2px(100);//pad 竖屏
                int modulusAllSum = 4;//pad 竖屏
                int dataWidth = (mapp.getDisplaywidth() - paddingAllSum) / modulusAllSum;
                int dataHeight = (int) (dataWidth * 1.4);
                bm_item = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dataHeight);

            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int paddingAllSum = dip2px(120);//pad 横屏
                int modulusAllSum = 5;//pad 横屏
                int dataWidth = (mapp.getDisplaywidth() - paddingAllSum) / modulusAllSum;
                int dataHeight = (int) (dataWidth * 1.4);
                bm_item = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dataHeight);
            }
        } else {
            // On a phone 1080 px wide at density 3, dip2px(45) is 135, (1080 - 135) / 2 = 472, and
            // 472 * 1.4 truncates to a 660 px tall card.
            int paddingAllSum = dip2px(45);//phone
            int modulusAllSum = 2;//phone
            int dataWidth = (mapp.getDisplaywidth() - paddingAllSum) / modulusAllSum;
            int dataHeight = (int) (dataWidth * 1.4);
            bm_item = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dataHeight);
        }
        holder.select_gridview_item_relativelayout.setLayoutParams(bm_item);
        PhotoDao dao = mlist2.get(position);
        // With the preference true or unset, numbers count up from the top: position 0 shows "01"
        // and position 9 shows "10"; numbers above 9 get no zero.
        if (preferences.getBoolean("is_firstontop_or_lastontop", true)) {
            if (position + 1 > 9) {
                holder.select_gridview_item_textindex.setText((position + 1) + "");
            } else {
                holder.select_gridview_item_textindex.setText("0" + (position + 1));
            }
        } else {
            // Reverse numbering counts down from the list size: with 12 pages, position 0 shows 12
            // and position 11 shows "01".
            int textindex = mlist2.size() - (position + 1) + 1;
            if (textindex > 9) {
                holder.select_gridview_item_textindex.setText(textindex + "");
            } else {
                holder.select_gridview_item_textindex.setText("0" + textindex);
            }
        }

        if (preferences.getBoolean("is_show_pagedetails", true)) {
            holder.select_gridview_item_pagedetails_relativelayout.setVisibility(View.VISIBLE);
        } else {
            holder.select_gridview_item_pagedetails_relativelayout.setVisibility(View.GONE);
        }

        // The per-page flag picks both the note panel's visibility and the highlighted or plain
        // toggle icon; the note-text block below may hide them again.
        if (dao.getIsshowNoteRelativelayout()) {
            holder.select_gridview_item_note_text_relativelayout.setVisibility(View.VISIBLE);
            holder.select_gridview_item_note_show_imageview.setImageResource(R.drawable.select_show_note_sel);
        } else {
            holder.select_gridview_item_note_text_relativelayout.setVisibility(View.GONE);
            holder.select_gridview_item_note_show_imageview.setImageResource(R.drawable.select_show_note);
        }


        holder.select_gridview_item_note_show_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at click time, since the bound position goes stale after
                // inserts or moves; NO_POSITION means the holder is no longer tied to an item.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                if (mlist2.get(position).getIsshowNoteRelativelayout()) {
                    mlist2.get(position).setIsshowNoteRelativelayout(false);
                } else {
                    mlist2.get(position).setIsshowNoteRelativelayout(true);
                }
                // Rebinds every row, not only this one, so the flipped flag is redrawn.
                notifyDataSetChanged();
            }
        });

        holder.select_gridview_item_ocrtext_show_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                String filename_ocrtxt = mlist2.get(position).getPath().substring(0, mlist2.get(position).getPath().lastIndexOf("."));

                // The image path reaches OCRTextActivity through the application object, not
                // Intent extras, so it is stored before the activity starts.
                ArrayList<String> ocrjpg_pathlist = new ArrayList<>();
                ocrjpg_pathlist.add(mlist2.get(position).getPath());
                mapp.setOcrjpg_pathlist(ocrjpg_pathlist);
                Intent gotocrotextactivity = new Intent(context, OCRTextActivity.class);
                context.startActivity(gotocrotextactivity);
            }
        });
        holder.select_gridview_item_createdate_textview.setText(dao.getLastModifiedDate());
        holder.select_gridview_item_length_textview.setText(Util.FormetFileSize1(dao.getLength()));
        String edtxt = "";
        // The note file sits beside the image: for /x/y/page1.jpg it reads /x/y/.note_page1.txt,
        // the name being the text after the last slash minus its final four characters.
        if (dao.getPath().length() > 0 && dao.getPath().contains("/")) {
            String jpg_filename = dao.getPath().substring(dao.getPath().lastIndexOf("/") + 1, dao.getPath().length() - 4);
            String jpg_parentname = dao.getPath().substring(0, dao.getPath().lastIndexOf("/"));
            String txt_noteFilename = ".note_" + jpg_filename + ".txt";
            edtxt = Utils.ReadTxtFile(jpg_parentname + "/" + txt_noteFilename);
        }
        // No note text hides both the note button and its panel; with a note, checked pages hide
        // both, and unchecked pages hide the button while isse is true.
        if (!edtxt.equals("")) {
            holder.select_gridview_item_note_text_textview.setText(edtxt);
            if (dao.isCheck()) {
                holder.select_gridview_item_note_show_imageview.setVisibility(View.GONE);
                holder.select_gridview_item_note_text_relativelayout.setVisibility(View.GONE);
            } else {
                holder.select_gridview_item_note_show_imageview.setVisibility(View.VISIBLE);
                if (isse) {
                    holder.select_gridview_item_note_show_imageview.setVisibility(View.GONE);
                }
            }

        } else {
            holder.select_gridview_item_note_text_textview.setText("");
            holder.select_gridview_item_note_show_imageview.setVisibility(View.GONE);
            holder.select_gridview_item_note_text_relativelayout.setVisibility(View.GONE);
        }
        // The OCR text file is the image path with its extension swapped, so /x/y/page1.jpg looks
        // for /x/y/page1.txt; its button shows only if that file exists, the page is unchecked and
        // isse is false.
        if (!dao.getPath().equals("")) {
            String txtPath = dao.getPath().substring(0, dao.getPath().lastIndexOf(".")) + ".txt";
            File ocrtextTextFile = new File(txtPath);
            if (ocrtextTextFile.exists()) {
                if (dao.isCheck()) {
                    holder.select_gridview_item_ocrtext_show_imageview.setVisibility(View.GONE);
                } else {
                    holder.select_gridview_item_ocrtext_show_imageview.setVisibility(View.VISIBLE);
                    if (isse) {
                        holder.select_gridview_item_ocrtext_show_imageview.setVisibility(View.GONE);
                    }
                }
            } else {
                holder.select_gridview_item_ocrtext_show_imageview.setVisibility(View.GONE);
            }
        } else {
            holder.select_gridview_item_ocrtext_show_imageview.setVisibility(View.GONE);
        }
        // Checked pages show the selected mark; unchecked pages show the unselect mark only while
        // isse is true. INVISIBLE, not GONE, keeps the card layout from shifting.
        if (dao.isCheck()) {
            holder.select_gridview_item_select.setVisibility(View.VISIBLE);
            holder.select_gridview_item_unselect.setVisibility(View.INVISIBLE);
        } else {
            holder.select_gridview_item_select.setVisibility(View.INVISIBLE);
            holder.select_gridview_item_unselect.setVisibility(View.INVISIBLE);
            if (isse) {
                holder.select_gridview_item_unselect.setVisibility(View.VISIBLE);
            }
        }

        // Pages with a path use the key "main" plus that path; pages without one fall back to the
        // original image under "main_original" plus its path, keeping both apart in the shared
        // cache.
        if (!"".equals(dao.getPath())) {
            cacheKey = "main" + dao.getPath();
            // A cache hit is drawn at once; a miss starts a background decode.
            if (mapp.getBitmapFromMemCache(cacheKey) != null) {
                loadBitmap2(holder.select_gridview_item_image1, cacheKey);
            } else {
                loadBitmap(dao.getPath(), holder.select_gridview_item_image1, cacheKey);
            }

        } else {
            cacheKey = "main_original" + dao.getOriginal_image_path();
            if (mapp.getBitmapFromMemCache(cacheKey) != null) {
                loadBitmap2(holder.select_gridview_item_image1, cacheKey);
            } else {
                loadBitmap(dao.getOriginal_image_path(), holder.select_gridview_item_image1, cacheKey);
            }
        }


        if (Utils.isExsitCloud(dao.getPath(), all_file_list)) {
            holder.show_image_cloud_isexsit.setVisibility(View.VISIBLE);
        } else {
            holder.show_image_cloud_isexsit.setVisibility(View.GONE);
        }


        // The Handler gets what 4000 for a tap and 4001 for a long press, each with the adapter
        // position read at the moment of the gesture.
        holder.mView.setTag(position);
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = new Message();
                msg.what = 4000;
                msg.arg1 = holder.getAdapterPosition();
                handler11.sendMessage(msg);
            }
        });
        holder.mView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                //长按
                Message msg = new Message();
                msg.what = 4001;
                msg.arg1 = holder.getAdapterPosition();
                handler11.sendMessage(msg);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });

    }

    /**
     * Reads the caller's list directly, so the caller calls a notify method after changing it.
     */
    @Override
    public int getItemCount() {
        return mlist2.size();
    }


    //自定义ViewHolder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public View mView;

        public ImageView select_gridview_item_image1, select_gridview_item_unselect, select_gridview_item_select, show_image_cloud_isexsit, select_gridview_item_ocrtext_show_imageview;
        public TextView select_gridview_item_textindex, select_gridview_item_createdate_textview, select_gridview_item_length_textview, select_gridview_item_note_text_textview;

        public RelativeLayout select_gridview_item_relativelayout, select_gridview_item_pagedetails_relativelayout, select_gridview_item_note_text_relativelayout;
        public ProgressBar select_gridview_item_progressbar;
        public ImageView select_gridview_item_note_show_imageview;

        /**
         * Looks up every child view once per holder, so binding never repeats findViewById.
         */
        public MyViewHolder(View view) {
            super(view);
            mView = view;
            select_gridview_item_image1 = (ImageView) view.findViewById(R.id.select_gridview_item_image1);


            select_gridview_item_unselect = (ImageView) mView.findViewById(R.id.select_gridview_item_unselect);
            select_gridview_item_select = (ImageView) mView.findViewById(R.id.select_gridview_item_select);


            select_gridview_item_textindex = (TextView) mView.findViewById(R.id.select_gridview_item_textindex);
            select_gridview_item_relativelayout = (RelativeLayout) mView.findViewById(R.id.select_gridview_item_relativelayout);
            select_gridview_item_pagedetails_relativelayout = (RelativeLayout) mView.findViewById(R.id.select_gridview_item_pagedetails_relativelayout);
            select_gridview_item_createdate_textview = (TextView) mView.findViewById(R.id.select_gridview_item_createdate_textview);
            select_gridview_item_length_textview = (TextView) mView.findViewById(R.id.select_gridview_item_length_textview);
            select_gridview_item_progressbar = (ProgressBar) mView.findViewById(R.id.select_gridview_item_progressbar);
            select_gridview_item_note_text_relativelayout = (RelativeLayout) mView.findViewById(R.id.select_gridview_item_note_text_relativelayout);
            select_gridview_item_note_show_imageview = (ImageView) mView.findViewById(R.id.select_gridview_item_note_show_imageview);
            select_gridview_item_note_text_textview = (TextView) mView.findViewById(R.id.select_gridview_item_note_text_textview);
            select_gridview_item_ocrtext_show_imageview = (ImageView) mView.findViewById(R.id.select_gridview_item_ocrtext_show_imageview);
            show_image_cloud_isexsit = (ImageView) mView.findViewById(R.id.show_image_cloud_isexsit);
        }
    }


    /**
     * Rounds half up: 45 dp at density 2.625 gives 118.125 + 0.5 = 118.625, truncated to 118 px.
     */
    private int dip2px(float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private int px2dip(float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Read on every bind: when true, unchecked pages hide their note and OCR buttons and show the
     * unselect mark; a change shows only after rows are rebound.
     */
    public boolean isse = false;

    /**
     * Decodes imagePath off the UI thread at 360 x 480, and does nothing when the key, path or
     * view is null or the file is missing.
     */
    public void loadBitmap(String imagePath, ImageView imageView, String keykey) {
        if (keykey != null && imagePath != null) {
            if (imageView != null && new File(imagePath).exists()) {
                // A new task starts only when cancelPotentialWork returns true for this path and
                // view; the white placeholder wrapped in AsyncDrawable ties the view to its task
                // while it decodes.
                if (BitmapWorkerTask.cancelPotentialWork(imagePath, imageView)) {
                    final BitmapWorkerTask task = new BitmapWorkerTask(context, imageView, keykey, 360, 480);
                    final BitmapWorkerTask.AsyncDrawable asyncDrawable =
                            new BitmapWorkerTask.AsyncDrawable(context.getResources(), BitmapTools.decodeBitmapFromResource(context.getResources(), R.drawable.white, 360, 480), task);
                    imageView.setImageDrawable(asyncDrawable);
                    task.execute(imagePath);
                }
            }
        }
    }

    /**
     * Draws whatever the memory cache holds for the key; onBindViewHolder calls it only after a
     * cache hit.
     */
    public void loadBitmap2(ImageView imageView, String keykey) {
        if (keykey != null) {
            if (imageView != null) {
                imageView.setImageDrawable(mapp.getBitmapFromMemCache(keykey));
            }
        }
    }

}
