// Stand-in for barteksc android-pdf-viewer 2.x (not served): told when a document is open.
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
