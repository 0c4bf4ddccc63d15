/*
 * Tests the developer menu that DeveloperBean builds inside DevActivity. The run helper looks up
 * an action by the start of its title, runs it, then drains the main looper so dialogs, toasts and
 * started activities can be checked. Setup initialises the IM client against localhost port 1,
 * resets and initialises MucSdk, and stores a login for alice before building the activity. One
 * test routes all HTTP through a local server by replacing the default ProxySelector. Teardown
 * restores the selector and stops that server.
 */
package com.drarezo.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.branoro.commonui.UtilTestApplication;
import com.branoro.model.DeveloperModeAction;
import com.drarezo.contacts.activity.V5VCardActivity;
import com.drarezo.egxt.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.imfile.FileSDK;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.session.activity.SessionPageActivity;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class DeveloperBeanTest {

    private DevActivity activity;
    private HttpServer logServer;
    /**
     * Saved at construction so teardown can restore the JVM-wide default after a test replaces it.
     */
    private final ProxySelector system = ProxySelector.getDefault();

    @Before
    public void start() throws Exception {
        MIMClient.builder(RuntimeEnvironment.getApplication()).appkey("egxt").msgServer("localhost").msgPort(1).init();
        // MucSdk keeps mucCore and mucSdk in static fields that outlive each test's application.
        // Nulling them lets the init below build new ones.
        for (String name : new String[]{"mucCore", "mucSdk"}) {
            Field field = MucSdk.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        MucOption option = new MucOption();
        option.appKey = "egxt";
        option.host = "http://localhost:1/muc/";
        MucSdk.init(RuntimeEnvironment.getApplication(), option);
        // Stores a login with uid alice without any network call. The VCard action later opens
        // with this uid.
        MucSdk.storageLogin(new Gson().fromJson("{\"accessToken\":\"t\",\"userInfo\":{\"uid\":\"alice\",\"empId\":\"e1\"}}", LoginInfo.class), "alice");
        activity = Robolectric.buildActivity(DevActivity.class).setup().get();
    }

    @After
    public void stop() {
        ProxySelector.setDefault(system);
        if (logServer != null) {
            logServer.stop(0);
        }
    }

    /**
     * Runs every action whose title starts with the given text, so a prefix that matches several
     * titles runs them all and one that matches none does nothing.
     */
    private void run(String title) {
        for (DeveloperModeAction action : DeveloperBean.getActions(activity)) {
            if (action.title.startsWith(title)) {
                action.action.run();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theMenuIsEnteredAfterAConfirmAndListsTheActions() {
        // The menu is reached through a confirm dialog, and its positive button starts
        // DevActivity.
        DeveloperBean.create(activity).show();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DevActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The list holds one row per action that getActions returns.
        assertEquals(DeveloperBean.getActions(activity).size(), list.getAdapter().getItemCount());
    }

    @Test
    public void switchesAndScreens() {
        // The action opens a choice dialog. The wanted host is found by its text anywhere in the
        // dialog's view tree and clicked, which sets the wallet host.
        run("Wallet immHost");
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "https://wallet.example/", View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        assertEquals("https://wallet.example/", DeveloperBean.getWalletHost());

        // The action flips a static flag, so the assertion compares against the value read
        // beforehand, whichever it was.
        boolean v5 = FileSDK.v5Sender;
        run("当前使用文件");
        assertEquals(!v5, FileSDK.v5Sender);

        run("个人Vcard页");
        // The VCard action passes the uid stored in setup.
        assertEquals("alice", shadowOf(activity).getNextStartedActivity().getStringExtra("uid"));
        run("H5调会话页");
        assertEquals(SessionPageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void glideClearEmptiesTheMemoryHereAndTheDiskCacheOnAWorker() throws Exception {
        run("Glide clear");
        // Waits up to 500 rounds of 10 ms, about 5 s, for the toast, idling the looper each round
        // so the result posted back from the worker is shown.
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Glide clearMemory and clearDiskCache successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLocalLogIsUploadedAsAZip() throws Exception {
        String[] upload = new String[1];
        // ISO-8859-1 maps each byte to one char, so the multipart body can be searched as text
        // even with zip bytes inside.
        logServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logServer.createContext("/packService/log/uploadLog", exchange -> {
            upload[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            // A length of -1 sends the 200 response with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        logServer.start();
        // dev.example, the developers' log server, is reached through a proxy on this machine
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Every URI goes to the local server as an HTTP proxy. The handler still matches
                // its context path on the proxied request.
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, logServer.getAddress()));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        MLog.getLogFolderPath(activity); // this test's app, not an earlier one's
        // Writes a line, so the log folder has something to pack into the zip.
        MLog.e("the line to upload");

        run("Upload local xlog");
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("success!", ShadowToast.getTextOfLatestToast());
        // The uploaded file name starts with the app key, egxt, and the uid. The form also carries
        // the application id in JSON.
        assertTrue(upload[0].contains("filename=\"egxt_alice_"));
        assertTrue(upload[0].contains(".log"));
        assertTrue(upload[0].contains("\"applicationId\":\"com.drarezo.egxt\""));
    }
}
