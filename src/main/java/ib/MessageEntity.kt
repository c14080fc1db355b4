/*
 * Stored chat message keyed by id, with thread, author id, type and status.
 */
package ib

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class MessageEntity(
    @PrimaryKey val id: String,
    val threadId: String,
    val authorId: String,
    val content: String,
    val type: Int = 0,
    val status: Int = 0
)
