package com.drarezo.favorites

import com.drarezo.im.api.model.IMMessage
import java.io.Serializable

/**
 * A message the user keeps among the favourites, with where it came from (a session's name) and
 * the user's remark; id and time are the favourites server's.
 */
class Favorite(val message: IMMessage, val from: String? = null, val remark: String? = null) : Serializable {
    var id: String? = null
    val type: Int = message.subType
    var time: Long = 0

    override fun equals(other: Any?): Boolean = other is Favorite && if (id == null) other.message == message else other.id == id

    override fun hashCode(): Int = id?.hashCode() ?: message.hashCode()

    companion object {
        fun fromMessage(message: IMMessage): Favorite = Favorite(message)
    }
}
