/*
 * A non-cancellable fingerprint dialog that reports its outcome to an IdentifyListener.
 * onCreateDialog inflates the view and binds the tip text. onActivityCreated checks the hardware
 * through FingerprintHelper. It shows a tip when the hardware is missing or no fingerprint is
 * enrolled; otherwise it starts identification, whose callbacks update the tip. Only a match and
 * the cancel button call the listener, and onDetach cancels any identification still running.
 */
package com.drarezo.start.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.egxt.R;
import com.drarezo.log.MLog;
import com.drarezo.start.bean.FingerprintHelper;
import com.drarezo.util.ScreenUtils;

/**
 * 功能：生物识别验证框
 */
public class FingerprintDialogFragment extends AppCompatDialogFragment {
    /**
     * Set through listener() and not saved. A dialog the system recreates has none and closes at
     * once, as its outcome would reach no one.
     */
    IdentifyListener listener;
    /**
     * Tip line that shows each state of the check and of identification.
     */
    @BindView(R.id.fingerprint_text)
    TextView authTipTV;
    /**
     * Kept from the check so onDetach can cancel identification; it stays null until the check
     * emits.
     */
    private FingerprintHelper.CheckResult checkResult;

    /**
     * onSuccess is called on a match, and onFailed when the user presses cancel.
     */
    public interface IdentifyListener {

        void onSuccess();

        void onFailed();
    }


    public static FingerprintDialogFragment newInstance() {
        return new FingerprintDialogFragment();
    }

    /**
     * Must be called before show, as a dialog without a listener closes itself in
     * onActivityCreated.
     */
    public FingerprintDialogFragment listener(IdentifyListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Shows the dialog under the class name as tag in the activity's fragment manager.
     */
    public void show(FragmentActivity activity) {
        String tag = FingerprintDialogFragment.class.getName();
        show(activity.getSupportFragmentManager(), tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.p_start_fingerprint_auth_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        // Cancel reports failure to the listener; the AlertDialog button also dismisses the
        // dialog.
        builder.setNegativeButton(com.branoro.wrap.R.string.cancel, (dialog, which) -> {
            onAuthFailed();
        });
        // Binds authTipTV to the inflated view before the dialog is built, so the check callbacks
        // can write to it.
        ButterKnife.bind(this, view);
        AlertDialog alertDialog = builder.create();
        // Together with setCancelable(false), the dialog can be left only through cancel.
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (listener == null) {
            dismiss();
            return;
        }
        // Runs the check, and any error it raises is logged through MLog.e.
        FingerprintHelper.checkIdentify(getContext()).subscribe(checkResult -> {
            this.checkResult = checkResult;
            // The order matters. With hardware but no enrolled fingerprint the tip says not set.
            // Without hardware it says not supported whatever the enrolment. Only with both does
            // identification start.
            if (checkResult.isHardwareEnable && !checkResult.isRegisteredFingerprint) {
                authTipTV.setText(R.string.fingerprint_not_set);
                return;
            }
            if (!checkResult.isHardwareEnable) {
                authTipTV.setText(R.string.fingerprint_not_support);
                return;
            }
            checkResult.startIdentify(new FingerprintHelper.IdentifyResult() {
                @Override
                public void onSucceed() {
                    authTipTV.setText(R.string.fingerprint_succeed);
                    // Stops identification before the listener is told, so the sensor is free when
                    // it reacts.
                    checkResult.identify.cancelIdentify();
                    if (listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onNotMatch(int availableTimes) {
                    // The remaining attempts count is formatted into the tip, for example 3 gives
                    // the "not match" text with 3.
                    authTipTV.setText(getString(R.string.fingerprint_not_match, availableTimes));
                }

                @Override
                public void onFailed(boolean isDeviceLocked) {
                    authTipTV.setText(R.string.fingerprint_failed);
                    // After a failure the tip is updated and identification resumes, so the user
                    // can try again without reopening the dialog.
                    checkResult.identify.resumeIdentify();//继续执行
                }

                @Override
                public void onStartFailedByDeviceLocked() {
                    // A locked device only changes the tip; the listener is not called.
                    authTipTV.setText(R.string.fingerprint_start_failed);
                }
            });
        }, MLog::e);
    }

    private void onAuthFailed() {
        if (listener != null) {
            listener.onFailed();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // identify may be null when the check ended before identification began.
        if (checkResult != null && checkResult.identify != null) {
            checkResult.identify.cancelIdentify();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = this.getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // The dialog takes 80% of the screen width, for example 864 px on a 1080 px wide
            // screen.
            params.width = (int) (ScreenUtils.getScreenWidth(getContext()) * 0.8);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

}
