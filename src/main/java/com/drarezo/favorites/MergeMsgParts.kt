/*
 * These are the pieces for showing the messages carried inside a merge message in a RecyclerView.
 * The mapper takes out the carried list, the consumer hands it to the list adapter, and the error
 * consumer logs failures. The mapper's output type is the consumer's input type. The holder
 * inflates each row, and the decoration draws separators.
 */
package com.drarezo.favorites

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.drarezo.im.api.model.IMMessage
import com.drarezo.log.MLog
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/** A row of a message list, of the layout. */
class MergeMsgHolder(parent: ViewGroup, layoutResId: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId, parent, false))

/** A thin line between rows. */
class MergeMsgItemDecoration : RecyclerView.ItemDecoration() {
    /**
     * One shared paint, so onDraw allocates nothing per frame.
     */
    private val paint = Paint().apply { color = Color.LTGRAY }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Stops one short of the last child: three visible rows get two lines and the last row
        // gets none.
        for (i in 0 until parent.childCount - 1) {
            val child = parent.getChildAt(i)
            // A strip one pixel tall, spanning the child's width and ending at its bottom edge.
            canvas.drawRect(child.left.toFloat(), child.bottom - 1f, child.right.toFloat(), child.bottom.toFloat(), paint)
        }
    }
}

/** The messages a merge message carries. */
object MergeMsgMapper : Function<IMMessage, List<IMMessage>> {
    /**
     * A message with no carried list maps to an empty list, so downstream always receives a list,
     * never null.
     */
    override fun apply(message: IMMessage): List<IMMessage> = message.elementMergeMsg ?: emptyList()
}

/** Shows the messages in the adapter. */
class MergeMsgConsumer(private val adapter: MergeMsgListAdapter) : Consumer<List<IMMessage>> {
    /**
     * Replaces the adapter's data with the whole list each time.
     */
    override fun accept(messages: List<IMMessage>) = adapter.setData(messages)
}

/**
 * The failure end of the merge message pipeline.
 */
object MergeMsgErrorConsumer : Consumer<Throwable> {
    /**
     * Only logs the error; the adapter keeps whatever it already showed.
     */
    override fun accept(error: Throwable) = MLog.e(error)
}
