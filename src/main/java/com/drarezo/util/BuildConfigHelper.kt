/*
 * Reads the build's settings from the properties asset once, on first use, and hands them out by
 * key. String settings default to empty, number settings must be present and numeric, and flags
 * take the given default.
 */
package com.drarezo.util

import com.branoro.commonui.CommonApplication
import java.util.Properties

/**
 * The app's build settings, read from assets/build_config.properties.
 */
class BuildConfigHelper {

    companion object {
        /**
         * Loads lazily on first access, which needs CommonApplication.getApp() ready. If the asset
         * is missing, that first access throws.
         */
        private val config: Properties by lazy {
            Properties().apply { CommonApplication.getApp().assets.open("build_config.properties").use { load(it) } }
        }

        /**
         * A missing key gives "", never null.
         */
        private fun string(key: String): String = config.getProperty(key, "")

        /**
         * toInt throws NumberFormatException when the key is missing ("") or not a whole number.
         */
        private fun int(key: String): Int = string(key).toInt()

        /**
         * The default is used only when the key is absent. A present value counts as true only if
         * it equals "true" ignoring case, so "yes" gives false.
         */
        fun bool(key: String, default: Boolean): Boolean = config.getProperty(key)?.toBoolean() ?: default

        fun appKey() = string("appKey")
        fun buglyKey() = string("buglyKey")
        fun crt() = string("crt")
        fun sidDelimiter() = string("sidDelimiter")

        /**
         * The service base URLs, e.g. mucApi is the base of the login-link request.
         */
        fun api() = string("api")
        fun mucApi() = string("mucApi")
        fun mopApi() = string("mopApi")
        fun mamApi() = string("mamApi")
        fun mdmApi() = string("mdmApi")
        fun immApi() = string("immApi")
        fun contactsApi() = string("contactsApi")
        fun mpmApi() = string("mpmApi")
        fun serviceImgtextDetailApi() = string("serviceImgtextDetailApi")
        fun lmApi() = string("lmApi")
        fun scheduleUrl() = string("scheduleUrl")
        fun walletUrl() = string("walletUrl")
        fun walletNewUrl() = string("walletNewUrl")
        fun walletWss() = string("walletWss")
        fun walletPartner() = string("walletPartner")

        fun imMsgHost() = string("imMsgHost")
        /**
         * The message and file ports go through int, so a missing port throws instead of giving a
         * default.
         */
        fun imMsgPort() = int("imMsgPort")
        fun imFileHost() = string("imFileHost")
        fun imFilePort() = int("imFilePort")
        fun imFileV5Host() = string("imFileV5Host")
        fun imFileV5Port() = int("imFileV5Port")
        fun imFileV5Api() = string("imFileV5Api")

        fun weixinAppId() = string("weixinAppId")
        fun weixinAppSecret() = string("weixinAppSecret")
        fun weixinPartnerId() = string("weixinPartnerId")
        fun qqAppId() = string("qqAppId")
        fun qqAppSecret() = string("qqAppSecret")

        fun cocoIdentifier() = string("cocoIdentifier")
        fun emptyH5Indentifier() = string("emptyH5Indentifier")

        /**
         * Of these flags, only enableFileDownloader defaults to true.
         */
        fun appMamAutoUpdateH5() = bool("appMamAutoUpdateH5", false)
        fun enableFileDownloader() = bool("enableFileDownloader", true)
        fun fGetWidgetWithCardInfo() = bool("fGetWidgetWithCardInfo", false)
        fun fIdmToken() = bool("fIdmToken", false)
        fun barCodeFirst() = bool("barCodeFirst", false)
        fun fEditImage() = bool("fEditImage", false)
        fun fCallerInfo() = bool("fCallerInfo", false)
        fun fCoco() = bool("fCoco", false)
        fun fH5QuickEnter() = bool("fH5QuickEnter", false)
    }
}
