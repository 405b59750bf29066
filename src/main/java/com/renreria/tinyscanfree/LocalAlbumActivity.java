/*
 * Shows two lists the user switches between with the pdf_or_image button: media folders found by a
 * MediaStore scan, and a browser of directories and PDF files under the external storage root.
 * Folders come either from the list the application has cached or from a MediaReadTask, whose
 * callback stores them in the application and builds FolderAdapter, while native ads are loaded
 * and added to that same list as extra AlbumFolder rows. getFileDir rebuilds the browser for one
 * directory and sets parent, canfinish and the title, which the back button and back key then use
 * to go up a level. When StorageUtils.isAndroid11 is true, the PDF list depends on a stored
 * counter or the all-files permission, and onResume checks the result after a permission request.
 * Picking a folder opens LocalAlbumDetailActivity by index, and picking a PDF passes its path to
 * the application and opens Activity_MoreProcess1.
 */
package com.renreria.tinyscanfree;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevio.tools.Android11PermissionsUtils;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements MediaReadTask.Callback so the background media scan can hand its folders to
 * onScanCallback.
 */
public class LocalAlbumActivity extends BaseActivity implements MediaReadTask.Callback {

    private LocalAlbumActivity mActivity;
    private ProgressBar local_album_progreebar;
    private FolderAdapter folderAdapter;
    private MyApplication mapp;

    private TextView pdf_or_image;

    ListView listView;
    ListView pdflist;

    List<String> folderNames;

