package com.renreria.tinyscanfree.MoreBacthProcess;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.obrevio.tools.Utils;
import com.garleDex.DataBaseDao;
import com.garleDex.DatebaseUtil;
import com.talnevan.entity.Document_DataBaseDao;
import com.renreria.tinyscanfree.BaseActivity;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;
import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Screen for batch-processing many scanned pages. The page list always ends with one extra entry
 * flagged is_addpages that holds no image, so the real page count is size()-1.
 */
public class Activity_MoreProcess1 extends BaseActivity{

    private TextView more_process_pages_textview;
    private ProgressBar process_progreebar;
    private ArrayList<MoreProcess_allImageprocessDao> current_imageprocessDao_list;
    private MoreprocessAdapter adapter;
    private Activity_MoreProcess1 mActivity;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private HashMap<String, SoftReference<Bitmap>> imageCache;


    /**
     * Page number starting at 1. Index into current_imageprocessDao_list with num-1. When num-1
     * equals size()-1 it points at the add-pages entry.
     */
    private int num=1;
    private Context context;
    private String path;
    private String compressJpeg_Path;

    private DatebaseUtil datebaseUtil;

    private ArrayList<String> all_process_image_list=new ArrayList<String>();
    private ArrayList<String> all_makefolder_list=new ArrayList<String>();
    private MyApplication mapp;

    private float degree=0;

