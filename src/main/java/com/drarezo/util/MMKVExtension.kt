package com.drarezo.util

import com.branoro.commonui.CommonApplication
import com.tencent.mmkv.MMKV

/**
 * The app's fast key-value stores (MMKV): the default one, and an encrypted one for each id (a
 * user's own data, under the user's employee id).
 */
object MMKVExtension {

    init {
        MMKV.initialize(CommonApplication.getAppContext())
    }

    @JvmStatic
    fun defaultMMKV(): MMKV = MMKV.defaultMMKV()

    /**
     * The store's key is the app's key, cut to the 16 bytes MMKV takes.
     */
    @JvmStatic
    fun mmkvWithIDcrypt(id: String): MMKV = MMKV.mmkvWithID(id, MMKV.SINGLE_PROCESS_MODE, BuildConfigHelper.appKey().take(16))
}
