/*
 * Holds the certificate asset name in a static field. trustCertificate reads that name and gives
 * an OkHttp builder a TLS socket factory whose trust store holds that one certificate.
 * setMc_crt_name must run before clients are built for the setting to apply.
 */
package com.drarezo.http;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Settings of the app's HTTP layer: the name of the servers' certificate, an X.509 file among the
 * app's assets. Once set, clients from {@link com.drarezo.http.core.HttpClientFactory} trust that
 * certificate alone.
 */
public final class HttpSDK {
    private static String mc_crt_name;

    private HttpSDK() {
    }

    public static void setMc_crt_name(String name) {
        mc_crt_name = name;
    }

    public static void trustCertificate(OkHttpClient.Builder builder) {
        // Read once into a local, so a concurrent set cannot change the name partway through.
        String name = mc_crt_name;
        if (name == null || name.isEmpty()) {
            // Without a name the builder keeps OkHttp's default trust.
            return;
        }
        // Loaded through the class loader under the "assets/" path inside the package, not through
        // an AssetManager.
        try (InputStream in = HttpSDK.class.getClassLoader().getResourceAsStream("assets/" + name)) {
            if (in == null) {
                throw new IllegalStateException("certificate not found: " + name);
            }
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with nulls makes an empty key store, which must happen before an entry can
            // be set.
            keyStore.load(null, null);
            keyStore.setCertificateEntry(name, CertificateFactory.getInstance("X.509").generateCertificate(in));
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init(keyStore);
            // Takes the first manager the factory gives for the default algorithm, cast to
            // X509TrustManager.
            X509TrustManager trustManager = (X509TrustManager) factory.getTrustManagers()[0];
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, null);
            builder.sslSocketFactory(sslContext.getSocketFactory(), trustManager);
        } catch (Exception e) {
            // Any failure, including the missing-asset case above, reaches the caller wrapped in
            // an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
