package com.drarezo.muc.api.model;

/**
 * The data of the answer to a photo upload; callers look only at the result's success.
 */
public class UploadPhotoInfo {
}
