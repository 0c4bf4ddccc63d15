/*
 * Keeps the splash advert image at one file path. refreshStartAdvertisement asks the REST client
 * for the current advert on an IO thread, bound to the caller's lifecycle, and hands the result to
 * save. save either deletes the stored file or downloads the image over HTTP and writes it there.
 */
package com.branoro.bean;

import android.content.Context;

import com.branoro.common.sdk.util.URL;
import com.branoro.map.sdk.MapSDK;
import com.branoro.map.sdk.rest.result.SplashAd;
import com.drarezo.base.McLifecycleProvider;
import com.drarezo.log.MLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The splash screen's advert: fetched from the app store while the app runs, kept for the next
 * start (and dropped when there is none any more).
 */
public final class SplashAdBean {

    private SplashAdBean() {
    }

    public static File adFile(Context context) {
        return new File(context.getFilesDir(), "splash_ad.png");
    }

    public static void refreshStartAdvertisement(McLifecycleProvider provider) {
        // The application context is taken so the background work does not hold on to the caller's
        // screen.
        Context context = provider.getContext().getApplicationContext();
        // An IOException from save reaches the error consumer and is only logged.
        MapSDK.provideSysRestClient(context).splashAd()
                .subscribeOn(Schedulers.io())
                .compose(provider.bindToLifecycle())
                .subscribe(result -> save(context, result.isSuccess() ? result.getData() : null), MLog::e);
    }

    private static void save(Context context, SplashAd ad) throws IOException {
        File file = adFile(context);
        // A failed result or an advert without an image deletes the file, so the next start shows
        // no stale advert.
        if (ad == null || ad.image == null) {
            file.delete();
            return;
        }
        Request request = new Request.Builder().url(URL.getDownloadUrl(ad.image)).build();
        try (Response response = MapSDK.getMamHttpBuilder(context).build().newCall(request).execute()) {
            // An unsuccessful response leaves the earlier file as it was.
            if (response.isSuccessful()) {
                // The stream overwrites the file, and bytes() reads the whole image into memory
                // first.
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(response.body().bytes());
                }
            }
        }
    }
}
