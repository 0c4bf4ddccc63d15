/*
 * Backs a six-tab pager of favourites in which each tab's title resource and its list fragment
 * share an index. The first list gets null sub-types and the others are limited to message
 * sub-types. The fragments are all made when the adapter is built, so getItem hands back the same
 * instance on every call and deleteFavorite can reach every list.
 */
package com.drarezo.favorites

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import com.drarezo.egxt.R
import com.drarezo.im.api.type.MessageType.SubType

/** The favourites' tabs: all, then by kind. getItem gives the tab's live list. */
open class FavoritesPagerAdapter(private val activity: FavoritesActivity) : FragmentPagerAdapter(activity.supportFragmentManager) {

    /**
     * The order must match the fragments list below, since getPageTitle and getItem use the same
     * position.
     */
    private val titles = intArrayOf(R.string.p_favorites_tab_all, R.string.p_favorites_tab_text, R.string.p_favorites_tab_image,
        R.string.p_favorites_tab_file, R.string.p_favorites_tab_link, R.string.p_favorites_tab_merge)
    /**
     * The null entry is the unfiltered tab; the text tab covers three sub-types (common, rich text
     * and sticker), and each other tab has one.
     */
    private val fragments = listOf(null,
        intArrayOf(SubType.MESSAGE_CHAT_COMMON.value, SubType.MESSAGE_CHAT_RICHTEXT.value, SubType.MESSAGE_CHAT_STICKER.value),
        intArrayOf(SubType.MESSAGE_CHAT_IMAGE.value), intArrayOf(SubType.MESSAGE_CHAT_FILE.value),
        intArrayOf(SubType.MESSAGE_CHAT_SHARE.value), intArrayOf(SubType.MESSAGE_CHAT_MERGE.value))
        .map { FavoritesListFragment.newInstance(it) }

    /**
     * Returns the prebuilt fragment rather than making a new one, so a position past the sixth
     * throws.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * Resolved through the activity on each call, so it follows the activity's current locale.
     */
    override fun getPageTitle(position: Int): CharSequence = activity.getString(titles[position])

    /** Takes the deleted favourite off every list. */
    fun deleteFavorite(favorite: Favorite) = fragments.forEach { it.remove(favorite) }
}
