package com.drarezo.session.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.drarezo.egxt.R
import com.drarezo.http.rx.McObserver
import com.drarezo.im.api.manager.GroupManager
import com.drarezo.im.api.manager.MessageManager
import com.drarezo.im.api.model.TeamInfo
import com.drarezo.im.model.DepartmentGroup
import com.drarezo.log.MLog
import com.drarezo.session.adapter.DepartGroupAdapter
import com.drarezo.session.chat.V5ChatActivity
import com.branoro.activity.McBaseActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_department_group.*

/**
 * 部门群
 */
class DepartGroupActivity : McBaseActivity() {

    // Created in onCreate before any list data arrives, and filled later by getDepartList.
    lateinit var mAdapter: DepartGroupAdapter

    fun start(context: Context) {
        context.startActivity(Intent(context, DepartGroupActivity::class.java))
    }

    // Shows the department groups in a RecyclerView and opens a chat for one of them. onViewClick
    // opens V5ChatActivity on the row's groupId. onCreateClick asks GroupManager to create a group
    // for the department, calls createTeamMsg with the result, and then opens that team's chat.
    // Both network calls show a loading dialog, deliver results on the main thread and hide the
    // dialog in onFinal. Every path that opens a chat also finishes this activity.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_department_group)
        mAdapter = DepartGroupAdapter()
        mRecyclerView.adapter = mAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(this)
        // The click listener is attached before getDepartList runs, so rows are clickable as soon
        // as the data is shown.
        mAdapter.setOnActionClickListener(object : DepartGroupAdapter.OnActionClickListener {
            override fun onViewClick(v: View, holder: DepartGroupAdapter.ViewHolder, depart: DepartmentGroup) {
                // groupId is used as both sid and uid, matching how team_id is passed after
                // creating a group.
                V5ChatActivity.intent(context)
                        .sid(depart.groupId)
                        .name(depart.deptName)
                        .uid(depart.groupId)
                        .start()
                // Finishing here removes this picker from the back stack once a chat is opened.
                finish()
            }

            override fun onCreateClick(v: View, holder: DepartGroupAdapter.ViewHolder, depart: DepartmentGroup) {
                createDepartGroup(depart.deptId)
            }

        })
        getDepartList()
    }

    private fun getDepartList() {
        // doOnSubscribe sits downstream of subscribeOn(io), so showLoading runs on the thread that
        // subscribes, here the main thread from onCreate. observeOn(main) comes before subscribe,
        // so the adapter and dialog are touched on the main thread.
        GroupManager
                .get()
                .deptGroupList
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading() }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<List<DepartmentGroup>>(context) {
                    override fun onSuccess(data: List<DepartmentGroup>) {
                        // Replaces the adapter contents with the fetched groups.
                        mAdapter.setData(data)
                    }

                    // A failure is only logged, and the list stays as it was, empty on first load.
                    override fun onFailed(e: Throwable?) {
                        MLog.e(e)
                    }

                    // Runs after success or failure, closing the dialog opened in doOnSubscribe.
                    override fun onFinal() {
                        hideTipsDialog()
                    }

                    override fun report(context: Context?, e: Throwable?) {
                    }

                })
    }

    // Follows the same threading and dialog handling as getDepartList, for the department id of
    // the tapped row.
    private fun createDepartGroup(depId: String) {
        GroupManager
                .get()
                .createDeptGroup(depId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { showLoading() }
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : McObserver<TeamInfo>(context) {
                    override fun onSuccess(data: TeamInfo) {
                        // The team message is created from the new TeamInfo before its chat screen
                        // is started.
                        MessageManager
                                .get()
                                .createTeamMsg(data)
                        V5ChatActivity.intent(context)
                                .sid(data.team_id)
                                .name(data.name)
                                .uid(data.team_id)
                                .start()
                        // On failure no chat opens and the activity stays, so the user can try
                        // again.
                        finish()
                    }

                    override fun onFailed(e: Throwable?) {
                        MLog.e(e)
                    }

                    override fun onFinal() {
                        hideTipsDialog()
                    }

                    override fun report(context: Context?, e: Throwable?) {
                    }

                })
    }


    // The action bar title resource for this screen.
    override fun getActionBarTitle(): Int {
        return R.string.session_shortcut_new_department_group
    }
}
