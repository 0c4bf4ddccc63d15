/*
 * Checks that SelectedViewModel hands out one instance to every FragmentActivity attached to it.
 * It also checks that the selection lives until the last attached activity is destroyed. An
 * observer on the second activity records the set size after each change. The two activities are
 * then destroyed in turn to see when the selection and its read-only part clear.
 */
package com.drarezo.contacts.choose

import android.support.v4.app.FragmentActivity
import com.drarezo.contacts.choose.item.SelectedItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectedViewModelTest {

    /**
     * A data class, so two Person values with the same uid are equal, which is how re-adding "a"
     * is treated as a duplicate.
     */
    private data class Person(val uid: String) : SelectedItem

    @Test
    fun selectionIsSharedAcrossActivitiesUntilTheLastOneEnds() {
        val first = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val second = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val model = SelectedViewModel.attachViewModelProvider(first.get())
        // Returning the same model for a second activity is what lets two screens share one
        // selection.
        assertSame(model, SelectedViewModel.attachViewModelProvider(second.get()))

        val seen = mutableListOf<Int>()
        // The leading 0 in the expected sizes is the value already held when the observer is
        // registered on a started activity.
        model.observe(second.get(), android.arch.lifecycle.Observer { seen.add(it!!.size) })
        // canRemove = false puts "a" into the read-only set as well.
        model.setSelectedItems(listOf(Person("a")), canRemove = false)
        model.addSelectedItem(Person("b"))
        // Re-adding "a" still emits, but the size stays 2. The sizes therefore run 0, 1 (set), 2
        // (add b), 2 (add a again), 1 (remove b).
        model.addSelectedItem(Person("a"))
        model.removeSelectedItem(Person("b"))
        assertEquals(setOf(Person("a")), model.getSelectedItems())
        assertEquals(setOf(Person("a")), model.getReadOnlySelectedItems())
        assertEquals(listOf(0, 1, 2, 2, 1), seen)

        // With the second activity still attached, destroying the first keeps the one selected
        // item.
        first.destroy()
        assertEquals(1, model.getSelectedItems().size)
        assertSame(model, SelectedViewModel.attachViewModelProvider(second.get()))
        // Once the last attached activity is destroyed, both the selection and the read-only set
        // are emptied.
        second.destroy()
        assertTrue(model.getSelectedItems().isEmpty())
        assertTrue(model.getReadOnlySelectedItems().isEmpty())
    }
}
