// The views of layout p_favorites_activity_category, as the Kotlin Android Extensions plug-in
// would generate them (the plug-in does not run in this build).
package kotlinx.android.synthetic.main.p_favorites_activity_category

import android.app.Activity
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.design.widget.TabLayout
import android.view.View
import android.widget.TextView
import com.drarezo.egxt.R
import com.drarezo.widget.McSearchView
import com.drarezo.widget.McViewPager
import com.google.android.flexbox.FlexboxLayout

val Activity.searchView: McSearchView get() = findViewById(R.id.searchView)
val Activity.tab_layout: TabLayout get() = findViewById(R.id.tab_layout)
val Activity.appbar: AppBarLayout get() = findViewById(R.id.appbar)
val Activity.viewpager: McViewPager get() = findViewById(R.id.viewpager)
val Activity.history_layout: ConstraintLayout get() = findViewById(R.id.history_layout)
val Activity.label: TextView get() = findViewById(R.id.label)
val Activity.history_list: FlexboxLayout get() = findViewById(R.id.history_list)
val Activity.icon_description: View get() = findViewById(R.id.icon_description)
