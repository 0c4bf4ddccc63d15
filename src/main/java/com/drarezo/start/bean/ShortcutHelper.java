package com.drarezo.start.bean;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.branoro.map.sdk.bean.ModuleBean;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.drarezo.egxt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's shortcuts to the app-store modules used last.
 */
public final class ShortcutHelper {

    private static final int MAX_SHORTCUTS = 4;

    private ShortcutHelper() {
    }

    public static void dynamicShortcuts(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            return;
        }
        ModuleBean modules = ModuleBean.getInstance(activity);
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        for (ModuleHistoryInfo history : modules.queryModuleHistory(MAX_SHORTCUTS)) {
            ModuleInfo module = modules.getModuleByIdentifier(history.getIdentifier());
            if (module != null) {
                Intent intent = WebHelper.intent(activity).identifier(module.getIdentifier()).from(From.WEB).get()
                        .setAction(Intent.ACTION_VIEW);
                shortcuts.add(new ShortcutInfo.Builder(activity, module.getIdentifier())
                        .setShortLabel(module.getName())
                        .setIcon(Icon.createWithResource(activity, R.drawable.ic_launcher))
                        .setIntent(intent)
                        .build());
            }
        }
        activity.getSystemService(ShortcutManager.class).setDynamicShortcuts(shortcuts);
    }
}
