/*
 * Sets up Glide for the app, and Glide's processor generates GlideApp from it. URLs are fetched
 * through OkHttpUrlLoader, and Uri models first go through the IM loader and then the avatar
 * loader. An InputStream can be decoded into an OrganizationUser, so as(OrganizationUser.class)
 * loads a person, and absolute paths can be loaded as File. These loaders and the decoder are
 * registered once, when Glide is initialised.
 */
package com.branoro.glide;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.signature.ObjectKey;
import com.branoro.model.OrganizationUser;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The app's Glide setup, from which Glide's processor generates {@code GlideApp}: URLs through the
 * app's OkHttp client, the avatar and IM file URIs of {@link McUri}, people decoded from their JSON,
 * and local paths as files.
 */
@GlideModule
public class McGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // replace drops Glide's default GlideUrl loaders, so every URL load goes through
        // OkHttpUrlLoader.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
        registry.prepend(Uri.class, InputStream.class, new McUriLoader.Factory(context));
        // prepend puts a loader at the front, so IMUriLoader, added last, is tried before
        // McUriLoader, and both are tried before Glide's own Uri loaders.
        registry.prepend(Uri.class, InputStream.class, new IMUriLoader.Factory());
        // Lets a request for OrganizationUser decode the stream its model's loader returns as
        // JSON.
        registry.append(InputStream.class, OrganizationUser.class, new UserDecoder());
        // Appended, so Glide's own String-to-File handling is tried first.
        registry.append(String.class, File.class, new LocalFileLoader.Factory());
    }

    /**
     * A local path as the file itself, so that asFile() gives local files too (Glide keeps only
     * remote data as files); a path with no file there fails to load.
     */
    static class LocalFileLoader implements ModelLoader<String, File> {
        @Override
        public LoadData<File> buildLoadData(@NonNull String model, int width, int height, @NonNull Options options) {
            // The path is not checked here; the file must exist when the load runs.
            File file = new File(model);
            return new LoadData<>(new ObjectKey(model), new DataFetcher<File>() {
                @Override
                public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super File> callback) {
                    if (file.exists()) {
                        callback.onDataReady(file);
                    } else {
                        // A missing file fails with its path in the FileNotFoundException.
                        callback.onLoadFailed(new FileNotFoundException(model));
                    }
                }

                @Override
                public void cleanup() {
                }

                @Override
                public void cancel() {
                }

                @NonNull
                @Override
                public Class<File> getDataClass() {
                    return File.class;
                }

                @NonNull
                @Override
                public DataSource getDataSource() {
                    return DataSource.LOCAL;
                }
            });
        }

        @Override
        public boolean handles(@NonNull String model) {
            // Only absolute paths starting with "/" are handled; URLs and other strings go to
            // other loaders.
            return model.startsWith("/");
        }

        static class Factory implements ModelLoaderFactory<String, File> {
            @NonNull
            @Override
            public ModelLoader<String, File> build(@NonNull MultiModelLoaderFactory multiFactory) {
                return new LocalFileLoader();
            }

            @Override
            public void teardown() {
            }
        }
    }

    static class UserDecoder implements ResourceDecoder<InputStream, OrganizationUser> {
        @Override
        public boolean handles(@NonNull InputStream source, @NonNull Options options) {
            // Accepts any stream, since it is only reached when OrganizationUser is the requested
            // resource.
            return true;
        }

        @Override
        public Resource<OrganizationUser> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) {
            // Reads the stream as UTF-8 JSON with a new Gson on each call; the person is not
            // transformed or cached in memory beyond the resource.
            return new SimpleResource<>(new Gson().fromJson(new InputStreamReader(source, StandardCharsets.UTF_8), OrganizationUser.class));
        }
    }
}
