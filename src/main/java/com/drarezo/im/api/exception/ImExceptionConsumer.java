package com.drarezo.im.api.exception;

import android.content.Context;
import android.text.TextUtils;

import com.drarezo.log.MLog;
import com.drarezo.util.ToastUtils;

import io.reactivex.functions.Consumer;

/**
 * Error consumer of IM calls: hands the failure's code and message to {@link #onError}, which by
 * default shows the message when a context was given.
 */
public class ImExceptionConsumer implements Consumer<Throwable> {

    private final Context context;

    public ImExceptionConsumer() {
        this(null);
    }

    public ImExceptionConsumer(Context context) {
        this.context = context;
    }

    @Override
    public void accept(Throwable throwable) {
        MLog.e(throwable);
        if (throwable instanceof ImException) {
            onError(((ImException) throwable).getCode(), throwable.getMessage());
        } else {
            onError(ImException.CODE_NETWORK, throwable.getMessage());
        }
    }

    public void onError(String code, String message) {
        if (context != null) {
            ToastUtils.showShort(context, TextUtils.isEmpty(message) ? code : message);
        }
    }
}
