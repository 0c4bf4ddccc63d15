/*
 * Lays out a MePositionAdapter with one user in a RecyclerView on a bare activity. It checks that
 * the row's position text joins the department path and the position name with an underscore.
 */
package com.drarezo.me.adapter

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.branoro.model.OrganizationUser
import com.drarezo.egxt.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MePositionAdapterTest {

    @Test
    fun rowShowsDepartmentPathAndPosition() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        val user = OrganizationUser()
        user.departmentPathName = "Sales/North"
        user.positionname = "Manager"
        list.adapter = MePositionAdapter(listOf(user))
        activity.setContentView(list)
        // Measuring and laying out the list makes the RecyclerView create its row views; before
        // this, `getChildAt(0)` would return null.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)

        val row = list.getChildAt(0).findViewById<TextView>(R.id.my_info_position)
        // "Sales/North" plus "Manager" gives "Sales/North_Manager".
        assertEquals("Sales/North_Manager", row!!.text.toString())
    }
}
