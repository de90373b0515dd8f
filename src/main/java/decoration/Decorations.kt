/*
 * Three RecyclerView item decorations that set each item's offsets from its adapter position. The
 * grid splits spacing so every column gets equal width; the horizontal list puts gaps between
 * items; the third pads the list's two ends and above and below each item.
 */
package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Spacing between the cells of a grid of [spanCount] columns, and around it when [includeEdge]. */
class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            // Each cell gets spacing + spacing/spanCount in all, so the columns stay equal. With
            // spanCount 3 and spacing 30, left/right are 30/10, 20/20 and 10/30.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            // Each cell gets spacing - spacing/spanCount: 0/20, 10/10 and 20/0 for the same
            // numbers, and only rows after the first get a top gap.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}

/** Spacing between the items of a horizontal list, and before the first and after the last when [includeEdge]. */
class HorizontalSpacingItemDecoration(
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (includeEdge && position == 0) outRect.left = spacing
        // Example with three items and no edge: items 0 and 1 get a right gap, and item 2 gets
        // none.
        if (includeEdge || position < state.itemCount - 1) outRect.right = spacing
    }
}

/** [horizontal] before the first item and after the last one; [vertical] above and below each item. */
class EdgeSpacingItemDecoration(
    private val horizontal: Int,
    private val vertical: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == 0) outRect.left = horizontal
        // A single item is both first and last, so it gets both sides.
        if (position == state.itemCount - 1) outRect.right = horizontal
        outRect.top = vertical
        outRect.bottom = vertical
    }
}
