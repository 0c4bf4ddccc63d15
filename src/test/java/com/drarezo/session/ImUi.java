/*
 * A JUnit resource that, before a test, initialises MMKV and rebuilds the login SDK around a
 * stored login for apptest1001. It then starts a local server in its own temporary folder and
 * connects the IM client to it. After the test it disconnects, stops the server and deletes the
 * folder. `await` idles the main looper while polling a condition. `row` uses it to lay out a
 * RecyclerView repeatedly until a row shows the wanted text.
 */
package com.drarezo.session;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.drarezo.muc.api.MucOption;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.model.LoginInfo;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.ImService;
import stubserver.StubServer;

/** The user apptest1001 signed in to the login SDK and to an IM stand-in started for the test. */
public class ImUi extends ExternalResource {

    private final TemporaryFolder data = new TemporaryFolder();
    /**
     * Public so tests can reach the server started for them.
     */
    public StubServer server;

    @Override
    protected void before() throws Throwable {
        Application app = RuntimeEnvironment.getApplication();
        // Initialised before the login SDK is set up.
        MMKV.initialize(app);
        for (String name : new String[]{"mucCore", "mucSdk"}) {
            Field field = MucSdk.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        MucOption option = new MucOption();
        option.appKey = "egxt";
        MucSdk.init(app, option);
        MucSdk.storageLogin(new Gson().fromJson("{\"accessToken\":\"token\",\"userInfo\":{\"uid\":\"apptest1001\",\"empId\":\"e1\"}}",
                LoginInfo.class), "apptest1001");
        // The folder must exist before `newFolder` is called on it below.
        data.create();
        System.setProperty("im.msgPort", "0");
        server = StubServer.start(0, data.newFolder());
        MIMClient.builder(app).appkey("egxt").msgServer("localhost").msgPort(ImService.of(server).msgPort()).init();
        MIMClient.connect(MIMSdkOption.builder().username("apptest1001").empId("e1").accessToken("token").build());
        // Runs main-thread work posted while connecting before the test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    protected void after() {
        // Disconnects the client before stopping the server it is connected to.
        MIMClient.disconnect();
        server.stop();
        data.delete();
    }

    /** Runs the main thread's work until done holds, for up to 5 s. */
    public static void await(BooleanSupplier done) {
        // Up to 250 rounds of 20 ms, about 5 s. On a timeout this returns without failing, so
        // callers must check the result themselves.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The list's row whose view of that id shows the text, once the list has laid it out. */
    public static View row(RecyclerView list, int id, String text) {
        // A one-element array lets the lambda record the matching row.
        View[] found = new View[1];
        await(() -> {
            // Measuring and laying out again each round, at 480 by 1600, picks up rows the adapter
            // added since the last round.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView view = list.getChildAt(i).findViewById(id);
                // If several rows match, the last one laid out is kept.
                if (view != null && text.equals(view.getText().toString())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        // Null if no row showed the text before `await` gave up.
        return found[0];
    }
}
