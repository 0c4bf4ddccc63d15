/*
 * Builds keys for chat files from the signed-in user name, a time, an MD5 of the file's bare name
 * and a content MD5 supplied by the caller, and derives a thumbnail key by appending a suffix
 * chosen by whether the key counts as a V5 id.
 */
package com.drarezo.imfile.impl

import com.drarezo.im.api.utils.ImMessageFileHelper
import com.drarezo.imfile.FileSDK
import com.drarezo.imfile.utils.McFileMD5
import java.io.File

object FileKeyHelper {

    /**
     * Reads the clock on every call, so two calls for the same file give different keys; use the
     * overload below to rebuild a key with a known time.
     */
    fun getFileKey(filePath: String, md5: String): String {
        val item = File(filePath)
        val time = System.currentTimeMillis()
        val userName = FileSDK.getUsername()
        // Only the file name, not its directory, is hashed, and each slash in the user name
        // becomes three: user "a/b" at time 123 gives "/chat/a/a///b/123/<name md5>/<md5>".
        return "/chat/a/" + userName.replace("/", "///") + "/" + time + "/" + McFileMD5.getStrMd5(item.name) + "/" + md5
    }

    fun getFileKey(filePath: String, timestamp: Long, md5: String): String {
        val item = File(filePath)
        val userName = FileSDK.getUsername()
        return "/chat/a/" + userName.replace("/", "///") + "/" + timestamp + "/" + McFileMD5.getStrMd5(item.name) + "/" + md5
    }

    /**
     * The suffix is added at most once: "k" becomes "k#1" and "k#1" is returned unchanged; V5 ids
     * use "#tn1" the same way.
     */
    fun getThumFileKey(orgFileKey: String): String {
        if (ImMessageFileHelper.isV5Id(orgFileKey)) {
            if (!orgFileKey.endsWith("#tn1")) return "$orgFileKey#tn1"
        } else {
            if (!orgFileKey.endsWith("#1")) return "$orgFileKey#1"
        }
        return orgFileKey
    }
}
