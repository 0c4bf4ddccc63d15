/*
 * Turns request failures into short toasts and recognises server result codes that mean the access
 * token has expired. showError picks a message by the throwable's type, checked in order so the
 * first match wins, and showToast moves the toast onto the main thread when needed. parseResult
 * checks a Result's code against EXPIRE_CODE.
 */
package com.drarezo.http.error;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;
import com.drarezo.http.R;
import com.drarezo.http.result.Result;
import com.drarezo.http.util.PropertiesUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class ErrorHandler {
    private static final String TAG = "ErrorHandler";

    /**
     * Result codes that parseResult treats as an expired token; a code must equal one entry
     * exactly.
     */
    public static final int[] EXPIRE_CODE = {60004, 30004, 15010, 46001, 58103,61004};

    public static void showError(Context context, Throwable throwable) {
        if (throwable instanceof McHttpException) {
            // With no message, the error code is looked up in the HTTP properties and shown as-is
            // when no entry exists, so code 60004 with no entry shows "60004".
            if (TextUtils.isEmpty(throwable.getMessage())) {
                PropertiesUtil httpProperties = HttpMessage.getInstance(context).getHttpProperties();
                String errorCode = String.valueOf(((McHttpException) throwable).getErrorCode());
                showToast(context, httpProperties.getString(errorCode, errorCode));
            } else {
                showToast(context, throwable.getMessage());
            }
        } else if (throwable instanceof SocketTimeoutException) {
            showToast(context, context.getString(R.string.http_connect_timeout));
        } else if (throwable instanceof UnknownHostException) {
            showToast(context, context.getString(R.string.http_connect_failed));
        } else if (throwable instanceof HttpException) {
            showToast(context, throwable.getMessage());
        } else {
            // Any other throwable is only logged, with no toast.
            Log.e(TAG, "McObserver error", throwable);
        }
    }

    private static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private static void showToast(final Context context, final String str) {
        // Off the main looper, the message is emitted through Rx on the Android main scheduler and
        // the toast is shown there.
        if (isInMainThread()) {
            Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
        } else {
            Observable.just(str)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String message) throws Exception {
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }


    /**
     * Returns an exception for a code in EXPIRE_CODE and null otherwise: a result with code 30004
     * gives an exception, one with code 200 gives null.
     */
    public static AccessTokenExpiredException parseResult(Result result) {
        // 首先判断返回code是否是token失效
        for (int code : EXPIRE_CODE) {
            if (code == result.getCode()) {
                return new AccessTokenExpiredException(result.getCode(), result.getMsg());
            }
        }
        return null;
    }
}
