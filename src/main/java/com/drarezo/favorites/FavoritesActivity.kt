/*
 * Runs a favorites screen whose pages sit in a tabbed pager, in either browse mode or search mode
 * chosen by an intent extra. In search mode the search bar takes input and a history panel shows
 * recent keywords as chips in a flex layout. The keywords are kept newest first, capped at 20 and
 * stored as JSON in per-user preferences. Submitting a search or tapping a chip sends the keyword
 * to the current page's fragment, and switching pages sends the last keyword again. In browse
 * mode, tapping the search bar opens a new instance of this screen in search mode.
 */
package com.drarezo.favorites

import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.constraint.ConstraintSet
import android.support.design.widget.TabLayout
import android.support.transition.TransitionManager
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.Pair
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.google.android.flexbox.FlexboxLayout
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jakewharton.rxbinding2.widget.RxTextView
import com.drarezo.base.annotation.McAspect
import com.drarezo.egxt.R
import com.drarezo.im.api.manager.AudioManager
import com.drarezo.util.KeyboardUtils
import com.branoro.ConnectApplication
import com.branoro.activity.McBaseActivity
import com.branoro.bean.PreferencesBean
import com.branoro.brcode.DisplayUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.p_favorites_activity_category.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FavoritesActivity : McBaseActivity(), Selectable {

    /**
     * In-memory search history, newest first; it is loaded from preferences only while empty.
     */
    private var mHistory: MutableList<String>? = ArrayList()

    companion object {
        const val TRANSITION_APPBAR = "appbar"
        const val TRANSITION_SEARCH = "search"
        const val TRANSITION_TAB = "tab"
        const val EXTRA_SEARCH = "search"
        const val EXTRA_FOR_CHAT = "useForChat"

        fun start(context: Context) {
            val intent = Intent(context, FavoritesActivity::class.java)
            context.startActivity(intent)
        }

        // Copies the current intent so its extras carry over, then sets this class as the target
        // and adds the search flag. On Lollipop and later the search view is shared under the name
        // "search", which matches the transition name set in onCreate.
        fun search(context: FavoritesActivity) {
            val intent = Intent(context.intent)
            intent.component = ComponentName(context, FavoritesActivity::class.java)
            intent.putExtra(EXTRA_SEARCH, true)
            intent.putExtra(EXTRA_FOR_CHAT, context.intent.getBooleanExtra(EXTRA_FOR_CHAT, false))
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context, Pair.create(context.findViewById<View>(R.id.searchView), TRANSITION_SEARCH)).toBundle())
            } else {
                context.startActivity(intent)
            }
        }

        // Copies the caller's intent, so its extras reach this screen along with the for-chat
        // flag.
        fun startForChat(context: Context,intent: Intent) {
            val intent = Intent(intent)
            intent.component = ComponentName(context, FavoritesActivity::class.java)
            intent.putExtra(EXTRA_FOR_CHAT, true)
            context.startActivity(intent)
        }

    }

    private lateinit var mAdapter: FavoritesPagerAdapter
    /**
     * Moves an existing keyword to the front instead of adding it twice. For example, [a,b,c] plus
     * "b" gives [b,a,c]. With 20 entries, a new keyword makes 21, and removing index 20 drops the
     * oldest.
     */
    private fun addHistory(keyword: String) {
        mHistory?.remove(keyword)
        mHistory?.add(0, keyword)
        if ((mHistory?.size ?: 0) > 20) {
            mHistory?.removeAt(20)
        }
        // Saves the whole list as JSON under the last user's id, then redraws the chips.
        PreferencesBean.getInstance().getUserPreferences(appContext.lastUid).edit().putString("user_search_history", Gson().toJson(mHistory)).apply()
        refreshHistoryUI()
    }

    private fun clearHistory() {
        mHistory = ArrayList()
        refreshHistoryUI()
        // Stores an empty string, which getSearchHistory treats as no history.
        PreferencesBean.getInstance().getUserPreferences(appContext.lastUid).edit().putString("user_search_history", "").apply()

    }

    /**
     * Reads preferences on the io scheduler only when the in-memory list is empty. The UI refresh
     * is then delivered on the main thread.
     */
    private fun getSearchHistory() {
        Observable.just(mHistory)
            .doOnNext {
                if (it.isNullOrEmpty()) {
                    val userHistoryJson = PreferencesBean.getInstance().getUserPreferences(ConnectApplication.getInstance().getLastUid()).getString("user_search_history", null)
                    if (TextUtils.isEmpty(userHistoryJson)) {
                        return@doOnNext
                    } else {
                        mHistory = Gson().fromJson<MutableList<String>>(userHistoryJson, object : TypeToken<MutableList<String>>() {}.type)
                    }
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(bindToLifecycle())
            .subscribe({ refreshHistoryUI() }, { it.printStackTrace() })
    }

    /**
     * Clones the current constraints of history_layout and sets the group's visibility and the
     * label text from whether history exists. beginDelayedTransition runs before applyTo so the
     * change is animated.
     */
    private fun refreshHistoryUI() {
        fillFlexLayout()
        val constraintSet = ConstraintSet()
        constraintSet.clone(history_layout)
        constraintSet.setVisibility(R.id.history_group, View.VISIBLE)
        if (mHistory?.isNotEmpty() == true) {
            label.setText(R.string.p_search_history)
            constraintSet.setVisibility(R.id.history_group, View.VISIBLE)
        } else {
            label.setText(R.string.p_search_no_search_history)
            constraintSet.setVisibility(R.id.history_group, View.GONE)
        }
        TransitionManager.beginDelayedTransition(history_layout)
        constraintSet.applyTo(history_layout)
    }

    /**
     * Reuses existing chip views by position and creates only the missing ones. Each new chip is
     * 36dp high, converted to pixels.
     */
    private fun fillFlexLayout() {
        if (mHistory.isNullOrEmpty()) {
            history_list.removeAllViews()
            return
        }
        mHistory!!.indices.forEach { index ->
            var historyTv = history_list.getChildAt(index) as TextView?
            if (historyTv == null) {
                historyTv = TextView(ContextThemeWrapper(context, R.style.SearchChipStyle))
                historyTv.layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtil.dip2px(this@FavoritesActivity, 36F))
                history_list.addView(historyTv)
            }
            historyTv.text = mHistory!![index]
            // Puts the chip's text in the search field with the cursor at the end, then runs the
            // search on the visible page. addHistory then moves the keyword to the front and
            // redraws the chips.
            historyTv.setOnClickListener {
                val text = (it as TextView).text
                searchView.editText.setText(text)
                searchView.editText.setSelection(text.length)
                keyword = text.toString()
                (mAdapter.getItem(viewpager.currentItem) as FavoritesListFragment).search(keyword)
                addHistory(text.toString())
            }
        }
    }

    var forChat = false
    /**
     * forChat is assigned only here. The adapter choice in onCreate reads it, so it stays false
     * unless this method has run first.
     */
    override fun getActionBarTitle(): Int {
        forChat = intent.getBooleanExtra(EXTRA_FOR_CHAT, false)
        if(forChat){
            return R.string.p_favorites_select_title
        }
        return R.string.p_favorites_title
    }

    private var keyword :String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.p_favorites_activity_category)
        // These names pair with the one passed to makeSceneTransitionAnimation in search, so the
        // shared views animate between instances.
        ViewCompat.setTransitionName(searchView, TRANSITION_SEARCH)
        ViewCompat.setTransitionName(tab_layout, TRANSITION_TAB)
        ViewCompat.setTransitionName(appbar, TRANSITION_APPBAR)
        tab_layout.setupWithViewPager(viewpager)

        // The first color is for unselected tabs and the second for the selected tab.
        tab_layout.setTabTextColors(ContextCompat.getColor(this, R.color.M08), ContextCompat.getColor(this, R.color.A06))

        val search = intent.getBooleanExtra(EXTRA_SEARCH,false)
        // In chat mode without search, the adapter reports a single page, and the tabs are hidden
        // further down.
        mAdapter = if(forChat  && !search){
            object : FavoritesPagerAdapter(this){
                override fun getCount(): Int {
                    return 1
                }
            }
        }else{
            FavoritesPagerAdapter(this)
        }
        viewpager.adapter = mAdapter
        // The number of pages kept alive off screen is set to the tab count.
        viewpager.offscreenPageLimit = tab_layout.tabCount

        viewpager.addOnPageChangeListener(object :ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Re-runs the current keyword on the newly selected page. The keyword is null if
            // nothing has been searched yet.
            override fun onPageSelected(position: Int) {
                (mAdapter.getItem(position) as FavoritesListFragment).search(keyword)
            }
        })

        var isSearching = intent.getBooleanExtra(EXTRA_SEARCH, false)
        if (isSearching) {
            getToolbar()?.visibility = View.GONE
            searchView.isInputEnable = true
            searchView.showCancelButton(true)
            searchView.setOnCancelListener { onBackPressed() }
            // Only the keyboard's search action is handled and consumed; any other action falls
            // through.
            searchView.editText.setOnEditorActionListener { v, actionId, event ->
                when (actionId) {
                    EditorInfo.IME_ACTION_SEARCH -> {
                        keyword = searchView.editText.text.toString()
                        addHistory(searchView.editText.text.toString())
                        (mAdapter.getItem(viewpager.currentItem) as FavoritesListFragment).search(keyword)
                        true
                    }
                    else -> false
                }
            }

            // Empty text shows the history panel and hides the pager. The pager is made INVISIBLE
            // rather than GONE, so it keeps its layout space.
            RxTextView.afterTextChangeEvents(searchView.editText)
                .subscribe {
                    history_layout.visibility = if(it.view().length() == 0) View.VISIBLE else View.GONE
                    viewpager.visibility = if(it.view().length() == 0) View.INVISIBLE else View.VISIBLE
                }

            // Runs once when the main queue goes idle, because returning false removes the
            // handler. It clicks the search bar label after layout to put the bar into its input
            // state.
            Looper.myQueue().addIdleHandler {
                //init ui
                searchView.findViewById<View>(R.id.search_bar_label).performClick()
                false
            }
            getSearchHistory()
            // Sets the starting visibility from whatever text the field already holds.
            history_layout.visibility =  if(searchView.editText.length() == 0) View.VISIBLE else View.GONE
            viewpager.visibility =  if(searchView.editText.length() == 0) View.INVISIBLE else View.VISIBLE
            icon_description.setOnClickListener {
                this.clearHistory()
            }
        } else {
            // Browse mode: tapping the search bar opens a search-mode instance of this screen.
            searchView.setOnClickListener {
                search(this)
            }
        }

        if (forChat  && !search){
            tab_layout.visibility = View.GONE
        }else{
            tab_layout.visibility = View.VISIBLE
        }
        // The pager is locked whenever the tabs are hidden, so swiping cannot reach pages that
        // have no visible tab.
        viewpager.isLocked = tab_layout.visibility == View.GONE

        tabLine(tab_layout)
    }


    fun deleteFavorite(favorite: Favorite){
        mAdapter.deleteFavorite(favorite)
    }

    /**
     * While selecting, the tabs and search view are hidden and the pager is locked; turning
     * selection off reverses all three.
     */
    override fun enableSelect(enable: Boolean) {
        tab_layout.visibility = if(enable) View.GONE else View.VISIBLE
        viewpager.isLocked = tab_layout.visibility == View.GONE
        searchView.visibility = tab_layout.visibility
    }

    override fun onBackPressed() {
        // Clearing the text fires the after-text-change listener, which shows history again before
        // the keyboard is hidden and the screen closes.
        searchView.editText.setText(null)
        searchView.showCancelButton(false)
        KeyboardUtils.hideSoftInput(activity)
        super.onBackPressed()
    }

    override fun isSupportSwipeBack(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the shared audio manager after the base class has torn down.
        AudioManager.get().close()
    }

    /**
     * Closes this screen when a favorite result is clicked; the event is handled on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: FavoriteResultClickEvent){
        finish()
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    /**
     * Has an empty body and is called at the end of onCreate with the tab layout.
     */
    @McAspect
    fun tabLine(tablayout: TabLayout?){

    }
}
