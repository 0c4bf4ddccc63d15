package com.branoro.bean;

import android.content.Context;

import com.branoro.map.sdk.MapSDK;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;

/**
 * A module's open tasks, as the app store counts them for the user.
 */
public final class TaskCountBean {

    public interface Callback {
        void onCount(String count);
    }

    private TaskCountBean() {
    }

    /**
     * Asks the app store and answers on the calling thread; nothing is answered when it fails.
     */
    public static void getTaskCount(Context context, String identifier, Callback callback) {
        try {
            Result<String> result = MapSDK.provideSysRestClient(context).taskCount(identifier).blockingFirst();
            if (result.isSuccess()) {
                callback.onCount(result.getData());
            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
