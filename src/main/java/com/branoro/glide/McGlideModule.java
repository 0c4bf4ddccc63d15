package com.branoro.glide;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.module.AppGlideModule;
import com.branoro.model.OrganizationUser;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The app's Glide setup, from which Glide's processor generates {@code GlideApp}: URLs through the
 * app's OkHttp client, the avatar and IM file URIs of {@link McUri}, and people decoded from their JSON.
 */
@GlideModule
public class McGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
        registry.prepend(Uri.class, InputStream.class, new McUriLoader.Factory(context));
        registry.prepend(Uri.class, InputStream.class, new IMUriLoader.Factory());
        registry.append(InputStream.class, OrganizationUser.class, new UserDecoder());
    }

    static class UserDecoder implements ResourceDecoder<InputStream, OrganizationUser> {
        @Override
        public boolean handles(@NonNull InputStream source, @NonNull Options options) {
            return true;
        }

        @Override
        public Resource<OrganizationUser> decode(@NonNull InputStream source, int width, int height, @NonNull Options options) {
            return new SimpleResource<>(new Gson().fromJson(new InputStreamReader(source, StandardCharsets.UTF_8), OrganizationUser.class));
        }
    }
}
