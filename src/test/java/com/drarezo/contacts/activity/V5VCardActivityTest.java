/*
 * Tests V5VCardActivity against the organisation endpoints of a local StubServer, with alice
 * (E001) signed in through CardTestApplication. start() points OrgSDK at the server, initialises
 * MMKV, logs alice in and stores the server's user access list in ConfigBean. open() builds a card
 * for a uid and waits until it has loaded. row() reads the value of one list row. clicked() taps a
 * view and returns the intent it started. stop() calls redirect on the Organization instance and
 * stops the server.
 */
package com.drarezo.contacts.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branoro.OrgSDK;
import com.branoro.bean.ConfigBean;
import com.branoro.bean.ContactBean;
import com.branoro.core.impl.Organization;
import com.branoro.model.VCardExtInfo;
import com.drarezo.contacts.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.me.activity.MyQrCodeActivity;
import com.drarezo.muc.api.MucLogins;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.util.MMKVExtension;
import com.drarezo.widget.dialog.McActionSheet;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** alice opens the cards of her colleagues, served by the stand-in's organisation server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CardTestApplication.class)
public class V5VCardActivityTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;

    @Before
    public void start() throws Exception {
        // Each test gets its own server and data folder, and OrgSDK is pointed at its HTTP port on
        // the next line.
        server = StubServer.start(0, data.newFolder());
        OrgSDK.init(RuntimeEnvironment.getApplication());
        OrgSDK.setOrgServerUrl("http://localhost:" + server.httpPort() + "/contacts/");
        MMKV.initialize(RuntimeEnvironment.getApplication());
        MucLogins.login(RuntimeEnvironment.getApplication(), "{\"uid\":\"alice\",\"empId\":\"E001\",\"name\":\"王丽\"}");
        MIMClient.builder(RuntimeEnvironment.getApplication()).appkey("egxt").init();
        // what the application keeps after a login
        ConfigBean.getInstance().config("user_contacts_user_access", new Gson().toJson(
                Organization.getInstance(RuntimeEnvironment.getApplication()).getOrgClient().getUserAccessList().blockingFirst().getData()));
    }

    @After
    public void stop() {
        Organization.getInstance(RuntimeEnvironment.getApplication()).redirect();
        server.stop();
    }

    /**
     * Unlike a plain poll, this one idles the main looper on every pass, so posted results are
     * delivered while it waits up to 10 s.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The card needs both a loaded model and more than one laid-out row, the header plus at least
     * one field, before rows can be read.
     */
    private static V5VCardActivity open(String uid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), V5VCardActivity.class)
                .putExtra(V5VCardActivityKt.UID_EXTRA, uid).putExtra(V5VCardActivityKt.APPKEY_EXTRA, "egxt").putExtra(V5VCardActivityKt.DEPT_ID_EXTRA, "D20");
        V5VCardActivity card = Robolectric.buildActivity(V5VCardActivity.class, intent).setup().get();
        RecyclerView list = card.findViewById(R.id.recyclerView);
        await(() -> card.adapter.getVCardModel() != null && list.getChildCount() > 1);
        return card;
    }

    private static String row(V5VCardActivity card, int position) {
        RecyclerView list = card.findViewById(R.id.recyclerView);
        // Position 0 is the header, so each field row's value is read from its tv_value view.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_value)).getText().toString();
    }

    private static Intent clicked(V5VCardActivity card, int id) {
        card.findViewById(id).performClick();
        return shadowOf(card).getNextStartedActivity();
    }

    @Test
    public void theCardShowsThePersonAndKeepsTheirCardInfo() throws Exception {
        V5VCardActivity card = open("carol");
        assertEquals("陈静", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("Pixels first", ((TextView) card.findViewById(R.id.signature)).getText().toString());
        // the header, then department, position, mobile, mail and employee id
        assertEquals("Company/Development", row(card, 1));
        assertEquals("13800000003", row(card, 3));
        assertEquals("carol@example.com", row(card, 4));
        VCardExtInfo kept = card.getExtCache();
        // The card info from the server is kept with a 300 s interval and a fresh update time.
        assertEquals(300, kept.getCacheInterval());
        assertTrue(kept.getLastUpdateTime() > 0);

        // within the card info's interval the kept one is used, not the server's
        MMKVExtension.defaultMMKV().putString("E001_E003",
                "{\"lastUpdateTime\":" + System.currentTimeMillis() + ",\"cacheInterval\":300,\"hiddenFields\":[\"mobile\"]}");
        card = open("carol");
        assertEquals("Not visible", row(card, 3));
    }

    @Test
    public void aHiddenNumberIsNeitherShownNorOfferedToCall() throws Exception {
        V5VCardActivity card = open("bob");
        // bob's mobile is hidden, so row 3 shows "Not visible", the call and SMS actions are gone,
        // and mail stays.
        assertEquals("Not visible", row(card, 3));
        assertEquals(View.GONE, card.findViewById(R.id.fl_call).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.fl_sms).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(R.id.fl_mail).getVisibility());
    }

    @Test
    public void theActionsReachThePerson() throws Exception {
        V5VCardActivity card = open("carol");

        Intent chat = clicked(card, R.id.fl_chat);
        assertEquals(V5ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat session id joins the viewer's and the person's uids, "alice_carol".
        assertEquals("alice_carol", chat.getStringExtra("sid"));
        assertEquals("陈静", chat.getStringExtra("name"));

        Intent sms = clicked(card, R.id.fl_sms);
        assertEquals("smsto:13800000003", sms.getDataString());

        Intent mail = clicked(card, R.id.fl_mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail address is written as the display name followed by the address in angle
        // brackets.
        assertArrayEquals(new String[]{"陈静 <carol@example.com>"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Tapping call opens an McActionSheet. Its RecyclerView has no children until it is
        // measured and laid out by hand, here at 500 by 500.
        card.findViewById(R.id.fl_call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        McActionSheet sheet = (McActionSheet) card.getSupportFragmentManager().findFragmentByTag("McActionSheet");
        RecyclerView numbers = (RecyclerView) sheet.getView();
        numbers.measure(0, 0);
        numbers.layout(0, 0, 500, 500);
        assertEquals("13800000003", ((TextView) numbers.getChildAt(0)).getText().toString());
        numbers.getChildAt(0).performClick();
        // Choosing the number starts a dial intent with a "tel:" URI.
        assertEquals("tel:13800000003", shadowOf(card).getNextStartedActivity().getDataString());

        card.getToolbar().getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent share = shadowOf(card).getNextStartedActivity();
        assertEquals(MyQrCodeActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("carol", share.getStringExtra("uid"));

        // Tapping the profile picture shows the enlarged picture view once the main looper has
        // run.
        card.findViewById(R.id.iv_profile_picture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, card.findViewById(R.id.profile_picture_id).getVisibility());
    }

    @Test
    public void followingAndUnfollowingAreKeptByTheServer() throws Exception {
        V5VCardActivity card = open("carol");
        ContactBean contacts = ContactBean.getInstance(card);

        // The same follow item toggles, and the toast text is the sign that the server call has
        // finished.
        card.getToolbar().getMenu().performIdentifierAction(R.id.action_follow, 0);
        await(() -> "Added to frequent contacts".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(contacts.isFriend("carol", "egxt"));

        card.getToolbar().getMenu().performIdentifierAction(R.id.action_follow, 0);
        await(() -> "Removed from frequent contacts".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(contacts.isFriend("carol", "egxt"));
        // Reloading alice's contacts from the server shows that the removal was kept there, not
        // only in the local list.
        contacts.load("egxt", "alice");
        assertFalse(contacts.isFriend("carol", "egxt"));
    }
}
