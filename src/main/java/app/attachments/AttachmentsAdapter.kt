/*
 * Shows file messages as list rows, with an image layout for image files and a document layout for
 * every other file type. getItemViewType returns the layout resource id itself, and
 * onCreateViewHolder maps that id back to the matching binding. onBindViewHolder fills the row and
 * attaches click listeners that carry the adapter, the attachment and a per-target integer.
 * Download state arrives as partial updates: resetDownloadProgress and markDownloadSuccess find a
 * row by URL and post a payload, which the payload overload applies to the download button without
 * rebinding the row.
 */
package app.attachments

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import b5.FileMessage
import com.branelor.blytheville.R
import gb.MessageDocumentAttachmentListItemBinding
import gb.MessageImageAttachmentListItemBinding
import kb.AttachmentListener
import w5.DimensionUtils
import y5.CustomConstraintSet

class AttachmentsAdapter(
    val alignment: AttachmentAlignment,
    val listener: AttachmentListener
) :
    ListAdapter<FileMessage, RecyclerView.ViewHolder>(
        DIFF_CALLBACK
    ) {

    override fun getItemViewType(position: Int): Int {
        // The layout ids double as view types, so onCreateViewHolder must test for these same two
        // ids.
        return when (currentList[position].fileType) {
            FileMessage.FileType.IMAGE -> R.layout.message_image_attachment_list_item
            else -> R.layout.message_document_attachment_list_item
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val attachment = currentList[position]

        when (holder) {
            is ImageViewHolder -> {
                // For END, the image's start constraint is removed and its end is pinned to the
                // parent's end, moving it to the trailing edge; START keeps the layout's own
                // constraints.
                if (alignment == AttachmentAlignment.END) {
                    val constraintSet = CustomConstraintSet()
                    val view = holder.binding.container

                    // clone copies the container's current constraints, so applyTo changes only
                    // the two edges edited here.
                    constraintSet.clone(view)

                    constraintSet.clear(
                        holder.binding.attachmentImage.id,
                        ConstraintSet.START
                    )
                    constraintSet.connect(
                        holder.binding.attachmentImage.id,
                        ConstraintSet.END,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END
                    )

                    constraintSet.applyTo(view)
                }
                holder.binding.attachmentImage.layout(
                    0,
                    0,
                    0,
                    IMAGE_HEIGHT
                )
                holder.binding.setAttachment(attachment)

                // Each click target passes its own integer to ItemClickListener: 2 for the image,
                // 0 for the document row and 1 for its download button.
                holder.binding.attachmentImage.setOnClickListener(
                    ItemClickListener(
                        this,
                        attachment,
                        2
                    )
                )
            }

            is DocumentViewHolder -> {
                holder.binding.setAttachment(
                    attachment
                )
                holder.binding.attachmentContainer.setOnClickListener(
                    ItemClickListener(
                        this,
                        attachment,
                        0
                    )
                )
                holder.binding.bDownloadAttachment.setOnClickListener(
                    ItemClickListener(
                        this,
                        attachment,
                        1
                    )
                )
            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // An empty payload list means a full rebind. RecyclerView may merge several
        // notifyItemChanged payloads into one list, so each is applied in turn. Image rows ignore
        // them all.
        if (payloads.isNotEmpty()) {
            payloads.forEach {
                when (it) {
                    DownloadCompleteEvent -> {
                        if (holder is DocumentViewHolder) holder.binding.bDownloadAttachment.setSuccess(true)
                    }
                    DownloadStartEvent -> {
                        if (holder is DocumentViewHolder) holder.binding.bDownloadAttachment.resetProgress()
                    }

                    DownloadErrorEvent -> {
                        if (holder is DocumentViewHolder) holder.binding.bDownloadAttachment.showError()
                    }
                }
            }
        } else {
            onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than the two layout ids falls back to an image row.
        return when (viewType) {
            R.layout.message_image_attachment_list_item -> ImageViewHolder(
                MessageImageAttachmentListItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            R.layout.message_document_attachment_list_item -> DocumentViewHolder(
                MessageDocumentAttachmentListItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
            else -> ImageViewHolder(
                MessageImageAttachmentListItemBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )
        }
    }

    fun resetDownloadProgress(url: String) {
        // indexOfFirst picks the first row with this URL: with URLs [x, y, y] and url y, only
        // index 1 is updated.
        val updatedIndex = currentList.indexOfFirst {
            it.url == url
        }
        // The DownloadStartEvent payload makes the payload overload call resetProgress on this
        // row's button instead of rebinding it.
        notifyItemChanged(updatedIndex, DownloadStartEvent)
    }

    fun markDownloadSuccess(url: String) {
        val updatedIndex = currentList.indexOfFirst {
            it.url == url
        }
        // The DownloadCompleteEvent payload leads to setSuccess(true) on the row's download
        // button.
        notifyItemChanged(updatedIndex, DownloadCompleteEvent)
    }

    inner class ImageViewHolder(val binding: MessageImageAttachmentListItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    inner class DocumentViewHolder(val binding: MessageDocumentAttachmentListItemBinding) :
        RecyclerView.ViewHolder(binding.root)

    enum class AttachmentAlignment {
        START, END
    }

    companion object {
        /**
         * Pixel height for image rows, computed once from 122 dp.
         */
        val IMAGE_HEIGHT =
            DimensionUtils.dpToPx(122)

        // Payloads passed to notifyItemChanged
        private const val DownloadCompleteEvent = 1
        /**
         * Payloads arrive as boxed Ints, and the when in the payload overload compares them by
         * equality, so plain Int constants work as event tags.
         */
        private const val DownloadStartEvent = 2
        private const val DownloadErrorEvent = 3

        val DIFF_CALLBACK =
            object : DiffUtil.ItemCallback<FileMessage>() {
                override fun areItemsTheSame(
                    oldItem: FileMessage,
                    newItem: FileMessage
                ): Boolean {
                    // Rows are matched by id, so a changed message with the same id is treated as
                    // an update, not a removal plus insertion.
                    return oldItem.id == newItem.id
                }

                override fun areContentsTheSame(
                    oldItem: FileMessage,
                    newItem: FileMessage
                ): Boolean {
                    // Contents are compared with FileMessage's equals, and a mismatch triggers a
                    // full rebind of that row.
                    return oldItem == newItem
                }
            }
    }
}
