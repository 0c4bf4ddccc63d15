/*
 * Shares one selection between every activity that attaches. attachViewModelProvider passes the
 * static factory, whose create returns the same SelectedViewModel each time and counts the calls.
 * Changes go through SelectedLiveData so observers see them. onCleared calls recycle, which
 * empties both sets and drops the model only once the count reaches zero.
 */
package com.drarezo.contacts.choose

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

import com.drarezo.contacts.choose.item.SelectedItem

import java.util.concurrent.atomic.AtomicInteger

class SelectedViewModel : ViewModel() {
    companion object {
        fun attachViewModelProvider(activity: FragmentActivity): SelectedViewModel {
            return ViewModelProviders.of(activity, SelectedViewModelFactory.getInstance()).get(SelectedViewModel::class.java)
        }
    }

    private val readOnlyData = LinkedHashSet<SelectedItem>()
    private val liveData = SelectedLiveData()

    /**
     * Returns the live set itself, so edits made on it reach observers only after
     * notifyDataSetChanged.
     */
    fun getSelectedItems() = liveData.value

    fun getReadOnlySelectedItems(): Set<SelectedItem> = readOnlyData

    fun addSelectedItem(selectedItem: SelectedItem) {
        liveData.addSelectedItem(selectedItem)
    }

    fun addSelectedItem(selectedItemList: List<SelectedItem>) {
        liveData.addSelectedItem(selectedItemList)
    }

    fun setSelectedItems(selectedItemList: List<SelectedItem>, canRemove: Boolean = true) {
        // Items set with canRemove false are also recorded as read-only, and removeSelectedItem
        // does not touch that record.
        if (!canRemove) {
            readOnlyData.addAll(selectedItemList)
        }
        liveData.addSelectedItem(selectedItemList)
    }

    fun removeSelectedItem(selectedItem: SelectedItem) {
        liveData.remove(selectedItem)
    }

    fun notifyDataSetChanged() {
        liveData.notifyDataSetChanged()
    }

    fun clear() {
        // Clears both sets at once, but observers hear only the live set's change.
        readOnlyData.clear()
        liveData.clear()
    }

    override fun onCleared() {
        SelectedViewModelFactory.getInstance()?.recycle()
    }

    fun observe(owner: LifecycleOwner, observer: Observer<MutableSet<SelectedItem>>) {
        liveData.observe(owner, observer)
    }

    /**
     * Shares one SelectedViewModel across all callers and counts them, so the
     * model is only reset once the last owner is cleared.
     */
    class SelectedViewModelFactory : ViewModelProvider.NewInstanceFactory() {
        companion object {
            private var sInstance: SelectedViewModelFactory? = null

            fun getInstance(): SelectedViewModelFactory? = sInstance ?: SelectedViewModelFactory().apply { sInstance = this }
        }

        private var viewModel: SelectedViewModel? = null
        private val counter = AtomicInteger()
        override fun <T : ViewModel?> create(modelClass: Class<T>): T {
            // Counted on every create, and each activity's ViewModelStore calls it once, so the
            // count tracks attached owners.
            counter.getAndIncrement()
            return (viewModel ?: SelectedViewModel().apply { this@SelectedViewModelFactory.viewModel = this }) as T//强转，凌驾于运行时安全检查之上，编译期可以忽略
        }

        fun recycle() {
            // For example, two activities attach and the count is 2. When the first is cleared the
            // count drops to 1 and the data stays. When the second is cleared it drops to 0 and
            // everything resets.
            if (counter.decrementAndGet() <= 0) {
                counter.set(0)
                viewModel?.readOnlyData?.clear()
                viewModel?.liveData?.value?.clear()
                viewModel = null
            }
        }
    }
}
