/*
 * Checks MIMClient login and team handling against a local StubServer. Setup starts the server
 * with a fresh folder, initialises the client to its message port, and registers a status listener
 * and a team listener that records only dismissals. Tests cover a successful and a failed login,
 * the teams and member roles loaded at connect, another user's teams and department group, and
 * dismissing or leaving teams. In the last test, a second account on a raw socket dismisses a
 * team, which this client must learn of by push. Teardown disconnects, destroys the lifecycle and
 * stops the server, in that order.
 */
package com.drarezo.im.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleRegistry;
import android.os.Looper;

import com.drarezo.im.api.listener.StatusListener;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.im.model.DepartmentGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.ImService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MIMClientTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private LifecycleRegistry lifecycle;
    /**
     * Filled by the status listener as the client reports each login state, so the last entry is
     * the latest one.
     */
    private final List<StatusCode> statuses = new ArrayList<>();
    private final List<String> dismissed = new ArrayList<>();

    @Before
    public void start() throws Exception {
        System.setProperty("im.msgPort", "0");
        server = StubServer.start(0, data.newFolder());
        MIMClient.builder(RuntimeEnvironment.getApplication()).appkey("egxt")
                .msgServer("localhost").msgPort(ImService.of(server).msgPort()).init();
        lifecycle = new LifecycleRegistry(() -> lifecycle);
        lifecycle.markState(Lifecycle.State.CREATED);
        MIMClient.registerListener(lifecycle, (StatusListener) statuses::add);
        // Only dismissed records anything; the other callbacks are required by the interface and
        // left empty.
        MIMClient.registerListener(lifecycle, new TeamListener() {
            public void creatorChange(String team_id, String newCreatorId, String nativeCustomInfo) { }
            public void dismissed(String team_id, String caller_id, String callerIdentity) { dismissed.add(team_id); }
            public void created(TeamInfo team) { }
            public void infoChange(TeamInfo team) { }
            public void p2pJoined(TeamInfo team, IMMessage message) { }
            public void quit(String team_id, String quit_id, String quiter, String teamName) { }
        });
    }

    @After
    public void stop() {
        MIMClient.disconnect();
        lifecycle.markState(Lifecycle.State.DESTROYED);
        server.stop();
    }

    /**
     * Connects with the given credentials and idles the main looper so that the status callbacks
     * have run before asserting.
     */
    private static void connect(String username, String token) {
        MIMClient.connect(MIMSdkOption.builder().username(username).empId("e1").accessToken(token).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void connectLogsInAndLoadsTheTeams() {
        connect("apptest1001", "token-1");
        assertEquals(StatusCode.LOGIN_SUCCESS, MIMClient.getStatus());
        assertEquals(StatusCode.LOGIN_SUCCESS, statuses.get(statuses.size() - 1));
        // The server's data gives apptest1001 two teams, and both must be in the local store after
        // login.
        assertEquals(2, GroupManager.get().getTeams(DataFetchType.LOCAL).size());
    }

    @Test
    public void emptyTokenFailsAsInvalidToken() {
        // An empty token must end in LOGIN_FAILED, the last status reported.
        connect("apptest1001", "");
        assertEquals(StatusCode.LOGIN_FAILED, statuses.get(statuses.size() - 1));
        // The failed status must also count as an invalid token.
        assertTrue(StatusCode.LOGIN_FAILED.isInvalidToken());
    }

    @Test
    public void theTeamsLoadedAtConnectKeepTheirMembersWithTheirRoles() {
        connect("apptest1001", "token-1");
        List<Member> stored = GroupManager.get().getMembers("t1", DataFetchType.LOCAL);
        assertEquals(3, stored.size());
        // The roles stored for apptest1001 differ between t1 and t2, so each team's member list is
        // kept separately.
        assertEquals("1", GroupManager.get().getMember("t1", "apptest1001", "egxt", DataFetchType.LOCAL).getRole());
        assertEquals("0", GroupManager.get().getMember("t2", "apptest1001", "egxt", DataFetchType.LOCAL).getRole());
    }

    @Test
    public void theLoginStandInsUsersHaveTeamsAndDepartmentGroups() {
        connect("bob", "token-1");
        List<String> teams = new ArrayList<>();
        for (TeamInfo team : GroupManager.get().getTeams(DataFetchType.LOCAL)) {
            teams.add(team.getName());
        }
        Collections.sort(teams);
        assertEquals("[Development, Orders]", teams.toString());
        // blockingFirst waits for the first list the observable emits and takes its first group.
        DepartmentGroup development = GroupManager.get().getDeptGroupList().blockingFirst().get(0);
        assertEquals("Development", development.getDeptName());
        assertEquals("dept_D20", development.getGroupId());
    }

    @Test
    public void dismissAndLeaveReachTheServerAndTheStore() {
        connect("apptest1001", "token-1");
        // After dismissing t1 and leaving t2 the account has no teams, and both the local and the
        // remote reads must agree.
        GroupManager.get().dismiss("t1", "apptest1001");
        assertTrue(GroupManager.get().leave("t2", "apptest1001"));
        assertTrue(GroupManager.get().getTeams(DataFetchType.LOCAL).isEmpty());
        assertTrue(GroupManager.get().getTeams(DataFetchType.REMOTE).isEmpty());
    }

    @Test
    public void aTeamDismissedByItsOwnerElsewhereLeavesTheStore() throws Exception {
        connect("apptest1001", "token-1");
        // The socket speaks the server's protocol directly: one JSON request per line, each
        // answered by one line.
        try (Socket owner = new Socket("localhost", ImService.of(server).msgPort())) {
            PrintWriter out = new PrintWriter(owner.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(owner.getInputStream(), StandardCharsets.UTF_8));
            out.println("{\"id\":1,\"op\":\"connect\",\"username\":\"apptest1002\",\"token\":\"t\",\"platform\":\"android\"}");
            // The connect reply is read and discarded, so the next readLine is the reply to
            // dismiss, which must carry code 0.
            in.readLine();
            out.println("{\"id\":2,\"op\":\"dismiss\",\"teamId\":\"t2\",\"username\":\"apptest1002\"}");
            assertTrue(in.readLine().contains("\"code\":0"));
        }
        // Polls up to 250 times at 20 ms, about 5 seconds, idling the main looper until the
        // dismissed callback has fired.
        for (int i = 0; i < 250 && dismissed.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(GroupManager.get().getTeam("t2", DataFetchType.LOCAL));
        assertEquals("t2", dismissed.get(0));
    }
}
