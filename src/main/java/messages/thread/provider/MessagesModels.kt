/*
 * Declares the chat thread request, response and socket types, whose fields are mostly nullable,
 * and the domain types that MessagesMapper builds from them with empty strings, empty lists or 0
 * in place of nulls.
 */
package messages.thread.provider

import b5.Attachment

// Requests, responses and socket frames

data class FindMessageThreadRequest(val classId: String, val clientId: String, val participantsIds: List<String>)

/**
 * name is the only non-null field; the mapper keeps it as is and defaults id and lastName to
 * empty.
 */
data class ParticipantDTO(val id: String?, val name: String, val lastName: String?)

data class ChatThreadDTO(val id: String?, val classId: String?, val name: String?, val participants: List<ParticipantDTO>?)

data class ChatThreadMessageData(
    val id: String?,
    val threadId: String?,
    val content: String?,
    val type: Int?,
    val author: ParticipantDTO?,
    val attachments: List<String>?
)

data class ChatThreadMessagesDTO(val messages: List<ChatThreadMessageData>?, val participants: List<ParticipantDTO>?)

data class SocketSubscriptionCommand(val identifier: String, val command: String = "subscribe")

data class MessageAssociation(val id: String, val name: String, val type: String)

data class MessageData(
    val token: String,
    val id: String,
    val content: String,
    val attachments: List<String>,
    val association: MessageAssociation
)

data class MessageCommand(val identifier: String, val data: String, val command: String = "message")

// Domain

data class Participant(val id: String, val name: String = "", val lastName: String = "")

/**
 * Every field defaults to empty, which is what mapChatThread gives for a null response.
 */
data class ChatThread(
    val id: String = "",
    val classId: String = "",
    val name: String = "",
    val participants: List<Participant> = emptyList()
)

data class ChatThreadMessages(val messages: List<Message> = emptyList(), val participants: List<Participant> = emptyList())

data class ThreadInfo(val threadId: String, val name: String)

/**
 * A chat message of a thread; type 1 (join), 2 and 3 (leave) mark socket events.
 */
data class Message(
    val id: String,
    val threadId: String,
    val content: String,
    val author: Participant,
    val messageAttachments: List<Attachment> = emptyList(),
    val association: Association = Association(threadId),
    val type: Int = 0,
    val status: Int = 0
)

/**
 * By default an association points at a thread; under Message's default its id is the message's
 * threadId and its name is empty.
 */
data class Association(val id: String, val name: String = "", val type: AssociationType = AssociationType.THREAD)

enum class AssociationType { THREAD, CLASS }
