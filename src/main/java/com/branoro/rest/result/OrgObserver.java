package com.branoro.rest.result;

import android.content.Context;

import com.drarezo.http.rx.McObserver;

/**
 * An observer of the organisation server's requests; failures are reported as for every request
 * ({@link McObserver}).
 */
public abstract class OrgObserver<T> extends McObserver<T> {

    public OrgObserver(Context context) {
        super(context);
    }
}
