package com.branoro.commonui.type;

/**
 * The user agent a web page is opened with: AppStore for the modules of the app store.
 */
public enum UserAgentType {
    AppStore
}
