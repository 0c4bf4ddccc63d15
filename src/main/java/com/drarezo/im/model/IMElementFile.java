package com.drarezo.im.model;

import com.google.gson.annotations.SerializedName;

/**
 * The body of a file, image, audio or video message: the file's transfer id (taskId) or key on the
 * file server, size, bucket and name (under "fname"), and an audio's length in seconds.
 */
public class IMElementFile {
    public String taskId;
    public String fileKey;
    public long fSize;
    public String bucketId;
    @SerializedName("fname")
    public String fName;
    public int duration;
}
