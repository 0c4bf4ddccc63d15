/*
 * Shows PDF documents from one of three intent sources, checked in this order: a JSON list of
 * titled URLs, a plain list of URLs, or a local file path. For URL sources, downloadUrl maps the
 * URL to a cache file on an IO thread and starts a download. When the download completes, display
 * builds a fresh PDFView for the file. The `page` field is a 1-based index into the URL list.
 * next/pre move through the list, except that a one-item list or a local file pages inside the
 * open document. Failed loads show a reload panel, and clickReload retries the current source.
 */
package com.branoro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.drarezo.egxt.R;
import com.drarezo.filedownloader.MideaFileDownloadListener;
import com.drarezo.filedownloader.MideaFileDownloader;
import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;
import com.branoro.bean.DifferentBean;
import com.branoro.common.sdk.util.URL;
import com.branoro.commonui.util.MD5Util;
import com.branoro.utils.TouchDelegateUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.reactivestreams.Subscription;

/**
 * pdf 展示
 */
@Deprecated
public class PdfDisplayActivity extends McBaseActivity implements View.OnClickListener {

    public static final String PDF_FROM = "pdf_from";

    /**
     * Intent extra keys read in onCreate.
     */
    public static final String PDFS_JSON = "pdfs_json";
    public static final String PDFS = "pdfs";
    public static final String PDF_PATH = "path";
    public static final String PDF_TITLE = "title";
    public static final int QRC = 1024;

    /**
     * afterViews uses the first non-empty source. The click handlers test pdfEntitys first, then
     * pdfs, then the local path or pdfView, so only one mode drives paging.
     */
    String pdfsJson;
    ArrayList<String> pdfs;
    ArrayList<PdfEntity> pdfEntitys;
    String path, title;

    @BindView(com.branoro.news.R.id.container)
    FrameLayout container;

    @BindView(R.id.tv_amount)
    TextView tv_amount;

    @BindView(R.id.tv_pageno)
    TextView tv_pageno;

    @BindView(R.id.relayout)
    RelativeLayout relayout;

    @BindView(R.id.bt_next)
    ImageButton bt_next;

    @BindView(R.id.bt_pre)
    ImageButton bt_pre;

    @BindView(R.id.tv_reload)
    View tv_reload;

