/*
 * Backs a tag list view and deletes tags. Rows come from a list of TagsDao entries, and
 * is_MainActivity chooses between two modes. In picker mode the adapter highlights the row whose
 * position is stored under "main_tag_select_index" in shared preferences. In management mode the
 * first two rows are fixed, and every later row gets a delete icon while isEdit_state is set.
 * Confirming a delete in showWaringNote removes the tag's folders through delete_tag_text, its
 * DocTags row and its name from every document's tag string, then drops the row and keeps the
 * stored selection pointing at the same tag name.
 */
package com.renreria.TagLayout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garleDex.DatebaseUtil;
import com.obrevio.tools.Utils;
import com.talnevan.entity.DocTags_DataBaseDao;
import com.talnevan.entity.Document_DataBaseDao;
import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TagsListAdapter extends BaseAdapter {
    private ArrayList<TagsDao> mlist;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read only inside getView, so a change shows up only when rows are bound again, for example
     * after notifyDataSetChanged.
     */
    public boolean isEdit_state = false;
    /**
     * Base folder path for tag folders; deleting a tag removes allTagPath + "." + tag name.
     */
    private String allTagPath;
    /**
     * Fixed at construction; true gives highlight-only rows, false gives management rows with
     * delete icons.
     */
    private boolean is_MainActivity = false;
    private DatebaseUtil datebaseUtil;
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public TagsListAdapter(Context context, ArrayList<TagsDao> list, String allTagPath, boolean is_MainActivity, DatebaseUtil datebaseUtil) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (list != null) {
            this.mlist = list;
        } else {
            mlist = new ArrayList<>();
        }
        this.datebaseUtil = datebaseUtil;
        this.allTagPath = allTagPath;
        this.is_MainActivity = is_MainActivity;
        inflater = LayoutInflater.from(context);
        preferences = StorageUtils.getpreferences(context);
        // One editor is kept for the adapter's lifetime and committed after each change to the
        // selection keys.
        editor = preferences.edit();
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
        ViewHolder viewHolder = null;
        // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when a
        // row is first inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tag_listview_item, null);
            viewHolder.tags_listview_item_name = (TextView) convertView.findViewById(R.id.tags_listview_item_name);
            viewHolder.tags_listview_item_count = (TextView) convertView.findViewById(R.id.tags_listview_item_count);
            viewHolder.tags_listview_item_line = (TextView) convertView.findViewById(R.id.tags_listview_item_line);
            viewHolder.tags_listview_item_line1 = (TextView) convertView.findViewById(R.id.tags_listview_item_line1);
            viewHolder.tags_listview_item_delete_imageview = (ImageView) convertView.findViewById(R.id.tags_listview_item_delete_imageview);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.tags_listview_item_name.setText(mlist.get(position).getTagsName());
        viewHolder.tags_listview_item_count.setText(mlist.get(position).getTagsCount() + "");

        // Picker mode only recolours the name; visibility and the delete icon are left as the
        // layout or an earlier bind set them.
        if (is_MainActivity){
            if (preferences.getInt("main_tag_select_index", 0) == position) {
                viewHolder.tags_listview_item_name.setTextColor(ContextCompat.getColor(context,R.color.dragclick));
            }else {
                viewHolder.tags_listview_item_name.setTextColor(ContextCompat.getColor(context,R.color.item_docmentname));
            }
        }else {
            // Positions 0 and 1 never get the delete icon or a click listener.
            if (position == 0 || position == 1) {
                viewHolder.tags_listview_item_name.setTextColor(ContextCompat.getColor(context,R.color.dragclick));
                viewHolder.tags_listview_item_delete_imageview.setVisibility(View.GONE);
                // In edit mode these rows are made INVISIBLE rather than GONE, so they still take
                // up their space in the list.
                if (isEdit_state) {
                    viewHolder.tags_listview_item_name.setVisibility(View.INVISIBLE);
                    viewHolder.tags_listview_item_count.setVisibility(View.INVISIBLE);
                    viewHolder.tags_listview_item_line1.setVisibility(View.INVISIBLE);
                    viewHolder.tags_listview_item_line.setVisibility(View.GONE);

                }else {
                    viewHolder.tags_listview_item_name.setVisibility(View.VISIBLE);
                    viewHolder.tags_listview_item_count.setVisibility(View.VISIBLE);
                    viewHolder.tags_listview_item_line1.setVisibility(View.VISIBLE);
                    viewHolder.tags_listview_item_line.setVisibility(View.GONE);
                }
            } else {
                viewHolder.tags_listview_item_name.setVisibility(View.VISIBLE);
                // Edit mode swaps the count and line1 for the line view and shows the delete icon,
                // and the else branch restores the opposite, so a recycled row does not keep the
                // other mode's state.
                if (isEdit_state) {
                    viewHolder.tags_listview_item_name.setTextColor(ContextCompat.getColor(context,R.color.item_docmentname));
                    viewHolder.tags_listview_item_line1.setVisibility(View.GONE);
                    viewHolder.tags_listview_item_count.setVisibility(View.GONE);
                    viewHolder.tags_listview_item_line.setVisibility(View.VISIBLE);
                    viewHolder.tags_listview_item_delete_imageview.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.tags_listview_item_name.setTextColor(ContextCompat.getColor(context,R.color.item_docmentname));
                    viewHolder.tags_listview_item_line1.setVisibility(View.VISIBLE);
                    viewHolder.tags_listview_item_line.setVisibility(View.GONE);
                    viewHolder.tags_listview_item_count.setVisibility(View.VISIBLE);
                    viewHolder.tags_listview_item_delete_imageview.setVisibility(View.GONE);
                }

                // The listener is set on every bind, so the icon of a recycled row deletes the row
                // now shown at this position.
                viewHolder.tags_listview_item_delete_imageview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWaringNote(position);
                    }
                });
            }
        }

        return convertView;
    }

    /**
     * Deletion happens only on the confirm button; cancel closes the dialog and changes nothing.
     */
    private void showWaringNote(int pos) {
        new AlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.delete))
                .setMessage(context.getResources().getString(R.string.deletetag))
                .setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setNeutralButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Every step below reads the tag through mlist.get(pos), so the row is
                        // removed from mlist only at the end; removing it earlier would make these
                        // calls act on the next tag.
                        delete_tag_text(allTagPath, mlist.get(pos).getTagsName());
                        DocTags_DataBaseDao docTags_dataBaseDao = new DocTags_DataBaseDao();
                        // Only tag_id is filled in, taken from getDocTagsID for this tag name,
                        // before the DAO is passed to delete_DocTags_table.
                        docTags_dataBaseDao.setTag_id(datebaseUtil.getDocTagsID(mlist.get(pos).getTagsName()));
                        datebaseUtil.delete_DocTags_table(docTags_dataBaseDao);
                        // Each path in the tag's path list gets the same folder removal as
                        // allTagPath.
                        for (int i = 0; i < mlist.get(pos).getTagPathList().size(); i++) {
                            delete_tag_text(mlist.get(pos).getTagPathList().get(i), mlist.get(pos).getTagsName());
                        }
                        // All documents are scanned, and only those whose tag string holds this
                        // name are rewritten, with the modified time set to now.
                        List<Document_DataBaseDao> document_dataBaseDaoList = datebaseUtil.getAll_app_Document_table();
                        for (Document_DataBaseDao document_dataBaseDao : document_dataBaseDaoList) {
                            // The '%' prefix lets an entry at the start of the string match the
                            // "%name%" pattern. For example, tags "work%home%" become
                            // "%work%home%", which contains "%work%" but not "%wor%", so a tag
                            // that is only a prefix of another does not match.
                            if (document_dataBaseDao.getTags() != null && ("%" + document_dataBaseDao.getTags()).contains("%" + mlist.get(pos).getTagsName() + "%")) {
                                String newTags = Utils.removeTagEntry(document_dataBaseDao.getTags(), mlist.get(pos).getTagsName());
                                document_dataBaseDao.setTags(newTags);
                                document_dataBaseDao.setLastModifiDate(new Date().getTime());
                                datebaseUtil.update_app_Document_table(document_dataBaseDao);
                            }
                        }
                        // After the removal, rows after pos shift up by one, which is why the
                        // stored selection index is checked again below.
                        mlist.remove(pos);
                        notifyDataSetChanged();


                        // The stored selection index is the position in this list, and 0 and 1
                        // are never touched. Example: deleting pos 3 while index 3 is stored means
                        // the selected tag went, so the selection resets to 0 and the all-scans
                        // name.
                        if (preferences.getInt("main_tag_select_index", 0) > 1) {
                            if (preferences.getInt("main_tag_select_index", 0) == pos) {
                                editor.putInt("main_tag_select_index", 0);
                                editor.putString("main_tag_select_index_name", context.getResources().getString(R.string.allscans));
                                editor.commit();
                            } else {
                                // Otherwise the stored name is looked up in the shrunk list and
                                // its position is stored. If it is not found, the selection resets.
                                boolean isExit = false;
                                // The loop does not stop at a match, so if names repeat, the last
                                // matching position is stored.
                                for (int i = 0; i < mlist.size(); i++) {
                                    if (mlist.get(i).getTagsName().equals(preferences.getString("main_tag_select_index_name", context.getResources().getString(R.string.allscans)))) {
                                        editor.putInt("main_tag_select_index", i);
                                        editor.commit();
                                        isExit = true;
                                    }
                                }
                                // Reached when no remaining row carries the stored name; the
                                // selection falls back to position 0 and the all-scans name.
                                if (!isExit) {
                                    editor.putInt("main_tag_select_index", 0);
                                    editor.putString("main_tag_select_index_name", context.getResources().getString(R.string.allscans));
                                    editor.commit();
                                }
                            }
                        }

                    }
                }).create().show();
    }

    /**
     * 删除 folderTagPath + "." + 标签名 对应的标签目录及其中的文件
     *
     * @param folderTagPath
     * @param newName
     */
    public void delete_tag_text(String folderTagPath, String newName) {
        try {
            // For example, folderTagPath "/a/tags" and name "work" give the folder "/a/tags.work",
            // which sits beside "/a/tags" rather than inside it.
            File path = new File(folderTagPath);
            File oldTagPath = new File(folderTagPath + "." + newName);
            // The base folder is created if it is missing, even when there is nothing to delete.
            if (!path.exists()) {
                path.mkdirs();
            }
            // Contents are removed before the folder because File.delete removes a directory only
            // once it is empty; files one level down and the files inside each subfolder are
            // handled.
            if (oldTagPath.exists()) {
                if (oldTagPath.isDirectory()) {
                    File[] files = oldTagPath.listFiles();
                    if (files != null) {
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isDirectory()) {
                                File[] files1 = files[i].listFiles();
                                for (File mfile : files1) {
                                    mfile.delete();
                                }
                            }
                            files[i].delete();
                        }
                    }
                }
                // A plain file at this path is also deleted, since the directory check only guards
                // the clearing step.
                oldTagPath.delete();
            }

        } catch (Exception e) {
            // Failures from the file calls are printed and swallowed, so the caller's database and
            // list updates still run.
            e.printStackTrace();
        }
    }

    /**
     * Holds a row's views, found once per inflated row and reused on every rebind.
     */
    public final class ViewHolder {
        TextView tags_listview_item_name;//标签名
        TextView tags_listview_item_count;//标签内容数
        TextView tags_listview_item_line;//编辑时的横线
        TextView tags_listview_item_line1;
        ImageView tags_listview_item_delete_imageview;//编辑时的删除

    }
}
