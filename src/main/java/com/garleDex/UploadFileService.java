/*
 * Uploads locally recorded PDF and JPEG scan files to every cloud account the user has signed
 * into: Box, Google Drive, Dropbox and OneDrive. Each start intent runs uploadFileMethod on the
 * IntentService worker thread. It loads the pending synchronize-table rows chosen by a file-type
 * preference and runs each signed-in provider in turn over that same list. Each provider makes
 * sure a top-level folder with PDFs and JPEGs subfolders exists, uploads each existing non-empty
 * file, and writes the result back to the matching row in upload_list_copy through databaseUtil; a
 * missing or empty file has its row deleted instead. Results reach the user as notifications built
 * by sendServiceMsg, and per-provider uploading flags are kept on the application object.
 */
package com.garleDex;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.obrevio.tools.Util;
import com.obrevio.tools.Utils;
import com.garleDex.dropbox.DropboxClientFactory;
import com.garleDex.dropbox.UploadFileTask;
import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;
import com.dropbox.core.DbxException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.json.JsonReadException;
import com.dropbox.core.oauth.DbxCredential;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.GetMetadataErrorException;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.onedrive.sdk.concurrency.ChunkedUploadProvider;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.QueryOption;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.db.MyDbHelper;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class UploadFileService extends IntentService {
    private SQLiteDatabase db;
    private MyDbHelper mDbHelper;
    /**
     * Set to this in onCreate so that anonymous callbacks and helpers that need a Context can
     * reach the service directly.
     */
    private UploadFileService context;
    private ConnectivityManager mConnectivityManager;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    /**
     * Taken from the application object in onCreate; every read, update and delete of
     * synchronize-table rows in this service goes through it.
     */
    DatebaseUtil databaseUtil;
    MyApplication mapp;
    /**
     * Fetched from the application object in onCreate and passed to each Box session and each
     * Dropbox upload task as their context.
     */
    private Activity mActivity;

    private DbxClientV2 dbxClient;
    /**
     * Dropbox failures in the current run; reset before Dropbox uploads start and shown in the
     * summary notification.
     */
    private int upload_dropbox_error_count = 0 ;
    private Drive googleDriveService;

    /**
     * Google Drive failures in the current run; reset when the Drive step starts and read by
     * finishGoogledriverTask for the summary text.
     */
    private int upload_googledriver_error_count = 0 ;
    /**
     * Dropbox uploads started but not yet reported back. It is atomic because the callbacks
     * decrement it, and the app-wide Dropbox uploading flag stays true while it is above zero.
     */
    private final AtomicInteger dropbox_pending_count = new AtomicInteger();
    /**
     * Outstanding Google Drive tasks, covering both folder creations and file uploads;
     * finishGoogledriverTask decrements it and sends the summary once it reaches zero.
     */
    private int googledriver_pending_count = 0;
    /**
     * Google Drive file creates or updates started by this instance; it keeps the summary from
     * firing when only folders were created and no file upload ran.
     */
    private int googledriver_upload_count = 0;

    /**
     * OneDrive failures in the current run; reset before the OneDrive loop and reported by the
     * callback for the last list entry.
     */
    int upload_onedrive_error_count = 0 ;
    /**
     * Folder under the OneDrive root for the file being uploaded; the OneDrive loop rewrites it
     * for each entry.
     */
    private String onedrive_filepath;
    private String onedrive_filename = "";


    /**
     * Box failures in the current run; reset at the start of uploadfile_tobox.
     */
    private int upload_box_error_count = 0 ;

    private int upload_evernote_error_count = 0 ;

    /**
     * Rows pending upload in this run. Every provider walks it by index, and that same index is
     * used to find the row to update in upload_list_copy.
     */
    ArrayList<DataBaseDao> upload_list=new ArrayList<>();
    /**
     * Loaded by a second call of the same query. Callbacks modify and save entries here at the
     * index taken from upload_list, which relies on both calls returning rows in the same order.
     */
    ArrayList<DataBaseDao> upload_list_copy=new ArrayList<>();
    /**
     * Every file the Drive listing returned, filled by the first Drive task; getIsExsitFile
     * searches it to choose between updating an existing Drive file and creating a new one.
     */
    private List<com.google.api.services.drive.model.File> driveFiles;
    /**
     * Drive id of the top-level folder, taken from the listing or set by createFolder; it stays
     * empty until one of those runs.
     */
    private String folderid_simplescanner;

    public UploadFileService() {
        // The name given to super names the worker thread that IntentService creates for
        // onHandleIntent.
        super("uploadfileservice");
        // Default OneDrive destination folder; the upload loop overwrites it for each file before
        // building the request.
        onedrive_filepath = "TopScanner/JPEGs";
        driveFiles = new ArrayList<com.google.api.services.drive.model.File>();
        folderid_simplescanner = "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper and a writable database are opened once per service instance, before any
        // intent is handled.
        mDbHelper = MyDbHelper.getHelper(this);
        db = mDbHelper.getWritableDatabase();
        context  = this;
        mapp= MyApplication.getApplication(this);
        // The service keeps whatever activity the application object currently holds; Box and
        // Dropbox use it later as their context.
        mActivity = mapp.getServiceActivity();
        databaseUtil = mapp.getDateBaseUtil();
        mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // These preferences hold the provider sign-in flags, the auto-upload file type and the
        // serialized Dropbox credential read in uploadFileMethod.
        preferences = StorageUtils.getpreferences(context);
        editor = preferences.edit();
        // On Android O and later the service puts itself in the foreground with notification id 1
        // so that it keeps running while uploads take place; sendServiceMsg leaves that state with
        // stopForeground(true).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(1, new NotificationCompat.Builder(this, "SimpleScannerpro")
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Runs on the IntentService worker thread, so the blocking Box folder calls, Box uploads
        // and Dropbox metadata calls here are allowed. Google Drive work runs on its own executors
        // and finishes through callbacks after this returns.
        uploadFileMethod();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only by starting it; binding returns null, so clients cannot bind.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Loads the pending rows, then handles Box, Google Drive, Dropbox and OneDrive in that order,
     * each only when its sign-in preference is true. All four walk the same upload_list, so one
     * file can be sent to several services in a single run.
     */
    private void uploadFileMethod() {
        upload_list.clear();
        // autoupload_filetype 3, which is also the default when unset, uses the unfiltered query,
        // while 1 and 2 use the _jpg and _pdf queries. Any other value leaves upload_list empty
        // after the clear above, so no provider uploads anything in that run.
        if(preferences.getInt("autoupload_filetype",3) ==3){
            // The same query runs again for upload_list_copy, whose entries the upload callbacks
            // modify and save by index.
            upload_list=databaseUtil.getAll_Synchronize_table_isUpload();
            upload_list_copy = databaseUtil.getAll_Synchronize_table_isUpload();
        }else  if(preferences.getInt("autoupload_filetype",3)==1){
            upload_list=databaseUtil.getAll_Synchronize_table_isUpload_jpg();
            upload_list_copy =databaseUtil.getAll_Synchronize_table_isUpload_jpg();
        }else if(preferences.getInt("autoupload_filetype",3)==2){
            upload_list=databaseUtil.getAll_Synchronize_table_isUpload_pdf();
            upload_list_copy=databaseUtil.getAll_Synchronize_table_isUpload_pdf();
        }

        // Logs each pending path before any provider starts.
        for (int i = 0;i < upload_list.size(); i++) {
            Log.i("TAG", "=============2=" + upload_list.get(i).getFilepath());
        }
        /**
         * uploadfile_tobox
         */
       if(preferences.getBoolean("is_signin_box",false)){
            Log.i("TAG", "box_================");
            // A Box session is built from the stored activity. A null user means there is no
            // authenticated Box account, which is reported to the user as an expired sign-in.
            BoxSession session = new BoxSession(mActivity);
            if(session.getUser() != null){
                ArrayList<BoxItem> all_folder =new ArrayList<>();
                ArrayList<BoxItem> pdfs_folder =new ArrayList<>();
                ArrayList<BoxItem> jpegs_folder =new ArrayList<>();
                BoxApiFolder boxApiFolder=new BoxApiFolder(session);
                try {

                    // Lists the Box root folder, whose id is "0", and collects entries whose names
                    // equal the app's top-level folder name exactly; only the first match is used
                    // afterwards.
                    BoxIteratorItems boxIteratorItems_gr =boxApiFolder.getItemsRequest("0").send();
                    for (BoxItem myname : boxIteratorItems_gr) {
                        if(myname.getName().equals("TopScanner")){
                            all_folder.add(myname);
                        }
                    }
                    // If the top folder exists, its PDFs and JPEGs subfolders are each reused when
                    // found or created when missing. Otherwise the top folder and both subfolders
                    // are created from scratch before uploading.
                    if(all_folder.size()>0){
                        BoxIteratorItems boxIteratorItems_ =boxApiFolder.getItemsRequest(all_folder.get(0).getId()).send();
                        for (BoxItem myname : boxIteratorItems_) {
                            if(myname.getName().equals("PDFs")){
                                pdfs_folder.add(myname);
                            }
                            if(myname.getName().equals("JPEGs")){
                                jpegs_folder.add(myname);
                            }
                        }
                        String pdfsfolderId="";
                        if(pdfs_folder.size()>0){
                            pdfsfolderId =pdfs_folder.get(0).getId();
                        }else {
                            BoxFolder boxFolder =boxApiFolder.getCreateRequest(all_folder.get(0).getId(),"PDFs").send();
                            pdfsfolderId =boxFolder.getId();
                        }
                        String jpefolderId  ="";
                        if(jpegs_folder.size()>0){
                            jpefolderId =jpegs_folder.get(0).getId();
                        }else {
                            BoxFolder boxFolder1 =boxApiFolder.getCreateRequest(all_folder.get(0).getId(),"JPEGs").send();
                            jpefolderId =boxFolder1.getId();
                        }

                        uploadfile_tobox(session, pdfsfolderId, jpefolderId);
                    }else {
                        // No top folder was found, so it is created under the root and both
                        // subfolders are created inside it using the new folder's id.
                        BoxFolder boxFolder =boxApiFolder.getCreateRequest("0","TopScanner").send();
                        BoxFolder boxFolder1 =boxApiFolder.getCreateRequest(boxFolder.getId(),"PDFs").send();
                        BoxFolder boxFolder2 =boxApiFolder.getCreateRequest(boxFolder.getId(),"JPEGs").send();
                        uploadfile_tobox(session,boxFolder1.getId(), boxFolder2.getId() );
                    }

                } catch (BoxException e) {
                    // A BoxException here comes from listing or creating folders and ends the Box
                    // step with a single failure notification; upload errors for single files are
                    // caught inside uploadfile_tobox.
                    e.printStackTrace();
                    sendServiceMsg(getResources().getString(R.string.box), getResources().getString(R.string.filefailedtoupload),1);
                }
            }else {
                // tologintype 1 makes the notification open the auto-upload settings screen, so
                // the user can sign in again.
                sendServiceMsg(getResources().getString(R.string.box), getResources().getString(R.string.accountverificationexpired),1);
            }
        }


        /**
         * uploadfile_to_googledriver
         */
        if (preferences.getBoolean("is_signin_googledriver",false)) {
            // The Google account last signed in on this device; null means the user has to sign in
            // again before anything can be uploaded.
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
            // Reset per run so that the summary counts only this run's Drive failures.
            upload_googledriver_error_count = 0 ;
            if (account != null) {
                Log.i("TAG","============+"+account.getEmail()+"-"+account.getDisplayName()+"-"+account.getId());

                // The credential asks only for the DRIVE_FILE scope, which gives access to files
                // this app created or opened, so the listing below returns just those files.
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                        context, Collections.singleton(DriveScopes.DRIVE_FILE));
                credential.setSelectedAccount(account.getAccount());
                googleDriveService =
                        new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                                .setApplicationName("TopScanner")
                                .build();

                // The listing runs on its own single-thread executor because Drive API calls
                // block; all pages are merged into the first response before it is returned.
                Task<FileList> task1 =  Tasks.call(Executors.newSingleThreadExecutor(), new Callable<FileList>() {
                    @Override
                    public FileList call() throws Exception {
                        FileList fileList = googleDriveService.files().list().setSpaces("drive").execute();
                        // page starts as the first response, and each pass fetches the page named
                        // by the previous token. With three pages the loop runs twice, and
                        // fileList ends up holding the files of all three.
                        for (FileList page = fileList; page.getNextPageToken() != null; ) {
                            page = googleDriveService.files().list().setSpaces("drive").setPageToken(page.getNextPageToken()).execute();
                            fileList.getFiles().addAll(page.getFiles());
                        }
                        return fileList;
                    }
                });
                // With no executor given, Play services Tasks run this listener on the main
                // thread. The shared Drive fields and counters below are therefore updated from
                // the main thread.
                task1.addOnSuccessListener(new OnSuccessListener<FileList>() {
                            @Override
                            public void onSuccess(FileList fileList) {
                                // The cache is replaced as a whole so that getIsExsitFile only
                                // sees this run's listing.
                                driveFiles.clear();
                                driveFiles.addAll(fileList.getFiles());
                                boolean is_have_topscanner = false;
                                boolean is_have_pdfs = false;
                                boolean is_have_jpegs = false;

                                // Folders are detected by name and the Drive folder MIME type
                                // alone, not by parent. A PDFs or JPEGs folder anywhere in the
                                // listing counts as present.
                                for (com.google.api.services.drive.model.File f1 : driveFiles) {

                                    if (f1.getName().equals("TopScanner")
                                            && f1.getMimeType().equals("application/vnd.google-apps.folder")) {

                                        is_have_topscanner = true;
                                    }
                                    if (f1.getName().equals("PDFs")
                                            && f1.getMimeType().equals("application/vnd.google-apps.folder")) {

                                        is_have_pdfs = true;
                                    }
                                    if (f1.getName().equals("JPEGs")
                                            && f1.getMimeType().equals("application/vnd.google-apps.folder")) {

                                        is_have_jpegs = true;
                                    }

                                }
                                // Missing top folder: createFolder creates it and then, from its
                                // success callback, both subfolders, whose own callbacks upload
                                // the files.
                                if (!is_have_topscanner) {

                                    createFolder();
                                } else {
                                    // When several top folders match, the id of the last one in
                                    // the listing is kept.
                                    for (com.google.api.services.drive.model.File f1 : driveFiles) {

                                        if (f1.getName().equals("TopScanner")
                                                && f1.getMimeType().equals("application/vnd.google-apps.folder")) {

                                            folderid_simplescanner = f1.getId();

                                        }

                                    }
                                }
                                // Missing PDFs folder: createFolder_pdfs creates it and uploads
                                // the PDF rows from its success callback.
                                if (!is_have_pdfs) {

                                    createFolder_pdfs(folderid_simplescanner);
                                } else {
                                    // Existing PDFs folder: for each matching folder, each pending
                                    // PDF either updates the Drive file with the same name and
                                    // type or is created inside that folder.
                                    for (com.google.api.services.drive.model.File f1 : driveFiles) {

                                        if (f1.getName().equals("PDFs")
                                                && f1.getMimeType().equals("application/vnd.google-apps.folder")) {


                                            for (int i = 0; i < upload_list.size(); i++) {
                                                java.io.File file = new java.io.File(upload_list.get(i).getFilepath());
                                                if(file.exists()&&file.length()>0){
                                                    // A file counts as a PDF when its path contains
                                                    // ".pdf" anywhere, not only at the end.
                                                    if(file.getPath().contains(".pdf")){
                                                        // The Drive name is the document name plus ".pdf";
                                                        // for example, document Invoice becomes Invoice.pdf.
                                                        // A match in the cached listing means the existing
                                                        // file's content is replaced rather than duplicated.
                                                        String drivefileId = getIsExsitFile(upload_list.get(i).getDocumentName() + ".pdf", "application/pdf");
                                                        if(!"".equals(drivefileId)){
                                                            updateFile(drivefileId,true,upload_list.get(i).getDocumentName() + ".pdf",upload_list.get(i).getFilepath(),i);
                                                        }else {
                                                            createFile(f1.getId(),true, upload_list.get(i).getDocumentName() + ".pdf", upload_list.get(i).getFilepath(),i);
                                                        }

                                                    }

                                                }
                                            }

                                        }

                                    }
                                }
                                // Same handling for the JPEGs folder: create it when it is
                                // missing, otherwise upload or update each pending JPEG into it.
                                if (!is_have_jpegs) {

                                    createFolder_jpegs(folderid_simplescanner);
                                } else {
                                    for (com.google.api.services.drive.model.File f1 : driveFiles) {

                                        if (f1.getName().equals("JPEGs")
                                                && f1.getMimeType().equals("application/vnd.google-apps.folder")) {


                                            for (int i = 0; i < upload_list.size(); i++) {
                                                java.io.File file = new java.io.File(upload_list.get(i).getFilepath());
                                                if(file.exists()&&file.length()>0){
                                                    if(file.getPath().contains(".jpg")){

                                                        // The JPEG name is the document name, an underscore
                                                        // and the last 8 characters of the local path; for
                                                        // example, path ending in /0003.jpg with document
                                                        // Receipt gives Receipt_0003.jpg. A path shorter
                                                        // than 8 characters would make substring throw.
                                                        String drivefileId = getIsExsitFile(upload_list.get(i).getDocumentName()+"_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8,upload_list.get(i).getFilepath().length()), "image/jpeg");
                                                        if(!"".equals(drivefileId)){
                                                            updateFile(drivefileId,false,upload_list.get(i).getDocumentName() + "_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8,upload_list.get(i).getFilepath().length()),upload_list.get(i).getFilepath(),i);
                                                        }else {
                                                            createFile(f1.getId(),false, upload_list.get(i).getDocumentName() + "_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8,upload_list.get(i).getFilepath().length()), upload_list.get(i).getFilepath(),i);
                                                        }

                                                    }
                                                }
                                            }

                                        }

                                    }
                                }




                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // If the listing fails, one failure notification is sent and no
                                // Drive folders or uploads are attempted in this run.
                                sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.filefailedtoupload),1);
                            }
                        });


            }else {
                // With no signed-in Google account, only the expired-sign-in notification is sent.
                sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.accountverificationexpired),1);
            }
        }

        /**
         * uploadfile to dropbox
         */
        if(preferences.getBoolean("is_signin_dropbox",false)){
            // Reset per run so that the Dropbox summary counts only this run's failures.
            upload_dropbox_error_count = 0 ;
            try {
                // This is the serialized credential saved by an earlier run. When it is absent,
                // Auth.getDbxCredential() supplies the result of a just-finished Dropbox sign-in,
                // if there is one, and that result is saved for later runs.
                String accessToken = preferences.getString("dropbox_credential", null);

                if (accessToken == null) {
                    DbxCredential cred = Auth.getDbxCredential();
                    if (cred != null) {
                        preferences.edit().putString("dropbox_credential", cred.toString()).apply();

                        DropboxClientFactory.init(cred);
                    }
                } else {
                    try {
                        // The stored JSON is parsed back into a credential. Corrupt data becomes
                        // an IllegalStateException, which the catch below swallows, so dbxClient
                        // keeps its earlier value, null on a fresh service instance.
                        DbxCredential credential = DbxCredential.Reader.readFully(accessToken);
                        DropboxClientFactory.init(credential);
                    } catch (JsonReadException e) {
                        throw new IllegalStateException("Credential data corrupted: " + e.getMessage());
                    }
                }
                dbxClient = DropboxClientFactory.getClient();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }

            // A null client means no credential could be loaded, which leads to the else branch
            // that clears the Dropbox sign-in flag.
            if(dbxClient!=null){

                try {
                    // getMetadata throws GetMetadataErrorException when the folder cannot be read,
                    // and only a not-found path error leads to creating the folder; other errors
                    // are just logged and uploads still go ahead.
                    dbxClient.files().getMetadata("/TopScanner/PDFs");
                }catch (GetMetadataErrorException gm){
                    if(gm.errorValue.isPath() && gm.errorValue.getPathValue().isNotFound()) {
                        // The path we connected to is not there, try creating it.
                        try {
                            dbxClient.files().createFolderV2("/TopScanner/PDFs");
                        } catch (CreateFolderErrorException ex) {
                            ex.printStackTrace();
                        }  catch (DbxException e) {
                            e.printStackTrace();
                        }
                    }
                }catch (DbxException dbxe){
                    dbxe.printStackTrace();
                }
                try {
                    // The JPEGs folder is checked and created in the same way, independently of
                    // how the PDFs check turned out.
                    dbxClient.files().getMetadata("/TopScanner/JPEGs");
                }catch (GetMetadataErrorException gm1){
                    if(gm1.errorValue.isPath() && gm1.errorValue.getPathValue().isNotFound()) {
                        // The path we connected to is not there, try creating it.
                        try {
                            dbxClient.files().createFolderV2("/TopScanner/JPEGs");
                        } catch (CreateFolderErrorException ex) {
                            ex.printStackTrace();
                        }  catch (DbxException e) {
                            e.printStackTrace();
                        }
                    }
                }catch (DbxException dbxe1){
                    dbxe1.printStackTrace();
                }

                // Each existing non-empty file starts one Dropbox upload task; the loop does not
                // wait, so results arrive through the callbacks.
                for (int i = 0; i < upload_list.size(); i++) {
                    java.io.File file = new java.io.File(upload_list.get(i).getFilepath());
                    if (file.exists() && file.length() > 0) {
                        // The uploading flag is set for each file and cleared by the callback of
                        // the last upload still pending.
                        mapp.setIs_dropbox_uploading(true);
                        // PDF uploads keep the local file name, and JPEG uploads use the document
                        // name plus the last 8 path characters. A path containing neither sets the
                        // uploading flag above but starts no task.
                        if(file.getPath().contains(".pdf")){
                            final  int position = i;
                            // The count goes up before the task starts, so a callback from an
                            // earlier task cannot bring it to zero while this upload is still
                            // outstanding.
                            dropbox_pending_count.incrementAndGet();
                            // The arguments to execute are the local file URI and the destination
                            // Dropbox folder; the callbacks below report the outcome for row
                            // position.
                            new UploadFileTask(file.getName(), mActivity, dbxClient, new UploadFileTask.Callback() {
                                @Override
                                public void onUploadComplete(FileMetadata result) {
                                    // The flag stays true until the last outstanding task reports.
                                    // For example, with 3 uploads started and 1 already finished,
                                    // decrementAndGet gives 1 here and the flag remains set.
                                    mapp.setIs_dropbox_uploading(dropbox_pending_count.decrementAndGet() > 0);
                                    // The row at the same index in upload_list_copy is marked
                                    // uploaded, with isUpload 0 and success state 1, and gets the
                                    // Dropbox id and the upload date.
                                    DataBaseDao bean1 = upload_list_copy.get(position);
                                    bean1.setDropboxId(result.getId());
                                    bean1.setIsUpload(0);
                                    bean1.setIsUpload_success(1);
                                    bean1.setUpload_success_date(Utils.getDate_str1());
                                    databaseUtil.update_Synchronize_table(bean1);
                                    // The summary notification comes from the callback of the last
                                    // list entry and reports the failures counted by the time it
                                    // runs.
                                    if(position == upload_list.size()-1){
                                        if(upload_dropbox_error_count == 0){
                                            sendServiceMsg(getResources().getString(R.string.dropbox), getResources().getString(R.string.fileuploadcompleted),2);
                                        }else {
                                            sendServiceMsg(getResources().getString(R.string.dropbox), upload_dropbox_error_count+" "+getResources().getString(R.string.filefailedtoupload),2);
                                        }
                                    }

                                }

                                @Override
                                public void onError(Exception e) {
                                    mapp.setIs_dropbox_uploading(dropbox_pending_count.decrementAndGet() > 0);
                                    // A failure is counted and the row is marked failed, with
                                    // success state 2, and pending again, with isUpload 1.
                                    upload_dropbox_error_count ++ ;
                                    DataBaseDao bean1 = upload_list_copy.get(position);
                                    bean1.setIsUpload_success(2);
                                    bean1.setIsUpload(1);
                                    bean1.setUpload_success_date(Utils.getDate_str1());
                                    databaseUtil.update_Synchronize_table(bean1);
                                    if(position == upload_list.size()-1){
                                        sendServiceMsg(getResources().getString(R.string.dropbox), upload_dropbox_error_count+" "+getResources().getString(R.string.filefailedtoupload),2);
                                    }
                                }

                                @Override
                                public void onProgressUpdate(long bytesWritten) {
                                }
                            }).execute(Uri.fromFile(file).toString(),"/TopScanner/PDFs");
                        }else if(file.getPath().contains(".jpg")){
                            // JPEG name built as in the Drive path: document name, an underscore
                            // and the last 8 characters of the local path.
                            String name1 =upload_list.get(i).getDocumentName()+"_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8,upload_list.get(i).getFilepath().length());
                            final  int position = i;
                            dropbox_pending_count.incrementAndGet();
                            new UploadFileTask(name1, mActivity, dbxClient, new UploadFileTask.Callback() {
                                @Override
                                public void onUploadComplete(FileMetadata result) {
                                    // Same countdown as the PDF callback, so the flag clears only
                                    // when the last outstanding Dropbox task reports.
                                    mapp.setIs_dropbox_uploading(dropbox_pending_count.decrementAndGet() > 0);
                                    DataBaseDao bean1 = upload_list_copy.get(position);
                                    bean1.setDropboxId(result.getId());
                                    bean1.setIsUpload(0);
                                    bean1.setIsUpload_success(1);
                                    bean1.setUpload_success_date(Utils.getDate_str1());
                                    databaseUtil.update_Synchronize_table(bean1);
                                    if(position == upload_list.size()-1){
                                        if(upload_dropbox_error_count == 0){
                                            sendServiceMsg(getResources().getString(R.string.dropbox), getResources().getString(R.string.fileuploadcompleted),2);
                                        }else {
                                            sendServiceMsg(getResources().getString(R.string.dropbox), upload_dropbox_error_count+" "+getResources().getString(R.string.filefailedtoupload),2);
                                        }
                                    }

                                }

                                @Override
                                public void onError(Exception e) {
                                    mapp.setIs_dropbox_uploading(dropbox_pending_count.decrementAndGet() > 0);
                                    // JPEG failures are counted and marked exactly like PDF
                                    // failures.
                                    upload_dropbox_error_count ++ ;
                                    DataBaseDao bean1 = upload_list_copy.get(position);
                                    bean1.setIsUpload_success(2);
                                    bean1.setIsUpload(1);
                                    bean1.setUpload_success_date(Utils.getDate_str1());
                                    databaseUtil.update_Synchronize_table(bean1);
                                    if(position == upload_list.size()-1){
                                        sendServiceMsg(getResources().getString(R.string.dropbox), upload_dropbox_error_count+" "+getResources().getString(R.string.filefailedtoupload),2);
                                    }
                                }

                                @Override
                                public void onProgressUpdate(long bytesWritten) {
                                }
                            }).execute(Uri.fromFile(file).toString(),"/TopScanner/JPEGs");
                        }

                    }else {
                        // A missing or empty local file has its synchronize row deleted instead of
                        // being uploaded, so it is not offered to later runs.
                        databaseUtil.delete_Synchronize_table(upload_list_copy.get(i));
                    }
                }

            }else {
                // No client could be built, so the Dropbox sign-in flag is cleared with a
                // synchronous commit and the user is told to sign in again.
                editor.putBoolean("is_signin_dropbox",false);
                editor.commit();
                sendServiceMsg(getResources().getString(R.string.dropbox), getResources().getString(R.string.accountverificationexpired),1);
            }
        }

        /**
         * upload to onedrive
         */
        if (preferences.getBoolean("is_signin_onedrive",false)&&mapp.getOnedrive_islogin_init()) {
            // OneDrive needs both the sign-in preference and the application's login
            // initialization; the error count is reset per run.
            upload_onedrive_error_count = 0;

            for (int i = 0; i < upload_list.size(); i++) {
                java.io.File file = new java.io.File(upload_list.get(i).getFilepath());
                if (file.exists() && file.length() > 0) {
                    mapp.setIs_onedrive_uploading(true);
                    // Name and folder are reset for each entry. A path that contains neither .pdf
                    // nor .jpg keeps an empty name and the JPEGs folder.
                    onedrive_filename = "";
                    onedrive_filepath = "TopScanner/JPEGs";

                    if (file.getPath().contains(".pdf")) {
                        onedrive_filename = upload_list.get(i).getDocumentName() + ".pdf";
                        onedrive_filepath = "TopScanner/PDFs";
                    } else if (file.getPath().contains(".jpg")) {
                        onedrive_filename = upload_list.get(i).getDocumentName() + "_" + upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length() - 8, upload_list.get(i).getFilepath().length());
                        onedrive_filepath = "TopScanner/JPEGs";
                    }else {
                        onedrive_filename = "";
                        onedrive_filepath = "TopScanner/JPEGs";
                    }
                    FileInputStream fs = null;
                    try {
                        // conflictBehavior "replace" makes an upload to an existing path overwrite
                        // that item instead of failing or renaming it.
                        QueryOption option = new QueryOption("@name.conflictBehavior", "replace");

                        fs = new FileInputStream(file);
                        // Opens a chunked upload session at root/folder/name and wraps the open
                        // stream with the file's byte size. The size is cast to int, so it must
                        // fit in an int for the length to be right.
                        ChunkedUploadProvider<Item> uploadProvider = mapp.getOneDriveClient().getDrive().getRoot()
                                .getItemWithPath(onedrive_filepath + "/" + onedrive_filename)
                                .getCreateSession(new ChunkedUploadSessionDescriptor())
                                .buildRequest()
                                .post()
                                .createUploadProvider(mapp.getOneDriveClient(), fs, (int) Util.getFileSize(file), Item.class);
                        List options = Collections.singletonList(option);
                        // A final copy of i lets the callbacks find the row this upload belongs
                        // to.
                        final int onedrive_item_postion = i;
                        IProgressCallback<Item> callback = new IProgressCallback<Item>() {
                            @Override
                            public void success(Item result) {
                                // The OneDrive flag is a single boolean rather than a count, so
                                // any callback clears it.
                                mapp.setIs_onedrive_uploading(false);
                                // The summary notification comes from the callback of the last
                                // list entry; the row is then marked uploaded with its OneDrive
                                // id.
                                if(onedrive_item_postion == upload_list.size()-1){
                                    if(upload_onedrive_error_count == 0){
                                        sendServiceMsg(getResources().getString(R.string.oneDrive), getResources().getString(R.string.fileuploadcompleted),2);
                                    }else {
                                        sendServiceMsg(getResources().getString(R.string.oneDrive), upload_onedrive_error_count+" "+getResources().getString(R.string.filefailedtoupload),2);
                                    }
                                }
                                Log.i("TAG", "ondrive========success==" + result.id);
                                DataBaseDao bean1 = upload_list_copy.get(onedrive_item_postion);
                                bean1.setIsUpload_success(1);
                                bean1.setUpload_success_date(Utils.getDate_str1());
                                bean1.setOnedriveId(result.id);
                                bean1.setIsUpload(0);
                                databaseUtil.update_Synchronize_table(bean1);
                            }

                            @Override
                            public void progress(long current, long max) {
                                Log.i("TAG", "progress==========" + current + " " + max);
                            }

                            @Override
                            public void failure(ClientException ex) {
                                mapp.setIs_onedrive_uploading(false);
                                Log.i("TAG", "failure_==========");
                                // A failure is counted and the row is marked failed and pending
                                // again, as for the other providers.
                                upload_onedrive_error_count ++ ;
                                DataBaseDao bean1 = upload_list_copy.get(onedrive_item_postion);
                                bean1.setIsUpload_success(2);
                                bean1.setIsUpload(1);
                                bean1.setUpload_success_date(Utils.getDate_str1());
                                databaseUtil.update_Synchronize_table(bean1);
                                if(onedrive_item_postion == upload_list.size()-1){
                                    sendServiceMsg(getResources().getString(R.string.oneDrive), upload_onedrive_error_count+" "+getResources().getString(R.string.filefailedtoupload),2);
                                }
                            }
                        };
                        // 655360 bytes is 640 KiB, a multiple of the 320 KiB unit that OneDrive
                        // upload sessions require for chunk sizes.
                        uploadProvider.upload(options, callback, 655360, 5);
                        fs.close();
                    }catch (UnsupportedOperationException e1){
                        // An UnsupportedOperationException from building or running the upload is
                        // reported as an expired OneDrive sign-in.
                        sendServiceMsg(getResources().getString(R.string.oneDrive), getResources().getString(R.string.accountverificationexpired),1);
                    }catch (Exception e){
                        // Other errors for this file are only logged; its row is left unchanged
                        // and the loop goes on to the next entry.
                        e.printStackTrace();
                    } finally {
                        // Makes sure the stream is closed even when building the session or
                        // uploading threw; a second close after the one above is ignored.
                        if (fs != null) {
                            try {
                                fs.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                } else {
                    // A missing or empty file has its row deleted, as in the Dropbox loop.
                    databaseUtil.delete_Synchronize_table(upload_list_copy.get(i));
                }
            }
        }

    }


    /**
     * Reads a whole file into memory. It returns null when the file cannot be opened or read, with
     * the exception only printed.
     */
    public static byte[] File2byte(String filePath)
    {
        byte[] buffer = null;
        try
        {
            java.io.File file = new java.io.File(filePath);
            FileInputStream fis = new FileInputStream(file);
            buffer = IOUtils.toByteArray(fis);
            IOUtils.closeQuietly(fis);
        } catch (FileNotFoundException e)
        {
            e.printStackTrace();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Linear search of the cached Drive listing for an exact name and MIME type. It returns the id
     * of the last match, or an empty string when nothing matches, which callers treat as a reason
     * to create a new file.
     */
    private String  getIsExsitFile(String drivefilename,String parsemetype){
        String drivefileId = "";
        for (com.google.api.services.drive.model.File f1 : driveFiles) {

            if (drivefilename.equals(f1.getName())
                    && parsemetype.equals(f1.getMimeType())) {
                drivefileId = f1.getId();
            }

        }
        return  drivefileId;
    }

    /**
     * The pending and started counts go up before the task is queued, so finishGoogledriverTask
     * cannot send the summary early. The create runs on a new single-thread executor, and the
     * callbacks update the row at position in upload_list_copy.
     */
    public  Task<String> createFile(final String folderid, final boolean ispdf_or_jpg, final  String name, final String filePath, final int position) {
        googledriver_pending_count++;
        googledriver_upload_count++;
        mapp.setIs_googledriver_uploading(true);
        return  Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {

                // The new Drive file is named name and placed under folderid.
                File metadata = new File()
                        .setParents(Collections.singletonList(folderid))
                        .setName(name);
                    java.io.File   file = new java.io.File(filePath);
                    FileContent fileContent=null;
                    // ispdf_or_jpg true uploads as application/pdf, false as image/jpeg.
                    if(ispdf_or_jpg){
                         fileContent = new FileContent("application/pdf", file);
                    }else {
                         fileContent = new FileContent("image/jpeg", file);
                    }

                // setFields limits the response to id and parents; only the id is used.
                File googleFile =  googleDriveService.files().create(metadata, fileContent)
                        .setFields("id, parents")
                        .execute();

                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }

                return googleFile.getId();

            }
        })
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // A single boolean: any finished Drive upload clears it, even while other
                        // uploads are still running.
                        mapp.setIs_googledriver_uploading(false);
                        Log.i("TAG","========driveid="+s);
                        // Success marks the row uploaded and stores the Drive id, then releases
                        // this task's pending slot.
                        DataBaseDao bean1 = upload_list_copy.get(position);
                        bean1.setDriveId(s);
                        bean1.setIsUpload(0);
                        bean1.setIsUpload_success(1);
                        bean1.setUpload_success_date(Utils.getDate_str1());
                        databaseUtil.update_Synchronize_table(bean1);
                        Log.i("TAG","=============234="+bean1.toString());
                        finishGoogledriverTask();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mapp.setIs_googledriver_uploading(false);

                        // Failure marks the row failed and pending again, counts the error and
                        // releases the pending slot, so the summary can still fire.
                        DataBaseDao bean1 = upload_list_copy.get(position);
                        bean1.setIsUpload_success(2);
                        bean1.setIsUpload(1);
                        bean1.setUpload_success_date(Utils.getDate_str1());
                        databaseUtil.update_Synchronize_table(bean1);

                        upload_googledriver_error_count ++ ;
                        finishGoogledriverTask();
                    }
                });
    }


    /**
     * Replaces the content and the name of an existing Drive file found in the listing. No parents
     * are set, so the file stays in whatever folder it was already in.
     */
    public  Task<String> updateFile(final String fileid, final boolean ispdf_or_jpg, final  String name, final String filePath, final int position) {
        googledriver_pending_count++;
        googledriver_upload_count++;
        mapp.setIs_googledriver_uploading(true);
        return  Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {

                File metadata = new File()
                        .setName(name);
                java.io.File   file = new java.io.File(filePath);
                FileContent fileContent=null;
                if(ispdf_or_jpg){
                    fileContent = new FileContent("application/pdf", file);
                }else {
                    fileContent = new FileContent("image/jpeg", file);
                }

                // update takes the existing file id, new metadata and new media; the id returned
                // is stored on the row like a new upload's id.
                File googleFile = googleDriveService.files().update(fileid,metadata,fileContent).execute();

                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }

                return googleFile.getId();
            }
        })
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        mapp.setIs_googledriver_uploading(false);
                        Log.i("TAG","========driveid="+s);
                        DataBaseDao bean1 = upload_list_copy.get(position);
                        bean1.setDriveId(s);
                        bean1.setIsUpload(0);
                        bean1.setIsUpload_success(1);
                        bean1.setUpload_success_date(Utils.getDate_str1());
                        databaseUtil.update_Synchronize_table(bean1);
                        Log.i("TAG","=============234="+bean1.toString());
                        finishGoogledriverTask();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mapp.setIs_googledriver_uploading(false);

                        DataBaseDao bean1 = upload_list_copy.get(position);
                        bean1.setIsUpload_success(2);
                        bean1.setIsUpload(1);
                        bean1.setUpload_success_date(Utils.getDate_str1());
                        databaseUtil.update_Synchronize_table(bean1);

                        upload_googledriver_error_count ++ ;
                        finishGoogledriverTask();

                    }
                });
    }

    /**
     * Creates the top folder under the Drive "root" alias and stores its id. On success it creates
     * both subfolders, each of which uploads its own files, and only then releases its own pending
     * slot.
     */
    public  Task<String> createFolder(){
        googledriver_pending_count++;
        return  Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {

                File metadata = new File()
                        .setParents(Collections.singletonList("root"))
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName("TopScanner");

                File googleFile = googleDriveService.files().create(metadata).execute();
                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }
                // Written on the executor thread, before the success listener runs on the main
                // thread.
                folderid_simplescanner = googleFile.getId();
                return folderid_simplescanner;
            }
        }).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                createFolder_pdfs(s);
                createFolder_jpegs(s);
                // Called after both subfolder tasks have raised the pending count, so the count
                // never reaches zero between them.
                finishGoogledriverTask();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure no subfolders are created; releasing the slot lets the count reach
                // zero.
                finishGoogledriverTask();
            }
        });
    }

    /**
     * Creates a PDFs folder under folderid and, on success, updates or creates every pending PDF,
     * placing new ones in the new folder's id. The pending slot is released last, after the file
     * tasks it queued are counted.
     */
    public  Task<String> createFolder_pdfs(String folderid){
        googledriver_pending_count++;
        return  Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {

                File metadata = new File()
                        .setParents(Collections.singletonList(folderid))
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName("PDFs");

                File googleFile = googleDriveService.files().create(metadata)
                        .setFields("id, parents")
                        .execute();

                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }

                return googleFile.getId();
            }
        }).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String parents) {

                // Same name rule and update-or-create choice as the PDF branch of the listing
                // callback.
                for (int i = 0; i < upload_list.size(); i++) {
                    java.io.File file = new java.io.File(upload_list.get(i).getFilepath());
                    if(file.exists()&&file.length()>0){
                        if(file.getPath().contains(".pdf")){
                            String drivefileId = getIsExsitFile(upload_list.get(i).getDocumentName() + ".pdf", "application/pdf");
                            if(!"".equals(drivefileId)){
                                updateFile(drivefileId,true,upload_list.get(i).getDocumentName() + ".pdf",upload_list.get(i).getFilepath(),i);
                            }else {
                                createFile(parents,true, upload_list.get(i).getDocumentName() + ".pdf", upload_list.get(i).getFilepath(),i);
                            }
                        }
                    }
                }

                // Released after the uploads are queued. Example: with 2 PDFs the count goes from
                // 1 to 3, this call brings it to 2, and the summary fires when the second upload
                // finishes.
                finishGoogledriverTask();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                finishGoogledriverTask();
            }
        });
    }

    /**
     * Creates a JPEGs folder under folderid and, on success, updates or creates every pending
     * JPEG, placing new ones in the new folder's id before releasing its pending slot.
     */
    public  Task<String> createFolder_jpegs(String folderid){
        googledriver_pending_count++;
        return  Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {

                File metadata = new File()
                        .setParents(Collections.singletonList(folderid))
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName("JPEGs");

                File googleFile = googleDriveService.files().create(metadata)
                        .setFields("id, parents")
                        .execute();

                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }

                return googleFile.getId();
            }
        }).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String parents) {

                for (int i = 0; i < upload_list.size(); i++) {
                    java.io.File file = new java.io.File(upload_list.get(i).getFilepath());
                    if(file.exists()&&file.length()>0){
                        if(file.getPath().contains(".jpg")){
                            // JPEG Drive names use the document name plus the last 8 characters of
                            // the local path, as elsewhere.
                            String drivefileId = getIsExsitFile(upload_list.get(i).getDocumentName()+"_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8,upload_list.get(i).getFilepath().length()), "image/jpeg");
                            if(!"".equals(drivefileId)){
                                updateFile(drivefileId,false,upload_list.get(i).getDocumentName() + "_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8,upload_list.get(i).getFilepath().length()),upload_list.get(i).getFilepath(),i);
                            }else {
                                createFile(parents,false, upload_list.get(i).getDocumentName() + "_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8,upload_list.get(i).getFilepath().length()), upload_list.get(i).getFilepath(),i);
                            }

                        }
                    }
                }

                // Released after the JPEG uploads are queued, for the same ordering reason as in
                // createFolder_pdfs.
                finishGoogledriverTask();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                finishGoogledriverTask();
            }
        });
    }
    /**
     * Releases one pending Drive task. When none remain and at least one file upload was started,
     * it sends one summary, either completed or the number of failures.
     */
    private void finishGoogledriverTask() {
        googledriver_pending_count--;
        if (googledriver_pending_count == 0 && googledriver_upload_count > 0) {
            if(upload_googledriver_error_count == 0){
                sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.fileuploadcompleted),2);
            }else {
                sendServiceMsg(getResources().getString(R.string.googledrive), upload_googledriver_error_count+" "+getResources().getString(R.string.filefailedtoupload),2);
            }
        }
    }

    /**
     * Uploads on the calling worker thread, one file at a time and blocking. For each existing
     * non-empty file, items with the same name in the destination folder are deleted first; then
     * the file is uploaded and its row marked.
     */
    private void uploadfile_tobox(BoxSession session,String pdfs_folderId,String jpegs_folderId){
        upload_box_error_count = 0 ;
        BoxApiFile fileApi=new BoxApiFile(session);
        for (int i = 0; i < upload_list.size(); i++) {
            java.io.File file = new java.io.File(upload_list.get(i).getFilepath());
            if (file.exists() && file.length() > 0) {
                mapp.setIsbox_uploading(true);
                // A path containing neither .pdf nor .jpg keeps an empty name and an empty folder
                // id.
                String filename ="";
                String folderId="";
                if(file.getPath().contains(".pdf")){
                    filename=upload_list.get(i).getDocumentName() + ".pdf";
                    folderId = pdfs_folderId;
                }else if(file.getPath().contains(".jpg")){
                    filename=upload_list.get(i).getDocumentName() + "_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8,upload_list.get(i).getFilepath().length());
                    folderId = jpegs_folderId;
                }
                try {
                    BoxApiFolder boxApiFolder=new BoxApiFolder(session);
                    // Every item in the destination folder whose name equals the upload name is
                    // deleted, so the upload does not clash with an existing Box file of that
                    // name.
                    BoxIteratorItems boxIteratorItems =boxApiFolder.getItemsRequest(folderId).send();
                    for (BoxItem boxitem : boxIteratorItems) {
                        if(boxitem.getName().equals(filename)){
                            fileApi.getDeleteRequest(boxitem.getId()).send();
                        }

                    }
                    // Create a listener to get information about the upload progress
                    ProgressListener listener = new ProgressListener() {
                        @Override
                        public void onProgressChanged(long numBytes, long totalBytes) {

                            Log.i("TAG", "progress========" + numBytes + "  " + totalBytes);

                        }
                    };

                    // The upload request sets the Box file name explicitly; the listener only logs
                    // progress.
                    BoxFile uploadedFile = fileApi.getUploadRequest(file, folderId)
                            .setFileName(filename)
                            .setProgressListener(listener)
                            .send();

                    mapp.setIsbox_uploading(false);
                    // The summary notification is sent from the last list index and reports the
                    // Box failures counted so far.
                    if(i == upload_list.size()-1){
                        if(upload_box_error_count == 0){
                            sendServiceMsg(getResources().getString(R.string.box), getResources().getString(R.string.fileuploadcompleted),2);
                        }else {
                            sendServiceMsg(getResources().getString(R.string.box), upload_box_error_count+" "+getResources().getString(R.string.filefailedtoupload),2);
                        }
                    }
                    DataBaseDao bean1 = upload_list_copy.get(i);
                    bean1.setIsUpload_success(1);
                    bean1.setUpload_success_date(Utils.getDate_str1());
                    // Appending "" turns the Box id into a string for the row.
                    bean1.setBoxId(uploadedFile.getId()+"");
                    bean1.setIsUpload(0);
                    databaseUtil.update_Synchronize_table(bean1);

                } catch (BoxException e) {
                    e.printStackTrace();
                    // Any BoxException for this file, from listing, deleting or uploading, counts
                    // as one failure and marks the row failed and pending again.
                    upload_box_error_count ++ ;
                    mapp.setIsbox_uploading(false);
                    DataBaseDao bean1 = upload_list_copy.get(i);
                    bean1.setIsUpload_success(2);
                    bean1.setIsUpload(1);
                    bean1.setUpload_success_date(Utils.getDate_str1());
                    databaseUtil.update_Synchronize_table(bean1);

                    if(i == upload_list.size()-1){
                        sendServiceMsg(getResources().getString(R.string.box), upload_box_error_count+" "+getResources().getString(R.string.filefailedtoupload),2);
                    }
                }

            }else {
                // Missing or empty files have their rows deleted, as for the other providers.
                databaseUtil.delete_Synchronize_table(upload_list_copy.get(i));
            }
        }
    }



    /**
     * Posts a notification with the given title and text. tologintype 1 opens AutoUploadActivity,
     * and any other value opens UploadHistoryActivity.
     */
    public void sendServiceMsg(String Title,String content,int tologintype) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent it = null;
        if(tologintype == 1){
            it=new Intent(this,AutoUploadActivity.class);
        }else {
            it=new Intent(this, UploadHistoryActivity.class);
        }


        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later;
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent with the same
        // request code.
        PendingIntent pi = PendingIntent.getActivity(this, i, it, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notify = new NotificationCompat.Builder(this, "SimpleScannerpro")
                .setTicker(getResources().getString(R.string.app_name))
                .setContentTitle(Title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.upload_notifaction_logo)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        // Field i is both the notification id and the request code, and it rises by one per call,
        // so each message gets its own notification instead of replacing the last one.
        mNotificationManager.notify(i, notify);
        i++;
        // Leaves the foreground state taken in onCreate and removes its notification.
        stopForeground(true);

    }

    /**
     * Counter for notification ids and PendingIntent request codes; it starts at 0 for each
     * service instance.
     */
    private int i = 0;

}
