package com.drarezo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.drarezo.egxt.R;

/**
 * A search bar. Until input is enabled it is a button (its label's clicks are its own); with input
 * enabled, its label opens the text field, and a cancel button may show beside it.
 */
public class McSearchView extends LinearLayout {
    private final View label;
    private final EditText editText;
    private final View cancel;
    private boolean inputEnable;

    public McSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mc_search_view, this);
        label = findViewById(R.id.search_bar_label);
        editText = findViewById(R.id.search_bar_edit);
        cancel = findViewById(R.id.search_bar_cancel);
        label.setOnClickListener(v -> {
            if (!inputEnable) {
                performClick();
                return;
            }
            label.setVisibility(GONE);
            editText.setVisibility(VISIBLE);
            editText.requestFocus();
            ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
        });
    }

    public boolean isInputEnable() {
        return inputEnable;
    }

    public void setInputEnable(boolean inputEnable) {
        this.inputEnable = inputEnable;
    }

    public void showCancelButton(boolean show) {
        cancel.setVisibility(show ? VISIBLE : GONE);
    }

    public void setOnCancelListener(OnClickListener listener) {
        cancel.setOnClickListener(listener);
    }

    public EditText getEditText() {
        return editText;
    }
}
