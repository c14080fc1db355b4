/*
 * Converts chat thread network data and stored rows into the domain models, putting empty strings,
 * empty lists or 0 in place of nulls, and reads fields out of JSON error bodies.
 */
package messages.thread.provider

import b5.Attachment
import com.google.gson.JsonParser
import ib.ChatParticipant
import ib.MessageEntity

class MessagesMapper {

    fun mapChatThread(o: ChatThreadDTO?) = ChatThread(
        o?.id.orEmpty(), o?.classId.orEmpty(), o?.name.orEmpty(), o?.participants.orEmpty().map { mapParticipant(it) }
    )

    fun getErrorMessage(errorBody: String?) = errorField(errorBody, "message")?.asString

    fun getErrorCode(errorBody: String?) = errorField(errorBody, "code")?.asInt ?: 0

    /**
     * A null body, invalid JSON or a body that is not an object all give null; for example
     * {"message":"Bad","code":422} gives "Bad" and 422.
     */
    private fun errorField(errorBody: String?, name: String) =
        try { JsonParser.parseString(errorBody).asJsonObject.get(name) } catch (e: Exception) { null }

    fun mapChatThreadMessages(o: ChatThreadMessagesDTO?) = ChatThreadMessages(
        o?.messages.orEmpty().map { mapSocketMessage(it) }, o?.participants.orEmpty().map { mapParticipant(it) }
    )

    fun mapParticipant(o: ParticipantDTO) = Participant(o.id.orEmpty(), o.name, o.lastName.orEmpty())

    /**
     * A stored row has only the author's id, no attachments and no association, so these come back
     * as empty names, an empty list and the default Association(threadId).
     */
    fun mapMessage(entity: MessageEntity) =
        Message(entity.id, entity.threadId, entity.content, Participant(entity.authorId), type = entity.type, status = entity.status)

    fun toEntity(entity: MessageEntity) = mapMessage(entity)

    fun toParticipantEntity(participant: Participant) = ChatParticipant(participant.id, participant.name, participant.lastName)

    fun map(participant: Participant) = toParticipantEntity(participant)

    /**
     * Keeps only the author's id; attachments, association and author names are not stored.
     */
    fun toDetailEntity(message: Message) =
        MessageEntity(message.id, message.threadId, message.author.id, message.content, message.type, message.status)

    fun mapSocketMessage(o: ChatThreadMessageData) = Message(
        o.id.orEmpty(),
        o.threadId.orEmpty(),
        o.content.orEmpty(),
        o.author?.let { mapParticipant(it) } ?: Participant(""),
        o.attachments.orEmpty().map { Attachment(it) },
        type = o.type ?: 0
    )
}
