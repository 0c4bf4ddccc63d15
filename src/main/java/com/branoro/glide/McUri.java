package com.branoro.glide;

import android.net.Uri;
import android.text.TextUtils;

import com.branoro.model.OrganizationUser;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;

/**
 * The app's avatar URIs, which Glide loads through {@link McUriLoader}: mc://user?uid=..&appkey=..
 * is a person's avatar; with data=true, the person themselves (as {@link OrganizationUser});
 * mc://group?id=.. is a team's avatar.
 * mc://im?id=..&taskid=..|file_key=..[&bucket=..][&thum=1] is the file of an IM message (id: its
 * row in the local store), loaded through {@link IMUriLoader}; thum=1: its thumbnail.
 */
public final class McUri {
    static final String SCHEME = "mc";
    static final String USER = "user";
    static final String GROUP = "group";
    static final String IM = "im";

    private McUri() {
    }

    public static Uri.Builder toUserUri(OrganizationUser user) {
        return user(null, user.getUid(), user.getAppkey(), user.getDeptId());
    }

    static Uri.Builder toUserUri(String uid, String appkey) {
        return user(null, uid, appkey, null);
    }

    /**
     * The person with the employee id empId, else with the uid.
     */
    public static Uri toGetUserUri(String empId, String appkey, String uid) {
        return user(empId, uid, appkey, null).appendQueryParameter("data", "true").build();
    }

    private static Uri.Builder user(String empId, String uid, String appkey, String deptId) {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority(USER);
        String[] params = {"empid", empId, "uid", uid, "appkey", appkey, "deptid", deptId};
        for (int i = 0; i < params.length; i += 2) {
            if (!TextUtils.isEmpty(params[i + 1])) {
                builder.appendQueryParameter(params[i], params[i + 1]);
            }
        }
        return builder;
    }

    /** The file of the file, image or audio message. */
    public static Uri.Builder toImUri(IMMessage message) {
        IMElementFile file = ImMessageFileHelper.elementFile(message);
        Uri.Builder builder = TextUtils.isEmpty(file.taskId)
                ? toImageFileKeyUri(message.getId(), file.fileKey) : toImageTaskIdUri(message.getId(), file.taskId);
        if (!TextUtils.isEmpty(file.bucketId)) {
            builder.appendQueryParameter("bucket", file.bucketId);
        }
        return builder;
    }

    public static Uri.Builder toImageTaskIdUri(int id, String taskId) {
        return im(id).appendQueryParameter("taskid", taskId);
    }

    public static Uri.Builder toImageFileKeyUri(int id, String fileKey) {
        return im(id).appendQueryParameter("file_key", fileKey);
    }

    private static Uri.Builder im(int id) {
        return new Uri.Builder().scheme(SCHEME).authority(IM).appendQueryParameter("id", String.valueOf(id));
    }
}
