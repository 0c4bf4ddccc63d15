// Stand-in for barteksc android-pdf-viewer 2.x (not served): told of the page shown (0-based).
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
