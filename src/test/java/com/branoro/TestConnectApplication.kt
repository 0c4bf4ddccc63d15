/*
 * Starts screen tests logged in. After the base start it marks the app entered, clears MucSdk's
 * static core, instance and auth listeners, then reinitialises the SDK and stores a login parsed
 * from fixed JSON.
 */
package com.branoro

import com.drarezo.muc.api.MucOption
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.model.LoginInfo
import com.google.gson.Gson

/**
 * The app for tests of its screens: ConnectApplication with apptest1001 ("One") logged in to
 * MucSdk.
 */
class TestConnectApplication : StartTestApplication() {

    override fun onCreate() {
        super.onCreate()
        entered()
        // Cleared after super.onCreate so MucSdk.init below starts from empty statics, whatever
        // the app's own start left in them.
        for (name in arrayOf("mucCore", "mucSdk")) {
            MucSdk::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        MucSdk::class.java.getDeclaredField("mucAuthListeners").apply { isAccessible = true }.set(null, ArrayList<Any>())
        MucSdk.init(this, MucOption().apply { appKey = "egxt" })
        MucSdk.storageLogin(Gson().fromJson("""{"accessToken":"t","userInfo":{"uid":"apptest1001","empId":"e1","name":"One","employeeNumber":"1001"}}""",
            LoginInfo::class.java), "apptest1001")
    }
}
