/*
 * Looks up groups whose names contain the typed text and opens the chosen group's chat. The launch
 * extra picks where the group list comes from: stored groups or the server. The list is loaded
 * once off the main thread into teams. Each edit of the input, and the load's arrival, reruns
 * filter. filter refills found and the adapter's names together, so a row's position indexes
 * found. After a pick, an event is posted and the screen finishes.
 */
package com.drarezo.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.branoro.activity.McBaseActivity;
import com.drarezo.egxt.R;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.session.chat.V5ChatActivity;
import com.drarezo.session.events.GroupResultClickEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Finds groups by name: the user's groups as stored (searchGroup) or as the IM server has them
 * (searchRemoteGroup). A found group's chat opens, and the screens it was found from are told.
 */
public class V5SearchActivity extends McBaseActivity {

    /**
     * Only its presence as true selects the remote fetch; a missing extra reads as false.
     */
    private static final String EXTRA_REMOTE = "remote";

    /**
     * All groups fetched for this screen; filled once when the load arrives, never cleared.
     */
    private final List<TeamInfo> teams = new ArrayList<>();
    /**
     * The groups now shown, in the same order as the adapter's names, so a clicked row's position
     * maps straight to its group.
     */
    private final List<TeamInfo> found = new ArrayList<>();
    private ArrayAdapter<String> names;

    public static void searchGroup(Activity activity) {
        activity.startActivity(new Intent(activity, V5SearchActivity.class));
    }

    public static void searchRemoteGroup(Activity activity) {
        activity.startActivity(new Intent(activity, V5SearchActivity.class).putExtra(EXTRA_REMOTE, true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_v5_search);
        EditText keyword = findViewById(R.id.search_input);
        ListView list = findViewById(R.id.search_list);
        names = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(names);
        // position is valid for found because filter adds to found and names in the same step.
        list.setOnItemClickListener((parent, view, position, id) -> {
            TeamInfo team = found.get(position);
            // The team id serves as both the session id and the uid of the chat.
            V5ChatActivity.intent(this).sid(team.getTeam_id()).name(team.getName()).uid(team.getTeam_id()).start();
            // GroupActivity subscribes to this event and finishes, so the group list closes along
            // with this screen.
            EventBus.getDefault().post(new GroupResultClickEvent());
            finish();
        });
        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit refilters the whole loaded list.
                filter(s.toString());
            }
        });
        DataFetchType from = getIntent().getBooleanExtra(EXTRA_REMOTE, false) ? DataFetchType.REMOTE : DataFetchType.LOCAL;
        Observable.fromCallable(() -> GroupManager.get().getTeams(from))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(all -> {
                    teams.addAll(all);
                    // Applies whatever was typed while the load ran; before it arrived, filter ran
                    // over an empty list.
                    filter(keyword.getText().toString());
                }, new ImExceptionConsumer(this));
    }

    /**
     * Case-insensitive substring match on the trimmed keyword; teams with no name are skipped. An
     * empty or all-space keyword matches every named team, because contains("") is true. For
     * example, "  Dev " matches "devops team".
     */
    private void filter(String keyword) {
        found.clear();
        names.clear();
        for (TeamInfo team : teams) {
            if (team.getName() != null && team.getName().toLowerCase().contains(keyword.trim().toLowerCase())) {
                found.add(team);
                names.add(team.getName());
            }
        }
    }
}
