package com.branoro.web.plugin

import com.branoro.common.sdk.util.rxpermissions.RxPermissionsUtils
import io.reactivex.Observable
import org.apache.cordova.CordovaPlugin

/**
 * A Cordova plugin that asks the user for runtime permissions from the page's screen.
 */
open class PermissionPlugin : CordovaPlugin() {

    /**
     * Emits once: true when every permission is granted (already, or by the user now).
     */
    fun requestPermissions(permissions: Array<String>): Observable<Boolean> =
        RxPermissionsUtils.request(cordova.activity, *permissions)
}
