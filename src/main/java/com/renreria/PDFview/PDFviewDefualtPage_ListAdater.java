/*
 * Binds each PageSizeDao of the list to a row of pdfview_defualtpage_listitem, showing its name,
 * its measures and its tick.
 */
package com.renreria.PDFview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.studio.topscanner.R;

import java.util.ArrayList;

/**
 * The page size list: a row a size, with its name, its measures and a radio button on the one
 * ticked.
 */
public class PDFviewDefualtPage_ListAdater extends BaseAdapter {
	private final ArrayList<PageSizeDao> pagesize_list;
	private final LayoutInflater inflater;

	public PDFviewDefualtPage_ListAdater(ArrayList<PageSizeDao> pagesize_list, Context context) {
		this.pagesize_list = pagesize_list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return pagesize_list.size();
	}

	@Override
	public PageSizeDao getItem(int position) {
		return pagesize_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pdfview_defualtpage_listitem, parent, false);
		}
		// A recycled row still holds the values of its earlier item, so all three views, the radio
		// button included, are set on every call. The list is kept by reference, so a change of
		// is_check in the caller's list shows at the next getView.
		PageSizeDao item = getItem(position);
		((TextView) convertView.findViewById(R.id.pdfview_defualtpage_name)).setText(item.getName());
		((TextView) convertView.findViewById(R.id.pdfview_defualtpage_size)).setText(item.getSize());
		((RadioButton) convertView.findViewById(R.id.pdfview_defualtpage_radiobutton)).setChecked(item.isIs_check());
		return convertView;
	}
}
