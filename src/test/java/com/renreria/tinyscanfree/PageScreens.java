package com.renreria.tinyscanfree;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.garleDex.DataBaseDao;
import com.obrevio.tools.Utils;
import com.renreria.ActivityUtils.StorageUtils;
import com.studio.topscanner.R;
import com.talnevan.entity.Document_DataBaseDao;
import com.talnevan.entity.ShareAppDao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Page images and documents for the page tests, made as the camera and the saving screens make them. Needs NATIVE graphics. */
final class PageScreens {
    private PageScreens() {
    }

    static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences preferences() {
        return StorageUtils.getpreferences(app());
    }

    /** A photo of a page: white paper with a printed line, with the margin in the given colour. */
    static Bitmap photo(int width, int height, int margin, String text) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(margin);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(width / 10f, height / 10f, width * 9 / 10f, height * 9 / 10f, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(height / 8f);
        canvas.drawText(text, width / 6f, height / 2f, paint);
        return photo;
    }

    static File write(Bitmap bitmap, File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** A document as Activity_Process saves one: a folder of pages, its App_document row and a Synchronize_table row a page. */
    static String document(String name, Bitmap... pages) throws IOException {
        MyApplication app = app();
        StorageUtils.makeFolder(app, app, StorageUtils.getpreferences(app));
        File folder = new File(StorageUtils.getpath_root_documents(app, app, StorageUtils.getpreferences(app)), name);
        Document_DataBaseDao document = new Document_DataBaseDao();
        document.setDocument_id(name + "-id");
        document.setDocumentName(name);
        document.setDocment_path(folder.getPath());
        document.setParents_id(Utils.main_parent_id);
        document.setCurrent_path_id(Utils.main_parent_id + "/" + name + "-id");
        app.getDateBaseUtil().insert_app_Document_table(document);
        for (int i = 0; i < pages.length; i++) {
            File page = write(pages[i], new File(folder, "20260101120000" + "1" + "00" + i + ".jpg"));
            write(pages[i], new File(folder, ".original_" + page.getName()));
            DataBaseDao dao = new DataBaseDao();
            dao.setDocumentName(name);
            dao.setFilepath(page.getPath());
            dao.setFile_name(page.getName());
            dao.setParents_id(document.getDocument_id());
            dao.setFile_length(page.length());
            dao.setIsUpload(1);
            dao.setCredteDate(new Date().getTime());
            app.getDateBaseUtil().insert_Synchronize_table(dao);
        }
        return folder.getPath();
    }

    static int pixel(String path, float x, float y) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        return bitmap.getPixel((int) (x * bitmap.getWidth()), (int) (y * bitmap.getHeight()));
    }

    /** Runs the main looper until done holds (at most two minutes), while the screens work on other threads. */
    static void waitFor(BooleanSupplier done) {
        MainThread.waitFor("the screens", 120_000, done);
    }

    /** Starts the activity that from started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, Pages.next(from, type)).setup().get();
    }

    /** Shares a photo into the app, as another app does, and confirms the crop: Activity_Process opens on it. */
    static Activity_Process shareAndCrop(Bitmap photo) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = write(photo, new File(app().getCacheDir(), "shared.jpg"));
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))
                .setClassName(app(), Activity_Detect.class.getName());
        return crop(Robolectric.buildActivity(Activity_Detect.class, share).setup().get());
    }

    /** Confirms the crop that Activity_Detect found; Activity_Process opens and shows its first result. */
    static Activity_Process crop(Activity_Detect detect) throws Exception {
        ViewGroup layout = detect.findViewById(R.id.detect_image_layout);
        waitFor(() -> layout.getChildCount() > 0);
        Pages.tap(detect, R.id.detect_save);
        Activity_Process process = next(detect, Activity_Process.class);
        waitFor(() -> process.findViewById(R.id.process_save).isClickable());
        return process;
    }

    /** Opens the document the way a user does: its tile on the main screen. */
    static Activity_SelectFile open(String name) {
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
        GridView grid = main.findViewById(R.id.main_gridview);
        grid.performItemClick(null, Activity_MainTest.tileNames(main).indexOf(name), 0);
        return next(main, Activity_SelectFile.class);
    }

    /** A device with a back camera and mounted storage. */
    static void device() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Pages.backCamera();
    }

    /** The camera takes one picture, a JPEG of photo, and hands it on as the user confirms. */
    static void takePicture(Activity_CameraPreview camera, Bitmap photo) throws IOException {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 95, jpeg);
        camera.jpegCallback.onPictureTaken(jpeg.toByteArray(), Camera.open());
        View save = camera.findViewById(R.id.batch_saveiamgeview);
        if (save.getVisibility() == View.VISIBLE) {
            Pages.tap(save);
        }
    }

    /** Opens a page of a document in the page view, as a user does from the document view. */
    static Activity_EditPhoto pageView(String name, int page) {
        return pageView(open(name), page);
    }

    static Activity_EditPhoto pageView(Activity_SelectFile selectFile, int page) {
        RecyclerView grid = selectFile.findViewById(R.id.selectfile_recyclerview);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(page).performClick();
        waitFor(() -> shadowOf(selectFile).peekNextStartedActivity() != null);
        return next(selectFile, Activity_EditPhoto.class);
    }

    /** Draws a stroke across a view, at half its height, as a finger does. */
    static void stroke(View view) {
        float y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * 0.1f, y, 0));
        for (int i = 2; i <= 9; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 40, MotionEvent.ACTION_MOVE, view.getWidth() * 0.1f * i, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, view.getWidth() * 0.9f, y, 0));
    }

    /** How many pixels of the page image are near the colour. */
    static int pixelsOf(String path, int color) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int count = 0;
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) + Math.abs(Color.green(p) - Color.green(color))
                        + Math.abs(Color.blue(p) - Color.blue(color)) < 90) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Starts the screen that from started for a result last, and gives from its result when it finishes. */
    static <T extends Activity> T forResult(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(type, started.intent).setup().get();
        results.put(screen, new Object[]{from, started});
        return screen;
    }

    private static final Map<Activity, Object[]> results = new HashMap<>();

    static void finished(Activity screen) {
        waitFor(screen::isFinishing);
        Object[] caller = results.remove(screen);
        ShadowActivity.IntentForResult started = (ShadowActivity.IntentForResult) caller[1];
        shadowOf((Activity) caller[0]).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A mail app on the device, which takes files of the type given. */
    static void mailApp(String type) {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType(type), mail);
    }

    /** Picks the mail app in the list of apps to share with that the screen shows: what the screen sends it. */
    static Intent sendToMail(Activity screen) {
        ListView apps = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        int position = 0;
        while (!"Mail".equals(((ShareAppDao) apps.getAdapter().getItem(position)).getApp_Label())) {
            position++;
        }
        apps.performItemClick(null, position, position);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.example.mail.Compose", sent.getComponent().getClassName());
        return sent;
    }
}
