package com.drarezo.favorites

import android.content.Context
import com.branoro.serviceno.event.ServiceFavEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The user's favourites. Set up once when the main screen starts; it hears of favourites added
 * elsewhere (from a service number), after which its lists are fetched anew.
 */
class Favorites private constructor(context: Context) {

    private val context: Context = context.applicationContext

    /** Whether the favourites changed since they were last fetched. */
    var changed = true
        private set

    init {
        EventBus.getDefault().register(this)
    }

    @Subscribe
    fun onEvent(event: ServiceFavEvent) {
        changed = true
    }

    companion object {
        @Volatile
        private var instance: Favorites? = null

        fun getInstance(context: Context): Favorites =
            instance ?: synchronized(Favorites::class) { instance ?: Favorites(context).also { instance = it } }
    }
}
