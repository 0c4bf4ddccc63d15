/*
 * Each test calls `startSdk` to simulate a restart. It empties the SDK's static instance fields
 * and listener list but keeps its persisted store, then initialises the SDK against this test's
 * server. The test logs in, restarts, and checks that the stored login answers on its own. It then
 * carries on with an automatic login, profile calls and the ticket. Finally it clears the login
 * and restarts again to check that only the last account remains. Asynchronous callbacks are
 * polled with `waitFor`, which idles the main looper between sleeps.
 */
package com.drarezo.muc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.branoro.StartTestApplication;
import com.branoro.common.sdk.util.URL;
import com.drarezo.muc.api.callback.MucUserInfoCallback;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.model.UserDetail;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The login SDK against the login server's stand-in: the stored login at a later start, the user,
 * signature and photo, the IDM ticket, clearing the login and logging out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartTestApplication.class)
public class MucStoredLoginTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private StubServer server;
    /**
     * Taken at construction, so the same application instance is shared by setup, each restart and
     * the test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MucOption option = new MucOption();

    @Before
    public void startServer() throws Exception {
        System.setProperty("im.msgPort", "0");
        server = StubServer.start(0, temp.newFolder());
        URL.init(app);
        option.appKey = "egxt";
        option.host = "http://localhost:" + server.httpPort() + "/muc/";
        startSdk();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The SDK as a new start of the app finds it: nothing in memory, the store kept. */
    private void startSdk() throws ReflectiveOperationException {
        // `mucAuthListeners` gets a new list while the other two fields are nulled, so no listener
        // from before the simulated restart survives it.
        for (String name : new String[]{"mucCore", "mucSdk", "mucAuthListeners"}) {
            Field field = MucSdk.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("mucAuthListeners") ? new ArrayList<>() : null);
        }
        MucSdk.init(app, option);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds 20 ms apart, about 6 s. It idles first so already-posted work can
        // satisfy the condition without a sleep.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void theStoredLoginServesALaterStartUntilItIsCleared() throws Exception {
        // Only the login is stored, right after it; `startSdk` then drops everything held in
        // memory.
        LoginInfo first = MucSdk.getInstance().pwdLogin("alice", "alice-pw", "0").blockingFirst().getData();
        MucSdk.storageLogin(first, MucSdk.uid());
        startSdk();
        assertTrue(MucSdk.canLogin());
        assertEquals("alice", MucSdk.uid());
        // The employee id comes from the server's reply, not from anything this test sent.
        assertEquals("E001", MucSdk.empId());
        assertEquals(first.getAccessToken(), MucSdk.accessToken());

        // the automatic login with the token password the server gave
        String token = MucSdk.getInstance().autoLogin().blockingFirst().getData().getAccessToken();
        // The automatic login receives a new token, and the SDK switches to it at once.
        assertNotEquals(first.getAccessToken(), token);
        assertEquals(token, MucSdk.accessToken());

        assertTrue(MucSdk.getInstance().updateSignature("On leave").blockingFirst());
        File photo = temp.newFile("me.png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The upload is made with the token from the automatic login.
        assertTrue(MucSdk.getInstance().uploadPhoto(token, photo.getPath()).blockingFirst().isSuccess());
        UserDetail[] user = new UserDetail[1];
        MucSdk.getInstance().getUserInfo(new MucUserInfoCallback() {
            @Override
            public void success(UserDetail userDetail) {
                user[0] = userDetail;
            }

            @Override
            public void error(Throwable e) {
            }
        });
        waitFor(() -> user[0] != null);
        assertTrue(user[0].getHeadPhoto().endsWith("/muc/photo/alice.png"));
        // Once the callback has run, the synchronous getter returns the user's details without
        // another request.
        assertEquals("王丽", MucSdk.getInstance().getUserInfo().getName());

        MucSdk.getInstance().updateIdmToken();
        waitFor(() -> MucSdk.getInstance().idmToken().startsWith("TGT-"));

        // cleared before another login: the next start finds no login, only the account
        MucSdk.clearLoginInfo();
        startSdk();
        assertFalse(MucSdk.canLogin());
        assertEquals("alice", MucSdk.getInstance().lastAccount());
        MucSdk.getInstance().logout();
        // Logging out also clears the IDM ticket obtained earlier.
        assertEquals("", MucSdk.getInstance().idmToken());
    }
}
