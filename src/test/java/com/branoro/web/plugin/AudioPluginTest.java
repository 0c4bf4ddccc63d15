package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioPluginTest {

    /** The page's side of one call: what the plug-in answers it. */
    static class Page extends CallbackContext {
        final List<PluginResult> answers = new ArrayList<>();

        Page() {
            super("Audio" + System.nanoTime(), null);
        }

        @Override
        public void sendPluginResult(PluginResult result) {
            answers.add(result);
        }

        PluginResult last() {
            return answers.get(answers.size() - 1);
        }
    }

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void recordsThenPlaysTheRecordingAndStops() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CordovaWebView webView = new CordovaWebViewImpl(new SystemWebViewEngine(activity, new CordovaPreferences()));
        // the page, at a size of its own (Robolectric's web view measures nothing)
        activity.setContentView(webView.getView(), new ViewGroup.LayoutParams(320, 480));
        AudioPlugin plugin = new AudioPlugin();
        plugin.privateInitialize("Audio", new CordovaInterfaceImpl(activity), webView, new CordovaPreferences());

        Page record = new Page();
        assertTrue(plugin.execute("startRecord", new JSONArray("[{}]"), record));
        assertEquals(PluginResult.Status.OK.ordinal(), record.last().getStatus());
        assertTrue(record.last().getKeepCallback());
        Field field = AudioPlugin.class.getDeclaredField("_recorder");
        field.setAccessible(true);
        ShadowMediaRecorder mic = shadowOf((MediaRecorder) field.get(plugin));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        // no limit given: the default 60 s
        assertEquals(60000, mic.getMaxDuration());

        Page stop = new Page();
        plugin.execute("stopRecord", new JSONArray(), stop);
        String path = stop.last().getStrMessage();
        assertEquals(mic.getOutputPath(), path);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
        assertTrue(new File(path).getName().matches("tp_.*\\.amr"));
        Files.write(new File(path).toPath(), "#!AMR\n".getBytes());

        // a player that keeps to its states as the framework's does
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        JSONArray recording = new JSONArray().put(new JSONObject().put("recordFilePath", path));
        Page play = new Page();
        plugin.execute("playRecord", recording, play);
        await(() -> !play.answers.isEmpty());
        assertEquals("0", play.last().getMessage());
        assertTrue(play.last().getKeepCallback());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", play.last().getMessage());
        assertFalse(play.last().getKeepCallback());

        // played to the end, it plays again, and stops when asked
        Page again = new Page();
        plugin.execute("playRecord", recording, again);
        await(() -> !again.answers.isEmpty());
        Page stopPlaying = new Page();
        plugin.execute("stopPlaying", new JSONArray(), stopPlaying);
        assertEquals(PluginResult.Status.OK.ordinal(), stopPlaying.last().getStatus());
        assertEquals(1, again.answers.size());
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
