/*
 * Prints the PDF whose path, name and page count MyApplication holds. The print framework calls
 * onLayout first, which reports the document name and page count from the application. Then
 * onWrite copies the whole file into the destination descriptor and reports every page as written.
 */
package com.renreria.adpter;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import com.renreria.tinyscanfree.MyApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyPrintDocumentAdapter extends PrintDocumentAdapter {
    private MyApplication myApplication;

    public MyPrintDocumentAdapter(MyApplication myApplication) {
        this.myApplication=myApplication;
    }

    @Override
    public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new FileInputStream(new File(myApplication.getPdf_path()));
            output = new FileOutputStream(destination.getFileDescriptor());
            byte[] buf = new byte[1024];
            int bytesRead;
            // read returns -1 at end of file, which ends the loop; buf reuses 1024 bytes per pass.
            while ((bytesRead = input.read(buf)) > 0) {
                output.write(buf, 0, bytesRead);
            }
            // Reports all pages no matter which ranges were requested, because the whole file has
            // been copied.
            callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
        } catch (FileNotFoundException ee) {
        } catch (Exception e) {
        }finally {
            // Both streams are closed in finally so the descriptors are released even when copying
            // throws.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
        // A cancelled request is reported and no document info is built.
        if (cancellationSignal.isCanceled()) {
            callback.onLayoutCancelled();
            return;
        }
        // The page count comes from the application, not from reading the PDF, so it must be set
        // before printing starts.
        int pages = myApplication.getPdf_pages();
        PrintDocumentInfo info = new PrintDocumentInfo.Builder(myApplication.getPdf_Name()).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).setPageCount(pages).build();
        // true marks the layout as changed, so the framework goes on to ask for content through
        // onWrite.
        callback.onLayoutFinished(info, true);
    }



}
