/*
 * Room access to stored messages, participants and thread-participant links, plus the database
 * holding those three tables. A thread's messages come back in rowid order, which is insertion
 * order, either as a Flow or as a paging factory that Room refreshes when the table changes;
 * members come from joining participants to their links.
 */
package messages.thread.provider

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Database
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomDatabase
import ib.ChatParticipant
import ib.MessageEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface MessagesDao {

    @Query("SELECT * FROM MessageEntity WHERE id = :id")
    suspend fun getMessageById(id: String): MessageEntity

    /**
     * Keeps a stored participant's names; a message knows only its author's id.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertMessageData(participant: ChatParticipant)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertParticipant(link: ChatThreadParticipantEntity)

    /**
     * REPLACE deletes the old row and inserts a new one with a new rowid, so a re-stored message
     * sorts after rows added since; the return value is that rowid.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: MessageEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessageDetails(messages: List<MessageEntity>)

    /**
     * Unlike insertMessageData, this overwrites names already stored for the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertParticipants(participants: List<ChatParticipant>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChatThreadParticipants(links: List<ChatThreadParticipantEntity>)

    @Query("SELECT * FROM MessageEntity WHERE threadId = :threadId ORDER BY rowid")
    fun getChatThreadMessages(threadId: String): Flow<List<MessageEntity>?>

    @Query("SELECT * FROM MessageEntity WHERE threadId = :threadId ORDER BY rowid")
    fun getPagedMessages(threadId: String): DataSource.Factory<Int, MessageEntity>

    /**
     * The inner join drops links that have no stored participant; names sort by SQLite's default
     * binary collation, so "Zed" comes before "bob".
     */
    @Query("SELECT p.* FROM ChatParticipant p JOIN ChatThreadParticipantEntity t ON p.id = t.participantId WHERE t.threadId = :threadId ORDER BY p.name")
    suspend fun getThreadParticipants(threadId: String): List<ChatParticipant>

    @Query("DELETE FROM MessageEntity WHERE threadId = :threadId")
    suspend fun deleteChatThreadMessages(threadId: String)

    @Query("DELETE FROM ChatThreadParticipantEntity WHERE threadId = :threadId")
    suspend fun deleteParticipants(threadId: String)
}

@Database(entities = [MessageEntity::class, ChatParticipant::class, ChatThreadParticipantEntity::class], version = 1, exportSchema = false)
abstract class MessagesDatabase : RoomDatabase() {
    abstract fun messagesDao(): MessagesDao
}
