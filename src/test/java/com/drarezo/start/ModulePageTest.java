/*
 * Robolectric tests that run under SessionTest.App, so a StubServer, and app settings pointing at
 * it, exist before the app starts. homePage logs in through SessionTest.firstLogin and wraps the
 * main screen's WebView in a WebPage. The page's exec sends a plugin call and returns a handle,
 * and answers reads the replies to that handle. push asks the server's HTTP endpoint to deliver a
 * service-number message, and the tests follow it into the session list, the service chat and a
 * module opened by its identifier.
 */
package com.drarezo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.branoro.serviceno.ServiceChatActivity;
import com.branoro.web.WebPage;
import com.drarezo.egxt.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.manager.SessionManager;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.session.ImUi;
import com.drarezo.session.activity.SessionPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app store's modules and the service numbers as a user meets them, with the app's settings
 * pointed at the server stand-in: the main screen's page opens modules by their identifiers, and a
 * service number's pushes reach the session list and the service number's screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionTest.App.class)
public class ModulePageTest {
    /**
     * Robolectric's application instance, used for string lookups and for reading the activities
     * it records as started.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** alice's main screen, once its home page shows, as the page's script talks to the app. */
    private static WebPage homePage() throws InterruptedException {
        // The WebPage is only built once the WebView has a URL, which the main screen sets at some
        // point after the login.
        WebView web = SessionTest.firstLogin("alice").findViewById(R.id.module_web);
        SessionTest.waitFor(() -> web.getUrl() != null);
        return new WebPage(web);
    }

    private static List<String> answers(WebPage page, String call) {
        // WebPage.answers throws a checked exception, so it is wrapped here to be usable inside
        // waitFor's BooleanSupplier and stream lambdas.
        try {
            return page.answers(call);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The stand-in's push of the service number 100 to alice. */
    private static void push(String body, boolean image) throws Exception {
        // This asks the server, over its HTTP port, to push a message from service number 100,
        // named Canteen, to the user. The second test passes an image URL with image set to true.
        // The body is URL-encoded, and the reply must contain "data":1 or the assertion fails.
        URL push = new URL("http://localhost:" + SessionTest.App.server.httpPort() + "/im/serviceNo?to=alice&number=100&name=Canteen&image="
                + image + "&body=" + URLEncoder.encode(body, StandardCharsets.UTF_8.name()));
        try (InputStream answer = push.openStream()) {
            assertTrue(new String(answer.readAllBytes(), StandardCharsets.UTF_8).contains("\"data\":1"));
        }
    }

    @Test
    public void thePageOpensAModuleOnlyTheAppStoreKnowsAndEachCallHearsOfItsOwn() throws Exception {
        WebPage page = homePage();
        // Both calls are sent before any waiting, so their replies may interleave. Each handle
        // must collect only the replies about its own module.
        String expense = page.exec("MideaCommonPlugin", "openModule", "[\"com.drarezo.expense\"]");
        String unknown = page.exec("MideaCommonPlugin", "openModule", "[\"com.drarezo.none\"]");
        // The wait ends once one of the known module's replies contains "state":3. Every reply for
        // that module names its identifier, and the unknown module gets exactly one reply, which
        // carries the module_not_exist string.
        SessionTest.waitFor(() -> answers(page, expense).stream().anyMatch(answer -> answer.contains("\"state\":3")));
        assertTrue(answers(page, expense).stream().allMatch(answer -> answer.contains("com.drarezo.expense")));
        assertEquals(Collections.singletonList("F0 s" + app.getString(R.string.module_not_exist)), answers(page, unknown));
    }

    @Test
    public void aServiceNumbersPushesOpenFromTheSessionListAndFromItsModule() throws Exception {
        WebPage page = homePage();
        // The pushes are sent only once the IM login has succeeded. Both then count as unread, 2
        // in all.
        SessionTest.waitFor(() -> MIMClient.getStatus() == StatusCode.LOGIN_SUCCESS);
        push("Lunch at noon", false);
        push("http://localhost:" + SessionTest.App.server.httpPort() + "/contacts/photo/alice.png", true);
        SessionTest.waitFor(() -> SessionManager.get().query("100") != null && SessionManager.get().query("100").getUnread() == 2);

        // The session row is found by the Canteen title, and its click starts the service chat.
        // Opening that chat brings the unread count back to 0.
        RecyclerView sessions = SessionTest.open(SessionPageActivity.class, new Intent(app, SessionPageActivity.class)).findViewById(R.id.session_list);
        ImUi.row(sessions, R.id.message_item_title, "Canteen").findViewById(R.id.surface_layout).performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        ListView pushes = SessionTest.open(ServiceChatActivity.class, chat).findViewById(R.id.service_chat_list);
        // A ListView only creates rows when it is laid out, and 4000 px leaves room for both
        // pushes.
        pushes.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        pushes.layout(0, 0, 480, 4000);
        assertEquals("Lunch at noon", ((TextView) pushes.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(2, pushes.getCount());
        SessionTest.waitFor(() -> SessionManager.get().query("100").getUnread() == 0);

        // Opening the canteen module must start the service chat for number 100. Each poll drains
        // every recorded activity into started, because several screens may start and
        // getNextStartedActivity consumes each one.
        page.exec("MideaCommonPlugin", "openModule", "[\"com.drarezo.canteen\"]");
        List<Intent> started = new ArrayList<>();
        SessionTest.waitFor(() -> {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.add(next);
            }
            return started.stream().anyMatch(next -> ServiceChatActivity.class.getName().equals(next.getComponent().getClassName())
                    && next.getIntExtra("sid", 0) == 100);
        });
    }
}
