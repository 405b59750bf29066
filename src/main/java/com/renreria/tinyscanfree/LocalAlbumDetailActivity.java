/*
 * Shows the images of one album folder in a grid and lets the user pick some of them for import.
 * The folder comes from the folder list cached on the application object, chosen by the index
 * passed in the launch extras; when no extras are given, a background media scan runs and its
 * callback opens the first folder found. Picks are kept in the application-wide checked list: the
 * adapter's check boxes feed onCheckedChanged and checkChange, which update that list and the
 * import button's count. Unless ad removal was bought, one native ad is loaded and a single ad
 * entry is spliced into the folder list at computed positions. The import button sends a single
 * pick to the detect screen and several picks to the batch screen.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obrevio.tools.tool;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.data.AlbumFile;
import com.renreria.data.AlbumFolder;
import com.renreria.data.MediaReadTask;
import com.renreria.data.MediaReader;
import com.renreria.tinyscanfree.MoreBacthProcess.Activity_MoreProcess1;
import com.studio.topscanner.R;

import java.util.ArrayList;

/**
 * Serves as its own click, check-change and scan listener, so the grid's check boxes, the import
 * and back buttons and the media scan all report back into the methods below.
 */
public class LocalAlbumDetailActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MediaReadTask.Callback {
    private Context context;
    private MyApplication mapp;
    private String[] processName;
    private String[] processName_copy;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private TextView title;
    private GridView gridView;
    private MyAdapter adapter;
    /**
     * Position of the shown folder in the application's folder list; it comes from the launch
     * extras, or is 0 after a scan.
     */
    private int index;
    private ArrayList<AlbumFolder> mAlbumFolders;
    /**
     * List the grid shows; the adapter holds this same list object, so ad entries added to or
     * removed from it appear after notifyDataSetChanged.
     */
    private ArrayList<AlbumFile> currentFolder;
    private TextView albumimport_textview;
    private View titleBar;

    private MediaReadTask mMediaReadTask;
    private ProgressBar local_album_detail_progreebar;


