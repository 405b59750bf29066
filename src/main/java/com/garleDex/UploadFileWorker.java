/*
 * Uploads the pending scan records to each cloud service the user has signed in to when
 * WorkManager runs doWork. Box is handled first, then Google Drive, then Dropbox, then OneDrive.
 * doWork sets up the preferences, the application object and the database helper, and then
 * uploadFileMethod loads the pending records into two lists that share the same indexes. For each
 * enabled service it makes sure a top folder with PDFs and JPEGs subfolders exists, then uploads
 * the PDF and JPEG files and writes each record's outcome back to the database. Box and OneDrive
 * send their requests from the worker thread, Drive chains asynchronous Tasks, and Dropbox hands
 * each file to an UploadFileTask callback. Per-service error counters feed summary notifications
 * built by sendServiceMsg.
 */
package com.garleDex;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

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
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.onedrive.sdk.concurrency.ChunkedUploadProvider;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.Option;
import com.onedrive.sdk.options.QueryOption;
import com.renreria.ActivityUtils.StorageUtils;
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
 * WorkManager builds a new instance for every run, so the counters, lists and notification index
 * below start from their initial values each time.
 */
public class UploadFileWorker extends Worker {
    /**
     * Assigned in doWork. The editor is only used to clear the Dropbox sign-in flag when no
     * Dropbox client can be built.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    MyApplication mapp;
    private ConnectivityManager mConnectivityManager;
    Context context;
    private Activity mActivity;
    DatebaseUtil databaseUtil;
    /**
     * Failed-upload counters, one per service. Each service's section resets its own counter
     * before uploading; Box does this in uploadfile_tobox. The summary text puts the count first,
     * for example 2 failures give "2 " followed by the failure string.
     */
    private  int upload_dropbox_error_count=0;
    private  int upload_googledriver_error_count=0;
    /**
     * Number of Dropbox uploads started but not yet reported back. The shared uploading flag stays
     * true while this is above zero. It is atomic because the decrements happen in UploadFileTask
     * callbacks.
     */
    private final AtomicInteger dropbox_pending_count = new AtomicInteger();
    /**
     * Outstanding Drive folder and file Tasks. It goes up when a Task starts and down in
     * finishGoogledriverTask. Every increment and decrement happens inside Task listeners, which
     * run on the main thread because none of them is given an executor.
     */
    private int googledriver_pending_count = 0;
    /**
     * Number of Drive file uploads started in this run. finishGoogledriverTask only sends a
     * summary when this is above zero, so a run that only creates folders stays silent.
     */
    private int googledriver_upload_count = 0;
    private DbxClientV2 dbxClient;
    private Drive googleDriveService;
    int upload_onedrive_error_count=0;
    private int upload_box_error_count = 0;
    private int upload_evernote_error_count = 0;
    /**
     * Scratch values that are rewritten for every OneDrive file before the upload path is built
     * from them.
     */
    private String onedrive_filename = "";
    private String onedrive_filepath = "TopScanner/JPEGs";
    /**
     * Records to upload, loaded by uploadFileMethod. Every service loop iterates this list, and
     * its size decides which index counts as "last" for the summary notifications.
     */
    ArrayList<DataBaseDao> upload_list = new ArrayList<DataBaseDao>();
    /**
     * A second load of the same query. Callbacks look up the record to update here using the index
     * from upload_list, so the two lists must stay aligned by index.
     */
    ArrayList<DataBaseDao> upload_list_copy = new ArrayList<DataBaseDao>();
    /**
     * The full Drive listing cached by the list Task. getIsExsitFile searches it to decide whether
     * to update an existing Drive file or create a new one.
     */
    private List<File> file11 = new ArrayList<>();
    /**
     * Drive id of the top folder, set either from the listing or by createFolder.
     */
    private String folderid_simplescanner = "";

