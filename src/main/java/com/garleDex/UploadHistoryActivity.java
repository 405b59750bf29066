/*
 * Shows the upload history: it loads every record from the app's database helper, keeps those
 * whose upload status is 1 or 2, sorts them newest first by upload date, and lists them. The
 * ListView starts with 15 rows and grows by 15 each time the user scrolls to the bottom and the
 * list comes to rest. Rows with status 2 appear in red with a "failed" label.
 */
package com.garleDex;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.obrevio.tools.Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UploadHistoryActivity extends BaseActivity implements View.OnClickListener {


    private UploadHistoryActivity autoUploadActivity;
    private Context context;
    private MyApplication mapp;
    private Toolbar uploadhistory_toolbar;
    private DatebaseUtil datebaseUtil;
    private ArrayList<DataBaseDao> upload_historyList;
    private ListView uploadhistory_listview;
    private HistoryAdapter historyAdapter;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private ArrayList<DataBaseDao> all_upload_file_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to be called before setContentView, because window features cannot be requested
        // after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        autoUploadActivity = this;
        context=this;
        // Registers this activity in the application's shared activity list.
        MyApplication.activityList.add(this);
        mapp = MyApplication.getApplication(context);
        datebaseUtil = mapp.getDateBaseUtil();
        all_upload_file_list = datebaseUtil.getAll_Synchronize_table();
        // Only devices that are not pads are held in portrait.
        if (mapp.isPad() == false) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_uploadhistory);
        uploadhistory_toolbar = (Toolbar) findViewById(R.id.uploadhistory_toolbar);
        setSupportActionBar(uploadhistory_toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.uploadhistory));
        preferences = StorageUtils.getpreferences(context);
        editor = preferences.edit();

        upload_historyList = new ArrayList<>();

        for(int i = 0 ;i<all_upload_file_list.size();i++){
            // Records with other status values are left out of the history.
            if (all_upload_file_list.get(i).getIsUpload_success()==1||all_upload_file_list.get(i).getIsUpload_success()==2){
                upload_historyList.add(all_upload_file_list.get(i));
            }
        }
        Collections.sort(upload_historyList, comparator);

        initview();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // The toolbar's up arrow closes the screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void initview(){
        uploadhistory_listview = findViewById(R.id.uploadhistory_listview);
        historyAdapter = new HistoryAdapter();
        uploadhistory_listview.setAdapter(historyAdapter);

        uploadhistory_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean isLastRow;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Grows the list only when the list stops while its last row is on screen; the
                // flag is then cleared, so the bottom must be reached again before the next 15
                // rows are added.
                if (isLastRow && scrollState == SCROLL_STATE_IDLE) {
                    if(historyAdapter != null){
                        historyAdapter.count += 15;
                        historyAdapter.notifyDataSetChanged();
                    }

                }
                isLastRow = false;
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last adapter row is visible; an empty list never sets it.
                if(firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                    isLastRow = true;
                }
            }
        });

    }



    @Override
    public void onClick(View v) {
        v.getId();
    }

    //显示状态（上传的时间为正常显示 FAILED 为错误显示）
    class HistoryAdapter extends BaseAdapter {

        /**
         * Rows the adapter may show; it grows without limit, and getCount caps it at the list
         * size.
         */
        public int count=15;

        @Override
        public int getCount() {
            // With 40 records, count goes 15, 30, 45 and the list shows 15, 30 and then all 40
            // rows.
            if (count > upload_historyList.size()) {
                return upload_historyList.size();
            } else {
                return count;
            }
        }

        @Override
        public Object getItem(int position) {
            return upload_historyList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and then reused, with the ViewHolder keeping their two text
            // views.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.upload_history_listview_item, null);
                holder.history_time_textview = (TextView) convertView.findViewById(R.id.history_time_textview);
                holder.history_filepath_textview = (TextView) convertView.findViewById(R.id.history_filepath_textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (upload_historyList.get(position).getIsUpload_success()==2){

                holder.history_time_textview.setText(upload_historyList.get(position).getUpload_success_date() + " (" +getResources().getString(R.string.failed)+ ")");
                holder.history_filepath_textview.setText(upload_historyList.get(position).getFilepath());
                holder.history_time_textview.setTextColor(getResources().getColor(R.color.red));
                holder.history_filepath_textview.setTextColor(getResources().getColor(R.color.red));
            }else{
                // Colors are set in both branches because a recycled row may still carry the red
                // of a failed entry.
                holder.history_time_textview.setTextColor(getResources().getColor(R.color.item_docmentname));
                holder.history_filepath_textview.setTextColor(getResources().getColor(R.color.item_docment_time));
                holder.history_time_textview.setText(upload_historyList.get(position).getUpload_success_date());
                holder.history_filepath_textview.setText(upload_historyList.get(position).getFilepath());

            }


            return convertView;
        }

        /* 存放控件 */
        public final class ViewHolder {
            public TextView history_time_textview;
            public TextView history_filepath_textview;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    private Handler mHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Sorts by parsed upload date in descending order, so a later date sorts before an earlier
     * one, and equal dates return 0. Both dates are parsed again on every comparison.
     */
    static Comparator<DataBaseDao> comparator = new Comparator<DataBaseDao>(){

        @Override
        public int compare(DataBaseDao doc1, DataBaseDao doc2) {

            if (Utils.stringToDate(doc1.getUpload_success_date()).getTime()> Utils.stringToDate(doc2.getUpload_success_date()).getTime()) {
                return -1;
            } else if(Utils.stringToDate(doc1.getUpload_success_date()).getTime()< Utils.stringToDate(doc2.getUpload_success_date()).getTime()){
                return 1;
            }
            return 0;
        }

    };
}