    /**
     * True while the browser shows rootPath, so back closes the activity instead of going up a
     * directory.
     */
    boolean canfinish = true;
    /**
     * Parent directory of the folder on screen, set by getFileDir only when it is not at the root.
     */
    String parent;
    TextView title;
    private ListAdapter adapter;
    /**
     * Rows of the PDF browser; the click listener indexes this list by position, so getFileDir
     * always replaces it together with the adapter built from it.
     */
    private ArrayList<FileIterm> items = null;
    /**
     * getFileDir checks for the root with String.equals, so only this exact path string counts as
     * the top level.
     */
    private String rootPath = StorageUtils.getEnvironment_external().getPath();
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Set just before the all-files permission request so that onResume acts on the outcome once
     * and then clears it.
     */
    private boolean isrequest_succes = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album);
        MyApplication.activityList.add(this);
        mActivity = LocalAlbumActivity.this;
        listView = findViewById(R.id.local_album_list);
        pdflist = findViewById(R.id.local_pdf_list);
        // The folder list is shown first, and the toggle swaps which of the two ListViews is
        // visible.
        listView.setVisibility(View.VISIBLE);
        pdflist.setVisibility(View.GONE);
        preferences = StorageUtils.getpreferences(mActivity);
        editor = preferences.edit();

        mapp = (MyApplication) getApplication();
        // Phones are locked to portrait, and rotation is allowed only when the application reports
        // a pad.
        if(!mapp.isPad()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mapp.initImageLoader(mActivity);

        local_album_progreebar = findViewById(R.id.local_album_progreebar);

        pdf_or_image = findViewById(R.id.pdf_or_image);
        if(StorageUtils.isAndroid11(mActivity)){
            // When the counter is 1 and the application flag is false, the toggle is hidden, so
            // the PDF list cannot be opened from this screen.
            int pdf_image_times = preferences.getInt("newUser_4.6.6_159", -1);//-1 表示初始化值
            if (pdf_image_times==1) {
                if (!mapp.is_exsit_MANAGE_EXTERNAL_STORAGE_xml){
                    pdf_or_image.setVisibility(View.GONE);
                }
            }
        }
        pdf_or_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going from folders to PDFs may need permission; going back to folders never
                // does. After a switch the label reads the image string so the same button offers
                // the way back.
                if(listView.getVisibility()==View.VISIBLE) {
                    if(StorageUtils.isAndroid11(mActivity)){
                        int pdf_image_times = preferences.getInt("newUser_4.6.6_159", -1);//-1 表示初始化值
                        if (pdf_image_times==-1) {
                            pdf_or_image.setText(mActivity.getResources().getString(R.string.image));
                            listView.setVisibility(View.GONE);
                            pdflist.setVisibility(View.VISIBLE);
                        } else {
                            if(Android11PermissionsUtils.getAndroid11_allaccessfiles_permission()){
                                pdf_or_image.setText(mActivity.getResources().getString(R.string.image));
                                listView.setVisibility(View.GONE);
                                pdflist.setVisibility(View.VISIBLE);
                            }else{
                                // The permission screen leaves this activity, so the result is
                                // handled in onResume rather than here.
                                isrequest_succes = true;
                                Android11PermissionsUtils.requestAccessPdf_Permission(mapp,mActivity,0 );
                            }
                        }
                    }else{
                        pdf_or_image.setText(mActivity.getResources().getString(R.string.image));
                        listView.setVisibility(View.GONE);
                        pdflist.setVisibility(View.VISIBLE);
                    }
                }else{
                    pdf_or_image.setText(mActivity.getResources().getString(R.string.pdf));
                    listView.setVisibility(View.VISIBLE);
                    pdflist.setVisibility(View.GONE);
                }
            }
        });

        title = findViewById(R.id.album_title);
        // The PDF list is filled at start only when access is allowed; otherwise pdflist has no
        // adapter until onResume sees the permission granted and calls getFileDir.
        if(StorageUtils.isAndroid11(mActivity)){
            int pdf_image_times = preferences.getInt("newUser_4.6.6_159", -1);//-1 表示初始化值
            if (pdf_image_times==-1) {
                getFileDir(rootPath);
            } else {
                if(Android11PermissionsUtils.getAndroid11_allaccessfiles_permission()){
                    getFileDir(rootPath);
                }
            }
        }else{
            getFileDir(rootPath);
        }
        // Does the same as the hardware back key in onKeyDown: finish at the root, otherwise show
        // the parent directory.
        findViewById(R.id.album_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canfinish) {
                    finish();

                }else {
                    getFileDir(parent);
                }

            }
        });
        // Only the row index goes to the detail activity, so its meaning depends on the order of
        // mAlbumFolders, which FolderAdapter sorted and ad rows may have shifted.
        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to the new one
        // before this one finishes.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(LocalAlbumActivity.this,LocalAlbumDetailActivity.class);
                intent.putExtra("local_folder_position", i);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                finish();
            }
        });

        // mAlbumFolders becomes the same list object the application holds, so removing ad rows
        // here and sorting in FolderAdapter also change the cached list. A scan runs, with the
        // spinner shown, only when that cache is empty.
        if(mapp.getmAlbumFolders().size()>0){
            mAlbumFolders = mapp.getmAlbumFolders();
            // Ad rows left in the cached list from an earlier visit refer to destroyed ads.
            for(int i=mAlbumFolders.size()-1;i>=0;i--){
                if(mAlbumFolders.get(i).getIsNativeAds()){
                    mAlbumFolders.remove(i);
                }
            }
            initAdapter();
        }else{
            local_album_progreebar.setVisibility(View.VISIBLE);
            MediaReader mediaReader = new MediaReader(LocalAlbumActivity.this,null,null,null,true);
            mMediaReadTask = new MediaReadTask(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE, null, mediaReader, LocalAlbumActivity.this);
            mMediaReadTask.execute();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume but does something only right after a permission request; when it
        // is granted it opens the PDF list and reloads it from the root.
        if(isrequest_succes){//已经执行完请求权限的操作了
            isrequest_succes = false;
            if(Android11PermissionsUtils.getAndroid11_allaccessfiles_permission()){//权限已经被开启
                pdf_or_image.setText(mActivity.getResources().getString(R.string.image));
                listView.setVisibility(View.GONE);
                pdflist.setVisibility(View.VISIBLE);
                Toast.makeText(mActivity,mActivity.getResources().getString(R.string.allowaccess),Toast.LENGTH_SHORT).show();
                getFileDir(rootPath);
            }else{
                Toast.makeText(mActivity,mActivity.getResources().getString(R.string.accessdenied),Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Keeps the back row first, then names not starting with "." before hidden ones, each group
     * ordered without regard to case. For example Back to ../, Docs, a.pdf and .cache sort as Back
     * to ../, a.pdf, Docs, .cache.
     */
    Comparator<FileIterm> comparator2 = new Comparator<FileIterm>() {
        @Override
        public int compare(FileIterm lhs, FileIterm rhs) {
            if(lhs.getName().equals("Back to ../")){
                return -1;
            }
            if(rhs.getName().equals("Back to ../")){
                return 1;
            }
            if(lhs.getName().startsWith(".")&&rhs.getName().startsWith(".")) {
                return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            }else if(!lhs.getName().startsWith(".")&&!rhs.getName().startsWith(".")){
                return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
            }else if(lhs.getName().startsWith(".")
                    ){
                return 1;
            }else{
                return -1;
            }
        }
    };

    private ArrayList<AlbumFolder> mAlbumFolders;
    private MediaReadTask mMediaReadTask;

    @Override
    public void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles) {
        // Stores the scan result in the application so the next visit reuses it and skips the
        // scan.
        mAlbumFolders = albumFolders;
        mapp.setmAlbumFolders(mAlbumFolders);
        local_album_progreebar.setVisibility(View.GONE);
        initAdapter();
    }

    /**
     * Rebuilds the browser for one directory and replaces the adapter and click listener each
     * time. listFiles returns null for a path it cannot list, and then only the back row, if any,
     * is shown.
     */
    private void getFileDir(String filePath) {
        items = new ArrayList<FileIterm>();

        File f = new File(filePath);
        File[] files = f.listFiles();

        // Below the root, a back row pointing at the parent directory is added, so tapping it goes
        // up just like the back key.
        if (!filePath.equals(rootPath)) {
            FileIterm iterm = new FileIterm();
            iterm.setName("Back to ../");
            parent = f.getParent();
            iterm.setIspdf(false);
            iterm.setPath(f.getParent());
            items.add(iterm);
            canfinish = false;
            title.setText(f.getName());
        } else {
            canfinish = true;
            title.setText(R.string.photo);
        }
        if(files!=null) {
            for (File file : files) {
                // Unreadable entries are skipped. Only directories and files that ispdf accepts
                // are kept, and any name containing "stiderc" is dropped.
                if(!file.canRead()){
                    continue;
                }
                if (file.isDirectory()
                        || file.isFile() && ispdf(file)
                        ) {
                    if(file.getName().contains("stiderc")){
                        continue;
                    }
                    FileIterm mFiles = new FileIterm();
                    mFiles.setName(file.getName());
                    mFiles.setPath(file.getPath());

                    if (file.isFile() && ispdf(file)) {
                        mFiles.setIspdf(true);
                    } else {
                        mFiles.setIspdf(false);
                    }

                    items.add(mFiles);
                }
            }
        }
        // Sorting puts the back row at index 0, because comparator2 ranks it ahead of every other
        // name.
        Collections.sort(items, comparator2);
        adapter = new ListAdapter(this, items);

        pdflist.setAdapter(adapter);
        pdflist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long id) {

                // A directory row, including the back row, moves the browser into that path. A
                // file row hands the app a one-item path list and leaves this screen.
                File file = new File(items.get(position).getPath());
                if(!file.canRead()){
                    return;
                }
                if (file.isDirectory()) {
                    getFileDir(file.getPath());
                } else {
                    ArrayList<String> selectedphotos = new ArrayList<>();
                    selectedphotos.add(file.getPath());
                    mapp.setPdfPath(selectedphotos);
                    startActivity(new Intent(mActivity,Activity_MoreProcess1.class));
                    finish();
                }

            }
        });
    }

    /**
     * Matches ".pdf" anywhere in the name, not only at the end, so "a.pdf.bak" is listed as a PDF
     * too.
     */
    public boolean ispdf(File file) {
        String filename = file.getName();

        return filename.contains(".pdf");
    }

    public class FileIterm {
        String name;
        String path;
        String modifyTime;
        boolean ispdf = false;

        public boolean isIspdf() {
            return ispdf;
        }

        public void setIspdf(boolean ispdf) {
            this.ispdf = ispdf;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }



        public String getModifyTime() {
            return modifyTime;
        }

        public void setModifyTime(String modifyTime) {
            this.modifyTime = modifyTime;
        }

    }

    public final class ListItemView {
        public TextView tv;
        public ImageView img;
    }

    /**
     * Draws each FileIterm as a name plus an icon, using the PDF icon for files and the folder
     * icon for directories and the back row.
     */
    private class ListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        private View mView;

        private ArrayList<FileIterm> Objs;

        public ListAdapter(Context context, ArrayList<FileIterm> obj) {
            this.mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.Objs = obj;

        }

        @Override
        public int getCount() {
            return Objs.size();
        }

        @Override
        public FileIterm getItem(int position) {
            return Objs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ListItemView holder;

            // A new row is inflated only when no recycled view is given; the holder saved in the
            // tag avoids repeated findViewById calls.
            if (convertView == null) {
                holder = new ListItemView();
                view = mInflater.inflate(
                        R.layout.pdflist_item, null);

                holder.img = view
                        .findViewById(R.id.pdflist_image);

                holder.tv = view
                        .findViewById(R.id.pdflist_name);

                view.setTag(holder);

            } else {
                view = convertView;
                holder = (ListItemView) view.getTag();
            }

            FileIterm os = getItem(position);
            holder.tv.setText(os.getName());
            if (os.isIspdf()) {
                holder.img.setImageResource(R.drawable.dialog_share_pdf);
            } else {
                holder.img.setImageResource(R.drawable.movein_wenjianjia);
            }

            return view;
        }
    }

    /**
     * The ad request starts before the adapter exists; its callback later adds to the list that
     * this adapter has meanwhile sorted.
     */
    public void initAdapter(){
        shownativeAds();
        folderAdapter = new FolderAdapter(mActivity,mAlbumFolders);
        listView.setAdapter(folderAdapter);
    }

    /**
     * No ad is requested when the application reports ads bought or when there are no folders. The
     * slot is min(size, 6): with 10 folders the ad becomes row index 6, and with 3 folders index
     * 3, after the last folder.
     */
    private void shownativeAds() {
        if (!mapp.getIsBuyGoogleAds()&&mAlbumFolders.size()>=1) {
            if(mAlbumFolders.size()>=6){
                loading_NativeAds(6);
            }else{
                loading_NativeAds(mAlbumFolders.size());
            }

        }
    }

    /**
     * The ad is set to start muted, to return a single image, and to place its AdChoices icon at
     * the top left.
     */
    public void loading_NativeAds(int postion) {

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .setRequestMultipleImages(false)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                .setReturnUrlsForImageAssets(false)
                .build();

        AdLoader adLoader = new AdLoader.Builder(LocalAlbumActivity.this, "ca-app-pub-0000000000000000/0000000000")
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        // Any ad row already in the list is removed first, so the list holds at
                        // most one ad row when a new ad arrives.
                        for(int i=mAlbumFolders.size()-1;i>=0;i--){
                            if(mAlbumFolders.get(i).getIsNativeAds()){
                                mAlbumFolders.remove(mAlbumFolders.get(i));
                            }
                        }
                        if(folderAdapter!=null){
                            folderAdapter.notifyDataSetChanged();
                        }
                        AlbumFolder imageModle= new AlbumFolder();
                        imageModle.setIsNativeAds(true);
                        imageModle.setUnifiedNativeAd(nativeAd);
                        // The slot was fixed when the ad was requested; if the list has since
                        // shrunk below it, the ad is not shown. When no adapter exists yet, one is
                        // created here so the ad still appears.
                        if(mAlbumFolders.size()>=postion) {
                            mAlbumFolders.add(postion,imageModle);
                            if(folderAdapter!=null){
                                folderAdapter.notifyDataSetChanged();
                            }else{
                                folderAdapter = new FolderAdapter(mActivity, mAlbumFolders);
                                listView.setAdapter(folderAdapter);
                            }
                        }

                    }
                })
                .withNativeAdOptions(adOptions)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        Log.i("TAG", "errorCode==========Failed to load native ad: "
                                + errorCode);
                    }
                })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Draws both folder rows and native ad rows in one item layout, showing whichever half fits
     * each entry.
     */
    public class FolderAdapter extends BaseAdapter {
        ArrayList<AlbumFolder> folders;
        Context context;

        FolderAdapter(Context c, ArrayList<AlbumFolder> fs) {
            folders = fs;
            context = c;
            folderNames = new ArrayList<String>();
            // Sorts the given list in place by file count, largest first. Because that list is
            // shared with the application, the cached order changes too, and row indexes follow
            // this order.
            Collections.sort(folders, new Comparator<AlbumFolder>() {
                @Override
                public int compare(AlbumFolder albumFolder, AlbumFolder t1) {
                    Integer a = albumFolder.getAlbumFiles().size();
                    Integer t = t1.getAlbumFiles().size();
                    return t.compareTo(a);
                }
            });
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A recycled view is used only if it carries a ViewHolder tag; otherwise a new row is
            // inflated and all its views are looked up once.
            if (convertView != null && convertView.getTag() != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            else {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_albumfoler, null);
                holder.item_linearlayout = convertView.findViewById(R.id.item_linearlayout);
                holder.imageView = convertView.findViewById(R.id.imageView);
                holder.textView_title = convertView.findViewById(R.id.textview_title);
                holder.textView_count = convertView.findViewById(R.id.textview_count);

                holder.nativeads_relativelayout =convertView.findViewById(R.id.nativeads_relativelayout);
                holder.native_ads_unifiedNativeAdView =convertView.findViewById(R.id.native_ads_unifiedNativeAdView);
                holder.native_ads_media = convertView.findViewById(R.id.native_ads_media);
                holder.native_ads_textview1 = convertView.findViewById(R.id.native_ads_textview1);
                holder.native_ads_textview2 =  convertView.findViewById(R.id.native_ads_textview2);
                holder.native_ads_textview3 = convertView.findViewById(R.id.native_ads_textview3);
                convertView.setTag(holder);
            }
            if(folders.get(position).getIsNativeAds()){
                holder.nativeads_relativelayout.setVisibility(View.VISIBLE);
                holder.item_linearlayout.setVisibility(View.GONE);
                populateContentAdView(folders.get(position).getUnifiedNativeAd(), holder);
            }else{
                holder.nativeads_relativelayout.setVisibility(View.GONE);
                holder.item_linearlayout.setVisibility(View.VISIBLE);
                String name = folders.get(position).getName();
                holder.textView_title.setText(name);
                // Ad entries are removed from the folder's file list before counting, so the count
                // and the first-file thumbnail cover real files only. This edits the shared data
                // each time a row is drawn.
                for(int i=folders.get(position).getAlbumFiles().size()-1;i>=0;i--){
                    if(folders.get(position).getAlbumFiles().get(i).getIsNativeAds()){
                        folders.get(position).getAlbumFiles().remove(folders.get(position).getAlbumFiles().get(i));
                    }
                }
                holder.textView_count.setText(folders.get(position).getAlbumFiles().size()+"");
                if(folders.get(position).getAlbumFiles().size()>0) {
                    // The thumbnail is the first file's path loaded through Glide; for an empty
                    // folder no image is loaded.
                    Glide.with(mActivity).load(folders.get(position).getAlbumFiles().get(0).getPath()).into(holder.imageView);
                }
            }

            return convertView;
        }

        private class ViewHolder {
            LinearLayout item_linearlayout;
            ImageView imageView;
            TextView textView_title;
            TextView textView_count;
            RelativeLayout nativeads_relativelayout;
            NativeAdView native_ads_unifiedNativeAdView;
            MediaView native_ads_media;
            TextView native_ads_textview1;
            TextView native_ads_textview2;
            Button native_ads_textview3;
        }

        /**
         * Only the ad most recently bound in getView is held here, so nativead_onDestroy can
         * destroy only that one.
         */
        private NativeAd unifiedNativeAd;

        /**
         * The asset views are registered on the NativeAdView before setNativeAd, which lets the
         * SDK link clicks and impressions to those views.
         */
        private void populateContentAdView(NativeAd nativeAd, ViewHolder holder) {
            unifiedNativeAd = nativeAd;
            NativeAdView adView = holder.native_ads_unifiedNativeAdView;
            adView.setMediaView(holder.native_ads_media);
            adView.setHeadlineView(holder.native_ads_textview1);
            adView.setBodyView(holder.native_ads_textview2);
            adView.setCallToActionView(holder.native_ads_textview3);
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());

            // INVISIBLE rather than GONE keeps the button's space, so the layout keeps its shape
            // when there is no call to action.
            if (nativeAd.getCallToAction() == null) {
                holder.native_ads_unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
            } else {
                holder.native_ads_unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button)holder.native_ads_unifiedNativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }

            adView.setNativeAd(nativeAd);
            VideoController vc = nativeAd.getMediaContent().getVideoController();
            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                @Override
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }

        public void nativead_onDestroy() {
            if (unifiedNativeAd != null) {
                unifiedNativeAd.destroy();
            }
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {


        // The back key is always consumed, so the default back behaviour never runs; it either
        // goes up a directory or finishes at the root.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (canfinish) {
                finish();
            }else {
                getFileDir(parent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the scan to cancel so it does not report to an activity that is already destroyed.
        if(mMediaReadTask!=null){
            mMediaReadTask.cancel(true);
        }
        if(folderAdapter!=null){
            folderAdapter.nativead_onDestroy();
        }

    }
}