    /**
     * Only the column count follows the new orientation: tablets get 3 columns in portrait and 5
     * in landscape, and phones always get 3 because onCreate locks them to portrait. Ad slots
     * already spliced into the list are not recomputed here.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mapp.isPad()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                gridView.setNumColumns(3);
            }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                gridView.setNumColumns(5);
            }
        }else{
            gridView.setNumColumns(3);
        }
    }


    private LocalAlbumDetailActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registers this screen in the application-wide activity list kept on MyApplication.
        MyApplication.activityList.add(this);
        mapp = MyApplication.getApplication(context);
        mActivity = this;
        preferences = StorageUtils.getpreferences(this);
        editor = preferences.edit();
        mapp.setIndex_page_count();
        if (!mapp.isPad()){//如果是手机，横竖切换没用。
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_local_album_detail);

        // Two label lists built from string resources: the first has eight entries and the second
        // has seven, leaving out the lastfilter label.
        processName = new String[]{mActivity.getString(R.string.color) + "1", mActivity.getString(R.string.photo),
                mActivity.getString(R.string.bw) + "1", mActivity.getString(R.string.grayscale),
                mActivity.getString(R.string.lastfilter), mActivity.getString(R.string.color) + "2",
                mActivity.getString(R.string.bw) + "2", mActivity.getString(R.string.auto)};

        processName_copy = new String[]{mActivity.getString(R.string.color) + "1", mActivity.getString(R.string.photo),
                mActivity.getString(R.string.bw) + "1", mActivity.getString(R.string.grayscale),
                mActivity.getString(R.string.color) + "2", mActivity.getString(R.string.bw) + "2", mActivity.getString(R.string.auto)};

        // A stored processid other than 4 is used as the process type unchanged (default 2); only
        // the value 4 makes the type come from the separate "process" setting below.
        if (preferences.getInt("processid", 2) != 4) {
            int processid = preferences.getInt("processid", 2);
            mapp.setProcessstype(processid);
        } else {
            // Map the stored filter value onto a process type
            int process = preferences.getInt("process", 3);
            // The tests run in order: 0 or 25 to 29 gives 1, exactly 6 gives 3, below 6 gives 2, 7
            // to 11 gives 0, 13 to 17 gives 6, and anything else, such as 12, 18 to 24 or 30 and
            // up, gives 5. For example, the default 3 gives 2, 27 gives 1 and 12 gives 5; 0 is
            // caught by the first test before the below-6 test.
            int type = 0;
            if ((process > 24 && process < 30) || process == 0) {
                type = 1;
            } else if (process == 6) {
                type = 3;
            } else if (process < 6) {
                type = 2;
            } else if (process > 6 && process < 12) {
                type = 0;
            } else if (process > 12 && process < 18) {
                type = 6;
            } else {
                type = 5;
            }
            mapp.setProcessstype(type);
        }

        title = (TextView) findViewById(R.id.album_title);
        local_album_detail_progreebar = (ProgressBar) findViewById(R.id.local_album_detail_progreebar);
        albumimport_textview = (TextView) findViewById(R.id.albumimport_textview);
        albumimport_textview.setOnClickListener(this);
        gridView = (GridView) findViewById(R.id.gridview);
        titleBar = findViewById(R.id.album_title_bar);

        // Same column rule as onConfigurationChanged, applied to the starting orientation.
        if (mapp.isPad()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                gridView.setNumColumns(3);
            }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                gridView.setNumColumns(5);
            }
        }else{
            gridView.setNumColumns(3);
        }


        findViewById(R.id.album_back).setOnClickListener(this);
        // Extras mean the caller chose a folder by its position in the cached list; without extras
        // no list may be cached yet, so a scan starts and onScanCallback finishes the setup.
        if (getIntent().getExtras()!=null){
            index = getIntent().getExtras().getInt("local_folder_position");
            // finish() does not end this method; with an out-of-range index or no cached list,
            // currentFolder stays null and the block below is skipped.
            if (mapp.getmAlbumFolders() != null && mapp.getmAlbumFolders().size() > index) {
                currentFolder = mapp.getmAlbumFolders().get(index).getAlbumFiles();
            } else {
                finish();
            }

            if (currentFolder != null) {
                // The ad request is sent before the adapter is built, but its listener edits
                // currentFolder only when the ad arrives, and then refreshes whatever adapter
                // exists at that time.
                shownativeAds();
                adapter = new MyAdapter(this, currentFolder);
                title.setText(mapp.getmAlbumFolders().get(index).getName());
                gridView.setAdapter(adapter);
                // Picks made earlier survive in the application's checked list, so the button
                // shows their count on entry. With 2 picked it shows the import label followed by
                // (2) in white and is enabled; with none it shows (0) in the light color and is
                // disabled.
                if (mapp.getCheckditems().size() > 0) {
                    albumimport_textview.setText(getResources().getString(R.string.import1) + "(" + mapp.getCheckditems().size() + ")");
                    albumimport_textview.setTextColor(ContextCompat.getColor(context, R.color.white));
                    albumimport_textview.setEnabled(true);
                } else {
                    albumimport_textview.setText(getResources().getString(R.string.import1) + "(" + 0 + ")");
                    albumimport_textview.setTextColor(ContextCompat.getColor(context, R.color.light));
                    albumimport_textview.setEnabled(false);
                }

            }
        }else {
            // The progress bar stays visible until onScanCallback hides it.
            local_album_detail_progreebar.setVisibility(View.VISIBLE);
            MediaReader mMediaReader = new MediaReader(LocalAlbumDetailActivity.this, null, null, null, true);
            // This activity is passed as the callback, so the scan results arrive in
            // onScanCallback.
            mMediaReadTask = new MediaReadTask(0, null, mMediaReader, LocalAlbumDetailActivity.this);
            mMediaReadTask.execute();
        }

    }


    @Override
    public void onScanCallback( ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles) {
        mAlbumFolders =albumFolders;
        mapp.setmAlbumFolders(mAlbumFolders);
        // Progress is hidden before the empty check, so an empty or null result leaves an empty
        // grid with no title and no adapter.
        local_album_detail_progreebar.setVisibility(View.GONE);
        index = 0;
        if (mAlbumFolders == null || mAlbumFolders.isEmpty()) {
            return;
        }
        currentFolder = mapp.getmAlbumFolders().get(index).getAlbumFiles();
        if (currentFolder != null ) {
            shownativeAds();
            adapter = new MyAdapter(LocalAlbumDetailActivity.this, currentFolder);
            title.setText(mapp.getmAlbumFolders().get(index).getName());
            gridView.setAdapter(adapter);
            if (mapp.getCheckditems().size() > 0) {
                albumimport_textview.setText(getResources().getString(R.string.import1) + "(" + mapp.getCheckditems().size() + ")");
                albumimport_textview.setTextColor(ContextCompat.getColor(context, R.color.white));
                albumimport_textview.setEnabled(true);
            } else {
                albumimport_textview.setText(getResources().getString(R.string.import1) + "(" + 0 + ")");
                albumimport_textview.setTextColor(ContextCompat.getColor(context, R.color.light));
                albumimport_textview.setEnabled(false);
            }
        }
    }

    /**
     * Adapter over a folder list in which photo entries and native-ad entries are mixed; it reads
     * the application's checked list to draw each check box.
     */
    public class MyAdapter extends BaseAdapter {
        ArrayList<AlbumFile> paths;
        private NativeAd unifiedNativeAd11;

