/*
 * Exercises Organization against the StubServer's contacts endpoint. @Before initialises OrgSDK
 * and points its server URL at the server's HTTP port, and @After calls redirect on the shared
 * Organization instance before stopping the server. One test fetches people over HTTP, checks that
 * they land in the local user store, and checks that a lookup still answers after the server is
 * gone. The other follows and unfollows a contact, reloading ContactBean after each change.
 */
package com.branoro.core.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.OrgSDK;
import com.branoro.bean.ContactBean;
import com.branoro.bean.OrganizationBean;
import com.branoro.database.factory.OrgDaoFactory;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.branoro.rest.OrgRestClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private StubServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        server = StubServer.start(0, data.newFolder());
        app = RuntimeEnvironment.getApplication();
        OrgSDK.init(app);
        OrgSDK.setOrgServerUrl("http://localhost:" + server.httpPort() + "/contacts/");
    }

    @After
    public void stop() {
        Organization.getInstance(app).redirect();
        server.stop();
    }

    @Test
    public void fetchedPeopleAreKeptAndListsAreAnsweredFromTheStore() {
        Organization organization = Organization.getInstance(app);
        // The mobile number is checked both in the returned card and in the row OrgDaoFactory's
        // user DAO holds, so the fetch must also write to the store.
        OrganizationUser card = organization.getUser(OrgRequestHeaderBuilder.max().withOtherPosition(), "bob", "egxt").blockingFirst();
        assertEquals("13800000002", card.getMobile());
        assertEquals("13800000002", OrgDaoFactory.getUserDao(app).searchUserByUid("bob", null).getMobile());
        organization.getUsers(OrgRequestHeaderBuilder.min(), "alice", "carol").blockingFirst();
        // OrganizationBean answers both uids from what the getUsers fetch stored.
        assertEquals(2, OrganizationBean.getInstance().getUsersByIds(new String[]{"alice", "carol"}).size());

        // With the server stopped, the four-argument getUser can only answer from the row stored
        // by the earlier fetch.
        server.stop();
        assertEquals("李强", organization.getUser(OrgRequestHeaderBuilder.min(), "bob", "egxt", null).blockingFirst().getCn());
    }

    @Test
    public void followAndUnfollowAreKeptByTheServer() {
        OrgRestClient client = Organization.getInstance(app).getOrgClient();
        ContactBean contacts = ContactBean.getInstance(app);
        assertTrue(client.addContact("egxt", "alice", "bob", "egxt", null).blockingFirst().isSuccess());
        // load is called after each server change so that isFriend reflects the list as the server
        // now keeps it.
        contacts.load("egxt", "alice");
        assertTrue(contacts.isFriend("bob", "egxt"));

        assertTrue(client.removeContact("egxt", "alice", "bob", "egxt").blockingFirst().isSuccess());
        contacts.load("egxt", "alice");
        assertFalse(contacts.isFriend("bob", "egxt"));
    }
}
