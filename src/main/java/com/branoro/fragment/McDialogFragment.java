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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (dialog == null) {
            // Recreated by the system without its dialog: there is nothing to show.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialog;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }
}
