package com.branoro.bean;

import android.content.Context;
import android.text.TextUtils;

import com.branoro.commonui.CommonApplication;
import com.drarezo.egxt.R;
import com.drarezo.http.error.HttpMessage;
import com.drarezo.http.error.McHttpException;
import com.drarezo.im.api.type.StatusCode;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * The text the user is shown for an error: the server's own message when it sent one, else the
 * app's text for the server's code, else a text for the kind of error.
 */
public final class ErrorTipBean {

    private ErrorTipBean() {
    }

    /**
     * For a server's answer: its message, else the app's text for its code (the
     * {@link HttpMessage} texts), else a general text naming the code.
     */
    public static String getErrorMsg(String code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        Context context = CommonApplication.getAppContext();
        String text = codeText(context, code);
        return text != null ? text : context.getString(R.string.util_error_unknown, code);
    }

    public static String getErrorMsg(Throwable throwable) {
        Context context = CommonApplication.getAppContext();
        if (throwable instanceof McHttpException) {
            return getErrorMsg(String.valueOf(((McHttpException) throwable).getErrorCode()), throwable.getMessage());
        }
        if (throwable instanceof SocketTimeoutException) {
            return context.getString(com.drarezo.http.R.string.http_connect_timeout);
        }
        if (throwable instanceof IOException) {
            return context.getString(com.drarezo.http.R.string.http_connect_failed);
        }
        return context.getString(R.string.util_error_unknown, throwable.getClass().getSimpleName());
    }

    /**
     * For a change of the IM connection: the app's text for the server's code of it when there is
     * one, else a text for the state.
     */
    public static String getErrMsg(Context context, StatusCode statusCode) {
        String text = codeText(context, statusCode.code);
        if (text != null) {
            return text;
        }
        switch (statusCode) {
            case KICKED:
                return context.getString(R.string.util_error_kicked);
            case DISCONNECT:
                return context.getString(R.string.util_error_disconnected);
            case NETWORK_ERROR:
                return context.getString(R.string.util_error_network);
            case CONNECT_FAILED:
                return context.getString(R.string.util_error_connect_failed);
            default:
                return context.getString(R.string.util_error_login_failed);
        }
    }

    private static String codeText(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String text = HttpMessage.getInstance(context).getHttpProperties().getString(code, null);
        return TextUtils.isEmpty(text) ? null : text;
    }
}
