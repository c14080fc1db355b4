/*
 * Finds the recycler and toolbar in an inflated view by id; bind throws NullPointerException if
 * either is missing.
 */
package gb

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.branelor.blytheville.R

class MessagesThreadMembersBinding(val root: View, val recycler: RecyclerView, val toolbar: Toolbar) {
    companion object {
        @JvmStatic
        fun bind(view: View) = MessagesThreadMembersBinding(view, view.findViewById<RecyclerView>(R.id.recycler)!!, view.findViewById<Toolbar>(R.id.toolbar)!!)
    }
}
