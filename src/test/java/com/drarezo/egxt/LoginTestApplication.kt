package com.drarezo.egxt

import com.branoro.StartTestApplication
import io.reactivex.Observable

/**
 * The application of the login's tests: the app's own, started afresh, with nobody logged in yet.
 */
class LoginTestApplication : StartTestApplication() {

    override fun getLastUid(): String? = null

    override fun logout(): Observable<String> = Observable.empty()
}
