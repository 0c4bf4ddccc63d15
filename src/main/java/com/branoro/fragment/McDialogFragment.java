package com.branoro.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows a ready-made dialog as a fragment, so it follows the screen's lifecycle.
 */
public class McDialogFragment extends DialogFragment {
    private static final String TAG = "McDialogFragment";

    private Dialog dialog;

    public static McDialogFragment newInstance(Dialog dialog) {
        McDialogFragment fragment = new McDialogFragment();
        fragment.dialog = dialog;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (dialog == null) {
            // Recreated by the system after the dialog was gone: there is nothing to show.
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }
}
