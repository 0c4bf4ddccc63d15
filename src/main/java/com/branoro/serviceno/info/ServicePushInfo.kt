package com.branoro.serviceno.info

/**
 * A service number's push: its content (for an image push, the image's URL).
 */
open class ServicePushInfo {
    var content: String? = null
}
