package com.drarezo.matisse.internal.entity;

import android.content.Context;
import android.widget.Toast;

/**
 * Why an item cannot be selected, told to the user.
 */
public class IncapableCause {
    private final String message;

    public IncapableCause(String message) {
        this.message = message;
    }

    public static void handleCause(Context context, IncapableCause cause) {
        if (cause != null) {
            Toast.makeText(context, cause.message, Toast.LENGTH_SHORT).show();
        }
    }
}