    /**
     * Writes database rows for the processed pages. If new folders were made, each gets a document
     * row, and a sync row is added for each page whose directory equals that folder. Otherwise
     * every page gets a sync row under the current folder id in preferences.
     */
    private void setDatabase_document_and_image(){
        if( all_makefolder_list.size()>0){//说明创建了很多新的文件夹
            for (String makefolder_path : all_makefolder_list) {
                File makefolder=new File(makefolder_path);
                String Document_id=Utils.getUUID();
                Document_DataBaseDao document= new Document_DataBaseDao();
                document.setDocument_id(Document_id);
                document.setDocumentName(makefolder.getName());
                document.setDocment_path(makefolder.getPath());
                document.setCredteDate(new Date().getTime());
                document.setLastModifiDate(new Date().getTime());//默认修改时间也是此刻
                String root_id=preferences.getString("folder_root_path_id", Utils.main_parent_id);
                String enpty_folder_targetid="";
                // The parent id is the last segment of the root path id, so "a/b/c" gives "c".
                // split drops trailing empty strings, so the else branch runs only when root_id is
                // made of slashes alone. An empty root_id still yields one empty segment.
                String[] ytu=root_id.split("/");
                if( ytu.length>0){
                    enpty_folder_targetid=	ytu[ytu.length-1];
                }else{
                    enpty_folder_targetid="";
                }
                document.setParents_id(enpty_folder_targetid);
                // The path id extends the root path with the new id, so root "a/b" and id X give
                // "a/b/X".
                document.setCurrent_path_id(preferences.getString("folder_root_path_id", Utils.main_parent_id)+"/"+Document_id);
                document.setIsDelete(0);
                if( preferences.getBoolean("where",false)){
                    document.setTags("");
                }else{
                    // A tag is stored with a "%" suffix only when the selected index is above 1
                    // and the tag list is loaded. When "where" is true the document never gets a
                    // tag.
                    if(preferences.getInt("main_tag_select_index",0)>1&&mapp.getMain_tagslist()!=null){
                        document.setTags(mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index",0)).getTagsName()+"%");
                    }else {
                        document.setTags("");
                    }
                }
                document.setPassword_lock("");		        //Identification encryption document

                datebaseUtil.insert_app_Document_table(document);
                // These keys are overwritten on every loop pass, so after the loop they hold the
                // last inserted folder's ids. commit() writes synchronously before the next folder
                // is handled.
                editor.putString("folder_path_current_id", document.getDocument_id());//将插入的文件夹的id值更新当前的id值
                editor.putString("document_root_path_id", document.getCurrent_path_id());//用于document的
                editor.commit();
                // The parent folder's modified date is refreshed only when the parent is not the
                // main root.
                if(!Utils.main_parent_id.equals(enpty_folder_targetid)) {
                    //此处修改父级文件夹的修改时间
                    Utils.ChangeFolderLastModifidate(enpty_folder_targetid,datebaseUtil);
                }
                //用于document和image之间的

                if (current_imageprocessDao_list!=null){
                    for (MoreProcess_allImageprocessDao moreProcess_allImageprocessDao : current_imageprocessDao_list) {
                        // Skips the trailing add-pages entry, which has no image path.
                        if (!moreProcess_allImageprocessDao.getIs_addpages()){
                            String process_path_str=moreProcess_allImageprocessDao.getCurrentprocess_imagepath();
                            // The directory is everything before the last "/", for example
                            // "/d/f/1.jpg" gives "/d/f". The match with makefolder.getPath() is
                            // exact string equality. A page whose directory matches none of the
                            // made folders gets no row in this branch.
                            String image_parentpath=process_path_str.substring(0, process_path_str.lastIndexOf("/"));
                            if (image_parentpath.equals(makefolder.getPath())) {
                                File imageFile=new File(process_path_str);
                                DataBaseDao dataBaseDao_table= new DataBaseDao();
                                dataBaseDao_table.setUpload_success_date("");
                                dataBaseDao_table.setIsUpload_success(0);
                                dataBaseDao_table.setIsUpload(1);
                                dataBaseDao_table.setOnedriveId("");
                                dataBaseDao_table.setDropboxId("");
                                dataBaseDao_table.setOnenoteId("");
                                dataBaseDao_table.setEnvrnoteId("");
                                dataBaseDao_table.setBoxId("");
                                dataBaseDao_table.setDriveId("");
                                dataBaseDao_table.setIsDelete(0);
                                dataBaseDao_table.setDocumentName(makefolder.getName());

                                dataBaseDao_table.setFilepath(imageFile.getPath());
                                dataBaseDao_table.setParents_id(Document_id);
                                // The length is read after processing, so it is the final file
                                // size. File.length() returns 0 for a missing file.
                                dataBaseDao_table.setFile_length(imageFile.length());
                                dataBaseDao_table.setFile_name(imageFile.getName());
                                dataBaseDao_table.setFile_show_name("");
                                dataBaseDao_table.setCredteDate(new Date().getTime());
                                //文件的修改时间
                                dataBaseDao_table.setLastModifiDate(new Date().getTime());
                                // Each new sync row starts with empty cloud ids, an empty success
                                // date and a success flag of 0.
                                datebaseUtil.insert_Synchronize_table(dataBaseDao_table);
                            }
                        }
                    }
                }



            }
        }else{//说明没有创建文件夹
            //用于document和image之间的
            if (current_imageprocessDao_list!=null){
                for (MoreProcess_allImageprocessDao moreProcess_allImageprocessDao : current_imageprocessDao_list) {
                    if (!moreProcess_allImageprocessDao.getIs_addpages()){
                        String image_path=moreProcess_allImageprocessDao.getCurrentprocess_imagepath();
                        File imageFile=new File(image_path);
                        DataBaseDao dataBaseDao_table= new DataBaseDao();
                        dataBaseDao_table.setUpload_success_date("");
                        dataBaseDao_table.setIsUpload_success(0);
                        dataBaseDao_table.setIsUpload(1);
                        dataBaseDao_table.setOnedriveId("");
                        dataBaseDao_table.setDropboxId("");
                        dataBaseDao_table.setOnenoteId("");
                        dataBaseDao_table.setEnvrnoteId("");
                        dataBaseDao_table.setBoxId("");
                        dataBaseDao_table.setDriveId("");
                        dataBaseDao_table.setIsDelete(0);
                        dataBaseDao_table.setDocumentName(preferences.getString("folder_name", ""));
                        dataBaseDao_table.setFilepath(imageFile.getPath());

                        // Pages go under the current folder id, falling back to the main root id
                        // when none is stored.
                        dataBaseDao_table.setParents_id(preferences.getString("folder_path_current_id", Utils.main_parent_id));
                        dataBaseDao_table.setFile_length(imageFile.length());
                        dataBaseDao_table.setFile_name(imageFile.getName());
                        dataBaseDao_table.setFile_show_name("");
                        dataBaseDao_table.setCredteDate(new Date().getTime());
                        //文件的修改时间
                        dataBaseDao_table.setLastModifiDate(new Date().getTime());
                        datebaseUtil.insert_Synchronize_table(dataBaseDao_table);
                    }
                }
            }
            // The current document's modified date is updated once, after all of its page rows are
            // inserted.
            Utils.ChangeDocumentLastModifidate(preferences.getString("folder_path_current_id", Utils.main_parent_id),datebaseUtil);
        }
    }



    /**
     * Same as setDatabase_document_and_image, but it reads plain paths from
     * all_process_image_list. That list holds no add-pages entry, so nothing is filtered out.
     */
    private void setDatabase_document_and_image_pdfToimage(){
        if( all_makefolder_list.size()>0){//说明创建了很多新的文件夹
            for (String makefolder_path : all_makefolder_list) {
                File makefolder=new File(makefolder_path);
                String Document_id=Utils.getUUID();
                Document_DataBaseDao document= new Document_DataBaseDao();
                document.setDocument_id(Document_id);
                document.setDocumentName(makefolder.getName());
                document.setDocment_path(makefolder.getPath());
                document.setCredteDate(new Date().getTime());
                document.setLastModifiDate(new Date().getTime());//默认修改时间也是此刻
                String root_id=preferences.getString("folder_root_path_id", Utils.main_parent_id);
                String enpty_folder_targetid="";
                String[] ytu=root_id.split("/");
                if( ytu.length>0){
                    enpty_folder_targetid=	ytu[ytu.length-1];
                }else{
                    enpty_folder_targetid="";
                }
                document.setParents_id(enpty_folder_targetid);
                document.setCurrent_path_id(preferences.getString("folder_root_path_id", Utils.main_parent_id)+"/"+Document_id);
                document.setIsDelete(0);
                if( preferences.getBoolean("where",false)){
                    document.setTags("");
                }else{
                    if(preferences.getInt("main_tag_select_index",0)>1&&mapp.getMain_tagslist()!=null){
                        document.setTags(mapp.getMain_tagslist().get(preferences.getInt("main_tag_select_index",0)).getTagsName()+"%");
                    }else {
                        document.setTags("");
                    }
                }
                document.setPassword_lock("");		        //Identification encryption document

                datebaseUtil.insert_app_Document_table(document);
                editor.putString("folder_path_current_id", document.getDocument_id());//将插入的文件夹的id值更新当前的id值
                editor.putString("document_root_path_id", document.getCurrent_path_id());//用于document的
                editor.commit();
                if(!Utils.main_parent_id.equals(enpty_folder_targetid)) {
                    //此处修改父级文件夹的修改时间
                    Utils.ChangeFolderLastModifidate(enpty_folder_targetid,datebaseUtil);
                }
                //这里不能直接全部加上去，not the Smallimages,must equal cropview

                for (String selectPath : all_process_image_list) {
                    Log.i("TAG", "=======str========="+selectPath.substring(0, selectPath.lastIndexOf("/"))+"===="+makefolder.getPath());
                    // Each path must contain "/". lastIndexOf returns -1 otherwise, and
                    // substring(0, -1) throws.
                    String str=selectPath.substring(0, selectPath.lastIndexOf("/"));
                    if (str.equals(makefolder.getPath())) {
                        File imageFile = new File(selectPath);
                        DataBaseDao dataBaseDao_table= new DataBaseDao();
                        dataBaseDao_table.setUpload_success_date("");
                        dataBaseDao_table.setIsUpload_success(0);
                        dataBaseDao_table.setIsUpload(1);
                        dataBaseDao_table.setOnedriveId("");
                        dataBaseDao_table.setDropboxId("");
                        dataBaseDao_table.setOnenoteId("");
                        dataBaseDao_table.setEnvrnoteId("");
                        dataBaseDao_table.setBoxId("");
                        dataBaseDao_table.setDriveId("");
                        dataBaseDao_table.setIsDelete(0);
                        dataBaseDao_table.setDocumentName(makefolder.getName());

                        dataBaseDao_table.setFilepath(imageFile.getPath());
                        dataBaseDao_table.setParents_id(Document_id);
                        dataBaseDao_table.setFile_length(imageFile.length());
                        dataBaseDao_table.setFile_name(imageFile.getName());
                        dataBaseDao_table.setFile_show_name("");
                        dataBaseDao_table.setCredteDate(new Date().getTime());
                        //文件的修改时间
                        dataBaseDao_table.setLastModifiDate(new Date().getTime());
                        datebaseUtil.insert_Synchronize_table(dataBaseDao_table);
                    }
                }


            }
        }else{//说明没有创建文件夹

            for (String full_image_path : all_process_image_list) {
                File imageFile=new File(full_image_path);
                DataBaseDao dataBaseDao_table= new DataBaseDao();
                dataBaseDao_table.setUpload_success_date("");
                dataBaseDao_table.setIsUpload_success(0);
                dataBaseDao_table.setIsUpload(1);
                dataBaseDao_table.setOnedriveId("");
                dataBaseDao_table.setDropboxId("");
                dataBaseDao_table.setOnenoteId("");
                dataBaseDao_table.setEnvrnoteId("");
                dataBaseDao_table.setBoxId("");
                dataBaseDao_table.setDriveId("");
                dataBaseDao_table.setIsDelete(0);
                dataBaseDao_table.setDocumentName(preferences.getString("folder_name", ""));

                dataBaseDao_table.setFilepath(imageFile.getPath());

                dataBaseDao_table.setParents_id(preferences.getString("folder_path_current_id", Utils.main_parent_id));
                dataBaseDao_table.setFile_length(imageFile.length());
                dataBaseDao_table.setFile_name(imageFile.getName());
                dataBaseDao_table.setFile_show_name("");
                dataBaseDao_table.setCredteDate(new Date().getTime());
                //文件的修改时间
                dataBaseDao_table.setLastModifiDate(new Date().getTime());
                datebaseUtil.insert_Synchronize_table(dataBaseDao_table);
            }

            Utils.ChangeDocumentLastModifidate(preferences.getString("folder_path_current_id", Utils.main_parent_id),datebaseUtil);

        }
    }

    /**
     * Asks before discarding the whole batch. On OK it deletes files on a background thread, then
     * posts 775 to the handler once the deletion has finished.
     */
    private void showBackmethod(){
        new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.discard))
                .setMessage(getResources().getString(R.string.discardall))
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                            }
                        })
                .setNeutralButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.cancel();
                                showProgressDialog("",getResources().getString(R.string.processing));
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // When "where" is true, only each page's image and its
                                        // ".original_" sibling are removed. Otherwise the whole
                                        // processing directory at path is cleared and deleted.
                                        if (preferences.getBoolean("where", false)){

                                            if (current_imageprocessDao_list!=null) {
                                                for (int i = 0; i < current_imageprocessDao_list.size(); i++) {
                                                    if (!current_imageprocessDao_list.get(i).getIs_addpages()) {
                                                        if (current_imageprocessDao_list.get(i).getCurrentprocess_imagepath()!=null) {
                                                            String original_image_path=current_imageprocessDao_list.get(i).getCurrentprocess_imagepath();
                                                            if (original_image_path!=null&&!original_image_path.equals("")) {
                                                                File myimageFile = new File(original_image_path);
                                                                if (myimageFile.exists()) {
                                                                    myimageFile.delete();
                                                                }
                                                                // Builds the sibling name in the same directory, so
                                                                // "/d/p1.jpg" gives "/d/.original_p1.jpg". The
                                                                // contains check keeps substring from failing on a
                                                                // path with no "/".
                                                                if (original_image_path.length()>0&&original_image_path.contains("/")) {
                                                                    File myimageFile_original = new File(original_image_path.substring(0, original_image_path.lastIndexOf("/")) + "/.original_"
                                                                            + original_image_path.substring(original_image_path.lastIndexOf("/") + 1));
                                                                    if (myimageFile_original.exists()) {
                                                                        myimageFile_original.delete();
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                        }else{
                                            if (path!=null){
                                                File process_file=new File(path);
                                                if (process_file.exists()) {
                                                    // listFiles() returns null when path is not a
                                                    // readable directory. The children are cleared first
                                                    // because File.delete() removes a directory only
                                                    // when it is empty.
                                                    File[] image_files = process_file.listFiles();
                                                    if (image_files!=null) {
                                                        for (File imageFile : image_files) {
                                                            Utils.clearFile(imageFile);
                                                        }
                                                    }
                                                    process_file.delete();
                                                }
                                            }
                                        }



                                        //将这个currentprocess的地址里面的小细图都删除
                                        File process_image_small_file=new File(compressJpeg_Path);
                                        File[] small_images_file_array=process_image_small_file.listFiles();
                                        if (small_images_file_array!=null) {
                                            for (File small_image_file : small_images_file_array) {
                                                if (small_image_file!=null) {
                                                    // Only files whose names contain both "process_" and
                                                    // ".jpg" are removed. Other files in this directory
                                                    // are kept.
                                                    if ((small_image_file.getName().contains("process_"))&&(small_image_file.getName().contains(".jpg"))) {
                                                        Utils.clearFile(small_image_file);
                                                    }
                                                }
                                            }

                                        }
                                        Message message2 = new Message();
                                        message2.what = 775;
                                        handler.sendMessage(message2);

                                    }
                                }).start();

                            }
                        }).create().show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and returns true, so the screen is not closed until the discard
        // dialog is confirmed.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            showBackmethod();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapp.clearMemCache();
        unregisterReceiver(broadcastReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Picks up a list handed over through MyApplication, and also handles pending retake or
     * add-pages results.
     */
    @Override
    protected void onResume() {
        super.onResume();
        process_progreebar.setVisibility(View.GONE);

        if (mapp.getMoreProcess_allImage_list()!=null) {
            // Copies the list first, so that clearing current_imageprocessDao_list cannot also
            // empty the source if both refer to the same list.
            ArrayList<MoreProcess_allImageprocessDao> list=new ArrayList<>();
            for (MoreProcess_allImageprocessDao moreProcess_allImageprocessDao : mapp.getMoreProcess_allImage_list()) {
                list.add(moreProcess_allImageprocessDao);
            }
            if (current_imageprocessDao_list==null) {
                current_imageprocessDao_list=new ArrayList<MoreProcess_allImageprocessDao>();
            }
            current_imageprocessDao_list.clear();
            current_imageprocessDao_list.addAll(list);
            MoreProcess_allImageprocessDao moreProcess_allImageprocessDao = new MoreProcess_allImageprocessDao();
            moreProcess_allImageprocessDao.setIs_addpages(true);
            // Appends the add-pages entry at the end. The list therefore has at least one item
            // below this point.
            current_imageprocessDao_list.add(moreProcess_allImageprocessDao);
            if (adapter!=null) {
                adapter.notifyDataSetChanged();
            }
            // The handed-over list is used only once, so a later resume will not reload it.
            mapp.setMoreProcess_allImage_list(null);//新产生的数据node这里面，用完之后立即删除
            imageCache.clear();//只要是进入这个界面就立即将cache中的缓存清空
            degree=0;

            //判断在这串列表中有数据是没有经过处理的
            boolean is_exist_can_process=false;
            for (int i = 0; i < current_imageprocessDao_list.size(); i++) {
                // If any real page has state 2, the whole batch is processed. Otherwise only the
                // current page's preview and view are refreshed.
                if(!current_imageprocessDao_list.get(i).getIs_addpages()&&current_imageprocessDao_list.get(i).getProcess_state()==2){
                    is_exist_can_process=true;
                    break;
                }
            }

            if(is_exist_can_process){
                process_allimage_more();
            }else{

                Process_Smallimage_Utils.getProcess_small_image(mActivity, current_imageprocessDao_list.get(num-1).getCurrent_cropimage_imagepath(), compressJpeg_Path, num-1, degree, handler);
                if (current_imageprocessDao_list.size()>0) {
                    if (!current_imageprocessDao_list.get(num-1).getIs_addpages()) {
                        RefreshView(current_imageprocessDao_list.get(num-1).getProcess_lastid());
                    }
                }
                Refresh_process_data();
                // Example: 3 pages plus the add-pages entry gives size 4. num 4 shows "3/3" and
                // num 2 shows "2/3".
                if (num > (current_imageprocessDao_list.size()-1)){
                    more_process_pages_textview.setText((current_imageprocessDao_list.size()-1)+"/"+(current_imageprocessDao_list.size()-1));
                }else{
                    more_process_pages_textview.setText((num)+"/"+(current_imageprocessDao_list.size()-1));
                }
            }

            // When the current index is the add-pages entry, the screen switches to add-pages
            // mode.
            if ((num-1) == (current_imageprocessDao_list.size()-1)) {
                setAddpagesMode();
            }
        }
        // Flag 2 with a photo path means the current page was retaken. The flag is reset to 0
        // first, so the retake is applied only once.
        if (mapp.getIs_editphoto_retake_or_moreprocess_retake()==2&&mapp.getPhotodata_path()!=null) {
            mapp.setIs_editphoto_retake_or_moreprocess_retake(0);
            imageCache.clear();

            degree=0;
            retakeCurrentImageMethod();
        }
        // Flag 3 with a list means new pages were added. The flag is reset first, so they are
        // added only once.
        if (mapp.getIs_editphoto_retake_or_moreprocess_retake()==3&&mapp.getAddpages_list_str()!=null) {
            mapp.setIs_editphoto_retake_or_moreprocess_retake(0);
            imageCache.clear();//注意清空MyCache的内存数据
            degree=0;
            addpages_process_allimage_more(mapp.getAddpages_list_str());
        }
    }

    /**
     * Replaces the current page's image with the retaken photo. It clears the crop view, sets the
     * state to 0 and reprocesses the page off the UI thread. The handler gets 781 on success and 3
     * on any exception.
     */
    private void retakeCurrentImageMethod(){
        showProgressDialog("",getResources().getString(R.string.processing));
        new Thread(new Runnable() {
            @Override
            public void run() {
                MoreProcess_allImageprocessDao moreProcess_allImageprocessDao_specific = current_imageprocessDao_list.get(num-1);
                try {
                    moreProcess_allImageprocessDao_specific.setImagepath(mapp.getPhotodata_path());
                    moreProcess_allImageprocessDao_specific.setCropImageView3(null);
                    moreProcess_allImageprocessDao_specific.setProcess_state(0);
                    current_imageprocessDao_list.set(num-1, moreProcess_allImageprocessDao_specific);
                    processImageMethod(num-1);
                    Message message = new Message();
                    message.what = 781;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 3;
                    handler.sendMessage(message);
                }

            }
        }).start();
    }

    /**
     * Closes this screen on any broadcast it receives.
     */
    protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Activity_MoreProcess1.this.finish();
        }
    };
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
    }

}
