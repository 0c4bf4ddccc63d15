package com.drarezo.decorate

import android.webkit.MimeTypeMap
import java.util.Locale

object WebLinkHelper {

    /** The MIME type of a file by its URL's or name's extension, or null when it is not known. */
    fun getMimeTypeByUrl(url: String?): String? {
        val name = url?.substringBefore('?')?.substringAfterLast('/') ?: return null
        if (!name.contains('.')) return null
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substringAfterLast('.').lowercase(Locale.ROOT))
    }
}
