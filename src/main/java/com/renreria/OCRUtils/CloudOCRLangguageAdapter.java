/*
 * Shows each CloudOCRLanguageDao of the list as a single-choice row of the platform's
 * simple_list_item_single_choice layout, taking the row's text and tick straight from the item.
 * The list is kept by reference, so changes the caller makes to the items appear at the next
 * getView.
 */
package com.renreria.OCRUtils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * The languages of the cloud OCR language dialog, one checkable row each; the chosen one is checked.
 */
public class CloudOCRLangguageAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final ArrayList<CloudOCRLanguageDao> list;

    public CloudOCRLangguageAdapter(Activity mActivity, ArrayList<CloudOCRLanguageDao> list) {
        this.mActivity = mActivity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        CheckedTextView row = (CheckedTextView) convertView;
        row.setText(list.get(position).getCountry_name());
        // The tick is set on every call, checked or not, because a recycled row still carries the
        // tick of the item it last showed.
        row.setChecked(list.get(position).isCheck());
        return row;
    }
}
