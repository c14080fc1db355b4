/*
 * Links a participant to a thread; the pair key stores each link once.
 */
package messages.thread.provider

import androidx.room.Entity

@Entity(primaryKeys = ["threadId", "participantId"])
data class ChatThreadParticipantEntity(val threadId: String, val participantId: String)
