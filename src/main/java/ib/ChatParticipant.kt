/*
 * Stored participant keyed by id, with first and last name.
 */
package ib

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ChatParticipant(@PrimaryKey val id: String, val name: String, val lastName: String)