    private PDFView pdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The sensor orientation is requested only when the DifferentBean setting returns true;
        // otherwise the manifest or default orientation stays.
        if (DifferentBean.getInstance().adjustScreenOrientation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_display);
        // Binding must follow setContentView so the @BindView ids resolve; afterViews depends on
        // these fields.
        ButterKnife.bind(this);
        Intent intent = getIntent();
        // With no intent, every source stays null, so afterViews shows the not-found toast and
        // finishes.
        if (intent != null) {
            pdfsJson = intent.getStringExtra(PDFS_JSON);
            pdfs = intent.getStringArrayListExtra(PDFS);
            path = intent.getStringExtra(PDF_PATH);
            title = intent.getStringExtra(PDF_TITLE);


        }
        afterViews();
    }

    /**
     * Gson fills this from JSON objects with "title" and "url" keys.
     */
    private class PdfEntity implements Serializable {
        String title, url;
    }

    /**
     * 1-based position in the file list, kept within 1..size by next and pre. The page label shows
     * it, except where display's callbacks overwrite the label with in-document page numbers.
     */
    private int page = 1;

    void afterViews() {

        // Initial title. For a JSON list, refreshTitle may replace it with the first entry's
        // title.
        setToolbarTitle(TextUtils.isEmpty(title) ? getString(R.string.other_file) : title);
        if (!TextUtils.isEmpty(pdfsJson)) {
            // The anonymous TypeToken keeps the generic element type, so Gson builds PdfEntity
            // objects rather than plain maps.
            Type type = new TypeToken<ArrayList<PdfEntity>>() {
            }.getType();
            pdfEntitys = new Gson().fromJson(pdfsJson, type);
            if (pdfEntitys != null && !pdfEntitys.isEmpty()) {
                tv_amount.setText(String.valueOf(pdfEntitys.size()));
                //加载page=1
                PdfEntity data = pdfEntitys.get(page - 1);
                // A null array element or an empty url skips the download but still sets the
                // title.
                if (data != null && !TextUtils.isEmpty(data.url)) {
                    downloadUrl(data.url);
                }
                refreshTitle();
            } else {
                ToastUtils.showShort(this, R.string.file_err_not_found);
                finish();
            }
        } else if (pdfs != null && !pdfs.isEmpty()) {
            tv_amount.setText(String.valueOf(pdfs.size()));
            downloadUrl(pdfs.get(page - 1));
        } else if (!TextUtils.isEmpty(path)) { //文件下载后，本地直接显示
            display(new File(path));
        } else {
            ToastUtils.showShort(this, R.string.file_err_not_found);
            finish();
        }
        // The label starts at "1". For a one-item URL list or a local file, display's callbacks
        // later show the page inside the document.
        tv_pageno.setText(String.valueOf(page));
        tv_reload.setOnClickListener(this);
        bt_next.setOnClickListener(this);
        bt_pre.setOnClickListener(this);

        // Enlarges the touch area of both arrow buttons by 30 on each side so they are easier to
        // hit.
        TouchDelegateUtil.expandViewTouchDelegate(findViewById(R.id.bt_pre), 30, 30, 30, 30);
        TouchDelegateUtil.expandViewTouchDelegate(findViewById(R.id.bt_next), 30, 30, 30, 30);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reload:
                clickReload();
                break;
            case R.id.bt_next:
                clickNext();
                break;
            case R.id.bt_pre:
                clickPre();
                break;
        }
    }

    /**
     * Lets next/pre read the URL only after `page` has changed, so getUrl resolves the new index.
     */
    private interface UrlCallback {
        String getUrl();
    }

    /**
     * 顶部显示当前文件标题
     */
    private void refreshTitle() {
        // Entries without a title leave the previous toolbar title in place.
        if (pdfEntitys != null) {
            PdfEntity entry = pdfEntitys.get(page - 1);
            if (entry != null && !TextUtils.isEmpty(entry.title)) {
                setToolbarTitle(entry.title);
            }
        } else {
            setToolbarTitle(TextUtils.isEmpty(this.title) ? getString(R.string.other_file) : this.title);
        }
    }

    /**
     * 重新加载
     */
    private void clickReload() {
        // Hides the reload panel and retries whatever the current page points to. A list source
        // downloads again; a local path is displayed again.
        relayout.setVisibility(View.GONE);
        if (pdfEntitys != null) {
            downloadUrl(pdfEntitys.get(page - 1).url);
        } else if (pdfs != null) {
            downloadUrl(pdfs.get(page - 1));
        } else if (!TextUtils.isEmpty(path)) {
            display(new File(path));
        }
    }

    /**
     * 点击下一页
     */
    private void clickNext() {
        if (pdfEntitys != null) {
            next(pdfEntitys.size(), new UrlCallback() {
                @Override
                public String getUrl() {
                    refreshTitle();
                    return pdfEntitys.get(page - 1).url;
                }
            });
        } else if (pdfs != null) {
            next(pdfs.size(), new UrlCallback() {
                @Override
                public String getUrl() {
                    return pdfs.get(page - 1);
                }
            });
        } else if (pdfView != null) { //本地文件，文件内翻页
            // Wraps around inside the document. In a 5-page file, next from index 4 gives 5, which
            // is above 4, so it jumps to 0 and the label shows "1".
            int pageNo = pdfView.getCurrentPage();
            pageNo++;
            if (pageNo > pdfView.getPageCount() - 1) {
                pageNo = 0;
            }
            pdfView.jumpTo(pageNo);
            tv_pageno.setText(String.valueOf(pageNo + 1));
        }
    }

    /**
     * 点击上一页
     */
    private void clickPre() {
        if (pdfEntitys != null) {
            pre(pdfEntitys.size(), new UrlCallback() {
                @Override
                public String getUrl() {
                    refreshTitle();
                    return pdfEntitys.get(page - 1).url;
                }
            });
        } else if (pdfs != null) {
            pre(pdfs.size(), new UrlCallback() {
                @Override
                public String getUrl() {
                    return pdfs.get(page - 1);
                }
            });
        } else if (pdfView != null) { //本地文件，文件内翻页
            // Wraps the other way. In a 5-page file, pre from index 0 gives -1, so it jumps to
            // index 4 and the label shows "5".
            int pageNo = pdfView.getCurrentPage();
            pageNo--;
            if (pageNo < 0) {
                pageNo = pdfView.getPageCount() - 1;
            }
            pdfView.jumpTo(pageNo);
            tv_pageno.setText(String.valueOf(pageNo + 1));
        }
    }

    /**
     * 下一页
     */
    private void next(int size, UrlCallback callback) {
        //size=1时，在当前文件内跳到下一页
        if (size == 1) {
            // Unlike the local-file branch, no wraparound is applied here; the step goes straight
            // to PDFView.jumpTo.
            if (pdfView != null) {
                pdfView.jumpTo(pdfView.getCurrentPage() + 1);
            }
            return;
        }
        // At the last file, a toast is shown and `page` stays unchanged.
        if (page == size) {
            ToastUtils.showShort(this, R.string.pdf_last_page);
            return;
        }
        // `page` is incremented before the callback runs, so getUrl reads the new index. With page
        // 2 of 3, page becomes 3 and the file at list index 2 is downloaded.
        page = page + 1;
        tv_pageno.setText(String.valueOf(page));
        //加载下一页
        if (callback != null) {
            downloadUrl(callback.getUrl());
        }
    }

    /**
     * 上一页
     */
    private void pre(int size, UrlCallback callback) {
        //size=1时，在当前文件内跳到上一页
        if (size == 1) {
            if (pdfView != null) {
                pdfView.jumpTo(pdfView.getCurrentPage() - 1);
            }
            return;
        }
        if (page == 1) {
            ToastUtils.showShort(this, R.string.pdf_first_page);
            return;
        }
        // Decrements before the callback, matching next. With page 2, page becomes 1 and index 0
        // is downloaded.
        page = page - 1;
        tv_pageno.setText(String.valueOf(page));
        if (callback != null) {
            downloadUrl(callback.getUrl());
        }
    }

    private void display(File mFile) {
        // Wrapping the file in a Flowable moves the view work onto the main thread, so display can
        // be called from download callbacks. It is composed with the activity's bindToLifecycle.
        Flowable.just(mFile).observeOn(AndroidSchedulers.mainThread()).compose(this.<File>bindToLifecycle())
                .subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File file) throws Exception {
                        container.setVisibility(View.VISIBLE);
                        try {
                            // Each call removes the previous PDFView and builds a new one. If the
                            // file is missing, the container is left visible but empty.
                            container.removeAllViews();
                            if (!file.exists()) {
                                return;
                            }

                            pdfView = new PDFView(getContext(), null);
                            container.addView(pdfView);
                            PDFView.Configurator configurator = pdfView.fromFile(file);
                            //只有一个文件时，页码随文件内翻页更新
                            if (pdfs != null && pdfs.size() == 1) {
                                configurator.onPageChange(new OnPageChangeListener() {
                                    @Override
                                    public void onPageChanged(int page, int pageCount) {
                                        tv_pageno.setText(String.valueOf(page + 1));
                                        tv_amount.setText(String.valueOf(pageCount));
                                    }
                                });
                            }
                            configurator.onRender(new OnRenderListener() {
                                @Override
                                public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                                    // After the first render, the page is scaled to fill the
                                    // view's width.
                                    pdfView.fitToWidth();
                                }
                            });
                            configurator.onLoad(new OnLoadCompleteListener() {
                                @Override
                                public void loadComplete(int nbPages) {
                                    // For a one-item URL list, both labels switch to in-document
                                    // numbers. For a local path, only the total is set, to the
                                    // document's page count.
                                    hideTipsDialog();
                                    //加载成功后，才可以点击任意上下页
                                    bt_next.setEnabled(true);
                                    bt_pre.setEnabled(true);
                                    if (pdfView != null && pdfs != null && pdfs.size() == 1) {
                                        tv_pageno.setText(String.valueOf(pdfView.getCurrentPage() + 1));
                                        tv_amount.setText(String.valueOf(pdfView.getPageCount()));
                                    } else if (!TextUtils.isEmpty(path)) {//本地文件展示
                                        tv_amount.setText(String.valueOf(nbPages));
                                    }
                                }
                            }).onError(new OnErrorListener() {
                                @Override
                                public void onError(Throwable t) {
                                    // The file that failed to parse is deleted before the reload
                                    // panel is shown.
                                    file.delete();
                                    showReload();
                                }
                            });
                            configurator.load();
                            //加载完成前不允许翻页
                            bt_next.setEnabled(false);
                            bt_pre.setEnabled(false);
                        } catch (Exception e) {
                            hideTipsDialog();
                            MLog.e(e);
                            showReload();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideTipsDialog();
                        MLog.e(throwable);
                    }
                });
    }


    private final String getFilename(String filePath) {
        Pattern compile = Pattern.compile("[\\w]+[\\.]+(" + "avi|mpeg|3gp|mp3|mp4|wav|jpeg|gif|jpg|png|apk|exe|txt|html|zip|java|doc|pdf|xls" + ")");
        Matcher m = compile.matcher(filePath);
        //查找符合规则的子串
        if (m.find()) {
            //获取文件名
            return m.group();
        }
        //找不到时用地址的MD5作为文件名
        return MD5Util.getMd5(filePath);
    }

    /**
     * Resolves the target file on an IO thread, showing the loading state on subscribe. It then
     * starts the download on the main thread; completion hands the file to display.
     */
    private void downloadUrl(String fileUrl) {
        Flowable.just(fileUrl).map(new Function<String, File>() {
            @Override
            public File apply(String s) throws Exception {
                File dir = null, mFile;
                // Query-style URLs map to a nested cache path. For "...&sys=a&fd=b&page=c"
                // followed by the marker, sys is "a", fd is "b" and the name is "c", giving
                // CACHE_PATH/a/b/c-pdfview.pdf. Without the marker, the name is the URL's MD5.
                if (fileUrl.contains("&sys=")) {
                    int sysIndex = fileUrl.indexOf("&sys=");
                    int fdIndex = fileUrl.indexOf("&fd=");
                    int pageIndex = fileUrl.indexOf("&page=");
                    int start = fileUrl.indexOf("&midea");
                    String sys = fileUrl.substring(sysIndex + 5, fdIndex);
                    String fd = fileUrl.substring(fdIndex + 4, pageIndex);
                    String name;
                    if (start >= 0) {
                        name = fileUrl.substring(pageIndex + 6, start);
                    } else {
                        name = MD5Util.getMd5(fileUrl);
                    }
                    String path = "/" + sys + "/" + fd;
                    dir = new File(URL.CACHE_PATH + path);
                    mFile = new File(dir.getAbsolutePath(), name + "-pdfview.pdf");
                    File base = new File(URL.CACHE_PATH + "/");
                    // Canonical paths resolve ".." and links. A sys or fd value that lands outside
                    // the cache base therefore throws, and the error consumer only hides the
                    // dialog and logs.
                    if (!isInside(base, dir) || !isInside(base, mFile)) {
                        throw new IOException("Invalid file path: " + fileUrl);
                    }
                    if (!dir.exists())
                        dir.mkdirs();

                } else {
                    // URLs without those parameters share the downFiles directory, named by
                    // getFilename.
                    dir = new File(URL.CACHE_PATH + "/downFiles/");
                    dir.mkdirs();
                    String name = getFilename(fileUrl);
                    mFile = new File(dir.getAbsolutePath(), name);
                }
                return mFile;
            }
        }).subscribeOn(Schedulers.io()).doOnSubscribe(new Consumer<Subscription>() {
            @Override
            public void accept(Subscription subscription) throws Exception {
                showLoading(false);
            }
        }).compose(this.<File>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Consumer<File>() {
                    @Override
                    public void accept(File mFile) throws Exception {
                        // The task is kept in mTask so onDestroy can pause it. Progress callbacks
                        // are ignored, so only completed and error matter.
                        mTask = MideaFileDownloader.getInstance().newTask(fileUrl, mFile.getAbsolutePath()
                                , new MideaFileDownloadListener() {
                                    @Override
                                    protected void completed(BaseDownloadTask task) {
                                        super.completed(task);
                                        // The file is re-read from the task's target path and
                                        // displayed only if it exists.
                                        File mFile = new File(task.getTargetFilePath());
                                        if (mFile.exists()) {
                                            display(mFile);
                                        }
                                    }

                                    @Override
                                    public void error(BaseDownloadTask task, Throwable t) {
                                        ToastUtils.showShort(PdfDisplayActivity.this, R.string.pdf_connect_timeout);
                                        // A failed download offers the reload prompt; clickReload
                                        // downloads the list's file again.
                                        showReload();
                                    }
                                }).setCallbackProgressIgnored();
                        mTask.start();
                    }
                }, e -> {
                    hideTipsDialog();
                    MLog.e(e);
                });
    }

    /**
     * Appending the separator stops sibling-prefix matches. With base "/cache", the prefix is
     * "/cache/", so "/cache2/x" is outside.
     */
    private static boolean isInside(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.startsWith(prefix);
    }

    private void showReload() {
        // Flowable.empty completes at once, so doOnComplete runs the UI changes on the main
        // thread. INVISIBLE, unlike GONE, keeps the container's layout space.
        Flowable.empty().compose(this.<Object>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread()
        ).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                hideTipsDialog();
                relayout.setVisibility(View.VISIBLE);
                container.setVisibility(View.INVISIBLE);
            }
        })
                .subscribe();
    }


    /**
     * Only the most recent download task is kept; starting another replaces the reference.
     */
    private BaseDownloadTask mTask;


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses an unfinished download when the activity is destroyed.
        if (mTask != null) {
            mTask.pause();
        }

    }
}
