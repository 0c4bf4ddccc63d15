/*
 * Checks that SettingBean's switches are written to the user's client cache on the local
 * StubServer, where another client of the same user receives them, and that SettingBean reads them
 * back afterwards. @Before connects apptest1001 and @After disconnects it and stops the server.
 */
package com.branoro.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.MIMSdkOption;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ImPeer;
import stubserver.ImService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingBeanTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;

    @Before
    public void start() throws Exception {
        System.setProperty("im.msgPort", "0");
        server = StubServer.start(0, data.newFolder());
        MIMClient.builder(RuntimeEnvironment.getApplication()).appkey("egxt")
                .msgServer("localhost").msgPort(ImService.of(server).msgPort()).init();
        MIMClient.connect(MIMSdkOption.builder().username("apptest1001").empId("e1").accessToken("token").build());
    }

    @After
    public void stop() {
        MIMClient.disconnect();
        server.stop();
    }

    @Test
    public void theSwitchesAreSavedInTheClientCacheTheUsersClientsShare() throws Exception {
        // A second client of the same user, as pc, sees the cache pushes; it is closed before the
        // read-back asserts.
        try (ImPeer pc = new ImPeer(server, "apptest1001", "pc")) {
            SettingBean.getInstance().setMessageVoice(false);
            // The cache object in the push the peer got must now carry voice as false.
            JsonObject cache = pc.push("cache").getAsJsonObject("cache");
            assertFalse(cache.get("voice").getAsBoolean());
            SettingBean.getInstance().setMuteTime();
            // setMuteTime takes no arguments, yet the stored muteStartTime must be 22 * 60 = 1320.
            assertEquals(22 * 60, pc.push("cache").getAsJsonObject("cache").get("muteStartTime").getAsInt());
        }
        // The read-back comes from the client's own cache info: voice off as set, vibrate never
        // touched and still on, and a mute window present.
        assertFalse(SettingBean.getInstance().isMessageVoiceEnableByCacheInfo());
        assertTrue(SettingBean.getInstance().isMessageVibrateEnableByCacheInfo());
        assertTrue(SettingBean.getInstance().getClientCache().isSetMuteStartEndTime());
    }
}
