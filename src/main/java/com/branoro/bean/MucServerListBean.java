package com.branoro.bean;

import android.text.TextUtils;

import com.branoro.event.MucServerListOkEvent;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The file servers (buckets) the login server lists for IM files. Until they are listed
 * (MucServerListOkEvent), files go to the IM client's own file server.
 */
public final class MucServerListBean {

    private static volatile List<String> buckets = new ArrayList<>();

    private MucServerListBean() {
    }

    /** The listed buckets, the first one the default. */
    public static void setServers(Collection<String> bucketIds) {
        buckets = new ArrayList<>(bucketIds);
        EventBus.getDefault().postSticky(new MucServerListOkEvent());
    }

    /** Whether the file message may be uploaded: no list yet, or its bucket (if it has one) is listed. */
    public static boolean isValid(IMMessage message) {
        String bucket = ImMessageFileHelper.elementFile(message).bucketId;
        return buckets.isEmpty() || TextUtils.isEmpty(bucket) || buckets.contains(bucket);
    }

    /** Gives a file message without a bucket the default one, to download it from. */
    public static void putFileServerToMessage(IMMessage message) {
        IMElementFile file = ImMessageFileHelper.elementFile(message);
        if (TextUtils.isEmpty(file.bucketId) && !buckets.isEmpty()) {
            file.bucketId = buckets.get(0);
            message.setBody(new Gson().toJson(file));
        }
    }
}
