/*
 * Builds the candidate list on an IO thread from the members of the user's teams, deduplicated by
 * account and named from the organisation directory. Picks go into a SelectedViewModel, whose
 * observer refreshes the done button and the check marks. act() reads people back from the
 * selection and runs the chosen action off the main thread behind a loading dialog. It then runs
 * the follow-up the action returned on the main thread and finishes. Extras are set through
 * IntentBuilder and read once in onCreate.
 */
package com.drarezo.contacts.choose;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.TextView;

import com.branoro.activity.McBaseActivity;
import com.branoro.bean.OrganizationBean;
import com.branoro.core.impl.Organization;
import com.branoro.model.OrganizationUser;
import com.branoro.rest.OrgRequestHeaderBuilder;
import com.drarezo.contacts.choose.item.SelectedItem;
import com.drarezo.contacts.choose.item.UserSelectedItem;
import com.drarezo.egxt.R;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.manager.ChatManager;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.manager.SidManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.chat.V5ChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The contact chooser: the people of the user's teams (named as the organisation gives them),
 * picked into the shared selection. actionType says what the choice is for (0: forward the
 * messages to each one's chat, 4: start a group chat with them). With forceMulti people are
 * checked and "done" acts once minSelectedCount are; else a tap acts on the one person.
 */
public class ChooseActivity extends McBaseActivity {

    /**
     * The list is filled once, on the main thread, when the background lookup returns, and stays
     * empty until then.
     */
    private final List<UserSelectedItem> people = new ArrayList<>();
    private SelectedViewModel chooser;
    private int actionType;
    private boolean multi;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Multi mode uses the platform's checkable row and single mode a plain text row. Both
            // layouts have a TextView as root, which the bind step casts to.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(multi
                    ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_1, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            UserSelectedItem person = people.get(position);
            ((TextView) holder.itemView).setText(person.getName());
            // Checks are recomputed from the selection at every bind, and the observer rebinds all
            // rows after each change.
            if (multi) {
                ((Checkable) holder.itemView).setChecked(chooser.getSelectedItems().contains(person));
            }
            holder.itemView.setOnClickListener(v -> {
                // Single mode replaces the selection with this one person and acts at once;
                // minSelectedCount does not apply.
                if (!multi) {
                    chooser.clear();
                    chooser.addSelectedItem(person);
                    act();
                } else if (chooser.getSelectedItems().contains(person)) {
                    chooser.removeSelectedItem(person);
                } else {
                    chooser.addSelectedItem(person);
                }
            });
        }

        @Override
        public int getItemCount() {
            return people.size();
        }
    };

    public static IntentBuilder intent(Context context) {
        return new IntentBuilder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose);
        // The defaults are action 0, single mode, at least one pick, and the user may appear in
        // the list.
        actionType = getIntent().getIntExtra("actionType", 0);
        multi = getIntent().getBooleanExtra("forceMulti", false);
        int min = getIntent().getIntExtra("minSelectedCount", 1);
        boolean own = getIntent().getBooleanExtra("canChooseOwn", true);
        if (getIntent().getBooleanExtra("supportCustomerTitle", false)) {
            // The title changes only on request: the new-group-chat title for action 4 and the
            // forward title for any other action.
            setToolbarTitle(actionType == 4 ? R.string.session_shortcut_new_groupchat : R.string.choose_forward_title);
        }
        chooser = SelectedViewModel.Companion.attachViewModelProvider(this);
        RecyclerView list = findViewById(R.id.choose_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        Button done = findViewById(R.id.choose_done);
        done.setVisibility(multi ? View.VISIBLE : View.GONE);
        done.setOnClickListener(v -> act());
        // Each selection change updates the count on done and enables the button only at min or
        // more picks. With min 2, a single pick leaves it disabled.
        chooser.observe(this, items -> {
            done.setText(getString(R.string.choose_done, items.size()));
            done.setEnabled(items.size() >= min);
            adapter.notifyDataSetChanged();
        });
        // The lookup blocks, so it runs on an IO thread. bindToLifecycle disposes the stream if
        // the activity goes away first, and errors go to ImExceptionConsumer.
        Observable.fromCallable(() -> people(own))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(bindToLifecycle())
                .subscribe(found -> {
                    people.addAll(found);
                    adapter.notifyDataSetChanged();
                }, new ImExceptionConsumer(this));
    }

    /** The members of the user's teams, each once (the user only if own). */
    private List<UserSelectedItem> people(boolean own) {
        // Insertion order keeps team order and then member order. putIfAbsent keeps the first
        // Member seen for an account that appears in several teams.
        Map<String, Member> members = new LinkedHashMap<>();
        for (TeamInfo team : GroupManager.get().getTeams(DataFetchType.LOCAL_REMOTE)) {
            for (Member member : GroupManager.get().getMembers(team.getTeam_id(), DataFetchType.LOCAL_REMOTE)) {
                // With own false, the signed-in user's account is skipped.
                if (own || !member.getAccount().equals(MIMClient.getUsername())) {
                    members.putIfAbsent(member.getAccount(), member);
                }
            }
        }
        String[] uids = members.keySet().toArray(new String[0]);
        // the organisation's people, kept locally; those kept already when it cannot be reached
        Organization.getInstance(this).getUsers(OrgRequestHeaderBuilder.min(), uids)
                .onErrorReturnItem(new ArrayList<>()).blockingSubscribe();
        // The map is read after the blocking fetch above has finished; a uid the organisation does
        // not know gets no entry.
        Map<String, String> names = new HashMap<>();
        for (OrganizationUser user : OrganizationBean.getInstance().getUsersByIds(uids)) {
            names.put(user.getUid(), user.getCn());
        }
        List<UserSelectedItem> people = new ArrayList<>();
        for (Member member : members.values()) {
            String name = names.get(member.getAccount());
            // An empty or missing name falls back to the account id.
            people.add(new UserSelectedItem(member.getAccount(), member.getAppkey(), TextUtils.isEmpty(name) ? member.getAccount() : name));
        }
        return people;
    }

    /** Does the action for the people chosen, then closes. */
    private void act() {
        List<UserSelectedItem> chosen = new ArrayList<>();
        // Only people are acted on; any other kind of item in the selection is skipped.
        for (SelectedItem item : chooser.getSelectedItems()) {
            if (item instanceof UserSelectedItem) {
                chosen.add((UserSelectedItem) item);
            }
        }
        // Action 4 creates a team and every other value forwards. doOnSubscribe sits below
        // subscribeOn, so the loading dialog shows on the thread that calls act. doFinally sits
        // after observeOn, so the dialog hides on the main thread after success, error or
        // disposal.
        Observable.fromCallable(() -> actionType == 4 ? createTeam(chosen) : forward(chosen))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(d -> showLoading())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(this::hideTipsDialog)
                .compose(bindToLifecycle())
                .subscribe(then -> {
                    // The follow-up runs before finish, on the main thread, so it can still start
                    // a chat from this activity's context.
                    then.run();
                    finish();
                }, new ImExceptionConsumer(this));
    }

    /** A team of the user and the people, named after them; its chat opens next. */
    private Runnable createTeam(List<UserSelectedItem> chosen) {
        List<String> names = new ArrayList<>();
        List<String> accounts = new ArrayList<>();
        List<String> appKeys = new ArrayList<>();
        // The user's own name leads the team name but stays out of the member lists. With user Ann
        // and picks Bo and Cy, the team is named "Ann, Bo, Cy".
        names.add(MucSdk.curUserInfo().getName());
        for (UserSelectedItem person : chosen) {
            names.add(person.getName());
            accounts.add(person.getUid());
            appKeys.add(person.getAppKey());
        }
        TeamInfo team = GroupManager.get().createTeam(TextUtils.join(", ", names), accounts, appKeys);
        MessageManager.get().createTeamMsg(team);
        // Creating the team runs on the IO thread; the chat opens only through this Runnable,
        // which act runs on the main thread.
        return () -> V5ChatActivity.intent(this).sid(team.getTeam_id()).name(team.getName()).uid(team.getTeam_id()).start();
    }

    /** Sends the messages again, as the user's, to each person's chat. */
    @SuppressWarnings("unchecked")
    private Runnable forward(List<UserSelectedItem> chosen) {
        for (UserSelectedItem person : chosen) {
            // Each person's chat sid is derived from both accounts and both app keys.
            String sid = SidManager.get().createUniqueSid(SidManager.get().getChatSid(MIMClient.getUsername(), person.getUid()),
                    MIMClient.getAppKey(), person.getAppKey());
            // The messages extra must be set, as IntentBuilder.messages does, whenever actionType
            // is not 4.
            for (IMMessage message : (List<IMMessage>) getIntent().getSerializableExtra("messages")) {
                // Each copy keeps the original's sub type and body but is typed as a one-to-one
                // chat message in the person's session.
                ChatManager.get().send(new IMMessage(sid, MessageType.MESSAGE_CHAT, message.getMessageSubType(), message.getBody()));
            }
        }
        // A forward has no follow-up, so act just finishes.
        return () -> {
        };
    }

    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;

        IntentBuilder(Context context) {
            this.context = context;
            intent = new Intent(context, ChooseActivity.class);
        }

        public IntentBuilder actionType(int actionType) {
            intent.putExtra("actionType", actionType);
            return this;
        }

        public IntentBuilder supportCustomerTitle(boolean support) {
            intent.putExtra("supportCustomerTitle", support);
            return this;
        }

        public IntentBuilder minSelectedCount(int count) {
            intent.putExtra("minSelectedCount", count);
            return this;
        }

        public IntentBuilder forceMulti(boolean forceMulti) {
            intent.putExtra("forceMulti", forceMulti);
            return this;
        }

        public IntentBuilder canChooseOwn(boolean canChooseOwn) {
            intent.putExtra("canChooseOwn", canChooseOwn);
            return this;
        }

        public IntentBuilder messages(List<IMMessage> messages) {
            // The copy into an ArrayList makes the value Serializable, so the Serializable form of
            // putExtra is used.
            intent.putExtra("messages", new ArrayList<>(messages));
            return this;
        }

        public Intent get() {
            return intent;
        }

        public void start() {
            context.startActivity(intent);
        }
    }
}
