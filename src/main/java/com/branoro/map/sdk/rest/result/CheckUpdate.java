package com.branoro.map.sdk.rest.result;

import com.branoro.map.sdk.model.VersionInfo;

/**
 * The answer to the app's update check: its latest release.
 */
public class CheckUpdate {
    private VersionInfo latestVersion;

    public VersionInfo getLatestVersion() {
        return latestVersion;
    }
}
