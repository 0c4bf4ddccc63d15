// Stand-in for gotev's upload service OkHttp stack, which no registry serves: the client uploads
// go through.
package net.gotev.uploadservice.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpStack {

    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }
}
