package com.drarezo.imfile.api.request;

/**
 * Whose file a transfer carries.
 */
public enum From {
    IM
}
