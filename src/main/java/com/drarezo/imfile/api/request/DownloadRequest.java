/*
 * start queues run on an RxJava IO thread, which posts PRE, then calls execute and posts DONE, or
 * ERROR after logging any IOException or RuntimeException. execute builds the URL from FileSDK's
 * V5 address, streams the body into a sibling .part file and renames it onto the target, so the
 * target path only ever receives a whole file. While streaming, process follows each chunk, and
 * PROCESS events are posted only once run has set started.
 */
package com.drarezo.imfile.api.request;

import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.RxFileBus;
import com.drarezo.imfile.api.IMFileEvent;
import com.drarezo.imfile.api.logger.FileLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A download from the V5 file service: the file of the key, from its bucket, into
 * ImMessageFileHelper.filePath(key). Its steps go to RxFileBus as IMFileEvents carrying the tag.
 */
public class DownloadRequest {

    /**
     * One client shared by every download, so OkHttp reuses its connection pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final From from;
    private final String key;
    private final Object extra;
    /**
     * bucket() maps null to empty, so the bucket query parameter is always sent, possibly empty.
     */
    private String bucket = "";
    private Object tag;
    /**
     * Written on the download thread and read through getProcess from other threads.
     */
    private volatile float process;
    /**
     * Set only by run, so a direct execute call posts no PROCESS events.
     */
    private boolean started;

    public DownloadRequest(From from, String key, Object extra) {
        this.from = from;
        this.key = key;
        this.extra = extra;
        // Until tag() is called, events carry the key as their tag.
        this.tag = key;
    }

    public DownloadRequest bucket(String bucket) {
        this.bucket = bucket == null ? "" : bucket;
        return this;
    }

    public DownloadRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Object getExtra() {
        return extra;
    }

    /** How much is done, from 0 to 1. */
    public float getProcess() {
        return process;
    }

    public void start() {
        // Returns at once; the download and every event happen on an IO thread.
        Schedulers.io().scheduleDirect(this::run);
    }

    private void run() {
        started = true;
        post(IMFileEvent.STATE.PRE);
        try {
            execute();
            post(IMFileEvent.STATE.DONE);
        } catch (IOException | RuntimeException e) {
            FileLog.d("%s download of %s failed: %s", from, key, e);
            post(IMFileEvent.STATE.ERROR);
        }
    }

    /**
     * Downloads the file here and now, telling no one; a file the service does not have (any
     * more) is a FileNotFoundException.
     */
    public File execute() throws IOException {
        File target = new File(ImMessageFileHelper.filePath(key));
        File part = new File(target.getPath() + ".part");
        try {
            // An unparsable V5 address makes HttpUrl.get throw IllegalArgumentException, which run
            // reports as ERROR.
            download(HttpUrl.get(FileSDK.getV5Api()).newBuilder().addPathSegment("download")
                    .addQueryParameter("bucket", bucket).addQueryParameter("key", key).build(), part);
            // renameTo reports failure by returning false, so it is raised here as an IOException.
            if (!part.renameTo(target)) {
                throw new IOException("cannot keep " + target);
            }
            return target;
        } finally {
            // Runs on every path: after a good rename there is no .part left to delete, and after
            // a failure the partial file is removed.
            part.delete();
        }
    }

    private void download(HttpUrl url, File to) throws IOException {
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            // FileNotFoundException lets callers of execute tell a missing file from other HTTP
            // errors; it is an IOException, so run still posts ERROR.
            if (response.code() == 404) {
                throw new FileNotFoundException(key);
            } else if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            // OkHttp gives -1 when the length is unknown; then process stays where it was and no
            // PROCESS event is posted.
            long length = response.body().contentLength();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(to)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (length > 0) {
                        // Example: 4096 of 16384 bytes gives 0.25.
                        process = (float) done / length;
                        if (started) {
                            post(IMFileEvent.STATE.PROCESS);
                        }
                    }
                }
            }
        }
    }

    private void post(IMFileEvent.STATE state) {
        // Each event carries this request, so listeners read its tag and progress from it.
        RxFileBus.getDefault().post(new IMFileEvent(this, state));
    }
}
