/*
 * Holds a document attachment row's views, found by id after inflating its layout, and fills them
 * from a FileMessage; setAttachment can be called again when a row is reused.
 */
package gb

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.attachments.DownloadButton
import b5.FileMessage
import com.branelor.blytheville.R

class MessageDocumentAttachmentListItemBinding(val root: View, val attachmentContainer: View, val attachmentName: TextView, val bDownloadAttachment: DownloadButton) {

    fun setAttachment(attachment: FileMessage) {
        attachmentName.text = attachment.name
        // Clears the button's success state so a reused row does not show the previous file as
        // downloaded.
        bDownloadAttachment.setSuccess(false)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MessageDocumentAttachmentListItemBinding {
            val root = inflater.inflate(R.layout.message_document_attachment_list_item, parent, attachToParent)
            // Each !! throws NullPointerException if the layout lacks that id.
            return MessageDocumentAttachmentListItemBinding(
                root, root.findViewById<View>(R.id.attachment_container)!!, root.findViewById<TextView>(R.id.attachment_name)!!, root.findViewById<DownloadButton>(R.id.b_download_attachment)!!
            )
        }
    }
}
