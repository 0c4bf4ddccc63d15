/*
 * Turns an IM file URI into a stream for Glide. buildLoadData keys the load by the URI and hands
 * the MSG option's message to a Fetcher. The Fetcher picks a file key from the query. It opens the
 * local file when ImMessageFileHelper accepts that key, and otherwise downloads it through
 * FileSDK, with a bucket taken from the URI or from the message. cleanup closes the opened stream.
 * McGlideModule registers the Factory ahead of the other Uri loaders.
 */
package com.branoro.glide;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.drarezo.im.api.listener.FileListener;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.impl.Listeners;
import com.drarezo.imfile.FileSDK;
import com.drarezo.imfile.api.request.From;
import com.drarezo.imfile.impl.FileKeyHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Glide's loader of IM message files ({@link McUri#toImUri}): the file kept on this device, else
 * downloaded from the file service and kept. A thumbnail is the file itself once it is here.
 */
public class IMUriLoader implements ModelLoader<Uri, InputStream> {

    /** The message whose file is loaded, when the caller has it (else it is read by the URI's id). */
    public static final Option<IMMessage> MSG = Option.memory("com.branoro.glide.IMUriLoader.MSG");

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull Uri uri, int width, int height, @NonNull Options options) {
        // The cache key is the URI alone.
        return new LoadData<>(new ObjectKey(uri), new Fetcher(uri, options.get(MSG)));
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        // Only URIs with McUri.SCHEME and the McUri.IM authority reach this loader.
        return McUri.SCHEME.equals(uri.getScheme()) && McUri.IM.equals(uri.getAuthority());
    }

    /**
     * One Fetcher serves one load and keeps the opened stream so that cleanup can close it.
     */
    static class Fetcher implements DataFetcher<InputStream> {
        private final Uri uri;
        /**
         * Not final: bucket() fills it from the message store when the caller gave none.
         */
        private IMMessage message;
        private InputStream stream;

        Fetcher(Uri uri, IMMessage message) {
            this.uri = uri;
            this.message = message;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                // file() may block on a download. An IOException is passed on as is, and a
                // RuntimeException, such as a non-numeric id, is wrapped in an IOException.
                stream = new FileInputStream(file());
                callback.onDataReady(stream);
            } catch (IOException | RuntimeException e) {
                callback.onLoadFailed(e instanceof IOException ? (IOException) e : new IOException(e));
            }
        }

        private File file() throws IOException {
            // taskid takes precedence; file_key is read only when taskid is missing or empty.
            String key = uri.getQueryParameter("taskid");
            if (TextUtils.isEmpty(key)) {
                key = uri.getQueryParameter("file_key");
            }
            // The thumbnail key is used only when the full file's key is not accepted. For
            // example, thum=1 with the full file already here loads the full file.
            if ("1".equals(uri.getQueryParameter("thum")) && !ImMessageFileHelper.isOk(key)) {
                key = FileKeyHelper.INSTANCE.getThumFileKey(key);
            }
            // An accepted key is read from its local path without any network call.
            if (ImMessageFileHelper.isOk(key)) {
                return new File(ImMessageFileHelper.filePath(key));
            }
            // Blocks until the download finishes and returns the file; a thumbnail request
            // downloads under the thumbnail key.
            return FileSDK.getImFileManagerV5().downloadV5(From.IM, key, uri)
                    .bucket(ImMessageFileHelper.getBucket(bucket())).execute();
        }

        /** The URI's bucket, else the message's, once the app's FileListener has seen the download. */
        private String bucket() {
            // The message is only consulted when the URI carries no bucket.
            String bucket = uri.getQueryParameter("bucket");
            if (TextUtils.isEmpty(bucket)) {
                String id = uri.getQueryParameter("id");
                // An id of zero or less skips the lookup; a non-numeric id throws, and loadData
                // turns that into a failed load.
                if (message == null && id != null && Integer.parseInt(id) > 0) {
                    message = MessageManager.get().queryById(Integer.parseInt(id));
                }
                FileListener listener = Listeners.first(FileListener.class);
                if (message != null && listener != null) {
                    listener.onResult(message, false);
                }
                // With no message the bucket passed to getBucket is null.
                bucket = message == null ? null : ImMessageFileHelper.elementFile(message).bucketId;
            }
            return bucket;
        }

        @Override
        public void cleanup() {
            // The stream is null when opening failed; an error while closing is ignored.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
                // nothing more to free
            }
        }

        /**
         * Nothing to stop: a download in progress runs to its end.
         */
        @Override
        public void cancel() {
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // Reported as remote even when the file was already local.
            return DataSource.REMOTE;
        }
    }

    /**
     * Builds a new loader each time; the loader keeps no state, so teardown has nothing to free.
     */
    static class Factory implements ModelLoaderFactory<Uri, InputStream> {
        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new IMUriLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
