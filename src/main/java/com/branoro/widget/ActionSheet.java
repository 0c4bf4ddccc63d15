/*
 * Builds a BottomSheetDialog in code: a white vertical column with one full-width text button per
 * title and the cancel button below an 8 dp gap. The Builder fills the fragment's fields directly,
 * and show() uses the FragmentManager it was given. The cancelled flag starts true and only a
 * choice tap clears it, so onDismiss reports a cancel for every other way out. A copy the system
 * recreates has none of these fields and dismisses itself in onCreate.
 */
package com.branoro.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarezo.util.SizeUtils;

/**
 * A sheet of choices that rises from the bottom of the screen, with a cancel button under them.
 * The listener hears which choice was tapped, then that the sheet went away and whether it was
 * cancelled (the cancel button, back, or a touch outside).
 */
public class ActionSheet extends DialogFragment {
    private static final String TAG = "ActionSheet";

    /**
     * Set only by build; null means the system recreated the fragment.
     */
    private FragmentManager manager;
    private int cancelTitle;
    private String[] titles = new String[0];
    /**
     * Null keeps each choice's default text color.
     */
    private Integer textColor;
    private ActionSheetListener listener;
    private boolean cancelOutside = true;
    private boolean cancelled = true;

    public static Builder createBuilder(Context context, FragmentManager manager) {
        return new Builder(context, manager);
    }

    public void show() {
        show(manager, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateDialog would run with cancelTitle 0 and getString(0) would throw;
        // showing no dialog avoids it, and with no listener the dismissal is reported to no one.
        if (manager == null) {
            // Recreated by the system without its choices and listener: nothing to offer.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < titles.length; i++) {
            // Copied to a final local so each click lambda keeps its own index; tapping the third
            // title reports index 2.
            final int index = i;
            final ActionItem item = new ActionItem(titles[i]);
            TextView button = button(context, titles[i]);
            if (textColor != null) {
                button.setTextColor(textColor);
            }
            button.setOnClickListener(v -> {
                // Cleared before dismiss so the onDismiss that follows reports false.
                cancelled = false;
                if (listener != null) {
                    listener.onOtherButtonClick(this, index, item);
                }
                dismiss();
            });
            layout.addView(button);
        }
        TextView cancel = button(context, context.getString(cancelTitle));
        // dismiss, not cancel, and the flag stays true, so the cancel button is reported as a
        // cancel like back or an outside touch.
        cancel.setOnClickListener(v -> dismiss());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = SizeUtils.dp2px(context, 8);
        layout.addView(cancel, params);
        dialog.setContentView(layout);
        // False stops a touch outside from closing the sheet; back still does.
        dialog.setCanceledOnTouchOutside(cancelOutside);
        return dialog;
    }

    /**
     * Shared by the choices and the cancel button so both look alike; the cancel button's params
     * are replaced when it is added with the 8 dp margin.
     */
    private static TextView button(Context context, CharSequence text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setMinHeight(SizeUtils.dp2px(context, 50));
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            // Runs for every way the sheet goes away, after any choice callback.
            listener.onDismiss(this, cancelled);
        }
    }

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index, ActionItem item);
    }

    /**
     * One choice of the sheet.
     */
    public static class ActionItem {
        public final String title;

        ActionItem(String title) {
            this.title = title;
        }
    }

    public static class Builder {
        private final FragmentManager manager;
        /**
         * Defaults: the platform's cancel text, no choices, default color, and outside touches
         * allowed.
         */
        private int cancelTitle = android.R.string.cancel;
        private String[] titles = new String[0];
        private Integer textColor;
        private boolean cancelableOnTouchOutside = true;
        private ActionSheetListener listener;

        Builder(Context context, FragmentManager manager) {
            this.manager = manager;
        }

        public Builder setCancelButtonTitle(@StringRes int title) {
            this.cancelTitle = title;
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            this.titles = titles;
            return this;
        }

        /**
         * Boxed into the Integer field, where null stands for not set.
         */
        public Builder setOtherButtonTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            this.cancelableOnTouchOutside = cancelable;
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Fields are set directly on a new no-argument fragment, so nothing of them is saved in
         * arguments and a recreated sheet has them unset.
         */
        public ActionSheet build() {
            ActionSheet sheet = new ActionSheet();
            sheet.manager = manager;
            sheet.cancelTitle = cancelTitle;
            sheet.titles = titles;
            sheet.textColor = textColor;
            sheet.listener = listener;
            sheet.cancelOutside = cancelableOnTouchOutside;
            return sheet;
        }
    }
}
