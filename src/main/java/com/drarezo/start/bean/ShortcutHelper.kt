/*
 * Replaces the launcher's dynamic shortcuts with one per recently used module, at most
 * MAX_SHORTCUTS of them. Each shortcut opens the module's page through WebHelper.
 */
package com.drarezo.start.bean

import android.app.Activity
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.drawable.Icon
import android.os.Build
import com.branoro.commonui.type.From
import com.branoro.commonui.util.WebHelper
import com.branoro.map.sdk.bean.ModuleBean
import com.drarezo.egxt.R

/**
 * The launcher's shortcuts to the app-store modules used last.
 */
class ShortcutHelper {

    companion object {
        private const val MAX_SHORTCUTS = 4

        fun dynamicShortcuts(activity: Activity) {
            // ShortcutManager exists from API 25, so older devices get no shortcuts and no error.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
                return
            }
            val modules = ModuleBean.getInstance(activity)
            // mapNotNull drops history entries whose module is no longer found, so fewer than four
            // shortcuts can result.
            val shortcuts = modules.queryModuleHistory(MAX_SHORTCUTS).mapNotNull { history ->
                modules.getModuleByIdentifier(history.identifier)?.let { module ->
                    val intent = WebHelper.intent(activity).identifier(module.identifier).from(From.WEB).get()
                        .setAction(Intent.ACTION_VIEW)
                    ShortcutInfo.Builder(activity, module.identifier)
                        .setShortLabel(module.name)
                        .setIcon(Icon.createWithResource(activity, R.drawable.ic_launcher))
                        .setIntent(intent)
                        .build()
                }
            }
            // The assignment replaces the whole earlier set, and an empty list removes them all.
            activity.getSystemService(ShortcutManager::class.java).dynamicShortcuts = shortcuts
        }
    }
}
