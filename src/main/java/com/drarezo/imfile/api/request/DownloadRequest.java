package com.drarezo.imfile.api.request;

import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.RxFileBus;
import com.drarezo.imfile.api.IMFileEvent;
import com.drarezo.imfile.api.logger.FileLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import io.reactivex.Completable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The download of a file from the V5 file service (FileSDK.v5Http), by its key, into the received
 * files (ImMessageFileHelper.filePath(key)). Its steps go to RxFileBus as IMFileEvents carrying this
 * request, whose tag tells the caller's downloads apart.
 */
public class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final From from;
    private final String key;
    private final Object name;
    private String bucket;
    private Object tag;

    public DownloadRequest(From from, String key, Object name) {
        this.from = from;
        this.key = key;
        this.name = name;
    }

    /** The bucket the file is kept in (ImMessageFileHelper.getBucket); null: the service's own. */
    public DownloadRequest bucket(String bucket) {
        this.bucket = bucket;
        return this;
    }

    public DownloadRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    /** Downloads in the background; the events tell how it went. */
    public void start() {
        Completable.fromAction(this::execute).subscribeOn(Schedulers.io()).subscribe(Functions.EMPTY_ACTION, Functions.emptyConsumer());
    }

    /** Downloads on this thread; returns the file. */
    public File execute() throws IOException {
        RxFileBus.getDefault().post(new IMFileEvent(this, IMFileEvent.STATE.PRE, 0));
        File file = new File(ImMessageFileHelper.filePath(key));
        File part = new File(file.getPath() + ".part");
        try {
            HttpUrl.Builder url = HttpUrl.get(FileSDK.v5Http).newBuilder("download").addQueryParameter("key", key);
            if (bucket != null) {
                url.addQueryParameter("bucket", bucket);
            }
            FileLog.d("download %s (%s) from %s", key, name, from);
            try (Response response = CLIENT.newCall(new Request.Builder().url(url.build()).build()).execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("download " + key + ": HTTP " + response.code());
                }
                long length = body.contentLength();
                long done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = body.byteStream(); OutputStream out = Files.newOutputStream(part.toPath())) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (length > 0) {
                            RxFileBus.getDefault().post(new IMFileEvent(this, IMFileEvent.STATE.PROCESS, (int) (done * 100 / length)));
                        }
                    }
                }
            }
            Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException | RuntimeException e) {
            part.delete();
            RxFileBus.getDefault().post(new IMFileEvent(this, IMFileEvent.STATE.ERROR, 0));
            throw e;
        }
        RxFileBus.getDefault().post(new IMFileEvent(this, IMFileEvent.STATE.DONE, 100));
        return file;
    }
}
