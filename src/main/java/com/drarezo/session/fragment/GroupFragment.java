/*
 * Shows the user's groups in a RecyclerView as two lists below a search header: groups whose owner
 * is the current user, and all others. Once the activity exists, initAdapter builds both list
 * adapters, wraps them in the header adapter, loads data, and registers for team events, each of
 * which reloads the local team list on an IO thread and refreshes the merged adapter. Choosing an
 * option on a group enters multi-select, where the delete button dismisses or leaves the selected
 * groups, and cancelMulSelect restores the normal screen. Groups whose client custom JSON has coco
 * open show a coco dialog instead.
 */
package com.drarezo.session.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drarezo.coco.CocoHelperKt;
import com.drarezo.contacts.adapter.GroupListAdapter;
import com.drarezo.contacts.adapter.GroupsAdapter;
import com.drarezo.contacts.choose.item.GroupSelectedItem;
import com.drarezo.decorate.WaterMarkHelperKt;
import com.drarezo.egxt.R;
import com.drarezo.http.rx.McObserver;
import com.drarezo.im.api.MIMClient;
import com.drarezo.im.api.exception.ImExceptionConsumer;
import com.drarezo.im.api.listener.TeamListener;
import com.drarezo.im.api.listener.TeamLoadedListener;
import com.drarezo.im.api.manager.GroupManager;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.Member;
import com.drarezo.im.api.model.TeamInfo;
import com.drarezo.im.api.type.DataFetchType;
import com.drarezo.im.api.type.StatusCode;
import com.drarezo.log.MLog;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.search.V5SearchActivity;
import com.drarezo.session.activity.GroupActivity;
import com.drarezo.util.ToastUtils;
import com.drarezo.widget.McEmptyLayout;
import com.drarezo.widget.adapter.MergeAdapter;
import com.drarezo.widget.sticky.layoutmanager.StickyHeadersLinearLayoutManager;
import com.branoro.adapter.HeaderAdapter;
import com.branoro.bean.DifferentBean;
import com.branoro.bean.ErrorTipBean;
import com.branoro.fragment.McBaseFragment;
import com.branoro.widget.watermark.WaterMarkDrawable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 群组列表
 */
public class GroupFragment extends McBaseFragment implements TeamListener {
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;


    /**
     * Index 0 holds the groups the current user owns and index 1 holds the rest, as split by
     * getGroupData. onOptionClick treats position 0 as the owned list and any other value as the
     * other list.
     */
    GroupListAdapter[] groupsAdapters = new GroupListAdapter[2];
    /**
     * Hosts the search header and both list adapters. getGroupData hands it to its observer as a
     * MergeAdapter.
     */
    HeaderAdapter headerAdapter;
    /**
     * Visible only while multi-select is active.
     */
    @BindView(R.id.select_layout)
    View select_layout;
    @BindView(R.id.action_delete)
    Button action_delete;

    public static GroupFragment newInstance() {
        return new GroupFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment returns the view for the
        // framework to attach.
        View contentView = inflater.inflate(com.drarezo.egxt.R.layout.fragment_group_list, container, false);
        ButterKnife.bind(this, contentView);

        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // afterViews needs getView() and the views bound in onCreateView, so it runs after both
        // exist.
        super.onActivityCreated(savedInstanceState);
        afterViews();
    }

