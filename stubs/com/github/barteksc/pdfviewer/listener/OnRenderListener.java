// Stand-in for barteksc android-pdf-viewer 2.x (not served): told once the first page is shown.
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
