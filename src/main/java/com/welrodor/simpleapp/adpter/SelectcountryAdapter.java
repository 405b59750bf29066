/*
 * Feeds a list of CountryDao to a list view, one row per entry in list order, showing the flag,
 * the name and a check mark only on entries whose select flag is set. The list is held by
 * reference, so changes made to it show once the adapter's notifyDataSetChanged is called.
 */
package com.welrodor.simpleapp.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.studio.topscanner.R;

import java.util.ArrayList;

/**
 * The send screen's country list: flag and name, with a mark at the country chosen now.
 */
public class SelectcountryAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<CountryDao> list;

    public SelectcountryAdapter(Context context, ArrayList<CountryDao> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CountryDao getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Every view in it is set again on each call, so
        // nothing from the country it showed before is left over.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.selectcountry_item, parent, false);
        }
        CountryDao country = getItem(position);
        ((ImageView) convertView.findViewById(R.id.selectcountry_image)).setImageResource(country.getImage());
        ((TextView) convertView.findViewById(R.id.selectcountry_name)).setText(country.getCountryName());
        // INVISIBLE keeps the mark's space, where GONE would drop it, so the row keeps the same
        // layout whether it is checked or not.
        convertView.findViewById(R.id.selectcountry_check).setVisibility(country.isSelect() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
