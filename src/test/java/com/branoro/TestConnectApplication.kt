package com.branoro

import com.branoro.common.sdk.ICommonContext
import android.support.v4.content.FileProvider
import com.branoro.web.IWrapContext
import com.drarezo.muc.api.MucOption
import com.drarezo.muc.api.MucSdk
import com.drarezo.muc.api.model.LoginInfo
import com.google.gson.Gson
import io.reactivex.Observable
import java.lang.reflect.Proxy

/**
 * The app for tests of its screens: ConnectApplication with apptest1001 ("One") logged in to
 * MucSdk; the rest of what its interfaces are asked answers nothing.
 */
class TestConnectApplication : ConnectApplication(), IOrgContext by none(), ICommonContext by none(), IWrapContext by none() {

    override fun onCreate() {
        super.onCreate()
        ConnectApplication::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, this)
        for (name in arrayOf("mucCore", "mucSdk")) {
            MucSdk::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        MucSdk::class.java.getDeclaredField("mucAuthListeners").apply { isAccessible = true }.set(null, ArrayList<Any>())
        MucSdk.init(this, MucOption().apply { appKey = "egxt" })
        // FileProvider keeps the folders it shares for the JVM's life; each test's app has its own
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        MucSdk.storageLogin(Gson().fromJson("""{"accessToken":"t","userInfo":{"uid":"apptest1001","empId":"e1","name":"One","employeeNumber":"1001"}}""",
            LoginInfo::class.java), "apptest1001")
    }

    override fun getLastUid(): String = MucSdk.uid()

    override fun logout(): Observable<String> = Observable.just(lastUid)
}

private inline fun <reified T> none(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, _ ->
    when (method.returnType) {
        java.lang.Boolean.TYPE -> false
        Integer.TYPE -> 0
        java.lang.Long.TYPE -> 0L
        else -> null
    }
} as T
