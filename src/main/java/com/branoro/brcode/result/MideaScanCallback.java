package com.branoro.brcode.result;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.webkit.URLUtil;

import com.branoro.commonui.util.WebHelper;
import com.google.zxing.Result;

/** What a code that was read leads to: a web address opens in the app's browser, other text is shown. */
public class MideaScanCallback {
    private final Activity activity;

    public MideaScanCallback(Activity activity) {
        this.activity = activity;
    }

    public void onAnalyzeSuccess(Bitmap bitmap, Result result) {
        String text = result.getText();
        if (URLUtil.isNetworkUrl(text)) {
            WebHelper.intent(activity).url(text).start();
        } else {
            new AlertDialog.Builder(activity).setMessage(text).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
