/*
 * Tests FavoritesActivity with two favourites stored before each test: a chat text and a file,
 * both from session t1, saved under the label Project A. The page helper reaches a tab's
 * RecyclerView through the pager adapter and waits until the adapter count and the laid-out rows
 * both match. The history helper reads the per-user preferences where search terms are kept as a
 * JSON array. The tests cover the tabs and deletion, the search history cap and clearing, and
 * picking a favourite to send into a chat that a peer connection receives.
 */
package com.drarezo.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static stubserver.ImFixture.await;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.branoro.TestConnectApplication;
import com.branoro.bean.PreferencesBean;
import com.drarezo.egxt.R;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.widget.McSearchView;
import com.drarezo.widget.McViewPager;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.ImFixture;
import stubserver.ImPeer;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestConnectApplication.class)
public class FavoritesActivityTest {
    @Rule
    public ImFixture im = new ImFixture();
    private Context app;

    @Before
    public void keep() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with these two favourites, so the All page shows 2.
        keep(MessageType.SubType.MESSAGE_CHAT_COMMON, "lunch menu");
        keep(MessageType.SubType.MESSAGE_CHAT_FILE, "{\"fileKey\":\"/chat/a/plan.doc\",\"fname\":\"plan.doc\",\"fSize\":10}");
    }

    private void keep(MessageType.SubType type, String body) {
        // Both messages belong to session t1. The file body is JSON with the file key, name and
        // size.
        IMMessage message = new IMMessage("t1", MessageType.MESSAGE_CHAT, type, body);
        message.setFName("Two");
        Favorites.Companion.getInstance(app).addFavorite(app, "Project A", null, message);
    }

    private static FavoritesActivity start(Intent intent) {
        return Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
    }

    /** The page's list, once it shows count favourites. */
    private static RecyclerView page(FavoritesActivity favorites, int position, int count) {
        McViewPager pager = favorites.findViewById(R.id.viewpager);
        // The fragment the pager adapter holds for the position has the list as its root view.
        RecyclerView list = (RecyclerView) ((FavoritesPagerAdapter) pager.getAdapter()).getItem(position).getView();
        // Requires the adapter count and the laid-out child count to agree, so rows can be clicked
        // by index right after.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    private static SharedPreferences history() {
        // Search history lives in apptest1001's user preferences under user_search_history.
        return PreferencesBean.getInstance().getUserPreferences("apptest1001");
    }

    @Test
    public void tabsListTheKindsAndALongPressDeletes() {
        Activity main = Robolectric.setupActivity(Activity.class);
        // Starts through the Companion helper, so the intent it builds is the one the activity
        // receives.
        FavoritesActivity.Companion.start(main);
        FavoritesActivity favorites = start(shadowOf(main).getNextStartedActivity());
        // Six tabs. Page 1 lists one of the two favourites, and page 0 lists both, with the
        // later-added plan.doc first.
        assertEquals(6, ((android.support.design.widget.TabLayout) favorites.findViewById(R.id.tab_layout)).getTabCount());
        page(favorites, 1, 1);
        RecyclerView all = page(favorites, 0, 2);
        assertEquals("plan.doc", ((TextView) all.getChildAt(0).findViewById(R.id.name)).getText().toString());

        // A long press asks for confirmation, and the positive button deletes the favourite.
        all.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After deletion the All page drops to 1 and page 3 shows none. The store itself also
        // holds 1.
        page(favorites, 0, 1);
        page(favorites, 3, 0);
        assertEquals(1, Favorites.Companion.getInstance(app).list(null, null).blockingFirst().size());
    }

    @Test
    public void searchKeepsTheUsersLast20SearchesUntilCleared() {
        List<String> old = new ArrayList<>();
        // Seeds 20 terms, k1 to k20, the most the history keeps.
        for (int i = 1; i <= 20; i++) {
            old.add("k" + i);
        }
        history().edit().putString("user_search_history", new Gson().toJson(old)).apply();
        FavoritesActivity favorites = start(new Intent(app, FavoritesActivity.class));
        favorites.findViewById(R.id.searchView).performClick();
        FavoritesActivity search = start(shadowOf(favorites).getNextStartedActivity());
        FlexboxLayout chips = search.findViewById(R.id.history_list);
        // Each stored term becomes one chip in the history list.
        await(() -> chips.getChildCount() == 20);

        McSearchView searchView = search.findViewById(R.id.searchView);
        searchView.getEditText().setText("lunch");
        // Searching lunch puts it first and drops the oldest term. The list stays at 20: lunch, k1
        // … k19.
        searchView.getEditText().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Only the text favourite, lunch menu, matches.
        page(search, 0, 1);
        List<String> kept = Arrays.asList(new Gson().fromJson(history().getString("user_search_history", null), String[].class));
        assertEquals(20, kept.size());
        assertEquals("lunch", kept.get(0));
        assertEquals("k19", kept.get(19));

        // Tapping chip 19 runs that chip's search, and page 1 then lists no results.
        chips.getChildAt(19).performClick();
        ((McViewPager) search.findViewById(R.id.viewpager)).setCurrentItem(1);
        page(search, 1, 0);

        // Clearing leaves an empty string in preferences rather than removing the key. It also
        // removes every chip and shows the no-history label.
        search.findViewById(R.id.icon_description).performClick();
        assertEquals("", history().getString("user_search_history", null));
        assertEquals(0, chips.getChildCount());
        assertEquals(search.getString(R.string.p_search_no_search_history), ((TextView) search.findViewById(R.id.label)).getText().toString());
    }

    @Test
    public void oneIsPickedForAChat() throws Exception {
        // The peer connection receives what is sent into the chat as a message push.
        try (ImPeer peer = new ImPeer(im.server, "apptest1002", "android")) {
            Activity chat = Robolectric.setupActivity(Activity.class);
            // Opening for a chat passes the session id t1 through the sid extra.
            FavoritesActivity.Companion.startForChat(chat, new Intent().putExtra("sid", "t1"));
            FavoritesActivity favorites = start(shadowOf(chat).getNextStartedActivity());
            // In chat mode the tabs are hidden and the pager is locked, so only the All page is
            // used.
            assertEquals(View.GONE, favorites.findViewById(R.id.tab_layout).getVisibility());
            assertTrue(((McViewPager) favorites.findViewById(R.id.viewpager)).isLocked());

            // Row 1 is the text favourite. Tapping it sends its body into the chat and then
            // finishes the activity.
            page(favorites, 0, 2).getChildAt(1).performClick();
            assertEquals("lunch menu", peer.push("message").getAsJsonObject("msg").get("body").getAsString());
            await(favorites::isFinishing);
        }
    }
}