    /**
     * Notification id and PendingIntent request code. Loop variables named i inside the methods
     * shadow this field; only sendServiceMsg reads it and advances it.
     */
    private int i = 0;
    /**
     * Only passes the context and parameters on to Worker; all setup waits until doWork.
     */
    public UploadFileWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);

    }
    @NonNull
    @Override
    public Worker.Result doWork() {

        // These fields must be set before uploadFileMethod runs, because every helper and callback
        // reads context, preferences, mapp and databaseUtil.
        context = getApplicationContext();
        preferences = StorageUtils.getpreferences(context);
        editor = preferences.edit();
        mapp = MyApplication.getApplication(context);
        databaseUtil = mapp.getDateBaseUtil();
        // Both the try and the catch branch assign a value, so null is never returned.
        Worker.Result worker_result=null;
        try{

            // Drive Tasks started here keep running after this call returns, so success only means
            // no exception escaped the synchronous part.
            uploadFileMethod();
            //Indicate whether the work finished successfully with the Result
            worker_result = Worker.Result.success();
        }catch (Exception e){
            e.printStackTrace();
            // Any exception that is not caught inside uploadFileMethod marks the work as failed.
            worker_result=  Worker.Result.failure();
        }
        return worker_result;
    }
    /**
     * Loads the pending records, then runs one section per signed-in service in a fixed order.
     * Each section owns its own error counter and uploading flag in mapp.
     */
    private void uploadFileMethod(){
        upload_list.clear();
        // Selects which query fills the lists: 3 (the default) uses the query with no suffix, 1
        // the _jpg query and 2 the _pdf query. Any other value leaves upload_list empty after the
        // clear above, so every service loop has nothing to do.
        int filetype = preferences.getInt("autoupload_filetype",3);
        if (filetype == 3){
            // The query is called twice so each list holds its own result. Callbacks update the
            // record at the same index in the copy.
            upload_list = databaseUtil.getAll_Synchronize_table_isUpload();
            upload_list_copy = databaseUtil.getAll_Synchronize_table_isUpload();
        }else if (filetype == 1){
            upload_list = databaseUtil.getAll_Synchronize_table_isUpload_jpg();
            upload_list_copy = databaseUtil.getAll_Synchronize_table_isUpload_jpg();
        }else if (filetype == 2){
            upload_list = databaseUtil.getAll_Synchronize_table_isUpload_pdf();
            upload_list_copy = databaseUtil.getAll_Synchronize_table_isUpload_pdf();
        }

        // Debug logging of each queued path.
        for (int i=0;i<upload_list.size();i++){
            Log.i("TAG", "=============2="+  upload_list.get(i).getFilepath());
        }
        //-----------------上传到box-----------------------
        if (preferences.getBoolean("is_signin_box",false)){
            Log.i("TAG", "box_================");
            // A session with no user means Box sign-in has lapsed. In that case no folders are
            // touched and the "verification expired" notification goes out instead.
            BoxSession session = new BoxSession(context);
            if (session.getUser() !=null) {
                    ArrayList<BoxItem> toplists = new ArrayList<>();
                    ArrayList<BoxItem> pdfslists = new ArrayList<>();
                    ArrayList<BoxItem> jpgslists = new ArrayList<>();
                    BoxApiFolder folderApi = new BoxApiFolder(session);
                    try {
                        // Box uses "0" as the id of the root folder. Only the direct children of
                        // the root are searched for the top folder.
                        BoxIteratorItems boxIteratorItems = folderApi.getItemsRequest("0").send();

                        // Every item named this way is collected, but only the first one is used
                        // below.
                        for (BoxItem item : boxIteratorItems) {
                            if (item.getName().equals("TopScanner")) {

                                toplists.add(item);
                            }
                        }

                        // When the top folder exists, each missing subfolder is created inside it.
                        // When it is absent, the else branch creates all three folders.
                        if (toplists.size() > 0) {
                            BoxIteratorItems boxIteratorItems1 = folderApi.getItemsRequest(toplists.get(0).getId()).send();
                            for (BoxItem item : boxIteratorItems1) {
                                if (item.getName().equals("PDFs")) {
                                    pdfslists.add(item);
                                }
                                if (item.getName().equals("JPEGs")) {
                                    jpgslists.add(item);
                                }
                            }
                            String pdf_folderid = "";
                            String jpg_folderid = "";
                            // Reuses the first PDFs child that was found, otherwise creates it.
                            // The same pattern follows for JPEGs.
                            if (pdfslists.size() > 0) {
                                pdf_folderid = pdfslists.get(0).getId();
                            } else {
                                BoxFolder f = folderApi.getCreateRequest(toplists.get(0).getId(), "PDFs").send();
                                pdf_folderid = f.getId();

                            }
                            if (jpgslists.size() > 0) {
                                jpg_folderid = jpgslists.get(0).getId();
                            } else {
                                BoxFolder f = folderApi.getCreateRequest(toplists.get(0).getId(), "JPEGs").send();
                                jpg_folderid = f.getId();

                            }
                            // Uploads only start once both subfolder ids are known.
                            uploadfile_tobox(session, pdf_folderid, jpg_folderid);
                        } else {
                            // The subfolders are created inside the new top folder's id, so the
                            // order of these three calls matters.
                            BoxFolder fp = folderApi.getCreateRequest("0", "TopScanner").send();
                            BoxFolder fpd = folderApi.getCreateRequest(fp.getId(), "PDFs").send();
                            BoxFolder fpj = folderApi.getCreateRequest(fp.getId(), "JPEGs").send();
                            uploadfile_tobox(session, fpd.getId(), fpj.getId());
                        }
                    } catch (BoxException e) {

                        e.printStackTrace();
                        // Reached only when listing or creating folders fails, because
                        // uploadfile_tobox catches its own BoxExceptions. No file is uploaded to
                        // Box in that case.
                        sendServiceMsg(context.getResources().getString(R.string.box),context.getResources().getString(R.string.filefailedtoupload),1);
                    }
            }else{
                // Type 1 makes the notification open the auto-upload screen rather than the
                // history screen.
                sendServiceMsg(context.getResources().getString(R.string.box),context.getResources().getString(R.string.accountverificationexpired),1);
            }
        }
        //-----------------上传到googledriver-----------------------
        if (preferences.getBoolean("is_signin_googledriver",false)){
            GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(context);
            // Reset before any Drive Task starts, so earlier failures are not counted in this
            // run's summary.
            upload_googledriver_error_count=0;
            if (googleSignInAccount != null){
                 Log.i("TAG", "============+"+ googleSignInAccount.getEmail() +"-" + googleSignInAccount.getDisplayName()+"-"+googleSignInAccount.getId());

                // With the drive.file scope the app only sees Drive files it created or opened.
                // The listing and every existence check below therefore cover only those files.
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(
                        context, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                credential.setSelectedAccount(googleSignInAccount.getAccount());
                // Stored in a field because createFile, updateFile and the folder helpers all use
                // this same service from their own Tasks.
                googleDriveService = new com.google.api.services.drive.Drive.Builder(
                        new NetHttpTransport(), new GsonFactory(), credential)
                        .setApplicationName("TopScanner")
                        .build();
                // The listing runs on a new single-thread executor, away from the worker thread.
                // Its success and failure listeners run on the main thread.
                Tasks.call(Executors.newSingleThreadExecutor(), new Callable<FileList>() {
                    @Override
                    public FileList call() throws Exception {

                        FileList result = googleDriveService.files().list()
                                .setSpaces("drive")
                                .execute();
                        // Follows nextPageToken until it is null and appends each page's files to
                        // the first result. For example, three pages end with all their files in
                        // result and two extra requests made.
                        for (FileList page = result; page.getNextPageToken() != null; ) {
                            page = googleDriveService.files().list().setSpaces("drive").setPageToken(page.getNextPageToken()).execute();
                            result.getFiles().addAll(page.getFiles());
                        }
                        return result;
                    }
                }).addOnSuccessListener(new OnSuccessListener<FileList>() {
                    @Override
                    public void onSuccess(FileList result) {

                        // Replaces the cache so that getIsExsitFile sees this run's listing.
                        file11.clear();
                        file11.addAll(result.getFiles());
                        // Each flag is set when any listed folder has the matching name. Because
                        // Drive files can have any parent, the PDFs or JPEGs match does not have
                        // to sit inside the top folder.
                        boolean is_top_exsit = false;
                        boolean is_pdfs_exsit = false;
                        boolean is_jpegs_exsit = false;
                        for (File file: file11) {
                            if (file.getName().equals("TopScanner") && file.getMimeType().equals("application/vnd.google-apps.folder")){
                                is_top_exsit = true;

                            }
                            if(file.getName().equals("PDFs") && file.getMimeType().equals("application/vnd.google-apps.folder")){
                                is_pdfs_exsit = true;

                            }
                            if(file.getName().equals("JPEGs") && file.getMimeType().equals("application/vnd.google-apps.folder")){
                                is_jpegs_exsit = true;

                            }

                        }
                        // createFolder runs asynchronously. When it succeeds it starts the PDFs
                        // and JPEGs creation itself with the new id.
                        if (!is_top_exsit){
                              createFolder();
                        }else{
                            for (File file: file11) {
                                if (file.getName().equals("TopScanner") && file.getMimeType().equals("application/vnd.google-apps.folder")){
                                    // If several folders match, the last one in the listing wins.
                                    folderid_simplescanner = file.getId();
                                }

                            }
                        }
                        if (!is_pdfs_exsit){
                            createFolder_pdfs(folderid_simplescanner);
                        }else{
                            for (File file: file11) {
                                if(file.getName().equals("PDFs") && file.getMimeType().equals("application/vnd.google-apps.folder")){
                                    // Upload step for an existing PDFs folder. Only files that
                                    // exist, are not empty and whose path contains ".pdf" are
                                    // sent. Records with missing or empty files are skipped here
                                    // and not deleted.
                                    for (int i = 0; i < upload_list.size(); i++) {
                                        java.io.File uploadfile = new java.io.File(upload_list.get(i).getFilepath());
                                        if (uploadfile.exists() && uploadfile.length() >0) {
                                            if (uploadfile.getPath().contains(".pdf")) {
                                                // A Drive PDF with the same name replaces the
                                                // contents of the existing file. Otherwise a new
                                                // file is created in this PDFs folder.
                                                String id =getIsExsitFile(upload_list.get(i).getDocumentName() + ".pdf","application/pdf");
                                                if (!"".equals(id)){
                                                     updateFile(id, true,upload_list.get(i).getDocumentName() + ".pdf", upload_list.get(i).getFilepath(), i);
                                                }else{
                                                    createFile(file.getId(), true, upload_list.get(i).getDocumentName() + ".pdf", upload_list.get(i).getFilepath(),i);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (!is_jpegs_exsit){
                            createFolder_jpegs(folderid_simplescanner);
                        }else{
                            for (File file: file11) {
                                if(file.getName().equals("JPEGs") && file.getMimeType().equals("application/vnd.google-apps.folder")){
                                    for (int i = 0; i < upload_list.size(); i++) {
                                        java.io.File uploadfile = new java.io.File(upload_list.get(i).getFilepath());
                                        if (uploadfile.exists() && uploadfile.length()>0) {

                                            if (uploadfile.getPath().contains(".jpg")) {
                                                // The Drive name is the document name plus "_" plus
                                                // the last 8 characters of the path. For example,
                                                // "Receipt" with a path ending in "IMG_1234.jpg"
                                                // gives "Receipt_1234.jpg". The path must be at
                                                // least 8 characters long for substring to succeed.
                                                String id =getIsExsitFile(upload_list.get(i).getDocumentName()+"_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8,upload_list.get(i).getFilepath().length()),"image/jpeg");
                                                if (!"".equals(id)){
                                                    updateFile(id, false,upload_list.get(i).getDocumentName() + "_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8, upload_list.get(i).getFilepath().length()), upload_list.get(i).getFilepath(), i);
                                                }else{
                                                    createFile(file.getId(), false, upload_list.get(i).getDocumentName() + "_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8, upload_list.get(i).getFilepath().length()), upload_list.get(i).getFilepath(), i);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failed listing means no Drive folder is created and no file is
                        // uploaded. finishGoogledriverTask is never reached, so only this message
                        // goes out.
                        sendServiceMsg(context.getResources().getString(R.string.googledrive),context.getResources().getString(R.string.filefailedtoupload),1);
                    }
                });

            }else{
                // No signed-in Google account was found, so the user is told to sign in again.
                sendServiceMsg(context.getResources().getString(R.string.googledrive),context.getResources().getString(R.string.accountverificationexpired),1);
            }
        }

        //-----------------上传到dropbox-----------------------
        if(preferences.getBoolean("is_signin_dropbox",false)) {

            // Reset here so the Dropbox summary only counts this run's failures.
            upload_dropbox_error_count=0;
            try {
                // The credential is kept as the JSON text produced by DbxCredential.toString, and
                // is read back with DbxCredential.Reader below.
                String credential = preferences.getString("dropbox_credential", null);

                if (credential == null) {
                    // First time triggering init with a long-lived DbxCredential. Save it in user
                    // preferences.
                    DbxCredential dbxCredential = Auth.getDbxCredential();

                    if (dbxCredential != null) {
                        preferences.edit()
                                .putString("dropbox_credential", dbxCredential.toString())
                                .apply();
                        // Saved before init so that later runs take the reuse branch. If Auth has
                        // no credential, nothing is saved and dbxClient stays null.
                        DropboxClientFactory.init(dbxCredential);
                    }
                } else {
                    // Already initialized
                    // Reuse this credential
                    try {
                        // Rebuilds the long-lived credential from the stored JSON. A
                        // JsonReadException is turned into an IllegalStateException, which the
                        // outer catch logs.
                        DbxCredential dbxCredential = DbxCredential.Reader.readFully(credential);
                        DropboxClientFactory.init(dbxCredential);
                    } catch (JsonReadException e) {
                        throw new IllegalStateException("Credential data corrupted: "
                                + e.getMessage());
                    }
                }
                // Access a authorized Dropbox client instance
                dbxClient = DropboxClientFactory.getClient();
            }catch (IllegalStateException e){
                e.printStackTrace();
            }
            // Without a client, the sign-in flag is cleared and an expiry notification is sent, so
            // later runs skip Dropbox until the user signs in again.
            if (dbxClient !=null) {
                try {
                    // getMetadata only serves as an existence check. A not-found path error leads
                    // to creating the folder, and any other Dropbox error is logged while the
                    // uploads still go ahead.
                    dbxClient.files().getMetadata("/TopScanner/PDFs");
                } catch (GetMetadataErrorException e) {
                    // Only a path-not-found error creates the folder. Other lookup errors leave
                    // the folder as it is.
                    if (e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound()) {
                        //文件不存在 ,新建文件夹

                        try {
                            dbxClient.files().createFolderV2("/TopScanner/PDFs");
                        } catch (CreateFolderErrorException e1) {
                            e1.printStackTrace();
                        } catch (DbxException e1) {
                            e1.printStackTrace();
                        }

                    }
                } catch (DbxException e) {
                    e.printStackTrace();
                }

                try {
                    dbxClient.files().getMetadata("/TopScanner/JPEGs");
                } catch (GetMetadataErrorException e) {
                    if (e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound()) {
                        //文件不存在 ,新建文件夹

                        try {
                            dbxClient.files().createFolderV2("/TopScanner/JPEGs");
                        } catch (CreateFolderErrorException e1) {
                            e1.printStackTrace();
                        } catch (DbxException e1) {
                            e1.printStackTrace();
                        }

                    }
                } catch (DbxException e) {
                    e.printStackTrace();
                }

                // Each existing, non-empty file becomes its own UploadFileTask. Missing or empty
                // files have their records deleted.
                for (int i = 0; i < upload_list.size(); i++) {
                    java.io.File uploadfile1 = new java.io.File(upload_list.get(i).getFilepath());
                    if (uploadfile1.exists()&&uploadfile1.length()>0) {
                        // The flag stays true until dropbox_pending_count drops back to zero in a
                        // callback.
                        mapp.setIs_dropbox_uploading(true);
                        if (uploadfile1.getPath().contains(".pdf")) {

                                // The index is copied into a final local so each callback updates
                                // its own record in upload_list_copy.
                                final int position = i;
                                dropbox_pending_count.incrementAndGet();
                                // PDFs keep their on-disk file name in Dropbox, unlike Box, Drive
                                // and OneDrive, which name them after the document.
                                new UploadFileTask(uploadfile1.getName(), mActivity, dbxClient, new UploadFileTask.Callback() {
                                    @Override
                                    public void onUploadComplete(FileMetadata result) {

                                        // decrementAndGet returns the count that remains. For
                                        // example, with 3 uploads started the flag stays true
                                        // after the first two callbacks and becomes false after
                                        // the third.
                                        mapp.setIs_dropbox_uploading(dropbox_pending_count.decrementAndGet() > 0);
                                        // On success the Dropbox id is saved, the record is
                                        // dequeued (isUpload 0) and isUpload_success is set to 1.
                                        DataBaseDao dataBaseDao = upload_list_copy.get(position);
                                        dataBaseDao.setDropboxId(result.getId());
                                        dataBaseDao.setIsUpload(0);
                                        dataBaseDao.setIsUpload_success(1);
                                        dataBaseDao.setUpload_success_date(Utils.getDate_str1());
                                        databaseUtil.update_Synchronize_table(dataBaseDao);

                                        // Only the callback for the last index sends the summary,
                                        // using the error count collected so far. If the last
                                        // record's file was missing, or was neither kind, no
                                        // Dropbox summary is sent.
                                        if (position== (upload_list.size() - 1)){
                                            if (upload_dropbox_error_count ==0) {
                                                sendServiceMsg(context.getResources().getString(R.string.dropbox), context.getResources().getString(R.string.fileuploadcompleted), 2);
                                            }else{
                                                sendServiceMsg(context.getResources().getString(R.string.dropbox), upload_dropbox_error_count+" "+context.getResources().getString(R.string.filefailedtoupload), 2);
                                            }
                                        }

                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        // On failure the record stays queued (isUpload 1) with
                                        // isUpload_success 2, and the failure time is stored in
                                        // the same date field.
                                        mapp.setIs_dropbox_uploading(dropbox_pending_count.decrementAndGet() > 0);
                                        upload_dropbox_error_count++;
                                        DataBaseDao dataBaseDao = upload_list_copy.get(position);
                                        dataBaseDao.setIsUpload_success(2);
                                        dataBaseDao.setIsUpload(1);
                                        dataBaseDao.setUpload_success_date(Utils.getDate_str1());
                                        databaseUtil.update_Synchronize_table(dataBaseDao);
                                        if (position == (upload_list.size() - 1)) {
                                            sendServiceMsg(context.getResources().getString(R.string.dropbox), upload_dropbox_error_count+" "+context.getResources().getString(R.string.filefailedtoupload), 2);
                                        }

                                    }

                                    @Override
                                    public void onProgressUpdate(long progress) {

                                    }
                                }).execute(Uri.fromFile(uploadfile1).toString(), "/TopScanner/PDFs");

                        } else if (uploadfile1.getPath().contains(".jpg")) {

                                final int position = i;
                                dropbox_pending_count.incrementAndGet();
                                // Same JPEG naming as the other services: the document name, "_",
                                // then the last 8 characters of the path.
                                new UploadFileTask(upload_list.get(i).getDocumentName() + "_" + upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length() - 8, upload_list.get(i).getFilepath().length()), mActivity, dbxClient, new UploadFileTask.Callback() {
                                    @Override
                                    public void onUploadComplete(FileMetadata result) {
                                        mapp.setIs_dropbox_uploading(dropbox_pending_count.decrementAndGet() > 0);
                                        DataBaseDao dataBaseDao = upload_list_copy.get(position);
                                        dataBaseDao.setDropboxId(result.getId());
                                        dataBaseDao.setIsUpload(0);
                                        dataBaseDao.setIsUpload_success(1);
                                        dataBaseDao.setUpload_success_date(Utils.getDate_str1());
                                        databaseUtil.update_Synchronize_table(dataBaseDao);
                                        if (position == (upload_list.size() - 1)) {
                                            if (upload_dropbox_error_count ==0) {
                                                sendServiceMsg(context.getResources().getString(R.string.dropbox), context.getResources().getString(R.string.fileuploadcompleted), 2);
                                            }else{
                                                sendServiceMsg(context.getResources().getString(R.string.dropbox), upload_dropbox_error_count+" "+context.getResources().getString(R.string.filefailedtoupload), 2);
                                            }

                                        }
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        mapp.setIs_dropbox_uploading(dropbox_pending_count.decrementAndGet() > 0);
                                        upload_dropbox_error_count++;
                                        DataBaseDao dataBaseDao = upload_list_copy.get(position);
                                        dataBaseDao.setIsUpload_success(2);
                                        dataBaseDao.setIsUpload(1);
                                        dataBaseDao.setUpload_success_date(Utils.getDate_str1());
                                        databaseUtil.update_Synchronize_table(dataBaseDao);
                                        if (position == (upload_list.size() - 1)) {
                                            sendServiceMsg(context.getResources().getString(R.string.dropbox), upload_dropbox_error_count+" "+context.getResources().getString(R.string.filefailedtoupload), 2);
                                        }

                                    }

                                    @Override
                                    public void onProgressUpdate(long progress) {

                                    }
                                }).execute(Uri.fromFile(uploadfile1).toString(), "/TopScanner/JPEGs");

                        }
                    }else{
                        // Records whose file is gone or empty are removed. Box and OneDrive do the
                        // same in their own loops, so with several services enabled the delete is
                        // issued once per loop.
                        databaseUtil.delete_Synchronize_table(upload_list_copy.get(i));
                    }
                }
            }else{
                // commit writes the preference synchronously before the notification is posted.
                editor.putBoolean("is_signin_dropbox", false);
                editor.commit();
                sendServiceMsg(context.getResources().getString(R.string.dropbox),context.getResources().getString(R.string.accountverificationexpired),1);
            }
        }
        //-----------------上传到onedriver-----------------------
          if(preferences.getBoolean("is_signin_onedrive",false)&&mapp.getOnedrive_islogin_init() ) {

              // Reset here so only this run's OneDrive failures are counted.
              upload_onedrive_error_count=0;
              // Each file is sent through its own chunked upload session. The callbacks capture
              // the index, just as in the Dropbox section.
              for (int i = 0; i < upload_list.size(); i++) {
                  java.io.File uploadfile2 = new java.io.File(upload_list.get(i).getFilepath());
                  if (uploadfile2.exists()&&uploadfile2.length()>0) {
                      mapp.setIs_onedrive_uploading(true);
                      // Both scratch values are reset for every file so that a name from the
                      // previous file is never reused.
                      onedrive_filename = "";
                      onedrive_filepath = "TopScanner/JPEGs";
                      if (uploadfile2.getPath().contains(".pdf")) {
                          onedrive_filename = upload_list.get(i).getDocumentName() + ".pdf";
                          onedrive_filepath = "TopScanner/PDFs";
                      } else if (uploadfile2.getPath().contains(".jpg")) {
                          onedrive_filename = upload_list.get(i).getDocumentName() + "_" + upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length() - 8, upload_list.get(i).getFilepath().length());
                          onedrive_filepath = "TopScanner/JPEGs";
                      }else{
                          // A file that is neither ".pdf" nor ".jpg" gets an empty name and the
                          // JPEGs folder, so the item path ends with a bare "/".
                          onedrive_filename = "";
                          onedrive_filepath = "TopScanner/JPEGs";
                      }

                      FileInputStream fileInputStream = null;
                      try {
                          // Tells OneDrive to replace an item with the same name instead of
                          // failing or renaming it.
                          QueryOption option = new QueryOption("@name.conflictBehavior", "replace");
                          fileInputStream = new FileInputStream(uploadfile2);
                          long filesize = Util.getFileSize(uploadfile2);
                          // Opens an upload session for the item at folder/name under the drive
                          // root. The (int) cast limits the declared length to sizes below 2 GiB;
                          // a larger size wraps around.
                          ChunkedUploadProvider<Item> chunkedUploadProvider = mapp.getOneDriveClient()
                                  .getDrive().getRoot().getItemWithPath(onedrive_filepath+"/"+onedrive_filename)
                                  .getCreateSession(new ChunkedUploadSessionDescriptor())
                                  .buildRequest()
                                  .post()
                                  .createUploadProvider(mapp.getOneDriveClient(), fileInputStream, (int) filesize, Item.class);
                          List<Option> options = Collections.singletonList(option);
                          // Copied into a final local so the callbacks update the record at this
                          // index.
                          final int onedrive_item_postion = i;
                          IProgressCallback<Item> callback = new IProgressCallback<Item>() {

                              @Override
                              public void progress(final long current, final long max) {
                                  Log.i("TAG", "progress==========" + current + " " + max);
                              }

                              @Override
                              public void success(final Item result) {
                                  // The uploading flag is cleared on every callback, not when the
                                  // last upload ends, so another upload can still be running while
                                  // it reads false.
                                  mapp.setIs_onedrive_uploading(false);
                                  // As with Dropbox, only the last index sends the summary, and it
                                  // uses the error count at that moment.
                                  if (onedrive_item_postion == (upload_list.size()-1)) {
                                      if (upload_onedrive_error_count ==0) {
                                          sendServiceMsg(context.getResources().getString(R.string.oneDrive), context.getResources().getString(R.string.fileuploadcompleted), 2);
                                      }else{
                                          sendServiceMsg(context.getResources().getString(R.string.oneDrive), upload_onedrive_error_count+" "+context.getResources().getString(R.string.filefailedtoupload), 2);
                                      }
                                  }
                                  Log.i("TAG", "ondrive========success==" + result.id);
                                  DataBaseDao dataBaseDao = upload_list_copy.get(onedrive_item_postion);
                                  dataBaseDao.setIsUpload_success(1);
                                  dataBaseDao.setUpload_success_date(Utils.getDate_str1());
                                  dataBaseDao.setOnedriveId(result.id);
                                  dataBaseDao.setIsUpload(0);
                                  databaseUtil.update_Synchronize_table(dataBaseDao);
                              }

                              @Override
                              public void failure(final ClientException ex) {
                                  // A failed upload leaves the record queued with isUpload_success
                                  // 2, the same convention as the other services.
                                  mapp.setIs_onedrive_uploading(false);
                                  Log.i("TAG", "failure_==========");
                                  upload_onedrive_error_count++;
                                  DataBaseDao dataBaseDao = upload_list_copy.get(onedrive_item_postion);
                                  dataBaseDao.setIsUpload_success(2);
                                  dataBaseDao.setIsUpload(1);
                                  dataBaseDao.setUpload_success_date(Utils.getDate_str1());
                                  databaseUtil.update_Synchronize_table(dataBaseDao);
                                  if (onedrive_item_postion == (upload_list.size()-1)) {
                                      sendServiceMsg(context.getResources().getString(R.string.oneDrive),  upload_onedrive_error_count+" "+context.getResources().getString(R.string.filefailedtoupload), 2);
                                  }
                              }
                          };
                          // Arguments are the chunk size in bytes, 655360 (640 KiB, twice 320
                          // KiB), and the maximum number of retries, 5.
                          chunkedUploadProvider.upload(options, callback, 655360, 5);
                          fileInputStream.close();
                      }catch (UnsupportedOperationException x) {
                          // An UnsupportedOperationException raised while building or running the
                          // upload is reported as expired verification. This record's flags are
                          // left unchanged.
                          sendServiceMsg(context.getResources().getString(R.string.oneDrive),context.getResources().getString(R.string.accountverificationexpired),1);
                      } catch (Exception e) {
                          // Any other exception is only logged. The record stays queued and the
                          // loop goes on to the next file.
                          e.printStackTrace();
                      } finally {
                          // Also closes the stream when an exception skipped the close above.
                          // Closing a FileInputStream that is already closed does no harm.
                          IOUtils.closeQuietly(fileInputStream);
                      }

                  }else{
                      // The record for a missing or empty file is deleted, as in the other service
                      // loops.
                      databaseUtil.delete_Synchronize_table(upload_list_copy.get(i));
                  }
              }

        }
    }
    /**
     * Reads the whole file into memory. Returns null when the file cannot be opened or read, so
     * callers must handle null.
     */
    public static byte[] File2byte(String filePath)
    {
        byte[] buffer = null;
        try
        {
            java.io.File file = new java.io.File(filePath);
            FileInputStream fis = new FileInputStream(file);
             buffer = IOUtils.toByteArray(fis);
            // Runs only when toByteArray succeeds. When reading fails, the exception skips this
            // line.
            IOUtils.closeQuietly(fis);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return buffer;
    }
    /**
     * Scans the cached listing for an exact name and MIME type match and returns the id of the
     * last match, or "" when none matches. Parents are not compared, so a same-named file in any
     * visible folder counts.
     */
    private String getIsExsitFile(String filename,String mimetype){
        String fileid = "";
        for (File file: file11) {
               if (filename.equals(file.getName())&&mimetype.equals(file.getMimeType())){
                    fileid = file.getId();
               }
        }
        return fileid;
    }
    /**
     * Uploads a new file into folderid and records the Drive id on the record at position.
     * ispdf_or_jpg set to true means PDF, false means JPEG. The summary notification fires when
     * no Drive upload or folder task is still pending, whatever order the tasks finish in.
     */
    public Task<String> createFile(String folderid,boolean ispdf_or_jpg,String name,String filePath,int position) {

        // Both counters go up before the Task starts. Because this runs inside a listener that
        // decrements only after its loop, the pending count cannot reach zero while uploads are
        // still being started.
        googledriver_pending_count++;
        googledriver_upload_count++;
        mapp.setIs_googledriver_uploading(true);
        // The upload runs off the main thread, and the listeners below update the database and the
        // counters.
        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {

                // The only parent is folderid, so the file lands directly in that folder.
                File metadata = new File()
                        .setName(name)
                        .setParents(Collections.singletonList(folderid));
                java.io.File file1 = new java.io.File(filePath);

                FileContent mediaContent;
                if (ispdf_or_jpg){
                    mediaContent = new FileContent("application/pdf", file1);
                }else{
                    mediaContent = new FileContent("image/jpeg", file1);
                }
                // setFields limits the response to the id and parents. Only the id is used.
                File googleFile = googleDriveService.files().create(metadata, mediaContent)
                        .setFields("id, parents")
                        .execute();
                // A null response is turned into an exception so that the failure listener records
                // it.
                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }
                return googleFile.getId();
            }
        }).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String result) {
                mapp.setIs_googledriver_uploading(false);
                Log.i("TAG", "========driveid="+result);
                // Index-based lookup: position must still point to the same record in
                // upload_list_copy.
                DataBaseDao dataBaseDao = upload_list_copy.get(position);
                dataBaseDao.setDriveId(result);
                dataBaseDao.setIsUpload(0);
                dataBaseDao.setIsUpload_success(1);
                dataBaseDao.setUpload_success_date(Utils.getDate_str1());
                databaseUtil.update_Synchronize_table(dataBaseDao);
                Log.i("TAG", "=============234="+  dataBaseDao.toString());

                // Every success or failure ends with exactly one call to finishGoogledriverTask,
                // balancing the increment at the top of the method.
                finishGoogledriverTask();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mapp.setIs_googledriver_uploading(false);
                DataBaseDao dataBaseDao = upload_list_copy.get(position);
                dataBaseDao.setIsUpload_success(2);
                dataBaseDao.setIsUpload(1);
                dataBaseDao.setUpload_success_date(Utils.getDate_str1());
                databaseUtil.update_Synchronize_table(dataBaseDao);
                // Counted before finishGoogledriverTask, so that the summary sent from that call
                // includes this failure.
                upload_googledriver_error_count = upload_googledriver_error_count+1;
                finishGoogledriverTask();
            }
        });

    }
    /**
     * Replaces the content of the existing Drive file fileid and sets its name. The parent folder
     * is not changed. The counters and database updates mirror createFile.
     */
    public Task<String> updateFile(String fileid,boolean ispdf_or_jpg, String name, String filePath, int position) {

        googledriver_pending_count++;
        googledriver_upload_count++;
        mapp.setIs_googledriver_uploading(true);
        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {

                // Only the name is set in the metadata, so other properties of the existing file
                // are left as they are.
                File fileupdate = new File().setName(name);
                java.io.File file1 = new java.io.File(filePath);
                FileContent mediaContent;
                if (ispdf_or_jpg){
                    mediaContent = new FileContent("application/pdf", file1);
                }else{
                    mediaContent = new FileContent("image/jpeg", file1);
                }
                // The id Drive returns is stored in the record just as for a newly created file.
                File googleFile = googleDriveService.files().update(fileid,fileupdate,mediaContent).execute();
                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }
                return googleFile.getId();
            }
        }).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String result) {
                mapp.setIs_googledriver_uploading(false);
                Log.i("TAG", "========driveid="+result);
                DataBaseDao dataBaseDao = upload_list_copy.get(position);
                dataBaseDao.setDriveId(result);
                dataBaseDao.setIsUpload(0);
                dataBaseDao.setIsUpload_success(1);
                dataBaseDao.setUpload_success_date(Utils.getDate_str1());
                databaseUtil.update_Synchronize_table(dataBaseDao);
                Log.i("TAG", "=============234="+  dataBaseDao.toString());

                finishGoogledriverTask();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mapp.setIs_googledriver_uploading(false);
                DataBaseDao dataBaseDao = upload_list_copy.get(position);
                dataBaseDao.setIsUpload_success(2);
                dataBaseDao.setIsUpload(1);
                dataBaseDao.setUpload_success_date(Utils.getDate_str1());
                databaseUtil.update_Synchronize_table(dataBaseDao);
                upload_googledriver_error_count = upload_googledriver_error_count+1;
                finishGoogledriverTask();
            }
        });

    }
    /**
     * Creates TopScanner under the Drive root and stores its id in folderid_simplescanner. Once it
     * succeeds, it creates PDFs and JPEGs inside it. On failure no uploads start from here.
     */
    public Task<String> createFolder() {

        // Counts the folder Task itself, so a summary cannot fire while folder creation is still
        // pending.
        googledriver_pending_count++;
        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {

                // "root" is the Drive alias for the root of My Drive, so the folder is created at
                // the top level.
                File metadata1 = new File()
                        .setParents(Collections.singletonList("root"))
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName("TopScanner");

                File googleFile1 = googleDriveService.files().create(metadata1).execute();
                if (googleFile1 == null) {
                    throw new IOException("Null result when requesting file creation.");
                }
                // Stored before returning, so the field already holds the new id when the success
                // listener passes result on.
                folderid_simplescanner = googleFile1.getId();
                return folderid_simplescanner;
            }
        }).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String result) {
                // Both subfolder Tasks add to the pending count before the finish call below
                // removes this Task's own count.
                createFolder_pdfs(result);
                createFolder_jpegs(result);
                finishGoogledriverTask();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failure only balances the counter; nothing is created under it.
                finishGoogledriverTask();
            }
        });
    }
    /**
     * Creates PDFs under folderid, then, on success, uploads each existing PDF into it, either
     * updating a matching Drive file or creating a new one.
     */
    public Task<String> createFolder_pdfs(String folderid) {

        googledriver_pending_count++;
        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {

                File metadata2 = new File()
                        .setParents(Collections.singletonList(folderid))
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName("PDFs");

                // Only the id of the new folder is needed, so the response fields are limited.
                File googleFile2 = googleDriveService.files().create(metadata2)
                        .setFields("id, parents")
                        .execute();
                if (googleFile2 == null) {
                    throw new IOException("Null result when requesting file creation.");
                }
                return googleFile2.getId();
            }
        }).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String result) {

                // Example: with two PDFs queued, pending goes from 1 to 3 when the two uploads
                // start, and back to 2 after the finish call below, so the summary waits for both
                // uploads.
                for (int i = 0; i < upload_list.size(); i++) {
                    java.io.File uploadfile1 = new java.io.File(upload_list.get(i).getFilepath());
                    if (uploadfile1.exists() && uploadfile1.length() >0) {
                        if (uploadfile1.getPath().contains(".pdf")) {
                            String id =getIsExsitFile(upload_list.get(i).getDocumentName() + ".pdf","application/pdf");
                            if (!"".equals(id)){
                                updateFile(id, true,upload_list.get(i).getDocumentName() + ".pdf", upload_list.get(i).getFilepath(), i);
                            }else{
                                createFile(result, true, upload_list.get(i).getDocumentName() + ".pdf", upload_list.get(i).getFilepath(),i);
                            }
                        }
                    }
                }
                // Called after the loop so the uploads are counted before this Task's own count is
                // released.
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
     * Same flow as createFolder_pdfs, for JPEG files and a JPEGs folder.
     */
    public Task<String> createFolder_jpegs(String folderid) {

        googledriver_pending_count++;
        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {

                File metadata2 = new File()
                        .setParents(Collections.singletonList(folderid))
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName("JPEGs");

                File googleFile2 = googleDriveService.files().create(metadata2)
                        .setFields("id, parents")
                        .execute();
                if (googleFile2 == null) {
                    throw new IOException("Null result when requesting file creation.");
                }
                return googleFile2.getId();
            }
        }).addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String result) {

                for (int i = 0; i < upload_list.size(); i++) {
                    java.io.File uploadfile1 = new java.io.File(upload_list.get(i).getFilepath());
                    if (uploadfile1.exists()&& uploadfile1.length() >0) {

                        if (uploadfile1.getPath().contains(".jpg")) {
                            // The Drive name uses the same document-name plus last-8-characters
                            // rule as the other JPEG uploads.
                            String id =getIsExsitFile(upload_list.get(i).getDocumentName()+"_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8,upload_list.get(i).getFilepath().length()),"image/jpeg");
                            if (!"".equals(id)){
                                updateFile(id, false,upload_list.get(i).getDocumentName() + "_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8, upload_list.get(i).getFilepath().length()), upload_list.get(i).getFilepath(), i);
                            }else{
                                createFile(result, false, upload_list.get(i).getDocumentName() + "_"+upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length()-8, upload_list.get(i).getFilepath().length()), upload_list.get(i).getFilepath(), i);
                            }
                        }
                    }
                }
                // Released after the loop for the same reason as in createFolder_pdfs.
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
     * Called once for each finished Drive Task. It sends the Drive summary when nothing is pending
     * and at least one file upload was started.
     */
    private void finishGoogledriverTask() {
        googledriver_pending_count--;
        // Example: two uploads with one failure. After the first finishes, pending is 1 and
        // nothing is sent. After the second, pending is 0 and upload count is 2, so "1 " plus the
        // failure text is sent.
        if (googledriver_pending_count == 0 && googledriver_upload_count > 0) {
            if (upload_googledriver_error_count == 0) {
                sendServiceMsg(context.getResources().getString(R.string.googledrive), context.getResources().getString(R.string.fileuploadcompleted), 2);
            } else {
                sendServiceMsg(context.getResources().getString(R.string.googledrive), upload_googledriver_error_count+" "+context.getResources().getString(R.string.filefailedtoupload), 2);
            }
        }
    }

    /**
     * Uploads the queued files to Box one by one on the calling thread. Any same-named item in the
     * target folder is removed first, then the outcome is written back to each record.
     */
    private void uploadfile_tobox(BoxSession session,String pdfsid,String jpgsid){
        // The Box error count is reset here rather than in uploadFileMethod, because this method
        // starts every Box upload.
        upload_box_error_count=0;
        BoxApiFile app = new BoxApiFile(session);
        for (int i = 0; i < upload_list.size(); i++) {
            java.io.File uploadfile = new java.io.File(upload_list.get(i).getFilepath());
            String destinationFolderId = "";
            String filname = "";
            // Missing or empty files are deleted from the queue in the else branch below.
            if (uploadfile.exists()&&uploadfile.length()>0) {
                mapp.setIsbox_uploading(true);
                // PDFs go to pdfsid as the document name with ".pdf". JPEGs go to jpgsid with the
                // document name, "_" and the last 8 characters of the path.
                if (uploadfile.getPath().contains(".pdf")) {

                    destinationFolderId = pdfsid;
                    filname = upload_list.get(i).getDocumentName() + ".pdf";
                } else if (uploadfile.getPath().contains(".jpg")) {
                    destinationFolderId = jpgsid;
                    filname = upload_list.get(i).getDocumentName() + "_" + upload_list.get(i).getFilepath().substring(upload_list.get(i).getFilepath().length() - 8, upload_list.get(i).getFilepath().length());
                }
                try {
                    BoxApiFolder folderApi1 = new BoxApiFolder(session);
                    // Lists the target folder and deletes every item whose name equals the upload
                    // name, so the upload below does not collide with an existing file.
                    BoxIteratorItems boxIteratorItems1 = folderApi1.getItemsRequest(destinationFolderId).send();
                    for (BoxItem item : boxIteratorItems1) {
                        if (item.getName().equals(filname)) {
                            //删除box 已存在的文件
                            app.getDeleteRequest(item.getId()).send();
                        }
                    }

                    // A blocking upload: the loop only moves on once this send returns or throws.
                    BoxFile file = app.getUploadRequest(uploadfile, destinationFolderId)
                            .setFileName(filname).setProgressListener(new ProgressListener() {
                        @Override
                        public void onProgressChanged(long numBytes, long totalBytes) {
                            Log.i("TAG","progress========"+numBytes+ "  "+totalBytes);
                        }
                    }).send();
                    mapp.setIsbox_uploading(false);
                    // The last index sends the summary with the error count collected so far.
                    // Because the uploads are sequential, every earlier file has already finished
                    // by then.
                    if (i == (upload_list.size()-1)){
                        if (upload_box_error_count ==0) {
                            sendServiceMsg(context.getResources().getString(R.string.box), context.getResources().getString(R.string.fileuploadcompleted), 2);
                        }else{
                            sendServiceMsg(context.getResources().getString(R.string.box), upload_box_error_count+" "+context.getResources().getString(R.string.filefailedtoupload), 2);
                        }
                    }
                    // On success the Box id is saved, and the record is dequeued and marked
                    // successful.
                    DataBaseDao dataBaseDao = upload_list_copy.get(i);
                    dataBaseDao.setIsUpload_success(1);
                    dataBaseDao.setUpload_success_date(Utils.getDate_str1());
                    dataBaseDao.setBoxId(file.getId()+"");
                    dataBaseDao.setIsUpload(0);
                    databaseUtil.update_Synchronize_table(dataBaseDao);
                } catch (BoxException e) {
                    e.printStackTrace();
                    // The failure is counted before the last-index check below, so the count
                    // includes this file.
                    upload_box_error_count++;
                    mapp.setIsbox_uploading(false);
                    DataBaseDao dataBaseDao = upload_list_copy.get(i);
                    dataBaseDao.setIsUpload_success(2);
                    dataBaseDao.setIsUpload(1);
                    dataBaseDao.setUpload_success_date(Utils.getDate_str1());
                    databaseUtil.update_Synchronize_table(dataBaseDao);
                    if (i == (upload_list.size()-1)){
                        sendServiceMsg(context.getResources().getString(R.string.box), upload_box_error_count+" "+context.getResources().getString(R.string.filefailedtoupload), 2);
                    }
                }
            }else{
                // The record for a missing or empty file is dropped from the queue.
                databaseUtil.delete_Synchronize_table(upload_list_copy.get(i));
            }

        }

    }
    /**
     * Posts one notification with the given title and text. Type 1 opens AutoUploadActivity; any
     * other type opens UploadHistoryActivity.
     */
    public void sendServiceMsg(String title,String mesg,int type){
        // Each call takes the current index, so notifications within one run get ids 0, 1, 2 and
        // so on and do not replace each other.
        int notificationId = i;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent intent1=null;
        if(type == 1){
            intent1 = new Intent(context, AutoUploadActivity.class);

        }else{
             intent1 = new Intent(context, UploadHistoryActivity.class);

        }

        // Uses the same index as the request code, so each notification keeps its own
        // PendingIntent. FLAG_IMMUTABLE is required when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, i, intent1, PendingIntent.FLAG_IMMUTABLE| PendingIntent.FLAG_UPDATE_CURRENT);

        // On Android 8.0 and later the notification only appears if a channel with this id already
        // exists.
        Notification notification2 = new NotificationCompat.Builder(context,"SimpleScannerpro")
                .setTicker(context.getResources().getString(R.string.app_name))

                .setContentTitle(title)
                .setContentText(mesg)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.upload_notifaction_logo)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        mNotificationManager.notify(notificationId, notification2);
        // Advanced after posting, so the next call uses a new notification id and a new request
        // code.
        i=i+1;
    }

}
