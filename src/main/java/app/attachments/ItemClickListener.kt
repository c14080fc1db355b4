package app.attachments

import android.view.View
import b5.FileMessage

/**
 * Tells the adapter's listener which attachment and which of its controls was tapped.
 */
class ItemClickListener(
    private val adapter: AttachmentsAdapter,
    private val attachment: FileMessage,
    private val target: Int
) : View.OnClickListener {
    override fun onClick(view: View) = adapter.listener.onAttachmentClicked(attachment, target)
}
