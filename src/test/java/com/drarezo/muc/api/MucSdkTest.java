/*
 * Runs the login SDK against an in-process HttpServer whose handlers keep the login state. Each
 * successful login issues the next token (tok1, tok2, …), and only that token is accepted by the
 * user-info endpoint. Before each test, the SDK's statics and listener list are cleared and the
 * SDK is initialised against that server. `storedLogin` reads the persisted login through a new
 * core object, which shows what a restarted app would find apart from the in-memory SDK state.
 */
package com.drarezo.muc.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.branoro.common.sdk.util.URL;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.error.McHttpException;
import com.drarezo.http.result.Result;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.muc.api.rest.MucRestClient;
import com.drarezo.muc.core.MucCoreImpl;
import com.drarezo.muc.rx.Retry;
import com.drarezo.util.AlgorithmUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class MucSdkTest {
    /**
     * Also used as the DES key when the server computes the password it expects.
     */
    private static final String APP_KEY = "test-app-key";

    private HttpServer server;
    private MucOption option;
    private Application app;
    /** The one token the login server accepts; each login issues a new one. */
    private volatile String validToken;
    /**
     * Counts accepted logins and so numbers the tokens. The first login gives tok1, and the
     * re-login after revocation gives tok2.
     */
    private int logins;
    /**
     * Counts ticket requests. The first gets a busy reply and each later one gets a ticket named
     * after its count, so the second is TGT-2.
     */
    private int idmAsked;

    @Before
    public void startServerAndSdk() throws Exception {
        // Port 0 lets the system choose a free port, which the SDK host is then built from.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/muc/emp/login", this::login);
        // Returns the user only for the current `validToken` in the `accessToken` header. Any
        // other token gets code 60004.
        server.createContext("/muc/emp/get", exchange -> reply(exchange,
                validToken != null && validToken.equals(exchange.getRequestHeaders().getFirst("accessToken"))
                        ? "{\"code\":0,\"data\":{\"uid\":\"alice\",\"name\":\"Alice\"}}"
                        : "{\"code\":60004,\"msg\":\"token expired\"}"));
        // the IDM ticket: the first request finds the server busy
        server.createContext("/muc/idm/getIDMSingleSignOnInfo", exchange -> reply(exchange, ++idmAsked == 1
                ? "{\"code\":500,\"msg\":\"busy\"}" : "{\"code\":0,\"data\":{\"siamtgt\":\"TGT-" + idmAsked + "\"}}"));
        server.start();

        // Clears the SDK singletons and replaces the password listener list, so no instance or
        // listener carries over from an earlier test.
        for (String name : new String[]{"mucCore", "mucSdk"}) {
            Field field = MucSdk.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field listeners = MucSdk.class.getDeclaredField("mucAuthListeners");
        listeners.setAccessible(true);
        listeners.set(null, new ArrayList<>());

        app = RuntimeEnvironment.getApplication();
        URL.init(app);
        option = new MucOption();
        option.appKey = APP_KEY;
        // Ends in `/muc/`, so SDK requests land on the `/muc/...` contexts above.
        option.host = "http://127.0.0.1:" + server.getAddress().getPort() + "/muc/";
        MucSdk.init(app, option);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        // The `\A` delimiter makes the Scanner return the whole body as one token. That token is
        // split into form pairs, each cut only at its first `=`, then URL-decoded.
        for (String pair : new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next().split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        // Password type "1" means the token password "w1" from an earlier reply. Any other type
        // must be "secret" encrypted with the app key.
        boolean tokenPassword = "1".equals(form.get("passwordType"));
        String expected = tokenPassword ? "w1" : AlgorithmUtils.DES.encryptString(APP_KEY, "secret");
        if (!"alice".equals(form.get("account")) || !expected.equals(form.get("password"))) {
            reply(exchange, "{\"code\":61018,\"msg\":\"password expired\"}");
            return;
        }
        // Replacing the token invalidates the previous one for `/emp/get`, which the retry test
        // relies on.
        validToken = "tok" + ++logins;
        reply(exchange, "{\"code\":0,\"data\":{\"accessToken\":\"" + validToken + "\",\"tokenPwdInfo\":{\"tokenPwd\":\"w1\"},"
                + "\"userInfo\":{\"uid\":\"alice\",\"empId\":\"E1\",\"name\":\"Alice\"}}}");
    }

    /**
     * Always answers HTTP 200 with a declared body length. Success or failure is carried only in
     * the JSON `code`.
     */
    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The login as a freshly started app finds it. */
    private LoginInfo storedLogin() {
        return new MucCoreImpl(app, option).getLoginInfo();
    }

    private LoginInfo passwordLogin() {
        // Password type "0" makes the server expect the encrypted "secret". `blockingFirst` waits
        // for the reply, and the idle then runs main-thread callbacks.
        Result<LoginInfo> result = MucSdk.getInstance().pwdLogin("alice", "secret", "0").blockingFirst();
        shadowOf(Looper.getMainLooper()).idle();
        return result.getData();
    }

    @Test
    public void acceptedLoginIsStoredAcrossRestartsUntilLogout() {
        LoginInfo loginInfo = passwordLogin();
        assertEquals("alice", MucSdk.uid());
        assertEquals("tok1", MucSdk.accessToken());
        // A login alone persists nothing; only `storageLogin` writes it.
        assertNull(storedLogin());

        MucSdk.storageLogin(loginInfo, MucSdk.uid());
        assertTrue(MucSdk.canLogin());
        assertEquals("tok1", storedLogin().getAccessToken());
        assertEquals("Alice", storedLogin().getUserInfo().getName());

        MucSdk.getInstance().logout();
        assertFalse(MucSdk.canLogin());
        assertNull(storedLogin());
        assertNull(MucSdk.curUserInfo());
    }

    @Test
    public void expiredTokenLogsInAgainWithTheStoredLoginAndRetries() {
        MucSdk.storageLogin(passwordLogin(), MucSdk.uid());
        // A REST client built directly with the SDK's interceptor, so the user-info call goes
        // through the same token handling.
        MucRestClient client = new HttpClientFactory.Builder().url(option.host)
                .okHttpClientBuilder(new OkHttpClient.Builder().addInterceptor(new MucRestInterceptor()))
                .build(MucRestClient.class);
        // Revoking the token makes the next user-info call fail with 60004. With the interceptor
        // and `Retry`, the stored login is used to log in again with the token password, giving
        // tok2, and the call is made again.
        validToken = "revoked";

        assertEquals("Alice", client.userInfo().compose(new Retry<>()).blockingFirst().getData().getName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tok2", storedLogin().getAccessToken());
    }

    @Test
    public void refusedLoginFailsWithTheServersCodeAndTellsThePasswordListener() {
        String[] heard = new String[2];
        // Registered with a null lifecycle, so it stays registered for the whole test.
        MucSdk.regPwdInvalid((code, message) -> {
            heard[0] = code;
            heard[1] = message;
        }, null);
        try {
            MucSdk.getInstance().pwdLogin("alice", "wrong", "0").blockingFirst();
            fail();
        } catch (McHttpException e) {
            assertEquals(61018, e.getErrorCode());
            assertEquals("password expired", e.getMessage());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The listener receives the numeric error code as a string.
        assertArrayEquals(new String[]{"61018", "password expired"}, heard);
    }

    @Test
    public void aScreensPasswordListenerGoesWithTheScreen() {
        int[] heard = new int[1];
        // The count is taken before registering, so equality after `destroy` means the listener
        // bound to that lifecycle was removed.
        int listeners = MucSdk.getAuthListener().size();
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        MucSdk.regPwdInvalid((code, message) -> heard[0]++, screen.get().getLifecycle());
        screen.destroy();
        assertEquals(listeners, MucSdk.getAuthListener().size());
        try {
            MucSdk.getInstance().pwdLogin("alice", "wrong", "0").blockingFirst();
            fail();
        } catch (McHttpException expected) {
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, heard[0]);
    }

    @Test
    public void aFailedTicketRequestIsMadeAgainAtTheNextUpdate() throws Exception {
        // A stored login is in place before the first ticket request.
        MucSdk.storageLogin(passwordLogin(), MucSdk.uid());
        MucSdk.getInstance().updateIdmToken();
        // The first request gets the busy reply. The update is called again up to 250 times, 20 ms
        // apart, until the second request's TGT-2 arrives.
        for (int i = 0; i < 250 && !"TGT-2".equals(MucSdk.getInstance().idmToken()); i++) {
            Thread.sleep(20);
            MucSdk.getInstance().updateIdmToken();
        }
        assertEquals("TGT-2", MucSdk.getInstance().idmToken());
    }
}
