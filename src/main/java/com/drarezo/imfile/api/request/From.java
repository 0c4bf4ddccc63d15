package com.drarezo.imfile.api.request;

/** Which part of the app a file transfer is for. */
public enum From {
    IM
}
