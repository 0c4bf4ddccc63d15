package com.branoro.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drarezo.egxt.R;

/**
 * The dialog offering a new version of the app: a title, the release notes, an update button and,
 * unless the update is forced, a button to put it off (which cancels the dialog).
 */
public class UpdateAppDialog extends AppCompatDialog {
    private DialogInterface.OnCancelListener cancelListener;

    private UpdateAppDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.util_dialog_update_app);
    }

    /**
     * Tells the listener first: a fragment showing this dialog takes its cancel listener over.
     */
    @Override
    public void cancel() {
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        }
        super.cancel();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private View.OnClickListener positiveListener;
        private DialogInterface.OnCancelListener cancelListener;
        private boolean forceUpdate;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        /**
         * @param text the button's text; null keeps the default "update" text
         */
        public Builder setPositiveButton(CharSequence text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * A forced update has no way to put it off, and its dialog stays after the update starts.
         */
        public Builder setForceUpdate(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            return this;
        }

        public UpdateAppDialog create() {
            final UpdateAppDialog dialog = new UpdateAppDialog(context);
            dialog.cancelListener = cancelListener;
            ((TextView) dialog.findViewById(R.id.util_update_title)).setText(title);
            TextView messageView = dialog.findViewById(R.id.util_update_message);
            messageView.setText(message);
            messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
            Button ok = dialog.findViewById(R.id.util_update_ok);
            if (!TextUtils.isEmpty(positiveText)) {
                ok.setText(positiveText);
            }
            ok.setOnClickListener(v -> {
                if (!forceUpdate) {
                    dialog.dismiss();
                }
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            });
            View later = dialog.findViewById(R.id.util_update_later);
            later.setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
            later.setOnClickListener(v -> dialog.cancel());
            return dialog;
        }
    }
}
