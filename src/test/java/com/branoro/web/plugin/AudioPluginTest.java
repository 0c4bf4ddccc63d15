/*
 * Drives AudioPlugin end to end through a ModuleWebActivity that loads the bundled index page,
 * calling plugin actions with WebPage.exec and reading back the answers each call receives. The
 * single test runs in a fixed order. Recording first asks for RECORD_AUDIO, and the grant is fed
 * back through the RxPermissions fragment. stopRecord then yields the file path that every later
 * playRecord call reuses. Reflection reaches the activity's Cordova web view and the plugin's
 * recorder field to check MediaRecorder state, and ShadowMediaPlayer is configured before playback
 * so the player keeps to its states and reports a 1000 ms length.
 */
package com.branoro.web.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.branoro.TestConnectApplication;
import com.branoro.activity.ModuleWebActivity;
import com.branoro.commonui.util.WebHelper;
import com.branoro.web.WebPage;
import com.bumptech.glide.Glide;
import com.drarezo.egxt.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/** The audio plug-in as a page in the app's web container calls it, through Cordova's bridge. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class AudioPluginTest {

    /**
     * Glide keeps one instance for the whole process; tearing it down after each test lets the
     * next Robolectric application build its own.
     */
    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void recordsThenPlaysTheRecordingAndStops() throws Exception {
        // The activity reads the page to load from WebHelper.EXTRA_URL, so it opens the packaged
        // asset page rather than a remote one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleWebActivity.class)
                .putExtra(WebHelper.EXTRA_URL, "file:///android_asset/www/index.html");
        ModuleWebActivity screen = Robolectric.buildActivity(ModuleWebActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.module_web);
        // the page at a size of its own (Robolectric's web view measures nothing)
        web.setLayoutParams(new FrameLayout.LayoutParams(320, 480));
        // exec returns a call id, and answers(id) later gives the list of answers that call has
        // received so far; every check below pairs the two.
        WebPage page = new WebPage(web);

        // the microphone is asked for first
        String record = page.exec("AudioPlugin", "startRecord", "[{}]");
        // RxPermissions posts its request to the main looper, so the permission screen is only
        // recorded as started once the looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        // The permission request shows up as an activity started for a result, and its extras
        // carry the permission names that were asked for.
        ShadowActivity.IntentForResult dialog = shadowOf(screen).getNextStartedActivityForResult();
        String[] asked = dialog.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Collections.singletonList(Manifest.permission.RECORD_AUDIO), Arrays.asList(asked));
        // Both steps are needed: the shadow grant changes what permission checks return, and the
        // fragment callback is what delivers the result to RxPermissions.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ((RxPermissions.RxPermissionsFragment) screen.getFragmentManager().findFragmentByTag("RxPermissions"))
                .onRequestPermissionsResult(dialog.requestCode, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        // startRecord answers only after the grant, with exactly one answer.
        assertEquals(Collections.singletonList("S1 sOK"), page.answers(record));
        // The Cordova web view is a private field of the activity, so reflection is the way to
        // reach its plugin manager and the live plugin instance.
        Field webView = ModuleWebActivity.class.getDeclaredField("cordovaWebView");
        webView.setAccessible(true);
        AudioPlugin plugin = (AudioPlugin) ((CordovaWebView) webView.get(screen)).getPluginManager().getPlugin("AudioPlugin");
        Field field = AudioPlugin.class.getDeclaredField("_recorder");
        field.setAccessible(true);
        // The shadow stays bound to this recorder, so the same mic is checked again after
        // stopRecord releases it.
        ShadowMediaRecorder mic = shadowOf((MediaRecorder) field.get(plugin));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, mic.getState());
        // no limit given: the default 60 s
        assertEquals(60000, mic.getMaxDuration());

        String stop = page.exec("AudioPlugin", "stopRecord", "[]");
        // The recorded path is what follows the four-character "S0 s" prefix of the first answer.
        String path = page.answers(stop).get(0).substring("S0 s".length());
        assertEquals(mic.getOutputPath(), path);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, mic.getState());
        assertTrue(new File(path).getName().matches("tp_.*\\.amr"));
        // The file gets bytes of its own so it exists when playRecord opens it; the length the
        // player reports comes from the media info provider below, not from these bytes.
        Files.write(new File(path).toPath(), "#!AMR\n".getBytes());

        // a player that keeps to its states as the framework's does
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        // Every data source is reported as 1000 ms long with no preparation delay, so one second
        // of looper time plays it to the end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        String recording = "[" + new JSONObject().put("recordFilePath", path) + "]";
        String play = page.exec("AudioPlugin", "playRecord", recording);
        // The first answer comes from work the test does not drive through the looper, so it is
        // polled for.
        await(() -> !page.answers(play).isEmpty());
        assertEquals(Collections.singletonList("S1 n0"), page.answers(play));
        // Advancing the main looper by the full 1000 ms reaches the end of playback, which adds
        // the second answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("S1 n0", "S0 n1"), page.answers(play));

        // played to the end, it plays again, and stops when asked
        String again = page.exec("AudioPlugin", "playRecord", recording);
        await(() -> !page.answers(again).isEmpty());
        // Stopping during the second playback answers stopPlaying once, and the assertion after it
        // shows playRecord got no completion answer.
        String stopPlaying = page.exec("AudioPlugin", "stopPlaying", "[]");
        assertEquals(Collections.singletonList("S0 sOK"), page.answers(stopPlaying));
        assertEquals(1, page.answers(again).size());

        // Appending ".gone" names a file that was never written, so loading fails and the call
        // gets a single failure answer.
        String missing = page.exec("AudioPlugin", "playRecord", "[{\"recordFilePath\": \"" + path + ".gone\"}]");
        await(() -> !page.answers(missing).isEmpty());
        assertEquals(Collections.singletonList("F0 sLoad audio failed"), page.answers(missing));
    }

    /**
     * Polls the condition every 10 ms for up to 10 s without idling the looper, and fails the test
     * with "timed out" once the deadline passes.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
