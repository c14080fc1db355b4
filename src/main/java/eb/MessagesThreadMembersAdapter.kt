/*
 * Shows a list of chat participants as one-line text rows; submitList diffs the new list against
 * the old one, treating rows with the same id as the same item and redrawing them only when any
 * field differs.
 */
package eb

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import ib.ChatParticipant

class MessagesThreadMembersAdapter : ListAdapter<ChatParticipant, MessagesThreadMembersAdapter.MemberViewHolder>(DIFF_CALLBACK) {

    class MemberViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    /**
     * The cast holds because the platform's simple_list_item_1 layout is a single TextView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MemberViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false) as TextView
    )

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        /**
         * Joins first and last name with a space, so an empty lastName leaves a trailing space, as
         * in "Ann ".
         */
        holder.view.text = getItem(position).run { "$name $lastName" }
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ChatParticipant>() {
            override fun areItemsTheSame(oldItem: ChatParticipant, newItem: ChatParticipant) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: ChatParticipant, newItem: ChatParticipant) = oldItem == newItem
        }
    }
}