        /**
         * The context argument is not stored; inflation and image loading use the enclosing
         * activity.
         */
        public MyAdapter(Context con, ArrayList<AlbumFile> paths) {
            this.paths = paths;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public AlbumFile getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder viewHolder;
            // A recycled view is reused only if it carries a holder tag; otherwise a new row is
            // inflated and its child views are looked up once.
            if (convertView != null && convertView.getTag() != null) {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            } else {
                view = getLayoutInflater().inflate(R.layout.simple_list_item, null);
                viewHolder = new ViewHolder();

                viewHolder.imageview_relativelayout = (RelativeLayout) view.findViewById(R.id.imageview_relativelayout);
                viewHolder.imageView = (ImageView) view.findViewById(R.id.imageView);
                viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
                // Every check box reports to the activity's onCheckedChanged, which finds the
                // changed file from the box's tag.
                viewHolder.checkBox.setOnCheckedChangeListener(LocalAlbumDetailActivity.this);

                viewHolder.nativeads_relativelayout = (RelativeLayout) view.findViewById(R.id.nativeads_relativelayout);
                viewHolder.native_ads_unifiedNativeAdView = (NativeAdView) view.findViewById(R.id.native_ads_unifiedNativeAdView);
                viewHolder.native_ads_media = (MediaView) view.findViewById(R.id.native_ads_media);

                view.setTag(viewHolder);
            }

            AlbumFile afile = paths.get(position);

            // Each row layout holds both an image cell and an ad cell; one is shown and the other
            // hidden, so a recycled view can serve either kind of entry.
            if (afile.getIsNativeAds()){
                viewHolder.imageview_relativelayout.setVisibility(View.GONE);
                viewHolder.nativeads_relativelayout.setVisibility(View.VISIBLE);


                populateContentAdView(afile.getUnifiedNativeAd(),viewHolder);
            }else{
                viewHolder.imageview_relativelayout.setVisibility(View.VISIBLE);
                viewHolder.nativeads_relativelayout.setVisibility(View.GONE);
                // Glide loads the file path into the image view and ties the request to the
                // activity's lifecycle.
                Glide.with(mActivity).load(afile.getPath()).into(viewHolder.imageView);

                // The tag must be set before setChecked: setChecked on a recycled box fires
                // checkChange, which adds or removes whatever file the tag names, so with the old
                // tag it would change the previous file's pick. Because the new state matches the
                // file's membership, the call leaves the checked list unchanged.
                viewHolder.checkBox.setTag(afile);
                viewHolder.checkBox.setChecked(mapp.getCheckditems().contains(afile));
                // The box ignores taps; the image's click listener below flips it, and that flip
                // runs onCheckedChanged, which updates the checked list and the import button.
                viewHolder.checkBox.setClickable(false);

                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (viewHolder.checkBox.isChecked()) {
                            viewHolder.checkBox.setChecked(false);
                        } else {
                            viewHolder.checkBox.setChecked(true);
                        }
                    }
                });
            }

            return view;
        }



        /**
         * Binds a loaded native ad to the row's ad view and keeps it in unifiedNativeAd11 so
         * nativead_onDestroy can release it; loading_NativeAds gives every ad slot the same
         * NativeAd object.
         */
        private void populateContentAdView(NativeAd nativeAd, ViewHolder viewHolder) {
            unifiedNativeAd11 = nativeAd;

            // Set the media view.
            viewHolder. native_ads_unifiedNativeAdView.setMediaView(viewHolder.native_ads_media);

            // Register the native ad with its view so the SDK fills in the MediaView.
            viewHolder.native_ads_unifiedNativeAdView.setNativeAd(nativeAd);


            // Get the video controller for the ad.
            VideoController vc = nativeAd.getMediaContent().getVideoController();

            // The video callback only forwards onVideoEnd to its default.
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }

        /**
         * Called from onDestroy; only the ad last passed to populateContentAdView is destroyed,
         * and nothing happens if no ad row was ever drawn.
         */
        public void nativead_onDestroy() {
            if (unifiedNativeAd11 != null) {
                unifiedNativeAd11.destroy();
            }
        }

        private class ViewHolder {
            RelativeLayout imageview_relativelayout;
            ImageView imageView;
            CheckBox checkBox;

            RelativeLayout nativeads_relativelayout;
            NativeAdView native_ads_unifiedNativeAdView;
            MediaView native_ads_media;
        }
    }

    /**
     * Works out the list indices for the ad entry and requests one ad; nothing happens if ad
     * removal was bought or the folder is empty. On a tablet the first slot is 15, with one more
     * every 30 after it; on a phone the first slot is 10, with one more every 20.
     */
    private void shownativeAds() {
        if (!mapp.getIsBuyGoogleAds()) {
            ArrayList<Integer> nativeads_position_list = new ArrayList<>();
            nativeads_position_list.clear();
            if (mapp.isPad()){
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    if (currentFolder.size() >= 15 * 3) {
                        nativeads_position_list.add(15);//先确定第一个出现的位置，每隔30个插入一个。
                        // Example: 100 images give (100 - 15) / 30 = 2 more slots, so the slots
                        // are 15, 45 and 75; 44 images go to the branch below and get only slot
                        // 15.
                        int position_size = (currentFolder.size() - 15) / 30;
                        for (int i = 1; i <= position_size; i++) {
                            nativeads_position_list.add(30 * i + 15);//从第15个开始。添加后面每隔30个的位置。
                        }
                    } else if (currentFolder.size() >= 15) {
                        nativeads_position_list.add(15);
                    } else if (currentFolder.size() >= 1) {
                        // Using the size as the index puts the ad after the last image; for
                        // example, 8 images give slot 8.
                        nativeads_position_list.add(currentFolder.size());//如果已经不足15添加一个了。就添加最后一个。
                    }

                    if (nativeads_position_list.size() > 0) {
                        loading_NativeAds(nativeads_position_list);
                    }
                }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    if (currentFolder.size() >= 15 * 3) {
                        nativeads_position_list.add(15);//先确定第一个出现的位置，每隔30个插入一个。
                        int position_size = (currentFolder.size() - 15) / 30;
                        for (int i = 1; i <= position_size; i++) {
                            nativeads_position_list.add(30 * i + 15);//从第15个开始。添加后面每隔30个的位置。
                        }
                    } else if (currentFolder.size() >= 15) {
                        nativeads_position_list.add(15);
                    } else if (currentFolder.size() >= 1) {
                        nativeads_position_list.add(currentFolder.size());//如果已经不足15添加一个了。就添加最后一个。
                    }

                    if (nativeads_position_list.size() > 0) {
                        loading_NativeAds(nativeads_position_list);
                    }
                }
            }else{
                if (currentFolder.size() >= 10 * 3) {
                    nativeads_position_list.add(10);//先确定第一个出现的位置，每隔20个插入一个。
                    // Example: 75 images give (75 - 10) / 20 = 3, so the slots are 10, 30, 50 and
                    // 70; 29 images get only slot 10, and 5 images get slot 5.
                    int position_size = (currentFolder.size() - 10) / 20;
                    for (int i = 1; i <= position_size; i++) {
                        nativeads_position_list.add(20 * i + 10);//从第10个开始。添加后面每隔20个的位置。
                    }
                } else if (currentFolder.size() >= 10) {
                    nativeads_position_list.add(10);
                } else if (currentFolder.size() >= 1) {
                    nativeads_position_list.add(currentFolder.size());//如果已经不足10添加一个了。就添加最后一个。
                }

                if (nativeads_position_list.size() > 0) {
                    loading_NativeAds(nativeads_position_list);
                }
            }
        }
    }

    /**
     * Requests one native ad that starts muted; when it loads, the ad is spliced into
     * currentFolder at the given indices and the grid is refreshed. A failed load is only logged,
     * so the grid stays without ads.
     */
    public void loading_NativeAds(final ArrayList<Integer> nativeads_position_list) {
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setRequestMultipleImages(false)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                .setReturnUrlsForImageAssets(false)
                .build();

        AdLoader adLoader = new AdLoader.Builder(mActivity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {

                    @Override
                    public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {//成功加载原生广告。
                        // Old ad entries are removed first, walking backward so a removal doesn't
                        // shift entries not yet visited; a second load therefore replaces earlier
                        // ad slots instead of adding to them.
                        if (currentFolder != null) {
                            for (int k = currentFolder.size() - 1; k >= 0; k--) {
                                if (currentFolder.get(k).getIsNativeAds()) {//如果是广告就删除，如果不是广告就不动。
                                    currentFolder.remove(currentFolder.get(k));
                                }
                            }

                            // One entry object holding the one loaded ad fills every slot.
                            AlbumFile afileads = new AlbumFile();
                            afileads.setIsNativeAds(true);
                            afileads.setUnifiedNativeAd(nativeAd);

                            // The indices apply to the growing list in ascending order, so each
                            // insert shifts the later images by one: with slots 10 and 30, the
                            // first ad follows images 0 to 9 and the second follows the next 19
                            // images. The size check accepts an index equal to the size, which
                            // appends.
                            for (int i = 0; i < nativeads_position_list.size(); i++) {
                                if (currentFolder.size() >= nativeads_position_list.get(i)) {
                                    currentFolder.add(nativeads_position_list.get(i), afileads);
                                }
                            }

                            // The adapter shares currentFolder, so notifying it is enough; a new
                            // adapter is built only if the ad arrives before one exists.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter = new MyAdapter(LocalAlbumDetailActivity.this, currentFolder);
                                gridView.setAdapter(adapter);
                            }
                        }
                    }
                })
                .withNativeAdOptions(adOptions)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        Log.i("TAG", "errorCode==========Failed to load native ad: " + errorCode);
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //处理图片，并跳转到detect页面。
            case R.id.albumimport_textview:
                if (!tool.isFastClick()) {//防止多次点击重复进入程序
                    // The button is disabled while nothing is picked, and the null and size checks
                    // below also stop an empty import.
                    ArrayList<AlbumFile> checkditems = mapp.getCheckditems();
                    if (checkditems != null && checkditems.size() > 0) {
                        // A single pick goes to Activity_Detect: its path is stored on the
                        // application object both as a Uri and as a string, and the source and
                        // clipping flags are set to false.
                        if (checkditems.size() == 1) {
                            String path = checkditems.get(0).getPath();
                            mapp.setPhotoUri(Uri.parse(checkditems.get(0).getPath()));
                            mapp.setPhotopath(path);
                            mapp.setPhotofrom(false);
                            mapp.setIs_editphoto_clipping(false);
                            startActivity(new Intent(this, Activity_Detect.class));

                            finish();
                        } else {
                            // Several picks go to the batch screen: their paths are copied, in the
                            // order they were picked, into a list on the application object, and
                            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing
                            // instance of that screen.
                            mapp.setMoreGallary(true);
                            ArrayList<String> picpath = new ArrayList<>();
                            for (int i = 0; i < checkditems.size(); i++) {
                                picpath.add(checkditems.get(i).getPath());
                            }
                            mapp.setPicturepath(picpath);
                            Intent intent = new Intent(context, Activity_MoreProcess1.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                }
                break;
            // The back button opens LocalAlbumActivity before finishing, while the system back key
            // uses only the default behavior in onBackPressed.
            case R.id.album_back:
                //返回
                startActivity(new Intent(this, LocalAlbumActivity.class));
                finish();

                break;

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        checkChange(compoundButton, b);
    }

    /**
     * Keeps the application's checked list in step with one check box: the tag names the file, and
     * the contains checks prevent duplicate adds and removals of absent files. The import button
     * is then redrawn; checking a third file makes it end in (3) and stay enabled, while
     * unchecking the last file shows (0) in the light color and disables it.
     */
    public void checkChange(CompoundButton compoundButton, boolean ischeck) {
        if (!ischeck) {
            if (mapp.getCheckditems().contains(compoundButton.getTag())) {
                mapp.getCheckditems().remove(compoundButton.getTag());
            }
        } else {
            if (!mapp.getCheckditems().contains(compoundButton.getTag())) {
                mapp.getCheckditems().add((AlbumFile) compoundButton.getTag());
            }
        }
        if (mapp.getCheckditems().size() > 0) {
            albumimport_textview.setText(getResources().getString(R.string.import1) + "(" + mapp.getCheckditems().size() + ")");
            albumimport_textview.setTextColor(ContextCompat.getColor(context, R.color.white));
            albumimport_textview.setEnabled(true);
        } else {
            albumimport_textview.setText(getResources().getString(R.string.import1) + "(" + 0 + ")");
            albumimport_textview.setTextColor(ContextCompat.getColor(context, R.color.light));
            albumimport_textview.setEnabled(false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaReadTask != null) {
            // Cancels a scan still in progress when the screen closes.
            mMediaReadTask.cancel(true);
        }
        if (adapter != null) {
            // Releases the native ad held by the adapter.
            adapter.nativead_onDestroy();
        }
    }
}
