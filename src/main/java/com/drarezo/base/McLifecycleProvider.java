package com.drarezo.base;

import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * A screen whose Rx work ends with its lifecycle.
 */
public interface McLifecycleProvider extends LifecycleOwner {

    Context getContext();

    <T> LifecycleTransformer<T> bindToLifecycle();
}