    private void afterViews() {
        // The watermark needs the org setting to be on and a non-empty watermark string.
        if (DifferentBean.getInstance().showOrgWaterMark()) {
            String waterMark = WaterMarkHelperKt.getWaterMarkOrg();
            if (!TextUtils.isEmpty(waterMark)) {
                Drawable drawable = new WaterMarkDrawable(waterMark);
                // View.setForeground is only available from API 23, so on older devices no
                // watermark is drawn.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getView().setForeground(drawable);
                }
            }
        }
        recyclerView.setLayoutManager(new StickyHeadersLinearLayoutManager<>(getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Runs after the layout manager is set, and initAdapter also starts the first data load.
        initAdapter();

    }


    @Override
    public void creatorChange(String team_id, String newCreatorId, String nativeCustomInfo) {
        getGroupData();
    }


    @Override
    public void dismissed(String team_id, String caller_id, String callerIdentity) {
        getGroupData();
    }

    /**
     * A created event only reloads while the fragment is resumed. Otherwise the new group appears
     * only after a later reload.
     */
    @Override
    public void created(TeamInfo team) {
        if (isResumed()) {
            getGroupData();
        }
    }

    @Override
    public void infoChange(TeamInfo team) {
        getGroupData();
    }

    @Override
    public void p2pJoined(TeamInfo team, IMMessage message) {
        if (isResumed()) {
            getGroupData();
        }
    }


    @Override
    public void quit(String team_id, String quit_id, String quiter, String teamName) {
        getGroupData();
    }


    private void initAdapter() {
        // Both adapters start with a null list until getGroupData sets their lists.
        groupsAdapters[0] = new GroupListAdapter(0, null);
        groupsAdapters[1] = new GroupListAdapter(1, null);
        GroupListAdapter.OnItemClickListener onItemClickListener = new GroupListAdapter.OnItemClickListener() {
            @Override
            public void onTitleClickListener(GroupListAdapter adapter, int position, boolean isExpand, View view) {
                // Runs synchronously on the calling thread. For example, with a list height of
                // 1000, minCenter is 500: a title at top 700 scrolls up by 200, while a title at
                // top 400 maps to 0 and is filtered out.
                Observable.just(view)
                        .map(view1 -> {
                            int minCenter = recyclerView.getHeight() / 2;
                            return view.getTop() > minCenter ? view.getTop() - minCenter : 0;
                        })
                        .filter(integer -> integer > 0 && !isExpand)
                        // 展开点击时需要向上滚动到合适的位置
                        .doOnNext(scrollDistance -> {
                            // The scroll only happens when isExpand is false and the title sits
                            // below the list's middle. It is posted 300 ms later rather than done
                            // at once.
                            recyclerView.postDelayed(() -> {
                                recyclerView.smoothScrollBy(0, scrollDistance);

                            }, 300);
                        })
                        .subscribe();

            }

            @Override
            public void onItemClick(GroupListAdapter adapter, GroupsAdapter.ItemHolder holder, GroupSelectedItem entity) {

            }
        };
        // Swipe actions act on a single group right away, with no confirmation dialog.
        GroupListAdapter.OnSwipeClickListener swipeClickListener = new GroupListAdapter.OnSwipeClickListener() {

            @Override
            public void dismiss(TeamInfo entity, int position) {
                dismissGroup(entity);

            }

            @Override
            public void leave(TeamInfo entity, int position) {
                leaveGroup(entity);
            }

            // Returns true only after showing the coco dialog for a coco group, and false for any
            // other group.
            @Override
            public boolean onClick(TeamInfo info, int position) {
                if (isCoco(info)) {
                    showCoCoDialog(info);
                    return true;
                }
                return false;
            }

        };
        GroupListAdapter.OnOptionSelectClickListener onOptionSelectClickListener = new GroupListAdapter.OnOptionSelectClickListener() {
            @Override
            public void onOptionClick(GroupListAdapter.GroupChildHolder holder, TeamInfo entity, int position) {

                // Starting selection in one list turns off swiping in the other list and labels
                // the delete button "dismiss" for the owned list or "leave" for the joined list.
                GroupListAdapter picked = null;
                if (position == 0) {
                    groupsAdapters[1].setSwipeEnable(false);
                    action_delete.setText(getString(R.string.p_session_dissmiss_group));
                    picked = groupsAdapters[0];
                } else {
                    action_delete.setText(getString(R.string.p_session_leave_group));
                    groupsAdapters[0].setSwipeEnable(false);
                    picked = groupsAdapters[1];
                }

                // A coco group starts the selection mode but is not added to the selected set.
                if (!isCoco(entity)) {
                    picked.getSelectedSet().add(entity.getTeam_id());

                }

                ((GroupActivity) getActivity()).getNavigationButton().setOnClickListener(view -> cancelMulSelect());
                ((GroupActivity) getActivity()).getNavigationButton().setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                ((GroupActivity) getActivity()).getNavigationButton().setText(android.R.string.cancel);
                ((GroupActivity) getActivity()).getMenu().findItem(R.id.action_more).setVisible(false);
                // The search header stays hidden until cancelMulSelect posts it back.
                headerAdapter.setVisible(false);
                select_layout.setVisibility(View.VISIBLE);
                action_delete.setOnClickListener(view -> {
                    // Which dialog opens depends on the owner of the entity that started
                    // selection. A group with no owner is a joined one, as in getGroupData.
                    if (TextUtils.equals(entity.getOwner(), MucSdk.uid())) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.p_contacts_group_multi_dismiss_message)
                                .setPositiveButton(R.string.p_session_dissmiss_group, (dialog, which) -> {
                                    // Only groups that are both in the owned adapter's current
                                    // list and in its selected set are dismissed. Each dismissal
                                    // is a separate asynchronous request.
                                    Set<String> ownerSelected = groupsAdapters[0].getSelectedSet();
                                    for (TeamInfo groupEntity : groupsAdapters[0].getGroupList()) {
                                        if (ownerSelected.contains(groupEntity.getTeam_id())) {
                                            dismissGroup(groupEntity);
                                        }
                                    }
                                    // Selection ends once the requests are issued, without waiting
                                    // for them to finish.
                                    cancelMulSelect();
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();

                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.p_contacts_group_multi_exit_message)
                                .setPositiveButton(R.string.p_session_leave_group, (dialog, which) -> {
                                    Set<String> joinedSelected = groupsAdapters[1].getSelectedSet();
                                    for (TeamInfo group : groupsAdapters[1].getGroupList()) {
                                        // Groups for which isDepartGroup() is true are skipped
                                        // even when they are selected.
                                        if (joinedSelected.contains(group.getTeam_id()) && !group.isDepartGroup()) {
                                            leaveGroup(group);
                                        }
                                    }
                                    cancelMulSelect();

                                }).setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                });
            }

            @Override
            public boolean onCheckClick(GroupListAdapter.GroupChildHolder holder, TeamInfo entity, int position) {
                if (isCoco(entity)) {
                    showCoCoDialog(entity);
                    return true;
                }
                return false;
            }


        };
        groupsAdapters[0].setOnItemClickListener(onItemClickListener);
        groupsAdapters[1].setOnItemClickListener(onItemClickListener);
        groupsAdapters[0].setOnSwipeClickListener(swipeClickListener);
        groupsAdapters[1].setOnSwipeClickListener(swipeClickListener);
        groupsAdapters[0].setOnOptionSelectClickListener(onOptionSelectClickListener);
        groupsAdapters[1].setOnOptionSelectClickListener(onOptionSelectClickListener);

        // The header uses the gray search layout and sits above both group adapters.
        headerAdapter = new HeaderAdapter(com.drarezo.egxt.R.layout.view_mc_gray_common_search, groupsAdapters);
        headerAdapter.getHeaderViewAdapter().setOnItemClickListener(view -> {
            V5SearchActivity.searchGroup(getActivity());
        });
        recyclerView.setAdapter(headerAdapter);
        // Data loads once here, and later reloads come only from the team events registered below.
        getGroupData();
        // A failed team load only hides the tips dialog, and the fragment itself is registered for
        // team events tied to its lifecycle.
        MIMClient.registerListener(getLifecycle(), new TeamLoadedListener() {
            @Override
            public void failed() {
                hideTipsDialog();
            }
        });
        MIMClient.registerListener(getLifecycle(), this);


    }

    private void getGroupData() {
        // Teams are read from local storage on the IO thread, and the loading indicator is shown
        // when the subscription starts.
        Observable.fromCallable(() -> GroupManager.get().getTeams(DataFetchType.LOCAL))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(disposable -> showLoading())
                .map(list -> {
                    List<TeamInfo> ownerTeams = new ArrayList<>();
                    List<TeamInfo> normalTeams = new ArrayList<>();
                    for (TeamInfo info : list) {
                        // Any group whose owner is not exactly the current uid, including one with
                        // no owner, goes into the joined list.
                        if (TextUtils.equals(info.getOwner(), MucSdk.uid())) {
                            ownerTeams.add(info);
                        } else {
                            normalTeams.add(info);
                        }
                    }
                    // The adapter lists are replaced on the IO thread, and notifyDataSetChanged
                    // follows later on the main thread.
                    groupsAdapters[0].setGroupList(ownerTeams);
                    groupsAdapters[1].setGroupList(normalTeams);
                    return headerAdapter;
                })
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new McObserver<MergeAdapter>(getContext()) {
                    @Override
                    public void onSuccess(MergeAdapter obj) {
                        obj.notifyDataSetChanged();
                        // The empty state is shown whenever the merged adapter has five or fewer
                        // items, not only when it has none.
                        show(obj.getItemCount() <= 5);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        MLog.e(e);
                        // A failed load also shows the empty state and hides the list.
                        show(true);

                    }

                    @Override
                    public void report(Context context, Throwable throwable) {
                        MLog.e(throwable);
                    }

                    @Override
                    public void onFinal() {
                        // Hides the loading indicator shown in doOnSubscribe.
                        hideTipsDialog();
                    }

                    private void show(boolean empty) {
                        McEmptyLayout emptyLayout = McEmptyLayout.bindTarget(recyclerView);
                        emptyLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
                        emptyLayout.setStateAppearance(0, getString(R.string.p_session_no_group_tip));
                        // The list is made INVISIBLE rather than GONE, so it keeps its layout
                        // space behind the empty view.
                        recyclerView.setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
                    }
                });
    }

