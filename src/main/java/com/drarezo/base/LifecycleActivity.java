/*
 * An AppCompat activity that serves as its own Context and, through RxLifecycle, gives streams a
 * transformer that ends them at the lifecycle event opposite the one they were bound in.
 */
package com.drarezo.base;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle;
import com.trello.rxlifecycle2.LifecycleProvider;
import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * An activity that ends the Rx streams bound to it with its lifecycle.
 */
public class LifecycleActivity extends AppCompatActivity implements McLifecycleProvider {

    /**
     * The provider follows this activity's lifecycle from construction on.
     */
    private final LifecycleProvider<Lifecycle.Event> lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this);

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return lifecycleProvider.bindToLifecycle();
    }
}
