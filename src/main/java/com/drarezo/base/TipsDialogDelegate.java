package com.drarezo.base;

/**
 * Shows a screen's loading and tip dialogs.
 */
public interface TipsDialogDelegate {

    int TIPS_SUCCESS = 2;
    int TIPS_FAILED = 3;

    void showLoading(String message, boolean cancelable);

    /**
     * @param type {@link #TIPS_SUCCESS} or {@link #TIPS_FAILED}
     */
    void showTips(int type, String message);

    void hide();
}
