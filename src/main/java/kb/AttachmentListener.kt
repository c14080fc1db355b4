package kb

import b5.FileMessage

/**
 * One listener serves image rows, document bodies and download buttons.
 */
interface AttachmentListener {
    /**
     * target: 2 for an image, 0 for a document body, 1 for the download button.
     */
    fun onAttachmentClicked(attachment: FileMessage, target: Int)
}
