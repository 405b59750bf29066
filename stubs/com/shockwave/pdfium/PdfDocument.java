// Stand-in for pdfium-android's PdfDocument (its natives are built for Android only): an open PDF
// of the PdfiumCore stand-in, kept by pdfbox-android.
package com.shockwave.pdfium;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }
}
