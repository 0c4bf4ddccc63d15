/*
 * Opens a stored file in another app by handing it over through the app's FileProvider with read
 * permission and a MIME type guessed from its name.
 */
package com.branoro.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import com.drarezo.decorate.WebLinkHelper;
import com.drarezo.egxt.R;
import com.drarezo.util.ToastUtils;

import java.io.File;

public final class ChatUtil {

    private ChatUtil() {
    }

    /**
     * Opens the file in an app that shows files of its type (known by the title's or the path's
     * extension), through the app's FileProvider.
     */
    public static void openFile(Context context, String path, String title) {
        // The title is tried before the path; when neither gives a known type, the intent falls
        // back to any type.
        String type = WebLinkHelper.INSTANCE.getMimeTypeByUrl(title);
        if (type == null) {
            type = WebLinkHelper.INSTANCE.getMimeTypeByUrl(path);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", new File(path)),
                        type == null ? "*/*" : type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShort(context, R.string.p_session_file_no_app);
        }
    }
}
