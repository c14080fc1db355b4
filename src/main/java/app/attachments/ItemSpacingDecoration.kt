package app.attachments

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import w5.DimensionUtils

class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Every item gets spacing on both sides first; the edge items then drop the half that
        // faces the list's outer edge.
        outRect.bottom = SPACING
        outRect.top = SPACING

        // The first position gets no top gap and the last no bottom gap, so a single item has
        // neither.
        if (parent.getChildAdapterPosition(view) == 0) outRect.top =
            0
        if (parent.getChildAdapterPosition(view) == parent.adapter?.itemCount?.minus(1)) outRect.bottom =
            0
    }

    companion object {
        val SPACING = DimensionUtils.dpToPx(6)
    }
}
