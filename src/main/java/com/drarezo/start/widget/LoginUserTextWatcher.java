/*
 * Shows the user name field's clear button only while the field holds text. The constructor
 * applies the field's current text, and each later edit updates the button through
 * afterTextChanged.
 */
package com.drarezo.start.widget;

import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;

/**
 * Shows the user name field's clear button only while the field holds text.
 */
public class LoginUserTextWatcher implements TextWatcher {
    private final ImageButton clearButton;

    public LoginUserTextWatcher(TextInputEditText editText, ImageButton clearButton) {
        this.clearButton = clearButton;
        // This makes a prefilled name show the button at once, before any edit.
        afterTextChanged(editText.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Null or empty text gives GONE.
        clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }
}
