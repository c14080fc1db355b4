/*
 * Retrofit endpoints for chat threads, as suspend calls that return the raw Response so callers
 * can read error codes and bodies.
 */
package messages.thread.provider

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface MessagesApi {

    @POST("api/v1/chat_threads/find")
    suspend fun findMessageThread(@Body body: FindMessageThreadRequest): Response<ChatThreadDTO>

    /**
     * Retrofit leaves requester_id out of the query when requesterId is null.
     */
    @GET("api/v1/chat_threads/{chatThreadId}/messages")
    suspend fun getMessages(
        @Path("chatThreadId") chatThreadId: String,
        @Query("requester_id") requesterId: String?,
        @Query("filter") filter: String
    ): Response<ChatThreadMessagesDTO>
}
