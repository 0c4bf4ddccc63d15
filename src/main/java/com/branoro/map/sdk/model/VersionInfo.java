package com.branoro.map.sdk.model;

import com.branoro.common.sdk.util.URL;

/**
 * A release of the app itself: its version name and build number, what is new, where its
 * package is downloaded from, and whether it must be installed.
 */
public class VersionInfo {
    private String version;
    private int build;
    private String releaseNote;
    private String bundle;
    private boolean forceUpdate;

    /** The release is newer than the running app. */
    public boolean hasNewVersion() {
        return build > URL.APP_BUILD;
    }

    public String getVersion() {
        return version;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public String getBundle() {
        return bundle;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
