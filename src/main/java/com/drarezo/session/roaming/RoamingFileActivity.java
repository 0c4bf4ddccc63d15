/*
 * Lists the file messages of one conversation, named by the "sid" intent extra, and sorts them
 * into category tabs. onCreate sets up the list and its swipe-to-delete rows, then calls
 * initSearch, initTab and loadFileMessage in that order, so the tabs exist before the background
 * load sorts messages into them. Loaded messages are kept both in originalList and in each Tab's
 * own messageList, and tapping a tab shows that tab's list. In search mode, which is a second
 * instance started with the search flag, a keyword re-sorts the matching part of originalList into
 * the tabs. A remote role lookup decides whether rows can be swiped to delete.
 */
package com.drarezo.session.roaming;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.decorate.WebLinkHelper;
import com.drarezo.egxt.R;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.manager.ChatManager;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.manager.MessageManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.IMRawColumn;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.MessageType;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.session.activity.ChatFileActivity;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.McSearchView;
import com.drarezo.widget.sticky.decoration.StickyRecyclerHeadersDecoration;
import com.branoro.activity.McBaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RoamingFileActivity extends McBaseActivity {

    private static final String TRANSITION_TAB = "tab";
    private static final String TRANSITION_SEARCH = "search";
    private static final String TRANSITION_APPBAR = "appbar";
    /**
     * Intent extra key: a true value opens this screen as the search page. It has the same text as
     * TRANSITION_SEARCH, but the two are used for different things.
     */
    private static final String EXTRA_SEARCH = "search";
    private String mSid;
    /**
     * Order matters here. Index 0 is the all-files tab, which the catch-all tab's check skips, and
     * the catch-all tab sits last so that the specific tabs are filled before it looks at them.
     * initTab replaces this list.
     */
    private List<Tab> tabs = new ArrayList<>();
    @BindView(R.id.list)
    RecyclerView list;
    @BindView(R.id.tab_layout)
    RecyclerView tabLayout;
    @BindView(R.id.search_view)
    McSearchView searchView;
    @BindView(R.id.appbar)
    AppBarLayout appbar;
    private RoamingFileTabAdapter tabAdapter;
    RoamingFileListAdapter mAdapter;

    /**
     * Every loaded file message, unfiltered. Each search filters from this list rather than from
     * the tabs, so an earlier keyword does not narrow a later one.
     */
    private List<IMMessage> originalList = new ArrayList<>();


    @Override
    protected void initActionbar(@NonNull Toolbar toolbar) {
        super.initActionbar(toolbar);
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_session_activity_roaming_file);
        ButterKnife.bind(this);
        ViewCompat.setTransitionName(searchView, TRANSITION_SEARCH);
        ViewCompat.setTransitionName(tabLayout, TRANSITION_TAB);
        ViewCompat.setTransitionName(appbar, TRANSITION_APPBAR);
        mSid = getIntent().getStringExtra("sid");
        mAdapter = new RoamingFileListAdapter();
        mAdapter.setOnItemClickListener(new RoamingFileListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RoamingFileListAdapter.ItemViewHolder holder, IMMessage item) {
                // Copying the incoming intent carries its extras, such as "sid", over to
                // ChatFileActivity along with the tapped message.
                Intent intent = new Intent(getIntent());
                intent.setComponent(new ComponentName(RoamingFileActivity.this.getContext(), ChatFileActivity.class));
                intent.putExtra("message", item);
                startActivity(intent);
            }

            @Override
            public void onItemDelete(RoamingFileListAdapter.ItemViewHolder holder, IMMessage item) {
                // First tap arms the delete button, second tap recalls the message
                if (holder.getDeleteBtn().isSelected()) {
                    // The recall runs on the io thread. The tips dialog is hidden whether the
                    // recall succeeds or fails, and the list and tabs are updated only on success.
                    Observable.fromCallable(() -> {
                        ChatManager.get().recall(item, MucSdk.curUserInfo().getName(),
                                MessageType.SubType.MESSAGE_NOTIFICATION_NORMAL_P2P_MSG_CANCEL2);
                        return true;
                    })
                            .subscribeOn(Schedulers.io())
                            .compose(RoamingFileActivity.this.bindToLifecycle())
                            .doOnTerminate(() -> hideTipsDialog())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(aNull -> {
                                        // The row is removed by its message, wherever it stands
                                        // (if shown) when the recall completes.
                                        mAdapter.remove(item);
                                        // The recalled file leaves the tabs too, so it does not
                                        // come back on a tab switch or a search.
                                        originalList.remove(item);
                                        for (Tab tab : tabs) {
                                            tab.messageList.remove(item);
                                        }
                                        tabAdapter.notifyDataSetChanged();
                                    },
                                    new ImExceptionConsumer(getContext()) {
                                        @Override
                                        public void onError(String code, String msg) {
                                            super.onError(code, msg);
                                        }
                                    });

                } else {
                    // First tap: the button becomes a confirmation and is marked selected, so the
                    // next tap on it takes the recall branch.
                    holder.getDeleteBtn().setText(R.string.p_session_confirm_delete);
                    holder.getOptionLayout().flash(holder.getDeleteBtn());
                    holder.getDeleteBtn().setSelected(true);
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        StickyRecyclerHeadersDecoration headersDecor = new StickyRecyclerHeadersDecoration(mAdapter);
        list.addItemDecoration(new Divider());
        list.addItemDecoration(headersDecor);
        list.setAdapter(mAdapter);
        McEmptyLayout.bindTarget(list).bindAdapter(mAdapter)
                .setStateAppearance(McEmptyLayout.STATE_EMPTY, R.string.mc_empty_layout_no_content, R.drawable.mc_ui_ic_empty_layout_no_content);

        initSearch();
        initTab();
        loadFileMessage();

        // Only members with role "1" may swipe to delete files
        Observable.fromCallable(() -> GroupManager.get()
                .getMember(mSid, MucSdk.uid(), MucSdk.appKey(), DataFetchType.REMOTE).getRole())
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(role -> mAdapter.setEnableSwipe("1".equals(role))
                        , new ImExceptionConsumer() {
                            // Errors are ignored, so a failed lookup leaves the adapter's swipe
                            // setting untouched.
                            @Override
                            public void onError(String msgCode, String msg) {

                            }
                        });

    }

    /**
     * Sets up the search bar in one of two modes, chosen by the search extra: either this is the
     * search page itself, or it is a plain bar that launches that page.
     */
    private void initSearch() {
        if (getIntent().getBooleanExtra(EXTRA_SEARCH, false)) {
            // On the search page the toolbar is hidden and the bar is editable, with a cancel
            // button that leaves the page.
            getToolbar().setVisibility(View.GONE);
            searchView.setInputEnable(true);
            searchView.showCancelButton(true);
            searchView.setOnCancelListener(v -> onBackPressed());
            searchView.getEditText().setOnEditorActionListener((v, actionId, event) -> {
                // On the keyboard's search action, the keyword refilters originalList into every
                // tab (synchronously, see filterByKeyword). The tab counts then refresh, and the
                // current tab's new list is shown with the keyword. Any other action only drops
                // focus and returns false.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = v.getText().toString();
                    filterByKeyword(originalList, keyword);
                    tabAdapter.notifyDataSetChanged();
                    if (tabAdapter.getCurTab() != null) {
                        mAdapter.setData(tabAdapter.getCurTab().messageList, keyword);
                    }
                    return true;
                } else {
                    searchView.getEditText().clearFocus();
                    return false;
                }
            });

            // Runs when the main thread's queue first goes idle after creation and clicks the
            // bar's label. Returning false removes the handler, so it fires only once.
            Looper.myQueue().addIdleHandler(() -> {
                searchView.findViewById(R.id.search_bar_label).performClick();
                return false;
            });
        } else {
            // On the normal page, tapping the bar opens a second instance of this activity in
            // search mode.
            searchView.setOnClickListener(v -> {
                toSearch(RoamingFileActivity.this);
            });
        }
    }

    /**
     * Starts the search page with all of this page's extras, so it gets the same "sid", plus the
     * search flag. From Lollipop on, the search view is animated as a shared element, and its name
     * matches the one the new page gives its own search view in onCreate.
     */
    private void toSearch(RoamingFileActivity activity) {
        Intent intent = new Intent(activity, RoamingFileActivity.class);
        if (getIntent() != null && getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        intent.putExtra(EXTRA_SEARCH, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity,
                    Pair.create(searchView, TRANSITION_SEARCH)).toBundle());
        } else {
            activity.startActivity(intent);
        }
    }


    /**
     * Builds seven tabs: all files, five tabs matched by MIME type or file suffix, and a final
     * catch-all. The first tab starts selected, and tapping any tab calls switchTab.
     */
    private void initTab() {
        tabs = new ArrayList<>();
        tabs.add(new Tab(getString(R.string.p_session_roaming_file_tab_all)));
        tabs.add(new Tab(getString(R.string.p_session_roaming_file_tab_word), "application/msword", true));
        tabs.add(new Tab(getString(R.string.p_session_roaming_file_tab_excel), "application/vnd.ms-excel", true));
        tabs.add(new Tab(getString(R.string.p_session_roaming_file_tab_ppt), "application/vnd.ms-powerpoint", true));
        tabs.add(new Tab(getString(R.string.p_session_roaming_file_tab_pdf), "application/pdf", true));
        // MIME types are null here, so only the suffix decides: "a.zip" yields "zip" and matches,
        // while "a.ZIP" yields "ZIP" and does not.
        tabs.add(new Tab(getString(R.string.p_session_roaming_file_tab_zip), null, new String[]{"zip", "rar", "7z"}, true));
        // Catches every message not already held by one of the specific tabs
        tabs.add(new Tab(getString(R.string.p_session_roaming_file_tab_other), "", true) {
            @Override
            public boolean suit(IMMessage message) {
                // The loop starts at 1 to skip the all-files tab, which holds every named file.
                // This override has no file-name check, unlike the base suit, so a message with no
                // file element or no name lands here.
                for (int i = 1; i < tabs.size(); i++) {
                    if (tabs.get(i).contain(message)) {
                        return false;
                    }
                }
                return true;
            }
        });
        tabAdapter = new RoamingFileTabAdapter(tabs);
        tabAdapter.setCurTab(tabs.get(0));
        tabLayout.setAdapter(tabAdapter);
        tabLayout.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        tabAdapter.setOnItemClickListener(((holder, item, position) -> {
            switchTab(item);
        }));
    }

    /**
     * Marks the tapped tab as current and refreshes the tab strip. It then closes any open swipe
     * menus before showing that tab's own message list.
     */
    private void switchTab(Tab item) {
        tabAdapter.setCurTab(item);
        tabAdapter.notifyDataSetChanged();
        mAdapter.closeAllItems();
        mAdapter.setData(item.messageList);

    }

    /**
     * Blocks a second load while one is running. It is set inside the background callable and
     * cleared in onFinal.
     */
    private boolean isLoading = false;

    /**
     * Loads this conversation's file messages from the local message store, newest first. It keeps
     * only visible, undeleted chat-file messages whose delivery state is not 3. On the io thread
     * the result replaces originalList and is sorted into the tabs; on the main thread it is added
     * to the list and the tab counts refresh.
     */
    private void loadFileMessage() {
        if (isLoading) {
            return;
        }
        Observable.fromCallable(() -> {
            isLoading = true;
            List<IMRawColumn> rawColumnList = MessageManager.get().query("SELECT * FROM Message WHERE sid = ? AND visible = 1 " +
                            "AND msgDeliveryState <> 3 AND type = ? AND subtype = ? AND msgIsDeleted = 0 AND visible = 1 ORDER BY timestamp DESC",
                    mSid, String.valueOf(MessageType.MESSAGE_CHAT.getTypeValue()), String.valueOf(MessageType.SubType.MESSAGE_CHAT_FILE.getValue()));
            ArrayList<IMMessage> messageList = new ArrayList<>();
            // A null query result is treated as no messages, which gives an empty list.
            if (rawColumnList != null) {
                for (IMRawColumn column : rawColumnList) {
                    messageList.add(MessageManager.get().parse(column, new IMMessage()));
                }
            }
            originalList = messageList;
            return messageList;
        })
                .map(imMessages -> {
                    // Tabs are the outer loop so that the specific tabs already hold their matches
                    // when the catch-all tab runs its check. A message can go into several tabs;
                    // for example, one matching the PDF type goes into both the all-files tab and
                    // the PDF tab.
                    for (Tab tab : tabs) {
                        for (IMMessage iMMessage : imMessages) {
                            if (tab.suit(iMMessage)) {
                                tab.add(iMMessage);
                            }
                        }
                    }
                    return imMessages;
                })
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<List<IMMessage>>(getContext()) {
                    @Override
                    public void onSuccess(List<IMMessage> list) throws Exception {
                        // The full list goes to the adapter, which matches the all-files tab
                        // selected in initTab.
                        mAdapter.addAll(list);
                        // the tabs' counts, now that the files are sorted into them
                        tabAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        MLog.e(throwable);
                    }

                    @Override
                    public void onFinal() {
                        isLoading = false;
                    }

                    // Reporting is left empty; failures are only logged by onFailed.
                    @Override
                    public void report(Context context, Throwable throwable) {

                    }
                });
    }

    /**
     * Refills every tab with the messages whose file name contains the keyword. There is no
     * subscribeOn, so the chain runs synchronously on the caller's thread and the tabs are updated
     * by the time this returns. An empty keyword keeps every message. Otherwise a message needs a
     * file element and the keyword in either the element's name or the message's own file name,
     * case-sensitively: "rep" matches "report.pdf" but not "Report.pdf".
     */
    private void filterByKeyword(List<IMMessage> imMessages, String keyword) {
        if (imMessages == null) {
            imMessages = new ArrayList<>();
        }
        Observable.fromIterable(imMessages)
                .filter(iMMessage -> {
                    if (TextUtils.isEmpty(keyword)) {
                        return true;
                    } else {
                        IMElementFile elementFile = ImMessageFileHelper.elementFile(iMMessage);
                        return elementFile != null && ((elementFile.fName != null && elementFile.fName.contains(keyword))
                                || (iMMessage.getFName() != null && iMMessage.getFName().contains(keyword)));
                    }
                }).toList().map(filterList -> {
            for (Tab tab : tabs) {
                // Each tab is emptied and refilled in list order, so the catch-all tab checks
                // against the specific tabs' new contents.
                tab.clear();
                for (IMMessage iMMessage : filterList) {
                    if (tab.suit(iMMessage)) {
                        tab.add(iMMessage);
                    }
                }
            }
            return filterList;
        }).subscribe();
    }

    /**
     * One category of files: its title, its optional matching rules and the messages that met
     * them. When both rule arrays are null, it accepts any message that has a file name.
     */
    public static class Tab {
        public String title;
        public String[] mimeTypes;
        public String[] suffixes;
        /**
         * The enclosing activity reads this list directly: it removes recalled messages from it
         * and passes it to the list adapter.
         */
        private List<IMMessage> messageList = new ArrayList<>();
        public boolean showCount;

        public Tab(String title) {
            this.title = title;
        }

        /**
         * Wraps a single MIME type in a one-element array.
         */
        public Tab(String title, String mimeType, boolean showCount) {
            this.title = title;
            this.mimeTypes = new String[]{mimeType};
            this.showCount = showCount;
        }

        public Tab(String title, String[] mimeTypes, boolean showCount) {
            this.title = title;
            this.mimeTypes = mimeTypes;
            this.showCount = showCount;
        }

        public Tab(String title, String[] mimeTypes, String[] suffixes, boolean showCount) {
            this.title = title;
            this.mimeTypes = mimeTypes;
            this.suffixes = suffixes;
            this.showCount = showCount;
        }

        /**
         * Accepts a message only when it has a file element with a non-empty name and one of the
         * rules matches. MIME types are checked first, against the type WebLinkHelper derives from
         * the file name.
         */
        public boolean suit(IMMessage iMMessage) {
            IMElementFile elementFile = ImMessageFileHelper.elementFile(iMMessage);

            if (elementFile == null || TextUtils.isEmpty(elementFile.fName)) {
                return false;
            } else if (mimeTypes == null && suffixes == null) {
                return true;
            } else {
                if (mimeTypes != null) {
                    for (String s : mimeTypes) {
                        if (TextUtils.equals(WebLinkHelper.INSTANCE
                                .getMimeTypeByUrl(elementFile.fName), s)) {
                            return true;
                        }
                    }
                }

                if (suffixes != null) {
                    // The suffix is the text after the last dot. With no dot, lastIndexOf gives
                    // -1, so the whole name is compared; for example, "readme" is compared as
                    // "readme". A name ending in a dot gives an empty suffix and is rejected.
                    String suffix = elementFile.fName.substring(elementFile.fName.lastIndexOf(".") + 1);
                    if (TextUtils.isEmpty(suffix)) {
                        return false;
                    }
                    for (String s : suffixes) {
                        if (TextUtils.equals(suffix, s)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        public void add(IMMessage message) {
            messageList.add(message);
        }

        /**
         * Matching uses IMMessage equality through List.contains. The catch-all tab calls this on
         * the other tabs.
         */
        protected boolean contain(IMMessage message) {
            return messageList.contains(message);
        }

        public int getCount() {
            return messageList.size();
        }

        public void clear() {
            messageList.clear();
        }


    }


    // Adds a top gap where a new header section begins
    private class Divider extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // A view without an adapter position gets -1, and position 0 has no row above it, so
            // neither gets a gap. Otherwise a 20-pixel top gap separates rows whose header id
            // differs from the row above.
            int position = parent.getChildAdapterPosition(view);
            RoamingFileListAdapter adapter = (RoamingFileListAdapter) parent.getAdapter();
            if (position > 0 && adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)) {
                outRect.set(0, 20, 0, 0);
            }

        }
    }

    /**
     * Title resource for the action bar, though the search page hides the toolbar.
     */
    @Override
    public int getActionBarTitle() {
        return R.string.p_session_roaming_title_search_by_file;
    }
}
