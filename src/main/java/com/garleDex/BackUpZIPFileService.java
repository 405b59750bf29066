/*
 * Backs up the app's root storage folder by zipping it into the downloads folder, then either
 * copies the zip to a document Uri held by the application object or uploads it to every cloud
 * account flagged as signed in (Box, Google Drive, Dropbox, OneDrive). The work starts in
 * onHandleIntent on the IntentService worker thread; progress and results reach the user as
 * notifications through sendServiceMsg_process and sendServiceMsg. Provider paths call
 * countFinished when an upload or its setup ends, whether it worked or not, and sendServiceMsg
 * compares that count with acount_count to decide when the zip can be deleted. Successful uploads
 * store the current date string under "lastbackups_date".
 */
package com.garleDex;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;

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
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.FileList;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.QueryOption;
import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.ActivityUtils.Storage_path_name;
import com.renreria.tinyscanfree.MyApplication;
import com.studio.topscanner.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * IntentService queues intents and handles them one at a time on its own worker thread, stopping
 * itself when the queue is empty.
 */
public class BackUpZIPFileService extends IntentService {
    /**
     * Built in Uploading_backupdata and then read by createFile and createFolder on executor
     * threads, so it must be set before either of those tasks runs.
     */
    private Drive googleDriveService;

    /**
     * Set to this service in onCreate; used as the Context for Google sign-in and credential
     * lookups.
     */
    private BackUpZIPFileService context;

    public BackUpZIPFileService() {
        // The string only names the worker thread that IntentService creates.
        super("uploadfileservice");
    }

