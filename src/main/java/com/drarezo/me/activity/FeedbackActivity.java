/*
 * Sends the trimmed text from the feedback box to MamSdk.addFeedback on an IO thread and shows a
 * loading dialog until the call ends. On success it toasts and closes the screen; a failed result
 * or an error toasts its message and keeps the text for another try.
 */
package com.drarezo.me.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.branoro.activity.McBaseActivity;
import com.drarezo.egxt.R;
import com.drarezo.log.MLog;
import com.drarezo.mam.MamSdk;
import com.drarezo.util.ToastUtils;

import java.util.Collections;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The user's feedback, sent to the app store's feedback; the screen closes once it is received.
 */
public class FeedbackActivity extends McBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        EditText content = findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_send).setOnClickListener(v -> send(content.getText().toString().trim()));
    }

    @Override
    public int getActionBarTitle() {
        return R.string.mc_setting_feedback;
    }

    private void send(String content) {
        // Whitespace-only input is trimmed to empty and never reaches the server.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(this, R.string.feedback_empty);
            return;
        }
        showLoading();
        // An empty attachment list is sent. bindToLifecycle drops the call if the screen goes
        // away, and doFinally hides the dialog on success, error or disposal.
        MamSdk.addFeedback(content, Collections.emptyList()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).compose(bindToLifecycle())
                .doFinally(this::hideTipsDialog).subscribe(result -> {
            if (result.isSuccess()) {
                ToastUtils.showShort(this, R.string.feedback_sent);
                finish();
            } else {
                ToastUtils.showShort(this, result.getMsg());
            }
        }, e -> {
            MLog.e(e);
            ToastUtils.showShort(this, e.getMessage());
        });
    }
}
