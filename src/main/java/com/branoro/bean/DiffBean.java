package com.branoro.bean;

import com.drarezo.egxt.R;

/**
 * What differs between the company's builds of the app: this build's art.
 */
public final class DiffBean {

    private static final DiffBean INSTANCE = new DiffBean();

    private DiffBean() {
    }

    public static DiffBean getInstance() {
        return INSTANCE;
    }

    /**
     * The logo the login screens show.
     */
    public int getLoginLogo() {
        return R.drawable.p_start_login_logo;
    }
}
