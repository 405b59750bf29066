package com.renreria.OCRUtils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.renreria.ActivityUtils.StorageUtils;
import com.renreria.tinyscanfree.MainThread;
import com.renreria.tinyscanfree.MyApplication;
import com.theartofdev.edmodo.cropper.CropImageView;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import space.ocr.OCRSpaceServer;

/** Pages for the OCR tests: white pages with a printed line, in a document folder. Needs NATIVE graphics. */
final class OcrPages {
    private OcrPages() {
    }

    private static final int WIDTH = 1200, HEIGHT = 500;

    /** One page image per line of text, named as the camera names pages; their paths. */
    static ArrayList<String> make(String... lines) throws IOException {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        StorageUtils.makeFolder(app, app, StorageUtils.getpreferences(app));
        File folder = new File(StorageUtils.getpath_root_documents(app, app, StorageUtils.getpreferences(app)), "Doc");
        folder.mkdirs();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < lines.length; i++) {
            Bitmap page = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(page);
            canvas.drawColor(Color.WHITE);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLACK);
            paint.setTextSize(90);
            canvas.drawText(lines[i], 60, 280, paint);
            File file = new File(folder, "20260101120000000" + (i + 1) + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                page.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            paths.add(file.getPath());
        }
        return paths;
    }

    /** Drags the top edge of the crop window over the page's blank top fifth, as a finger would. */
    static void cropTop(CropImageView view) {
        float scale = Math.min((view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / (float) WIDTH,
                (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / (float) HEIGHT);
        float x = view.getWidth() / 2f;
        float top = view.getPaddingTop() + (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom() - HEIGHT * scale) / 2;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, top, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, top + HEIGHT / 5f * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, top + HEIGHT / 5f * scale, 0));
    }

    /** The text beside a page; "" when there is none. */
    static String text(String page) throws IOException {
        File txt = new File(page.substring(0, page.lastIndexOf('.')) + ".txt");
        return txt.exists() ? new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8) : "";
    }

    /** Runs the main looper until done holds (at most a minute), while recognition works on other threads. */
    static void waitFor(BooleanSupplier done) {
        MainThread.waitFor("the recognition", 60_000, done);
    }

    /** The OCR.space replacement server, started by the tests that call it and stopped after each. */
    static final class Server extends ExternalResource {
        static final String KEY = "replacement-server-key";
        private OCRSpaceServer server;

        void start() throws Exception {
            server = OCRSpaceServer.start(KEY);
        }

        @Override
        protected void after() {
            if (server != null) {
                server.stop();
            }
        }
    }
}
