/*
 * Turns the fax list's FaxInfoDao items into faxinfo_item rows. getView first tells folders from
 * faxes by fax_item_OR_folder_item. Folder rows reuse recipient as the folder's name and pages as
 * its count. Fax rows set a placeholder icon, tag it with the position, and pass the fax, that
 * position, the ListView and mCache to ImageLoader. The mapp constructor argument is not kept.
 */
package com.welrodor.simpleapp.adpter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevio.tools.ImageLoader;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import com.welrodor.simpleapp.Activity_FaxMain;
import com.welrodor.utils.ACache;

import java.util.ArrayList;

/**
 * The fax list: a folder shows its name and how many faxes it holds; a fax its first page, recipient,
 * number, date, pages and how its sending stands (status 1 sending, 2 failed, 3 draft, 4 sent).
 */
public class faxInfoAdapter extends BaseAdapter {
    private final Activity_FaxMain activity;
    private final ArrayList<FaxInfoDao> list;
    private final ListView listView;
    private final ACache mCache;

    public faxInfoAdapter(Activity_FaxMain activity, ArrayList<FaxInfoDao> list, ListView listView, MyApplication mapp, ACache mCache) {
        this.activity = activity;
        this.list = list;
        this.listView = listView;
        this.mCache = mCache;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public FaxInfoDao getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.faxinfo_item, parent, false);
        }
        FaxInfoDao fax = getItem(position);
        ImageView icon = convertView.findViewById(R.id.faxinfo_item_icon);
        TextView name = convertView.findViewById(R.id.faxinfo_item_name);
        TextView number = convertView.findViewById(R.id.faxinfo_item_number);
        TextView status = convertView.findViewById(R.id.faxinfo_item_status);
        ((TextView) convertView.findViewById(R.id.faxinfo_item_date)).setText(fax.getDate());
        // equals is called on the constant, so an item whose type is null does not throw; it falls
        // through to the fax branch.
        if ("2".equals(fax.getFax_item_OR_folder_item())) {
            icon.setImageResource(R.drawable.movein_newfolder);
            // Clearing the tag on a folder row means a recycled view that once showed a fax no
            // longer carries that fax's position.
            icon.setTag(null);
            name.setText(fax.getRecipient());
            number.setText("");
            status.setText(String.valueOf(fax.getPages()));
            return convertView;
        }
        icon.setImageResource(R.drawable.buttonseet_fax);
        // the first page of the fax replaces the icon once it is drawn; the row is found by its tag
        icon.setTag(position);
        new ImageLoader().showImageByThread(activity, listView, fax, position, mCache);
        // A null or empty recipient shows the norecipient text instead of a blank name.
        name.setText(fax.getRecipient() == null || fax.getRecipient().isEmpty()
                ? activity.getString(R.string.norecipient) : fax.getRecipient());
        number.setText("+" + fax.getTittle() + " " + fax.getNumber());
        // One page or fewer takes the singular word and more pages take the plural. For example, 0
        // gives "0 page", 1 gives "1 page" and 3 gives "3 pages".
        String pages = fax.getPages() + " " + activity.getString(fax.getPages() <= 1 ? R.string.page : R.string.pages);
        // Statuses 1, 2 and 4 map to their own texts. Any other value, meaning 3 but also 0 or an
        // unknown number, shows as draft. For example, 3 pages with status 4 reads "3 pages  "
        // followed by the successful text.
        int state = fax.getStatus() == 1 ? R.string.sending : fax.getStatus() == 2 ? R.string.failed
                : fax.getStatus() == 4 ? R.string.successful : R.string.fax_draft;
        status.setText(pages + "  " + activity.getString(state));
        return convertView;
    }
}
