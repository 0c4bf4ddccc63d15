// Stand-in for barteksc android-pdf-viewer 2.x (not served): told when a document cannot be opened.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
