/*
 * Shows one lazily built dialog, either as a loading spinner with a message or as a brief tip with
 * a success or failure icon. Every show and hide first clears pending callbacks, so a newer call
 * cancels an earlier tip's timed dismissal.
 */
package com.drarezo.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.drarezo.base.TipsDialogDelegate;
import com.drarezo.egxt.R;

/**
 * One small dialog per screen: a spinner with a message while loading, or a message that closes
 * itself after a moment.
 */
public class McTipsDialogDelegate implements TipsDialogDelegate {

    private static final long TIPS_DURATION = 1500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Dialog dialog;

    public McTipsDialogDelegate(Context context) {
        this.context = context;
    }

    /**
     * The dialog is built on first use and reused after that, so each later call changes the same
     * dialog.
     */
    public Dialog getDialog() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.mc_tips_dialog);
        }
        return dialog;
    }

    @Override
    public void showLoading(String message, boolean cancelable) {
        // An empty message falls back to the loading string. The cancelable flag is set after
        // show, because show creates the dialog through getDialog.
        show(TextUtils.isEmpty(message) ? context.getString(R.string.mc_loading) : message, true, 0);
        dialog.setCancelable(cancelable);
    }

    @Override
    public void showTips(int type, String message) {
        // Any type other than TIPS_SUCCESS gets the failure icon, and the tip hides itself 1.5
        // seconds later.
        show(message, false, type == TIPS_SUCCESS ? R.drawable.mc_tips_success : R.drawable.mc_tips_failed);
        handler.postDelayed(this::hide, TIPS_DURATION);
    }

    private void show(String message, boolean loading, int icon) {
        handler.removeCallbacksAndMessages(null);
        Dialog dialog = getDialog();
        TextView tip = dialog.findViewById(R.id.dialog_tip);
        tip.setText(message);
        tip.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        // The spinner shows only for loading, and an icon of 0 leaves the text without a drawable.
        dialog.findViewById(R.id.dialog_progress).setVisibility(loading ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    @Override
    public void hide() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
