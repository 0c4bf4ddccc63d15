/*
 * Holds the current selection as a mutable, insertion-ordered set inside LiveData. Every change
 * edits that set in place, then sets it again as the value so observers run.
 */
package com.drarezo.contacts.choose

import android.arch.lifecycle.LiveData

import com.drarezo.contacts.choose.item.SelectedItem

class SelectedLiveData() : LiveData<MutableSet<SelectedItem>>() {

    init {
        // Starting with an empty set keeps the !! in getValue from failing.
        value = LinkedHashSet<SelectedItem>()
    }

    fun addSelectedItem(selectedItem: SelectedItem) {
        // Adding an item equal to one already in the set changes nothing, but observers are still
        // notified.
        getValue().add(selectedItem)
        notifyDataSetChanged()
    }

    fun addSelectedItem(selectedItemList: List<SelectedItem>) {
        getValue().addAll(selectedItemList)
        notifyDataSetChanged()
    }

    fun remove(selectedItem: SelectedItem) {
        getValue().remove(selectedItem)
        notifyDataSetChanged()
    }

    fun clear() {
        getValue().clear()
        notifyDataSetChanged()
    }

    override fun getValue(): MutableSet<SelectedItem> {
        return super.getValue()!!
    }

    // Re-posts the same set so observers are notified of in-place changes
    fun notifyDataSetChanged() {
        this.value = getValue()
    }

}
