package com.branoro.glide;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

/**
 * Glide's loader of the app's avatar URIs ({@link McUri}): people's through
 * {@link DefaultUserAvatarInterceptor}, teams' through {@link DefaultGroupAvatarInterceptor}.
 */
class McUriLoader implements ModelLoader<Uri, InputStream> {
    private final Context context;

    McUriLoader(Context context) {
        this.context = context;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull Uri uri, int width, int height, @NonNull Options options) {
        if (McUri.GROUP.equals(uri.getAuthority())) {
            return new LoadData<>(new ObjectKey(uri), new AvatarFetcher<>(context, uri, new DefaultGroupAvatarInterceptor()));
        }
        // Every authority other than group lands here; handles keeps im and any other authority
        // from reaching this loader.
        return new LoadData<>(new ObjectKey(uri), new UserUriFetcher(context, uri));
    }

    @Override
    public boolean handles(@NonNull Uri uri) {
        return McUri.SCHEME.equals(uri.getScheme()) && (McUri.USER.equals(uri.getAuthority()) || McUri.GROUP.equals(uri.getAuthority()));
    }

    static class Factory implements ModelLoaderFactory<Uri, InputStream> {
        private final Context context;

        Factory(Context context) {
            // Only the application context is kept, so loaders built later never hold on to an
            // activity passed in.
            this.context = context.getApplicationContext();
        }

        @NonNull
        @Override
        public ModelLoader<Uri, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new McUriLoader(context);
        }

        @Override
        public void teardown() {
        }
    }
}
