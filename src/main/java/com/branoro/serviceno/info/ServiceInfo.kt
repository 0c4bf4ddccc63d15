package com.branoro.serviceno.info

/**
 * A service number, whose pushes a chat shows.
 */
open class ServiceInfo
