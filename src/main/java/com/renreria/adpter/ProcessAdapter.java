/*
 * Shows each map of the list as a single-choice row of the platform's
 * simple_list_item_single_choice layout, reading only its "name" and "selected" keys.
 */
package com.renreria.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The filter choices of the batch screen's dialog: each row shows its "name" and is checked when
 * its "selected" is true.
 */
public class ProcessAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<HashMap<String, Object>> mlist;

    public ProcessAdapter(Context context, ArrayList<HashMap<String, Object>> mlist) {
        this.inflater = LayoutInflater.from(context);
        this.mlist = mlist;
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
        // A recycled row is reused as it is, so the text and the tick are both set again below.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText((String) mlist.get(position).get("name"));
        // Boolean.TRUE.equals leaves the row unchecked when "selected" is missing, null or not a
        // Boolean, so no unboxing can fail.
        row.setChecked(Boolean.TRUE.equals(mlist.get(position).get("selected")));
        return row;
    }
}
