package com.galravex.rtc.view

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing for a grid of [spanCount] columns: [horizontalSpace] between columns, [verticalSpace]
 * between rows, [edgeSpace] at the left and right edges, and the top / bottom divider heights above
 * the first row and below the last one.
 */
class GridDividerMutilRow(
    context: Context,
    private val horizontalSpace: Int,
    private val verticalSpace: Int,
    private val edgeSpace: Int,
    private val spanCount: Int
) : RecyclerView.ItemDecoration() {
    private var topDividerHeight = 0
    private var bottomDividerHeight = 0

    fun setTopDividerHeight(height: Int) {
        topDividerHeight = height
    }

    fun setBottomDividerHeight(height: Int) {
        bottomDividerHeight = height
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position < 0) return
        val column = position % spanCount
        val row = position / spanCount
        val lastRow = (state.itemCount - 1) / spanCount
        outRect.left = if (column == 0) edgeSpace else horizontalSpace / 2
        outRect.right = if (column == spanCount - 1) edgeSpace else horizontalSpace / 2
        outRect.top = if (row == 0) topDividerHeight else verticalSpace
        outRect.bottom = if (row == lastRow) bottomDividerHeight else 0
    }
}
