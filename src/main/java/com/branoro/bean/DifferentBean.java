package com.branoro.bean;

import com.drarezo.util.BuildConfigHelper;

/**
 * What differs between the builds of the app, from the build settings
 * (assets/build_config.properties); a setting left out takes the default given here.
 */
public final class DifferentBean {
    private static final DifferentBean INSTANCE = new DifferentBean();

    private DifferentBean() {
    }

    public static DifferentBean getInstance() {
        return INSTANCE;
    }

    /**
     * Whether screens such as the PDF viewer turn with the device (default: no).
     */
    public boolean adjustScreenOrientation() {
        return BuildConfigHelper.Companion.bool("adjustScreenOrientation", false);
    }

    /**
     * Whether contact screens carry the organisation's watermark (default: no).
     */
    public boolean showOrgWaterMark() {
        return BuildConfigHelper.Companion.bool("showOrgWaterMark", false);
    }

    /**
     * Whether the QR-code scanner is offered (default: yes).
     */
    public boolean showScan() {
        return BuildConfigHelper.Companion.bool("showScan", true);
    }
}
