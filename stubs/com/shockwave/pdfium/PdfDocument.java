// Stand-in for pdfium-android's PdfDocument (its natives are built for Android only): an open PDF
// of the PdfiumCore stand-in, kept by pdfbox-android, and the links on its pages.
package com.shockwave.pdfium;

import android.graphics.RectF;

import com.tom_roush.pdfbox.pdmodel.PDDocument;

public class PdfDocument {
    final PDDocument document;

    PdfDocument(PDDocument document) {
        this.document = document;
    }

    /** A link on a page: its area in page points (origin bottom left), and the page or the address it leads to. */
    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }
}
