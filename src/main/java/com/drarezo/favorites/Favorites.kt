package com.drarezo.favorites

import android.content.Context
import com.branoro.serviceno.event.ServiceFavEvent
import com.drarezo.egxt.R
import com.drarezo.http.core.HttpClientFactory
import com.drarezo.http.result.Result
import com.drarezo.http.rx.McFunction
import com.drarezo.im.api.model.IMMessage
import com.drarezo.log.MLog
import com.drarezo.muc.api.MucSdk
import com.drarezo.util.BuildConfigHelper
import com.drarezo.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The user's favourites, on the favourites server. Set up once when the main screen starts; it
 * hears of favourites added elsewhere (from a service number), after which its lists are fetched
 * anew.
 */
class Favorites private constructor(context: Context) {

    internal interface FavRestClient {
        @GET("list")
        fun list(@Query("uid") uid: String, @Query("types") types: String?, @Query("keyword") keyword: String?): Observable<Result<List<Favorite>>>

        @POST("add")
        fun add(@Query("uid") uid: String, @Body favorite: Favorite): Observable<Result<Favorite>>

        @POST("delete")
        fun delete(@Query("uid") uid: String, @Query("id") id: String?): Observable<Result<Any>>
    }

    private val context: Context = context.applicationContext

    /** The favourites server's address: the app's api, under "favorites/", unless set. */
    var url: String = BuildConfigHelper.api() + "favorites/"
        set(value) {
            field = value
            restClient = null
        }
    private var restClient: FavRestClient? = null
    private val client: FavRestClient
        @Synchronized get() = restClient ?: HttpClientFactory.Builder().url(url).build(FavRestClient::class.java).also { restClient = it }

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

    /** The favourites of the sub types (null: all) holding the keyword (null: all), newest first. */
    fun list(types: IntArray?, keyword: String?): Observable<List<Favorite>> =
        Observable.defer { client.list(MucSdk.uid(), types?.joinToString(","), keyword) }
            .concatMap(McFunction(context)).map { changed = false; it.data ?: emptyList() }
            .subscribeOn(Schedulers.io())

    /**
     * Keeps the message (from: the session it is in; remark: the user's note), telling the user
     * how it went. Blocks: call it off the main thread.
     */
    fun addFavorite(context: Context, from: String?, remark: String?, message: IMMessage) {
        try {
            client.add(MucSdk.uid(), Favorite(message, from, remark)).concatMap(McFunction(context)).blockingFirst()
            changed = true
            ToastUtils.showShort(context, R.string.p_favorites_add_success)
        } catch (e: RuntimeException) {
            MLog.e(e)
            ToastUtils.showShort(context, R.string.p_favorites_add_failed)
        }
    }

    fun delete(favorite: Favorite): Observable<Favorite> =
        Observable.defer { client.delete(MucSdk.uid(), favorite.id) }
            .concatMap(McFunction(context)).map { changed = true; favorite }
            .subscribeOn(Schedulers.io())

    companion object {
        @Volatile
        private var instance: Favorites? = null

        fun getInstance(context: Context): Favorites =
            instance ?: synchronized(Favorites::class) { instance ?: Favorites(context).also { instance = it } }
    }
}
