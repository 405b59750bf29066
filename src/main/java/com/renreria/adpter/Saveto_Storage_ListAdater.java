/*
 * Fills a list with storage locations, one row per Saveto_Storage_Item_Dao showing its name, its
 * path and a radio button. The button's checked state mirrors the item's is_check flag. Rows are
 * reused through a holder kept in each view's tag, so each row's children are looked up once.
 */
package com.renreria.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talnevan.entity.Saveto_Storage_Item_Dao;
import com.studio.topscanner.R;

import java.util.ArrayList;

public class Saveto_Storage_ListAdater extends BaseAdapter{

	/**
	 * Held by reference; after changing it or its items' is_check flags, call notifyDataSetChanged
	 * so the rows redraw.
	 */
	private ArrayList<Saveto_Storage_Item_Dao> saveto_Storage_Item_Dao_list;
	private LayoutInflater inflater;
	private Context context;
	
	public Saveto_Storage_ListAdater(ArrayList<Saveto_Storage_Item_Dao> saveto_Storage_Item_Dao_list,Context context) {
		super();
		this.saveto_Storage_Item_Dao_list = saveto_Storage_Item_Dao_list;
		this.context=context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return saveto_Storage_Item_Dao_list.size();
	}

	@Override
	public Saveto_Storage_Item_Dao getItem(int position) {
		return saveto_Storage_Item_Dao_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View v = convertView;
		ListItemView lv = null;
		// A new row is inflated only when there is none to reuse; its child views are stored in a
		// ListItemView tag for later rebinding.
		if (convertView == null) {
			lv = new ListItemView();
			v = inflater.inflate(R.layout.saveto_storage_list_item, null);
			lv.saveto_storage_rediobutton = (RadioButton) v.findViewById(R.id.saveto_storage_rediobutton);
			lv.saveto_storage_name = (TextView) v.findViewById(R.id.saveto_storage_name);
			lv.saveto_storage_path = (TextView) v.findViewById(R.id.saveto_storage_path);
			v.setTag(lv);
		} else {
			lv = (ListItemView) v.getTag();
		}
        Saveto_Storage_Item_Dao item= getItem(position);
			lv.saveto_storage_name.setText(item.getName());
			lv.saveto_storage_path.setText(item.getPath());
			// Both states are set explicitly because a reused row keeps the checked state of the
			// item it showed before.
			if(item.isIs_check()){
				lv.saveto_storage_rediobutton.setChecked(true);
			}else{
				lv.saveto_storage_rediobutton.setChecked(false);
			}
			
		return v;
	}


	/**
	 * Row holder created once per inflated row and stored as the view's tag.
	 */
	class ListItemView {
		public RadioButton saveto_storage_rediobutton;
		public	TextView saveto_storage_name;
		public	TextView saveto_storage_path;
	}

}
