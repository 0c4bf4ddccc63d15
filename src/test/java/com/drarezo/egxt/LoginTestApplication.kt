package com.drarezo.egxt

import com.branoro.ConnectApplication
import com.branoro.IOrgContext
import com.branoro.common.sdk.ICommonContext
import com.branoro.web.IWrapContext
import io.reactivex.Observable
import java.lang.reflect.Proxy

/**
 * The application of the login's tests while ConnectApplication is the scaffold's abstract
 * stand-in: it is the instance ConnectApplication.getInstance() gives (the device-binding step asks
 * it for the device id); the modules' interfaces, which the login does not use, answer nothing.
 */
class LoginTestApplication : ConnectApplication(), IOrgContext by none(), ICommonContext by none(), IWrapContext by none() {

    override fun onCreate() {
        super.onCreate()
        ConnectApplication::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, this)
    }

    override fun getLastUid(): String? = null

    override fun logout(): Observable<String> = Observable.empty()
}

private inline fun <reified T> none(): T =
    Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T
