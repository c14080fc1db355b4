package z4

/**
 * Attachments of the messages.
 */
class AttachmentsRepository
