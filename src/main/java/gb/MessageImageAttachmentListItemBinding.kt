/*
 * Wraps an image attachment row, whose root layout is itself the container, and loads the
 * attachment's url into its ImageView through Glide.
 */
package gb

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import b5.FileMessage
import com.branelor.blytheville.R
import com.bumptech.glide.Glide

class MessageImageAttachmentListItemBinding(val root: ConstraintLayout, val container: ConstraintLayout, val attachmentImage: ImageView) {

    fun setAttachment(attachment: FileMessage) {
        // Glide.with(view) ties the request to the view's lifecycle, and into() cancels any
        // earlier request on the same view.
        Glide.with(attachmentImage).load(attachment.url).into(attachmentImage)
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MessageImageAttachmentListItemBinding {
            val root = inflater.inflate(R.layout.message_image_attachment_list_item, parent, attachToParent) as ConstraintLayout
            return MessageImageAttachmentListItemBinding(root, root, root.findViewById<ImageView>(R.id.attachment_image)!!)
        }
    }
}
