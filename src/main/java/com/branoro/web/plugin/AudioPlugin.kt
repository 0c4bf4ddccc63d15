/*
 * Records microphone audio to a temporary AMR file and plays audio files for a web page through
 * Cordova actions. Recording asks for the microphone permission, then configures a lazily created
 * MediaRecorder; stopping releases it and answers with the file path. Playback has Glide resolve
 * the given path to a local file and hands it to PlaybackTarget, which drives the shared
 * MediaPlayer and sets isPlaying. The isRecording and isPlaying flags gate every action, so
 * playing is refused while recording and each stop needs a matching start.
 */
package com.branoro.web.plugin

import android.Manifest
import android.content.Intent
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Looper
import android.text.TextUtils

import com.bumptech.glide.Glide

import java.io.File

import org.apache.cordova.CallbackContext
import org.apache.cordova.PluginResult
import org.json.JSONArray

class AudioPlugin : PermissionPlugin() {

    companion object {
        const val ACTION_START_RECORD = "startRecord"
        const val ACTION_STOP_RECORD = "stopRecord"
        const val ACTION_PLAY_RECORD = "playRecord"
        const val ACTION_STOP_PLAYING = "stopPlaying"
        const val ARG_MAX_RECORD_DURATION = "maxRecordDuration"
        const val ARG_RECORD_FILE_PATH = "recordFilePath"
        const val CODE_START_PLAYING = 0
        const val CODE_PLAYING_COMPLETE = 1
        const val DEFAULT_MAX_RECORD_DURATION = 60
    }

    /**
     * These stay null until first use and go back to null after release, so the getters below
     * build a fresh object the next time.
     */
    private var _recorder: MediaRecorder? = null
    private var _mediaPlayer: MediaPlayer? = null

    /**
     * PlaybackTarget sets this once playback starts and clears it on completion; stopPlaying also
     * clears it.
     */
    internal var isPlaying = false

    internal var isRecording = false

    /**
     * Holds the file being recorded, or else the path last asked to play; stopRecord and the
     * max-duration notice both answer with it.
     */
    internal var recordFilePath: String? = null

    internal val recorder: MediaRecorder
        get() {
            if (_recorder == null) {
                _recorder = MediaRecorder()
            }
            return _recorder!!
        }

    internal val mediaPlayer: MediaPlayer
        get() {
            if (_mediaPlayer == null) {
                _mediaPlayer = MediaPlayer()
            }
            return _mediaPlayer!!
        }

    override fun execute(
        action: String?,
        args: JSONArray?,
        callbackContext: CallbackContext?
    ): Boolean {
        if (Looper.myLooper() != Looper.getMainLooper() && action in arrayOf(
                ACTION_START_RECORD, ACTION_STOP_RECORD, ACTION_PLAY_RECORD, ACTION_STOP_PLAYING)) {
            // A page's call comes on the bridge's thread; the permission request, the recorder, the
            // player and Glide work on the main thread, from where each action answers.
            cordova.activity.runOnUiThread { execute(action, args, callbackContext) }
            // Reporting the action as handled keeps Cordova from failing the call while the UI
            // thread answers later.
            return true
        }
        when (action) {
            ACTION_START_RECORD -> {
                when {
                    !isRecording -> requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO))
                        .subscribe({
                            if (it) {
                                // Each recording goes to a new tp_ file with the .amr suffix in
                                // the app's external cache directory.
                                val file =
                                    File.createTempFile(
                                        "tp_",
                                        ".amr",
                                        cordova.activity.externalCacheDir
                                    )
                                recordFilePath = file.path

                                // MediaRecorder needs its source, then its format, then its file
                                // and encoder, and all of them before prepare and start, or it
                                // throws IllegalStateException.
                                recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
                                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
                                recorder.setOutputFile(recordFilePath)
                                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                                recorder.setAudioSamplingRate(8000)
                                // The page gives seconds and the recorder takes milliseconds:
                                // {"maxRecordDuration": 30} gives 30000, and a missing object or
                                // key gives 60 seconds, or 60000.
                                val maxDuration = (args?.optJSONObject(0)
                                    ?.optInt(ARG_MAX_RECORD_DURATION, DEFAULT_MAX_RECORD_DURATION)
                                    ?: DEFAULT_MAX_RECORD_DURATION) * 1000
                                recorder.setMaxDuration(maxDuration)
                                recorder.prepare()
                                recorder.start()
                                // When the limit is hit, this same callback receives the file path
                                // as its final success.
                                recorder.setOnInfoListener { _, what, _ ->
                                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                                        callbackContext?.success(recordFilePath)
                                    }
                                }
                                isRecording = true

                                // keepCallback leaves the page's callback open, so the
                                // max-duration notice above can still reach it.
                                callbackContext?.let {
                                    it.sendPluginResult(PluginResult(PluginResult.Status.OK).apply {
                                        keepCallback = true
                                    })
                                }
                            } else {
                                callbackContext?.error("Permission denied")
                            }
                        }, { callbackContext?.error(it.message) })
                    else -> callbackContext?.error("You can not start record duplicated")
                }
                return true
            }
            ACTION_STOP_RECORD -> {
                when {
                    isRecording -> {
                        // A released MediaRecorder can't be reused, so it is dropped and the
                        // getter builds a new one on the next start.
                        recorder.stop()
                        recorder.release()
                        _recorder = null
                        isRecording = false

                        callbackContext?.success(recordFilePath)
                    }
                    else -> callbackContext?.error("You must call method startRecord first")
                }
                return true
            }
            ACTION_PLAY_RECORD -> {
                when {
                    !isRecording -> {
                        // optString yields an empty string for a missing key, and a missing
                        // argument object leaves null, so isEmpty catches both.
                        recordFilePath = args?.optJSONObject(0)
                            ?.optString(ARG_RECORD_FILE_PATH)
                        if (TextUtils.isEmpty(recordFilePath)) {
                            callbackContext?.error("recordFilePath can not be empty")
                            return true
                        }

                        // Glide resolves the path to a local File, and PlaybackTarget, anchored to
                        // the web view, plays it when the load finishes.
                        Glide.with(cordova.activity)
                            .asFile()
                            .load(recordFilePath)
                            .into(
                                PlaybackTarget(
                                    this,
                                    callbackContext,
                                    webView.view
                                )
                            )
                    }
                    else -> callbackContext?.error("Can not play audio while recording")
                }
                return true
            }
            ACTION_STOP_PLAYING -> {
                when {
                    isPlaying -> {
                        // The player is released and dropped in the same way, so PlaybackTarget's
                        // next use of mediaPlayer gets a new player.
                        mediaPlayer.stop()
                        mediaPlayer.release()
                        _mediaPlayer = null
                        isPlaying = false
                        callbackContext?.success()
                    }
                    else -> callbackContext?.error("Can not stop playing")
                }
                return true
            }
        }
        // Actions not listed here fall through to the parent plugin.
        return super.execute(action, args, callbackContext)
    }

    /**
     * Frees both native objects when the plugin is destroyed, whether or not a recording or
     * playback is in progress.
     */
    override fun onDestroy() {
        _recorder?.release()
        _recorder = null
        _mediaPlayer?.release()
        _mediaPlayer = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
    }
}
