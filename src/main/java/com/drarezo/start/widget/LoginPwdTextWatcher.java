/*
 * Ties the visibility of the password field's clear and show buttons to whether the field holds
 * text. The constructor applies the current text once, and later edits arrive through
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
 * Shows the password field's clear and show/hide buttons only while the field holds text.
 */
public class LoginPwdTextWatcher implements TextWatcher {
    private final ImageButton clearButton;
    private final ImageButton showButton;

    public LoginPwdTextWatcher(TextInputEditText editText, ImageButton clearButton, ImageButton showButton) {
        this.clearButton = clearButton;
        this.showButton = showButton;
        // This runs once so text already in the field shows the buttons. The watcher is not
        // registered with the field here.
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
        // GONE takes no layout space. TextUtils.isEmpty also treats null as empty.
        int visibility = TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE;
        clearButton.setVisibility(visibility);
        showButton.setVisibility(visibility);
    }
}
