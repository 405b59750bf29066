/*
 * Lets the user edit the tags of one or more selected documents at once, starting from the tags
 * that every selected document already shares. initData reads each document's tags and the global
 * tag list into fields. initView binds them to two flow layouts: the top one shows the working
 * selection (list1), and the bottom one shows every known tag (list2), with the chosen ones marked
 * through the index set set11. Typing in the edit box swaps the bottom layout for a filtered list.
 * Picking from that list, tapping either layout, or adding a new tag all change list1, and most of
 * these paths then rebuild set11. Nothing is written until saveTagsMenth runs, from the done
 * button or from the save choice in the leave-with-changes dialog.
 */
package com.renreria.TagLayout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.obrevio.tools.Utils;
import com.garleDex.DatebaseUtil;
import com.talnevan.entity.DocTags_DataBaseDao;
import com.talnevan.entity.Document_DataBaseDao;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Activity_setTag extends BaseActivity {

    private Context context;
    private Activity_setTag mActivity;
    private MyApplication mapp;
    private SharedPreferences preferences;

    private ArrayList<String> pathlist;  //选中的 path的list
    private DatebaseUtil datebaseUtil;
    private String root_Path_tag;      //标签的保存路径

    private EditText settag_activity_addtag_edittext;
    private Button settag_activity_addtag_button;
    private ImageView settag_activity_back;
    private TextView settag_activity_done;
    private TagFlowLayout tag_layout_1;
    private TagFlowLayout tag_layout_2;
    private LinearLayout settag_activity_tag2layout_linearlayout;

    private ListView search_listview;

    /**
     * Set by every tap or pick that touches list1, even one that ends with the same selection;
     * together with a non-empty list_new, it decides whether leaving asks to save.
     */
    private boolean is_list1_data_change = false;

    /**
     * Positions in list2 of each tag in list1, passed to mAdapter2 as its selected set. Because
     * list2 is re-sorted when a tag is added, these positions go stale, so they are rebuilt by
     * scanning list2 after each change. A tag not found in list2 contributes -1.
     */
    private Set<Integer> set11 = new HashSet<>();
    private TagAdapter<String> mAdapter1,mAdapter2;  //两个tag
    /**
     * One tag list per selected path, in the same order as pathlist; rebuilt on each initData
     * call.
     */
    private List<ArrayList<String>> tagslist = new ArrayList<>();
    private ArrayList<String> list1_alltags ; //选中文件的所有tags
    private ArrayList<Integer> list1_alltags_times ; //选中文件的所有tags出现的次数
    private ArrayList<String> list1 ;   //选中的tags
    private ArrayList<String> list_new ;   //记录新增的tags
    private ArrayList<String> list2 ;  //所有的tags

    private ArrayList<String> list2_search ;  //搜索匹配的tags

    private SearchTagListAdapter searchTagListAdapter;


    /**
     * Plain case-sensitive String order, so for example "Zeta" sorts before "alpha".
     */
    Comparator<String> comparator = new Comparator<String>() {
        public int compare(final String object1, final String object2) {
            return object1.compareTo(object2);
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        MyApplication.activityList.add(this);
        context = this;
        mActivity = this;
        mapp = MyApplication.getApplication(mActivity);
        preferences = StorageUtils.getpreferences(mActivity);
        if (!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.actiivty_settag);

        datebaseUtil = mapp.getDateBaseUtil();
        root_Path_tag = StorageUtils.getpath_root_tags(mActivity, mapp, preferences);
        // finish() only schedules the activity to close and does not stop this method, so the null
        // check below, with its return, is what keeps initData from running without paths.
        if (mapp.getPathlist() != null && mapp.getPathlist().size() > 0) {
            pathlist = mapp.getPathlist();
        } else {
            finish();
        }
        if (pathlist == null) {
            finish();
            return;
        }

        initData();
        initView();

    }


    /**
     * Selects the intersection of the selected documents' tags. For a single document, its tags
     * are copied as they are. For several, all their tags are pooled, and a tag is kept when the
     * count of its copies from its first position onward equals the number of documents. For
     * example, files {x,y} and {y,z} pool to [x,y,y,z] with counts [1,2,1,1], so only y is kept.
     * This relies on no tag being listed twice for one document.
     */
    private void initData() {
        /**
         * 找出所有选中文件共有的Tags写入list1,并在所有tags中将这些tags选中
         */
        tagslist.clear();
        for (int i = 0; i < pathlist.size(); i++) {  //将选中的文件的tags保存为一个list
            // Each document's tags are read from a ".Tags/" path appended to the document path;
            // saveTagsMenth writes to the same location.
            tagslist.add(Utils.read_tag_text(pathlist.get(i) + ".Tags/"));

        }
        set11.clear();
        list1 = new ArrayList<>();
        list_new = new ArrayList<>();
        list2 = new ArrayList<>();
        list2_search = new ArrayList<>();
        list2.addAll(Utils.read_tag_text(root_Path_tag));
        if (tagslist.size() != 0) {
            if (tagslist.size() == 1) {
                for (int j = 0; j < tagslist.get(0).size(); j++) {
                    list1.add(tagslist.get(0).get(j));
                }
            } else {
                list1_alltags = new ArrayList<>();
                list1_alltags_times = new ArrayList<>();
                for (int i = 0; i < tagslist.size(); i++) { //成员数
                    for (int j = 0; j < tagslist.get(i).size(); j++) {  //成员有多少tags
                        list1_alltags.add(tagslist.get(i).get(j));
                    }
                }
                // With fewer than two pooled tags no counts are recorded, so the loop below adds
                // nothing: a lone tag among several documents cannot be shared by all of them.
                if (list1_alltags.size() >= 2) {
                    // 统计每个tag从当前位置往后出现的次数
                    int count = 0;
                    for (int i = 0; i < list1_alltags.size(); i++) {
                        count = 1;
                        for (int l = i + 1; l < list1_alltags.size(); l++) {
                            if ((list1_alltags.get(i)).equals(list1_alltags.get(l))) {
                                count++;
                            }
                        }
                        list1_alltags_times.add(count);
                    }

                }

                for (int i = 0; i < list1_alltags_times.size(); i++) {
                    if (list1_alltags_times.get(i) == tagslist.size()) {
                        list1.add(list1_alltags.get(i));
                    }
                }
            }
        }

        try {
            // list2 is sorted before set11 is built, because set11 stores positions in the sorted
            // order that mAdapter2 will display.
            Collections.sort(list2, comparator);
        } catch (Exception e) {
            e.printStackTrace();
        }

        for (int i = 0; i < list1.size(); i++) { //记录选中tags在list2中的位置
            int num = -1;
            for (int j = 0; j < list2.size(); j++) {
                if (list1.get(i).equals(list2.get(j))) {
                    num = j;
                }
            }
            set11.add(num);
        }
    }

    private void initView() {
        settag_activity_back = (ImageView) findViewById(R.id.settag_activity_back);
        settag_activity_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unsaved work means tags created here (list_new) or any edit of the selection;
                // only then is the save prompt shown instead of closing directly.
                if (list_new.size()>0 || is_list1_data_change){
                    showWaringNote();
                }else {
                    finish();
                }
            }
        });
        settag_activity_done = (TextView) findViewById(R.id.settag_activity_done);
        settag_activity_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveTagsMenth();
                finish();
            }
        });
        settag_activity_addtag_edittext = findViewById(R.id.settag_activity_addtag_edittext);
        settag_activity_addtag_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips "@" and "%" before searching. "%" is the separator in the saved tag
                // string, and "@" is the marker the search adapter substitutes to locate the
                // match. Only one of the two is removed: a query holding both keeps its "%".
                if (s.toString().trim().contains("@")){
                    getresultTextTag(s.toString().trim().replace("@",""));
                }else if (s.toString().trim().contains("%")){
                    getresultTextTag(s.toString().trim().replace("%",""));
                }else {
                    getresultTextTag(s);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        settag_activity_addtag_button = findViewById(R.id.settag_activity_addtag_button);
        settag_activity_addtag_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tag made only of "%" and spaces counts as empty. The same stripped, trimmed
                // text is what is compared and stored below.
                if (settag_activity_addtag_edittext.getText().toString().replace("%", "").trim().equals("")) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.tagcannotbeempty), Toast.LENGTH_SHORT).show();
                } else {
                    boolean isexitstag = false;
                    for (int k = 0; k < list2.size(); k++) {
                        if (settag_activity_addtag_edittext.getText().toString().replace("%", "").trim().equals(list2.get(k))) {
                            isexitstag = true;
                        }
                    }
                    if (isexitstag) {
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.tagalreadyexists), Toast.LENGTH_SHORT).show();
                    } else {
                        // The new tag is selected at once (list1), made available (list2), and
                        // remembered as new (list_new), so saveTagsMenth also writes it to the
                        // global tag list and the database.
                        list1.add(settag_activity_addtag_edittext.getText().toString().replace("%", "").trim());
                        list2.add(settag_activity_addtag_edittext.getText().toString().replace("%", "").trim());
                        list_new.add(settag_activity_addtag_edittext.getText().toString().replace("%", "").trim());
                        if (mAdapter1 != null){
                            mAdapter1.notifyDataChanged();
                        }
                        // After sorting, the new tag's position shifts the indices of later tags,
                        // so set11 is rebuilt against the new order before mAdapter2 is refreshed.
                        // The edit box is cleared only in this branch.
                        if (mAdapter2 != null) {
                            try {
                                Collections.sort(list2, comparator);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            set11.clear();
                            for (int j = 0; j < list1.size(); j++) {
                                int num = -1;
                                for (int k = 0; k < list2.size(); k++) {
                                    if (list1.get(j).equals(list2.get(k))) {
                                        num = k;
                                    }
                                }
                                set11.add(num);
                            }
                            mAdapter2.setSelectedList(set11);
                            settag_activity_addtag_edittext.setText("");
                        }
                    }
                }
            }
        });

        tag_layout_1 = (TagFlowLayout) findViewById(R.id.tag_layout_1);
        tag_layout_2 = (TagFlowLayout) findViewById(R.id.tag_layout_2);
        settag_activity_tag2layout_linearlayout = findViewById(R.id.settag_activity_tag2layout_linearlayout);

        search_listview = (ListView)findViewById(R.id.search_listview);
        search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A tag picked from the search results is added to list1 unless it is already
                // there; picking an already selected tag leaves list1 unchanged but still marks
                // the screen as edited.
                is_list1_data_change = true;
                if (list1.size()<=0){
                    list1.add(list2_search.get(i));
                }else {
                    boolean is_exit_tag = false;
                    for (String text:list1) {
                        if (list2_search.get(i).equals(text)){
                            is_exit_tag = true;
                        }
                    }
                    if (!is_exit_tag){
                        list1.add(list2_search.get(i));
                    }
                }
                if (mAdapter1 != null) {
                    mAdapter1.notifyDataChanged();
                }
                set11.clear();
                for (int j = 0; j < list1.size(); j++) {
                    int num = -1;
                    for (int k = 0; k < list2.size(); k++) {
                        if (list1.get(j).equals(list2.get(k))) {
                            num = k;
                        }
                    }
                    set11.add(num);
                }
                if (mAdapter2 != null) {
                    mAdapter2.setSelectedList(set11);
                }
                // Clearing the text fires onTextChanged with an empty query, which hides the
                // search list and shows the full tag layout again.
                settag_activity_addtag_edittext.setText("");
            }
        });
        searchTagListAdapter = new SearchTagListAdapter();

        search_listview.setAdapter(searchTagListAdapter);

        // Both adapters wrap the live lists, so callers change list1 or list2 directly and then
        // call notifyDataChanged or setSelectedList to redraw.
        mAdapter1 = new TagAdapter<String>(list1) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mActivity.getLayoutInflater().inflate(R.layout.settag_textview_item11, tag_layout_1, false);
                tv.setText(s);
                return tv;
            }
        };
        tag_layout_1.setAdapter(mAdapter1);
        tag_layout_1.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                is_list1_data_change = true;
                // Tapping a tag in the top layout removes it from the selection, then set11 is
                // rebuilt so the bottom layout no longer marks it.
                list1.remove(list1.get(position).toString());
                if (mAdapter1 != null) {
                    mAdapter1.notifyDataChanged();
                }
                set11.clear();
                for (int j = 0; j < list1.size(); j++) {
                    int num = -1;
                    for (int k = 0; k < list2.size(); k++) {
                        if (list1.get(j).equals(list2.get(k))) {
                            num = k;
                        }
                    }
                    set11.add(num);
                }
                if (mAdapter2 != null) {
                    mAdapter2.setSelectedList(set11);
                }
                return true;
            }
        });
        tag_layout_1.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            public void onSelected(Set<Integer> selectPosSet) {

            }
        });
        mAdapter2 = new TagAdapter<String>(list2) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mActivity.getLayoutInflater().inflate(R.layout.settag_textview_item, tag_layout_2, false);
                tv.setText(s);
                return tv;
            }
        };
        tag_layout_2.setAdapter(mAdapter2);
        // An empty set11 (no shared tags) leaves the bottom layout with nothing preselected.
        if (set11.size() > 0) {
            mAdapter2.setSelectedList(set11);
        }
        tag_layout_2.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                is_list1_data_change = true;
                // The bottom layout toggles: an unselected tag is added to list1 and a selected
                // one is removed. Only mAdapter1 is refreshed here; set11 is not rebuilt.
                if (list1.size() <= 0) {
                    list1.add(list2.get(position));

                } else {
                    boolean is_exit_tag = false;
                    for (String text : list1) {
                        if (list2.get(position).equals(text)) {
                            is_exit_tag = true;
                        }
                    }
                    if (!is_exit_tag) {
                        list1.add(list2.get(position));
                    } else {
                        list1.remove(list2.get(position));
                    }

                }
                if (mAdapter1 != null) {
                    mAdapter1.notifyDataChanged();
                }
                return true;
            }
        });

    }

    /**
     * An empty or blank query restores the full tag layout. Otherwise it fills list2_search with
     * every tag of list2 containing the query, ignoring case, and shows those in the search list
     * instead.
     */
    private void getresultTextTag(CharSequence s){
        if (s.toString().trim().equals("")) {
            search_listview.setVisibility(View.GONE);
            settag_activity_tag2layout_linearlayout.setVisibility(View.VISIBLE);
        } else {
            search_listview.setVisibility(View.VISIBLE);
            settag_activity_tag2layout_linearlayout.setVisibility(View.GONE);
            list2_search.clear();
            for (int i = 0; i < list2.size(); i++) {
                if (list2.get(i).toString().toLowerCase().contains(s.toString().trim().toLowerCase())) {
                    list2_search.add(list2.get(i).toString());
                }
            }
            if (searchTagListAdapter != null){
                // The adapter keeps the query as typed (untrimmed) for highlighting, which matches
                // case-sensitively, so a result that matched only by ignoring case is shown
                // without a highlight.
                searchTagListAdapter.search_tagstr = s.toString();
                searchTagListAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 保存选中的tags
     */
    private void saveTagsMenth() {


        // Each tag created on this screen is appended to the global tag location and gets a
        // database row with zeroed sort, colour and type, a path formed from the tag root plus "."
        // plus the name, and the current time for both creation and modification.
        if (list_new.size() > 0) { //保存新增的
            for (int i = 0; i < list_new.size(); i++) {

                Utils.write_tag_text(root_Path_tag, list_new.get(i));
                DocTags_DataBaseDao docTags_dataBaseDao = new DocTags_DataBaseDao();
                docTags_dataBaseDao.setTag_sortby(0);
                docTags_dataBaseDao.setTag_color(0);
                docTags_dataBaseDao.setTag_type(0);
                docTags_dataBaseDao.setTag_name(list_new.get(i));

                docTags_dataBaseDao.setTag_path(root_Path_tag + "." + list_new.get(i));
                docTags_dataBaseDao.setCredteDate(new Date().getTime());
                docTags_dataBaseDao.setLastModifiDate(new Date().getTime());
                datebaseUtil.insert_Doc_Tags_table(docTags_dataBaseDao);
            }
        }


        // All old tags are deleted before the selection is written back, so tags removed from
        // list1 disappear from every selected document and shared tags are not written twice.
        for (int j = 0; j < pathlist.size(); j++) { //将选中的文件的 tags 全部删除
            Utils.delete_alltag_text(pathlist.get(j) + ".Tags/");
        }
        String tagstring = "";
        for (int k = 0; k < list1.size(); k++) {//从选中的tags重新生成tags
            for (int r = 0; r < pathlist.size(); r++) {
                Utils.write_tag_text(pathlist.get(r) + ".Tags/", list1.get(k));
            }
            // Builds the database form of the selection, each tag followed by "%": for example
            // tags a and b give "a%b%", and an empty selection gives "".
            tagstring = tagstring + list1.get(k) + "%";
        }

        for (int m = 0; m < pathlist.size(); m++) {//修改选中文件的tags
            // Each path loses its final character before its document id is looked up; the
            // record's tags string and modification time are then replaced and saved.
            Document_DataBaseDao document_dataBaseDao =
                    datebaseUtil.get_currnet_app_Document_table(datebaseUtil.getdocumentID(pathlist.get(m).substring(0, pathlist.get(m).length() - 1), datebaseUtil));
            document_dataBaseDao.setLastModifiDate(new Date().getTime());
            document_dataBaseDao.setTags(tagstring);
            datebaseUtil.update_app_Document_table(document_dataBaseDao);
        }

    }

    /**
     * Cancel discards the edits and closes; the neutral button saves and then closes. Dismissing
     * the dialog any other way leaves the screen open with edits intact.
     */
    private void showWaringNote(){
        new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.note))
                .setMessage(getResources().getString(R.string.doyouwantsaveedits)).setNegativeButton(
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setNeutralButton(getResources().getString(R.string.sav),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                saveTagsMenth();
                                finish();

                            }
                        }).create().show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK://返回
                // Back follows the same rule as the back icon. Returning true consumes the key, so
                // the default back handling never closes the screen directly.
                if (list_new.size()>0 || is_list1_data_change){
                    showWaringNote();
                }else {
                    finish();
                }
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }




    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Renders list2_search for the search ListView, reusing rows through ViewHolder and colouring
     * the part of each tag that matches the query.
     */
    class SearchTagListAdapter extends BaseAdapter {

        public SearchTagListAdapter() {
        }

        /**
         * Set by getresultTextTag before each refresh; an empty value disables highlighting.
         */
        public String search_tagstr = "";
        @Override
        public int getCount() {
            return list2_search.size();
        }

        @Override
        public Object getItem(int i) {
            return list2_search.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // A recycled row keeps its holder in the view tag. The text and base colour are reset
            // on every bind so no highlight from a previous item survives.
            SearchTagListAdapter.ViewHolder holder = null;
            if (convertView == null) {
                holder = new SearchTagListAdapter.ViewHolder();
                convertView = mActivity.getLayoutInflater().inflate(R.layout.settag_search_listview_textview_item, null);
                holder.search_listview_item_textview = convertView.findViewById(R.id.search_listview_item_textview);
                convertView.setTag(holder);
            } else {
                holder = (SearchTagListAdapter.ViewHolder) convertView.getTag();
            }
            holder.search_listview_item_textview.setText(list2_search.get(i));
            holder.search_listview_item_textview.setTextColor(ContextCompat.getColor(context, R.color.item_docmentname));
            if (!search_tagstr.equals("") && list2_search.get(i).contains(search_tagstr)){

                String tagText = list2_search.get(i);
                SpannableStringBuilder builder = new SpannableStringBuilder(tagText);
                // The first match is located by replacing the query with "@" and finding that
                // marker. For tag "invoice" and query "voi", the replaced text is "in@ce" and the
                // index is 2, so spans cover [0,2), [2,5) highlighted and [5,7).
                String replaced = tagText.replace(search_tagstr,"@");
                int index = replaced.indexOf("@");
                // Index 0 means a prefix match: for query "inv" in "invoice", [0,3) is highlighted
                // and [3,7) keeps the base colour.
                if (index == 0){
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.dragclick)), 0,search_tagstr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.item_docmentname)), search_tagstr.length(),list2_search.get(i).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                }else if ((replaced.length()-1) == index){
                    // A marker at the last position of the replaced text means a suffix match: for
                    // "ice" in "invoice", the replaced text is "invo@" (index 4 = 5-1), so [4,7)
                    // is highlighted, measured back from the tag's full length.
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.item_docmentname)), 0, list2_search.get(i).length()-search_tagstr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.dragclick)), list2_search.get(i).length()-search_tagstr.length(),list2_search.get(i).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }else {
                    // A match in the middle gets three spans: base colour before the index,
                    // highlight over the query's length, and base colour after it.
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.item_docmentname)), 0, index, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.dragclick)), index,index+search_tagstr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context,R.color.item_docmentname)), index+search_tagstr.length(),list2_search.get(i).length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                holder.search_listview_item_textview.setText(builder);
            }


            return convertView;
        }

        public final class ViewHolder {
            public TextView search_listview_item_textview;
        }
    }

}
