// Stand-in for pdfium-android's PdfiumCore (its natives are built for Android only): opens, measures
// and renders PDF pages through pdfium's served sibling pdfbox-android. Only the members the code
// calls.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.FileInputStream;
import java.io.IOException;

public class PdfiumCore {

    public PdfiumCore(Context context) {
        // the fonts of text pages
        PDFBoxResourceLoader.init(context.getApplicationContext());
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        try (FileInputStream input = new FileInputStream(fd.getFileDescriptor())) {
            return new PdfDocument(PDDocument.load(input));
        } finally {
            fd.close();
        }
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    /** Width of the page in points (1/72 inch), as it is shown. */
    public int getPageWidthPoint(PdfDocument doc, int index) {
        return (int) shownSize(doc, index).getWidth();
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return (int) shownSize(doc, index).getHeight();
    }

    private PDRectangle shownSize(PdfDocument doc, int index) {
        PDRectangle box = doc.document.getPage(index).getCropBox();
        return doc.document.getPage(index).getRotation() % 180 == 0 ? box : new PDRectangle(box.getHeight(), box.getWidth());
    }

    /** Draws the page into the bitmap, scaled to drawSizeX x drawSizeY at startX, startY. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        try {
            float scale = Math.max(drawSizeX / (float) getPageWidthPoint(doc, pageIndex), drawSizeY / (float) getPageHeightPoint(doc, pageIndex));
            Bitmap page = new PDFRenderer(doc.document).renderImage(pageIndex, scale);
            new Canvas(bitmap).drawBitmap(page, null, new Rect(startX, startY, startX + drawSizeX, startY + drawSizeY), null);
            page.recycle();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }
}