    /**
     * Number of signed-in accounts for this run; it is filled before any upload starts and
     * compared with backupsuccess_count in sendServiceMsg.
     */
    private int acount_count = 0;
    /**
     * Incremented through countFinished when an account's upload ends, on success or failure; for
     * example, with Box and Dropbox signed in, acount_count is 2, and the zip is deleted on the
     * notification that follows the second countFinished.
     */
    int backupsuccess_count = 0;
    SharedPreferences.Editor editor;
    private SharedPreferences preferences;

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * messages sent from the worker thread are handled there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 1 shows compression progress with msg.obj as text on notification
            // 999, 2 removes that notification, 54 shows copy-to-Uri progress on notification 998,
            // and 43 removes 998 and posts a success notice.
            switch (msg.what) {
                case 1:
                    // msg.obj must be a String here; any other object type makes the cast throw.
                    sendServiceMsg_process(getResources().getString(R.string.filecompression), getResources().getString(R.string.processing) + "... (" + ((String) msg.obj) + ")", 999, false);
                    break;
                case 2:
                    sendServiceMsg_process(getResources().getString(R.string.filecompression), getResources().getString(R.string.processing) + "...", 999, true);
                    break;
                case 43:
                    sendServiceMsg_process(getResources().getString(R.string.filecompression), getResources().getString(R.string.backup) + "...", 998, true);
                    sendServiceMsg(getResources().getString(R.string.backup), getResources().getString(R.string.backupsuccessful) + "...");
                    break;
                case 54:
                    // The text in msg.obj is the "written/total" pair built by the copy loop in
                    // uploadBackupFileMethod.
                    sendServiceMsg_process(getResources().getString(R.string.filecompression), getResources().getString(R.string.backup) + "... (" + ((String) msg.obj) + ")", 998, false);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private String root_Path;
    private String root_downloads;
    private Activity mActivity;
    private MyApplication mapp;
    private DbxClientV2 dbxClient;

    @Override
    protected void onHandleIntent(Intent intent) {
        // The flag is cleared as soon as uploadBackupFileMethod returns, while Google Drive work
        // started with Tasks.call can still be running on its executor threads.
        mapp.setIs_uploadBackUpFile(true);
        uploadBackupFileMethod();
        mapp.setIs_uploadBackUpFile(false);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients start the service with an intent instead.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs before onHandleIntent, so every field set here is ready when the upload
        // starts.
        context = this;
        preferences = StorageUtils.getpreferences(this);
        editor = preferences.edit();
        mapp = MyApplication.getApplication(this);
        // The service reuses an Activity kept by the application object for storage paths, the
        // content resolver and the Box session.
        mActivity = mapp.getServiceActivity();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shared counter for getDirFile_count and the recursive getFilecount, which add to it directly
     * instead of summing return values.
     */
    private long totalfilecount11 = 0;

    /**
     * Counts files the backup will hold: names containing ".zip" or ".pdf" are skipped, and when
     * type is false so are names containing "original_". For example, a folder with a.jpg,
     * original_a.jpg and doc.pdf gives 2 when type is true and 1 when false. An exception returns
     * whatever was counted before it was thrown.
     */
    public long getDirFile_count(String srcPath, boolean type) {
        File file = new File(srcPath);
        // Reset on each call so a second count does not add to the first.
        totalfilecount11 = 0;
        try {
            if (file.isDirectory()) {   //获取整个文件夹里面对全部文件的数量
                totalfilecount11 = getFilecount(file, type);
            } else {
                // A single file path goes through the same name filter and yields 0 or 1.
                if (file.getName().contains(".zip") || file.getName().contains(".pdf")) {
                } else {
                    if (type) {
                        totalfilecount11 = 1;
                    } else {
                        if (!file.getName().contains("original_")) {
                            totalfilecount11 = 1;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalfilecount11;
    }

    /**
     * listFiles returns null when a folder can't be read, which makes fileArr.length throw; that
     * exception reaches the catch in getDirFile_count.
     */
    private long getFilecount(File documentFile, boolean type) throws Exception {
        File fileArr[] = documentFile.listFiles();  //获取当前路径下的所有文件
        for (int i = 0; i < fileArr.length; i++) {
            if (fileArr[i].isDirectory()) {
                // Matching uses contains on the whole path, so any folder whose path includes "/"
                // followed by either name is skipped together with everything below it.
                if (fileArr[i].getPath().contains("/" + Storage_path_name.path1_temporary) || fileArr[i].getPath().contains("/" + Storage_path_name.path1_receipt)) {
                } else {
                    // The return value is ignored because the recursive call already added its
                    // files to totalfilecount11.
                    getFilecount(fileArr[i], type);
                }
            } else {
                if (fileArr[i].getName().contains(".zip") || fileArr[i].getName().contains(".pdf")) {
                } else {
                    if (type) {
                        totalfilecount11++;
                    } else {
                        if (!fileArr[i].getName().contains("original_")) {
                            totalfilecount11++;
                        }
                    }
                }
            }
        }
        return totalfilecount11;
    }

    /**
     * Zips the root folder first; any failure there ends the run before any upload starts. The zip
     * is then either copied to the chosen Uri or sent to each signed-in account.
     */
    private void uploadBackupFileMethod() {
        try {
            // root_downloads is joined directly to the zip file name later, so it has to end with
            // a path separator.
            root_Path = StorageUtils.getpath_root_path(mActivity, mapp, preferences);
            root_downloads = StorageUtils.getpath_root_downloads(mActivity, mapp, preferences);


            File logDirectory = new File(root_downloads);

            // Each entry already in the downloads folder is passed to Utils.clearFile before
            // zipping; a missing folder gives null and is skipped.
            File[] log_files = logDirectory.listFiles();

            if (log_files != null) {
                for (File log_file : log_files) {
                    Utils.clearFile(log_file);
                }
            }

            //压缩文件
            FileToZip.fileToZip(root_Path, root_downloads, "TopScanner_backup", mHandler, getDirFile_count(root_Path, preferences.getBoolean("is_contains_original_image", false)), preferences.getBoolean("is_contains_original_image", false));
            // Sent after zipping returns so the compression notification 999 is removed.
            Message msg = new Message();
            msg.what = 2;
            mHandler.sendMessage(msg);

        } catch (Exception e) {
            e.printStackTrace();
            mHandler.sendEmptyMessage(2);
            // Both counts are still 0 here, so sendServiceMsg also deletes any partial zip.
            sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.filecompression) + " " + getResources().getString(R.string.backupfailed));
            return;
        }

        // With no Uri set, the zip goes to the cloud accounts; otherwise it is only copied to the
        // Uri and no account is used.
        if (mapp.getFileUri() == null) {

            //读取用户选择上传备份的数量
            if (preferences.getBoolean("is_signin_box", false)) {
                // All accounts are counted before any upload starts; if counting ran alongside the
                // uploads, the first one to finish could find the counts equal and delete the zip
                // that the others still need.
                acount_count++;
            }
            if (preferences.getBoolean("is_signin_googledriver", false)) {
                acount_count++;
            }
            if (preferences.getBoolean("is_signin_dropbox", false)) {
                acount_count++;
            }
            if (preferences.getBoolean("is_signin_onedrive", false)) {
                acount_count++;
            }


            // Box requests use send() on this worker thread, while the Google Drive path starts
            // background tasks and returns at once.
            if (preferences.getBoolean("is_signin_box", false)) {
                //上传数据到box
                boxUploadBackupFileMethed();
            }


            if (preferences.getBoolean("is_signin_googledriver", false)) {
                //上传数据
                Uploading_backupdata();
            }

            if (preferences.getBoolean("is_signin_dropbox", false)) {
                //上传数据到dropbox
                dropboxUploadBackupFileMethed();
            }

            if (preferences.getBoolean("is_signin_onedrive", false)) {
                onedriveUploadBackupFileMethed();
            }

        } else {
            try {
                Uri uri = mapp.getFileUri();

                // The Uri is opened in write mode through the stored Activity's content resolver.
                ParcelFileDescriptor pfd = mActivity.getContentResolver().openFileDescriptor(uri, "w");
                FileOutputStream OutPutFile = new FileOutputStream(pfd.getFileDescriptor());
                File file = new File(root_downloads + "TopScanner_backup" + ".zip");
                try (InputStream InputFile = new FileInputStream(file)) {
                    long total1 = 0;
                    // Reads take at most 1,048,576 bytes each, so a 3.5 MiB zip needs at least
                    // four reads, and each read sends one progress message with a "written/total"
                    // size text.
                    int length5 = 1048576;
                    byte[] bombArray = new byte[length5];
                    while (true) {
                        int read = InputFile.read(bombArray);
                        if (read == -1) {
                            break;
                        }
                        OutPutFile.write(bombArray, 0, read);
                        total1 += read;
                        Message msg = new Message();
                        msg.what = 54;
                        msg.obj = Util.FormetFileSize(total1) + "/" + Util.FormetFileSize(file.length());
                        mHandler.sendMessage(msg);
                    }
                }
                OutPutFile.flush();
                OutPutFile.close();
                // Closing the descriptor after the stream completes the write to the Uri's
                // provider.
                pfd.close();
                if (file.exists()) {
                    // The local zip is only needed as a source for the copy, so it is removed once
                    // the copy is done.
                    file.delete();
                }

                Message msg = new Message();
                msg.what = 43;
                mHandler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
                // Posted to the handler so both notification calls run on its thread; both counts
                // are 0 here, so sendServiceMsg also deletes the local zip.
                mHandler.post(() -> {
                    sendServiceMsg_process(getResources().getString(R.string.filecompression), getResources().getString(R.string.backup) + "...", 998, true);
                    sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.backupfailed));
                });
            }
        }
    }


    /**
     * Uploads the zip to a fixed folder path under the OneDrive root through a chunked upload
     * session; nothing is sent when the zip is missing or empty.
     */
    private void onedriveUploadBackupFileMethed() {
        File file = new File(root_downloads + "TopScanner_backup" + ".zip");
        if (file.exists() && file.length() > 0) {
            // The name ends with a minute-resolution date stamp, so two backups made in the same
            // minute get the same name.
            String consfile = "TopScanner_backup " + getDateTostr();
            FileInputStream fis = null;
            try {
                // The "replace" conflict behavior makes OneDrive overwrite an item that already
                // has this name instead of failing.
                final QueryOption option = new QueryOption("@name.conflictBehavior", "replace");
                fis = new FileInputStream(file);

                //上传备份文件
                mapp.getOneDriveClient().getDrive().getRoot().getItemWithPath("TopScanner/" + consfile)
                        .getCreateSession(new ChunkedUploadSessionDescriptor())
                        .buildRequest().post().createUploadProvider(mapp.getOneDriveClient(), fis,
                        (int) Util.getFileSize(file), Item.class)
                        .upload(Collections.singletonList(option), new IProgressCallback<Item>() {
                            // Success and failure both call countFinished before notifying, so the
                            // delete check in sendServiceMsg sees the updated count.
                            @Override
                            public void success(final Item result) {
                                countFinished();

                                editor.putString("lastbackups_date", Utils.getDate_str1());
                                editor.commit();


                                sendServiceMsg(getResources().getString(R.string.backupsuccessful), getResources().getString(R.string.backupfiletoonedrive));
                            }

                            @Override
                            public void failure(final ClientException ex) {
                                countFinished();
                                sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.oneDrive) + " " + getResources().getString(R.string.backupfailed));
                            }

                            @Override
                            public void progress(final long current, final long max) {
                                // When current reaches max, notification 10003 is cancelled
                                // instead of being updated.
                                if (current != max) {
                                    sendServiceMsg_process(getResources().getString(R.string.oneDrive), getResources().getString(R.string.backup) + "... (" + Util.FormetFileSize(current) + "/" + Util.FormetFileSize(max) + ")", 10003, false);
                                } else {

                                    sendServiceMsg_process(getResources().getString(R.string.oneDrive), getResources().getString(R.string.backup) + "... (" + Util.FormetFileSize(current) + "/" + Util.FormetFileSize(max) + ")", 10003, true);
                                }
                            }
                        }, 5 * 128 * 1024, 5);
                // The stream is also closed quietly in the finally block, so failure paths close
                // it too.
                fis.close();
            } catch (UnsupportedOperationException e) {
                countFinished();
                sendServiceMsg(getResources().getString(R.string.oneDrive), getResources().getString(R.string.accountverificationexpired));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtils.closeQuietly(fis);
            }
        }
    }


    /**
     * Reads the whole file into memory and returns null when it can't be opened or read.
     */
    public static byte[] File2byte(String filePath) {
        byte[] buffer = null;
        try {
            File file = new File(filePath);
            FileInputStream fis = new FileInputStream(file);
            buffer = IOUtils.toByteArray(fis);
            IOUtils.closeQuietly(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }


    /**
     * Finds or creates the backup folder in the Box root, whose folder id is "0", and then uploads
     * into it. A session without a user clears the Box sign-in flag and reports an expired login.
     */
    private void boxUploadBackupFileMethed() {
        Log.i("TAG", "box_================");
        final BoxSession session = new BoxSession(mActivity);
        if (session.getUser() != null) {
            final ArrayList<BoxItem> arrayList = new ArrayList<BoxItem>();
            final BoxApiFolder folder = new BoxApiFolder(session);
            try {   //获取根目录下的文件，查看是否有TopScanner这个文件夹，没有就新建文件夹
                for (BoxItem item : folder.getItemsRequest("0").send()) {
                    if (item.getName().equals("TopScanner")) {
                        arrayList.add(item);
                    }
                }
                // When more than one item has the name, the first one listed is used.
                if (arrayList.size() > 0) {
                    final BoxItem item = arrayList.get(0);
                    boxUploadFile(session, item.getId());
                } else {
                    final BoxFolder boxfolder = folder.getCreateRequest("0", "TopScanner").send();
                    boxUploadFile(session, boxfolder.getId());

                }
            } catch (BoxException e) {
                e.printStackTrace();
                countFinished();
                sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.box) + " " + getResources().getString(R.string.backupfailed));
            }


        } else {
            countFinished();
            editor.putBoolean("is_signin_box", false);
            editor.commit();
            sendServiceMsg(getResources().getString(R.string.box), getResources().getString(R.string.accountverificationexpired));
        }
    }

    /**
     * Compares names exactly, including the minute stamp, so only a backup from the same minute is
     * deleted before the new one is uploaded; a missing or empty zip uploads nothing.
     */
    private void boxUploadFile(BoxSession session, String parentFolderId) {
        BoxApiFile boxApiFile = new BoxApiFile(session);
        String constr = "";
        File file = new File(root_downloads + "TopScanner_backup" + ".zip");
        if (file.exists() && file.length() > 0) {
            constr = "TopScanner_backup " + getDateTostr();

            try {
                for (BoxItem item : new BoxApiFolder(session).getItemsRequest(parentFolderId).send()) {   //如果文件夹有这个文件，就删除它，再上传新的
                    if (item.getName().equals(constr)) {
                        boxApiFile.getDeleteRequest(item.getId()).send();
                    }
                }

                BoxFile boxFile = boxApiFile.getUploadRequest(file, parentFolderId).setFileName(constr).setProgressListener(new ProgressListener() {
                    @Override
                    public void onProgressChanged(long numBytes, long totalBytes) {
                        // When all bytes are reported sent, notification 10000 is cancelled
                        // instead of being updated.
                        if (numBytes != totalBytes) {
                            sendServiceMsg_process(getResources().getString(R.string.box), getResources().getString(R.string.backup) + "... (" + Util.FormetFileSize(numBytes) + "/" + Util.FormetFileSize(totalBytes) + ")", 10000, false);
                        } else {
                            sendServiceMsg_process(getResources().getString(R.string.box), getResources().getString(R.string.backup) + "... (" + Util.FormetFileSize(numBytes) + "/" + Util.FormetFileSize(totalBytes) + ")", 10000, true);

                        }
                        // Success is recorded inside the progress listener as soon as all bytes
                        // are reported sent, before send() returns.
                        if (numBytes == totalBytes) {
                            countFinished();


                            editor.putString("lastbackups_date", Utils.getDate_str1());
                            editor.commit();


                            sendServiceMsg(getResources().getString(R.string.backupsuccessful), getResources().getString(R.string.backupfiletobox));

                        }
                    }
                }).send();
            } catch (BoxException e) {
                e.printStackTrace();
                countFinished();

                sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.box) + " " + getResources().getString(R.string.backupfailed));
            }
        }
    }

    /**
     * Needs the last Google account signed in on this device; without one it clears the Drive flag
     * and reports an expired login.
     */
    private void Uploading_backupdata() {
        GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
        Log.i("TAG", "========22222=====");
        if (signInAccount != null) {   // 获取对应用户的drive云盘
            // With the drive.file scope the app only sees Drive files it created or opened, so the
            // folder query can only find folders made by this app.
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
            credential.setSelectedAccount(signInAccount.getAccount());

            googleDriveService = new com.google.api.services.drive.Drive.Builder(
                    new NetHttpTransport(),
                    new GsonFactory(),
                    credential)
                    .setApplicationName("TopScanner")
                    .build();


            // The query runs on a new single-thread executor; listeners added without an executor
            // run on the main thread.
            Tasks.call(Executors.newSingleThreadExecutor(), new Callable<FileList>() {
                @Override
                public FileList call() throws Exception {
                    FileList result = googleDriveService.files().list().setSpaces("drive")
                            .setQ("name = 'TopScanner' and mimeType = 'application/vnd.google-apps.folder'")
                            .execute();
                    return result;
                }
            }).addOnSuccessListener((list -> {    //查看根目录下的文件，看是否有TopScanner这个文件夹
                List<com.google.api.services.drive.model.File> fileList = list.getFiles();
                Log.i("TAG", "========111111=====");
                // An empty result means no usable folder exists yet, so one is created before
                // uploading.
                if (fileList.size() == 0) {
                    createFolder();
                } else {

                    boolean sucess = false;

                    // Each matching folder gets its own createFile call, so with two such folders
                    // the zip is uploaded twice.
                    for (com.google.api.services.drive.model.File file : fileList) {
                        if (file.getName().equals("TopScanner")) {
                            if (file.getMimeType().equals("application/vnd.google-apps.folder")) {
                                createFile(file.getId());
                                sucess = true;
                            }
                        }
                    }
                    Log.i("TAG", "========iii=====" + sucess);
                    if (!sucess) {    //如果没有，创建文件夹。有的话，直接获取folderid上传数据
                        createFolder();
                    }

                }
            }))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            countFinished();

                            sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.googledrive) + " " + getResources().getString(R.string.backupfailed));

                        }
                    });
        } else {
            countFinished();
            editor.putBoolean("is_signin_googledriver", false);
            editor.commit();
            sendServiceMsg(getResources().getString(R.string.googledrive), getResources().getString(R.string.accountverificationexpired));
        }
    }

    /**
     * Turns Drive upload states into notification 10001; only MEDIA_IN_PROGRESS and MEDIA_COMPLETE
     * show anything.
     */
    class CustomProgressListener implements MediaHttpUploaderProgressListener {
        @Override
        public void progressChanged(MediaHttpUploader uploader) throws IOException {
            switch (uploader.getUploadState()) {
                case INITIATION_STARTED:
                    break;
                case INITIATION_COMPLETE:
                    break;
                case MEDIA_IN_PROGRESS:
                    // The total is the current length of the local zip, not a size reported by the
                    // uploader.
                    sendServiceMsg_process(getResources().getString(R.string.googledrive), getResources().getString(R.string.backup) + "... (" + Util.FormetFileSize(uploader.getNumBytesUploaded()) + "/" + Util.FormetFileSize(new File(root_downloads + "TopScanner_backup.zip").length()) + ")", 10001, false);
                    break;
                case MEDIA_COMPLETE:
                    // Completion is counted first so the success notification below triggers the
                    // delete check with the updated count.
                    countFinished();

                    sendServiceMsg_process(getResources().getString(R.string.googledrive), getResources().getString(R.string.backup) + "... (" + Util.FormetFileSize(uploader.getNumBytesUploaded()) + "/" + Util.FormetFileSize(new File(root_downloads + "TopScanner_backup.zip").length()) + ")", 10001, true);

                    editor.putString("lastbackups_date", Utils.getDate_str1());
                    editor.commit();


                    sendServiceMsg(getResources().getString(R.string.backupsuccessful), getResources().getString(R.string.backupfiletogoogledriver));

                    break;
                case NOT_STARTED:
                    break;
            }
        }
    }

    /**
     * Written by createFolder's callable and read by its success listener to start the upload.
     */
    private String folderid_simplescanner = "";

    /**
     * Uploads the local zip under a dated name into the given Drive folder; the returned Task is
     * not used by callers, and the failure listener does the counting and notifying.
     */
    public Task<String> createFile(String parentfolderid) {
        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {
                com.google.api.services.drive.model.File metadataFile = new com.google.api.services.drive.model.File();
                metadataFile.setName("TopScanner_backup " + getDateTostr());
                metadataFile.setParents(Collections.singletonList(parentfolderid));

                java.io.File createFile = new java.io.File(root_downloads + "TopScanner_backup.zip");
                FileContent mediaContent = new FileContent("application/zip", createFile);
                // setFields limits the response to the id and parents of the new file.
                Drive.Files.Create creat = googleDriveService.files().create(metadataFile, mediaContent).setFields("id, parents");
                MediaHttpUploader uploader = creat.getMediaHttpUploader();
                uploader.setProgressListener(new CustomProgressListener());
                com.google.api.services.drive.model.File googleFile = creat.execute();

                // A null response is turned into an exception so the failure listener counts it.
                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }
                return googleFile.getId();
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        countFinished();
                        sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.googledrive) + " " + getResources().getString(R.string.backupfailed));
                    }
                });

    }


    /**
     * Creates the backup folder under "root", Drive's alias for the top of the user's My Drive,
     * and then uploads the zip into it.
     */
    public Task<String> createFolder() {
        return Tasks.call(Executors.newSingleThreadExecutor(), new Callable<String>() {
            @Override
            public String call() throws Exception {
                com.google.api.services.drive.model.File metadataFile = new com.google.api.services.drive.model.File()
                        .setParents(Collections.singletonList("root"))
                        .setMimeType("application/vnd.google-apps.folder")
                        .setName("TopScanner");

                com.google.api.services.drive.model.File googleFile = googleDriveService.files().create(metadataFile).execute();
                if (googleFile == null) {
                    throw new IOException("Null result when requesting file creation.");
                }
                folderid_simplescanner = googleFile.getId();
                return folderid_simplescanner;
            }
        })
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // The stored id is the same value passed in as s.
                        createFile(folderid_simplescanner);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        countFinished();
                        sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.googledrive) + " " + getResources().getString(R.string.backupfailed));
                    }
                });
    }

    /**
     * Builds the Dropbox client from a saved credential, or else from the one returned by the
     * sign-in flow, then makes sure the remote folder exists and starts the upload.
     */
    private void dropboxUploadBackupFileMethed() {
        try {
            String token = preferences.getString("dropbox_credential", null);
            if (token == null) {
                DbxCredential credential = Auth.getDbxCredential();
                if (credential != null) {
                    // Saving the credential string lets a later run take the readFully branch.
                    preferences.edit().putString("dropbox_credential", credential.toString()).apply();
                    DropboxClientFactory.init(credential);
                }
            } else {
                try {
                    DbxCredential credential4 = DbxCredential.Reader.readFully(token);
                    DropboxClientFactory.init(credential4);
                } catch (JsonReadException e) {
                    // Unreadable saved data becomes an IllegalStateException, which the outer
                    // catch prints, leaving dbxClient unchanged.
                    throw new IllegalStateException("Credential data corrupted: " + e.getMessage());
                }
            }
            dbxClient = DropboxClientFactory.getClient();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        // If no client could be built, the Dropbox sign-in flag is cleared and an expired login is
        // reported.
        if (dbxClient != null) {
            try {
                // A path-not-found error means the folder must be created; any other Dropbox error
                // is printed and the upload is still attempted.
                dbxClient.files().getMetadata("/TopScanner");
            } catch (GetMetadataErrorException e) {
                // 文件夹不存在时创建
                if (e.errorValue.isPath() && e.errorValue.getPathValue().isNotFound()) {
                    try {
                        dbxClient.files().createFolderV2("/TopScanner");
                    } catch (CreateFolderErrorException e1) {
                        e1.printStackTrace();
                    } catch (DbxException e1) {
                        e1.printStackTrace();
                    }
                }
            } catch (DbxException e) {
                e.printStackTrace();
            }
            File file = new File(root_downloads + "TopScanner_backup" + ".zip");
            if (file.exists() && file.length() > 0) {
                String consfile = "TopScanner_backup " + getDateTostr();
                // UploadFileTask gets the zip's file Uri string and the remote folder path as
                // arguments to execute.
                new UploadFileTask(consfile, mActivity, dbxClient, new UploadFileTask.Callback() {

                    @Override
                    public void onUploadComplete(FileMetadata result) {
                        countFinished();
                        editor.putString("lastbackups_date", Utils.getDate_str1());
                        editor.commit();
                        sendServiceMsg(getResources().getString(R.string.backupsuccessful), getResources().getString(R.string.backupfiletodropbox));
                    }

                    @Override
                    public void onError(Exception e) {
                        countFinished();
                        sendServiceMsg(getResources().getString(R.string.backupfailed), getResources().getString(R.string.dropbox) + " " + getResources().getString(R.string.backupfailed));

                    }

                    @Override
                    public void onProgressUpdate(long pro) {
                        Log.i("TAG", "=========ppp===" + pro);
                        // Progress is compared with the local zip length; an equal value cancels
                        // notification 10002 instead of updating it.
                        if (pro != file.length()) {
                            sendServiceMsg_process(getResources().getString(R.string.dropbox), getResources().getString(R.string.backup) + "... (" + Util.FormetFileSize(pro) + "/" + Util.FormetFileSize(file.length()) + ")", 10002, false);
                        } else {
                            sendServiceMsg_process(getResources().getString(R.string.dropbox), getResources().getString(R.string.backup) + "... (" + Util.FormetFileSize(pro) + "/" + Util.FormetFileSize(file.length()) + ")", 10002, true);
                        }
                    }

                }
                ).execute(Uri.fromFile(new File(root_downloads + "TopScanner_backup" + ".zip")).toString(), "/TopScanner");
            }
        } else {
            countFinished();
            editor.putBoolean("is_signin_dropbox", false);
            editor.commit();
            sendServiceMsg(getResources().getString(R.string.dropbox), getResources().getString(R.string.accountverificationexpired));

        }


    }

    /**
     * Each result notification gets the next id, starting at 0, so later results don't replace
     * earlier ones.
     */
    private int notificationIndex = 0;

    /**
     * Synchronized because finishing callbacks can arrive from different threads, such as Drive
     * executor threads and the main thread.
     */
    private synchronized void countFinished() {
        backupsuccess_count++;
    }

    /**
     * Posts a result notification on a fixed channel id; on Android 8.0 and later that channel has
     * to be registered for it to show.
     */
    public void sendServiceMsg(String title, String text) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(this, "SimpleScannerpro").setTicker(getResources().getString(R.string.app_name)).setContentTitle(title).setContentText(text).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.upload_notifaction_logo).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).build();
        notificationManager.notify(notificationIndex, notification);
        notificationIndex++;
        // 所有账户都处理完后删除备份压缩包
        if (acount_count == backupsuccess_count) {
            // sendServiceMsg also runs on the zip and copy failure paths, where both counts are 0,
            // so those paths remove the zip too.
            File file = new File(root_downloads + "TopScanner_backup" + ".zip");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * A true isClose removes notification id; otherwise the notification with that id is posted or
     * replaced, and setOnlyAlertOnce keeps updates from alerting again.
     */
    public void sendServiceMsg_process(String title, String text, int id, boolean isClose) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification;
        if (isClose) {
            notificationManager.cancel(id);
        } else {
            notification = new NotificationCompat.Builder(this, "SimpleScannerpro").setTicker(getResources().getString(R.string.app_name)).setContentTitle(title).setContentText(text).setOnlyAlertOnce(true).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.upload_notifaction_logo).setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL).build();
            notificationManager.notify(id, notification);
        }
    }

    public String getDateTostr() {
        // Dashes instead of slashes and colons keep the stamp usable in file names, and Locale.US
        // keeps ASCII digits whatever the device language.
        SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("MM-dd-yyyy HH-mm", Locale.US);
        return simpleDateFormat2.format(new Date());
    }
}