    /**
     * subscribeOn applies to the whole chain, so the filter and the dismiss call both run on the
     * IO thread. When logged out while attached, the request is dropped with a toast. The login
     * check is skipped when no activity is attached.
     */
    final void dismissGroup(TeamInfo entity) {
        Observable.just(entity)
                .filter(groupEntity -> {
                    // Shows the dismiss-failed toast and drops the request when logged out while
                    // attached. The login check is skipped when no activity is attached.
                    if (getActivity() != null && MIMClient.getStatus() != StatusCode.LOGIN_SUCCESS) {
                        ToastUtils.showShort(getActivity(), R.string.p_session_dissmiss_group_failed);
                        return false;
                    }
                    return true;
                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .doOnNext(groupEntity -> GroupManager.get().dismiss(groupEntity.getTeam_id(), MIMClient.getUsername()))
                .subscribe(groupEntity -> {
                }, new ImExceptionConsumer() {
                    @Override
                    public void onError(String code, String message) {
                        if (getContext() != null) {
                            // Error codes are mapped to a message only while the fragment still
                            // has a context.
                            ToastUtils.showShort(getContext(), ErrorTipBean.getErrorMsg(code, message));
                        }

                    }
                });
    }

    /**
     * Follows the same pattern as dismissGroup: a login check, then a leave call on the IO thread,
     * whose Boolean result is ignored.
     */
    final void leaveGroup(TeamInfo group) {
        Observable.just(group)
                .filter(groupEntity -> {
                    if (getActivity() != null && MIMClient.getStatus() != StatusCode.LOGIN_SUCCESS) {
                        ToastUtils.showShort(getActivity(), R.string.p_session_leave_group_failed);
                        return false;
                    }
                    return true;
                })
                .map(groupEntity -> GroupManager.get().leave(groupEntity.getTeam_id(), MIMClient.getUsername()))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .subscribe(aBoolean -> {
                }, new ImExceptionConsumer() {
                    @Override
                    public void onError(String code, String message) {
                        if (getContext() != null) {
                            ToastUtils.showShort(getContext(), ErrorTipBean.getErrorMsg(code, message));
                        }

                    }
                });
    }

    /**
     * Returns true only when the coco feature is enabled and the group's client custom JSON has a
     * "coco" object whose "open" is true. For example, {"coco":{"open":true}} gives true.
     */
    final boolean isCoco(TeamInfo entity) {
        boolean open = false;
        if (CocoHelperKt.isCocoEnable()) {
            try {
                // An empty client custom string returns false without any parsing.
                if(TextUtils.isEmpty(entity.getClientCustom())){
                    return false;
                }
                JSONObject json = new JSONObject(entity.getClientCustom());
                // If there is no "coco" object, json becomes null and the next line throws. The
                // catch then leaves open false, as it does for invalid JSON.
                json = json.optJSONObject("coco");
                open = json.optBoolean("open");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return open;
    }

    final void showCoCoDialog(TeamInfo entity) {
        try {
            // Reads the user's own member record from local data before building the dialog, and
            // the confirm button passes it to enterCoco.
            Member self = GroupManager.get().getMember(entity.getTeam_id(), MucSdk.uid(), MucSdk.appKey(), DataFetchType.LOCAL);
            new AlertDialog.Builder(getActivity())
                    .setMessage(com.drarezo.egxt.R.string.p_session_group_setting_coco_dialog)
                    .setPositiveButton(com.drarezo.egxt.R.string.p_session_group_setting_coco, (dialog, which) -> {
                        CocoHelperKt.enterCoco(getActivity(), entity.getTeam_id(), self, "edit");
                    })
                    .setNegativeButton(com.branoro.news.R.string.back, null)
                    .show();
        } catch (Exception e) {
            // Any failure, including in the member lookup, is logged and no dialog is shown.
            MLog.e(e);
        }
    }

    /**
     * Reverses what onOptionClick set up: the navigation button goes back to navigating back with
     * its icon and no text.
     */
    final void cancelMulSelect() {
        ((GroupActivity) getActivity()).getNavigationButton().setOnClickListener(view -> getActivity().onBackPressed());
        ((GroupActivity) getActivity()).getNavigationButton().setCompoundDrawablesWithIntrinsicBounds(((GroupActivity) getActivity()).getNavigationIconDrawable(), null, null, null);
        ((GroupActivity) getActivity()).getNavigationButton().setText(null);
        // new Handler() binds to the calling thread's looper, so the header, selection bar, menu
        // item, and adapter modes reset in a later message on the main thread.
        new Handler().post(() -> {
            headerAdapter.setVisible(true);
            select_layout.setVisibility(View.GONE);
            ((GroupActivity) getActivity()).getMenu().findItem(R.id.action_more).setVisible(true);
            groupsAdapters[0].setMultiMode(false);
            groupsAdapters[1].setMultiMode(false);
        });

    }
}
