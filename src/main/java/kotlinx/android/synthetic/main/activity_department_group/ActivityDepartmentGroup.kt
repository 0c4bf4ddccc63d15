// The views of layout activity_department_group, as the Kotlin Android Extensions would give them.
package kotlinx.android.synthetic.main.activity_department_group

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.drarezo.egxt.R

val Activity.mRecyclerView: RecyclerView
    get() = findViewById(R.id.mRecyclerView)
