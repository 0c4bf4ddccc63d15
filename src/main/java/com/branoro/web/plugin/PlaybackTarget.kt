/*
 * Receives the audio file that Glide resolved for AudioPlugin's playRecord and plays it on the
 * plugin's shared MediaPlayer. It reports to the page's callback with a start code that keeps the
 * callback open, then a final completion code, or an error if the load fails.
 */
package com.branoro.web.plugin

import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

import java.io.File

import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult

/**
 * The view only ties the Glide request to a lifecycle; nothing is drawn into it.
 */
internal class PlaybackTarget(
    private val plugin: AudioPlugin,
    private val callbackContext: CallbackContext?,
    view: View
) :
    CustomViewTarget<View, File>(view) {

    override fun onLoadFailed(errorDrawable: Drawable?) {
        callbackContext?.error("Load audio failed")
    }

    override fun onResourceReady(
        resource: File,
        transition: Transition<in File>?
    ) {
        // back to idle from a playback that has ended, where a new source is refused
        plugin.mediaPlayer.reset()
        plugin.mediaPlayer.setDataSource(resource.path)
        plugin.mediaPlayer.prepare()
        plugin.mediaPlayer.setOnPreparedListener { player ->
            // Start playback and keep the callback open for the completion notice
            player.start()
            plugin.isPlaying = true
            callbackContext?.sendPluginResult(
                PluginResult(PluginResult.Status.OK, AudioPlugin.CODE_START_PLAYING).apply {
                    keepCallback = true
                }
            )
        }
        plugin.mediaPlayer.setOnCompletionListener {
            // Sent without keepCallback, this closes the callback, so the completion code is the
            // last message the page gets for this playback.
            callbackContext?.success(AudioPlugin.CODE_PLAYING_COMPLETE)
            plugin.isPlaying = false
        }
    }

    override fun onResourceCleared(placeholder: Drawable?) {

    }
}
