// Stand-in for barteksc android-pdf-viewer 2.x (not served; the served fork renders in native code):
// a view that opens the document with PDFBox off the main thread, then reports its pages and the
// page shown through the listeners set; it draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.File;

/**
 * Opens the file with PDFBox on a new thread, then, on the main thread, gives the listeners the
 * page count, the first page's media box size and page 0. Unlike the library, it renders nothing.
 */
public class PDFView extends View {
    private int pageCount;
    private int currentPage;
    private OnPageChangeListener onPageChange;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Shows the page, kept within the document. */
    public void jumpTo(int page) {
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        if (onPageChange != null) {
            onPageChange.onPageChanged(currentPage, pageCount);
        }
    }

    public void fitToWidth() {
        requestLayout();
    }

    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoad;
        private OnErrorListener onError;
        private OnRenderListener onRender;
        private OnPageChangeListener onPageChange;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onError = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            onRender = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public void load() {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try (PDDocument document = PDDocument.load(file)) {
                    int pages = document.getNumberOfPages();
                    PDRectangle size = document.getPage(0).getMediaBox();
                    main.post(() -> loaded(pages, size.getWidth(), size.getHeight()));
                } catch (Exception e) {
                    main.post(() -> {
                        if (onError != null) {
                            onError.onError(e);
                        }
                    });
                }
            }).start();
        }

        private void loaded(int pages, float width, float height) {
            pageCount = pages;
            PDFView.this.onPageChange = onPageChange;
            if (onLoad != null) {
                onLoad.loadComplete(pages);
            }
            jumpTo(0);
            if (onRender != null) {
                onRender.onInitiallyRendered(pages, width, height);
            }
        }
    }
}
