/*
 * Tests of MessagesThreadRepository against the local backend and the app's messages DAO, with u1
 * signed in when the test instance is built. msgs reads a thread's stored messages once. listen
 * subscribes to a thread and keeps sending probe messages until one comes back over the socket and
 * is stored, so that the tests after it start with a working subscription.
 */
package messages.thread.provider

import app.socket.ChatThreadChannel
import com.branelor.rooms.message_thread.provider.SocketNotFoundException
import com.google.gson.Gson
import common.Resource
import ib.ChatParticipant
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.*

@RunWith(RobolectricTestRunner::class)
class MessagesThreadRepositoryTest {
    private val server = startServer().apply {
        // The server lists t1's participants as u2 then u1, which is why the expected ChatThread
        // below has them in that order.
        addThread("t1", "c1", "Chat", listOf("u2", "u1"))
        addThread("t2", "c2", "Solo", listOf("u2"))
        // t2 and t3 share a class, a name and a single participant.
        addThread("t3", "c2", "Solo", listOf("u2"))
    }
    // The raw token is reused for hand-built socket commands in the last test.
    private val token = signIn()
    private val repo = app().messagesThreadRepository
    private val dao = app().database.messagesDao()
    private val ann = Participant("u1", "Ann", "Lee")
    private val bob = Participant("u2", "Bob", "Ray")

    @After
    fun stop() = server.shutdown()

    // Takes only the first emission of the DAO flow; null counts as no messages.
    private fun msgs(t: String) = runBlocking { dao.getChatThreadMessages(t).first() }.orEmpty()

    /** Listens on [t], resending until the socket's subscription delivers the last message. */
    private fun listen(t: String, user: String = "u2") {
        repo.listenToChatThreadChannel(t, user)
        var n = 0
        waitFor(9000) {
            val ids = msgs(t).map { it.id }
            // Sends throw until the socket exists, hence runCatching. For example, if the first
            // two tries fail, the third sends "t1-3", and the loop ends once "t1-3" is stored.
            if (ids.none { it.startsWith(t) }) { runCatching { repo.sendMessage(Message("$t-${++n}", t, "", ann)) }; Thread.sleep(99) }
            "$t-$n" in ids
        }
    }

    @Test
    fun findMessageThreadMapsTheThreadOrTheServersError() = runBlocking {
        assertEquals(Resource.Success(ChatThread("t1", "c1", "Chat", listOf(bob, ann))), repo.findMessageThread("c1", "1", listOf("u1")).first())
        // An empty participant list gives the server's 422 message and code inside Resource.Error.
        assertEquals(Resource.Error<ChatThread>(null, "Participants are required", 422), repo.findMessageThread("c1", "1", listOf()).first())
    }

    @Test
    fun threadMessagesNameTheThreadAndLinkItsParticipants() = runBlocking {
        val r = repo.getChatThreadMessages("t1", "u1").toList()
        // The flow emits Loading and then Success, whose messages list is empty because t1 has
        // none on the server.
        assertEquals(listOf(Resource.Loading(null), Resource.Success(ChatThreadMessages(participants = listOf(bob, ann)))), r)
        // The name lists first names in the stored participants' order, not the server's. A thread
        // with one participant uses that person's first and last name.
        assertEquals(ThreadInfo("t1", "Ann, Bob"), repo.threadInfo.value)
        assertEquals(listOf(ChatParticipant("u1", "Ann", "Lee"), ChatParticipant("u2", "Bob", "Ray")), dao.getThreadParticipants("t1"))
        repo.getChatThreadMessages("t2", "u1").toList()
        assertEquals("Bob Ray", repo.threadInfo.value?.name)
        repo.getChatThreadMessages("t3", "u1").toList()
        assertEquals(ThreadInfo("t3", "Bob Ray"), repo.threadInfo.value)
        // An unknown thread ends with the server's 404 as an Error.
        assertEquals(Resource.Error<ChatThreadMessages>(null, "Thread not found", 404), repo.getChatThreadMessages("x", null).toList().last())
    }

    @Test
    fun storesMessagesAndLinksAuthorsKeepingTheirNames() = runBlocking {
        repo.insertParticipants(listOf(ann), "t1")
        // Participants stored under an empty thread id keep their names, yet the last check shows
        // that they are linked to no thread.
        repo.insertParticipants(listOf(bob, Participant("u3", "Cy")), "")
        repo.insertMessage(Message("m1", "t1", "hi", Participant("u2")))
        repo.insertMessages(listOf(Message("m2", "t1", "yo", Participant("u3"), type = 1)))
        assertEquals(Message("m2", "t1", "yo", Participant("u3"), type = 1), repo.getMessageById("m2"))
        assertEquals(listOf("m1", "m2"), msgs("t1").map { it.id })
        // Authors u2 and u3 are linked to t1 by their messages and keep the names inserted
        // earlier; u3 has no last name, hence "Cy ".
        assertEquals(listOf("Ann Lee", "Bob Ray", "Cy "), dao.getThreadParticipants("t1").map { "${it.name} ${it.lastName}" })
        assertEquals(listOf<ChatParticipant>(), dao.getThreadParticipants(""))
    }

    @Test
    fun sendGoesOverTheThreadSocketAndOwnStoredMessagesAreNotRewritten() = runBlocking {
        val m = Message("m1", "t1", "hi", ann)
        // Sending without a subscribed socket throws.
        assertThrows(SocketNotFoundException::class.java) { repo.sendMessage(m) }
        repo.insertMessage(m.copy(content = "draft"))
        listen("t1", "u1")
        repo.sendMessage(m)
        waitFor { repo.latestMessage.value == m }
        // The echo of u1's own message becomes latestMessage, but the stored draft of m1 is not
        // overwritten, while the server stored "hi".
        assertEquals("draft", repo.getMessageById("m1").content)
        assertEquals("hi", server.messages["t1"]!!.last()["content"].asString)
    }

    @Test
    fun leaveEventsStopThreadsAndAJoinKeepsTheSocketThroughOne() {
        listen("t2")
        // A second listen on t2 means t2 has two holders before the leave events below.
        repo.listenToChatThreadChannel("t2", "u2")
        listen("t1")
        repo.handleSocketEvent(Message("", "t1", "", ann, type = 1))
        // A join and then one leave on t1 still leave its socket working, as the m7 send shows.
        // The type 3 event on t2 ends t2 at once despite its two holders.
        repo.handleSocketEvent(Message("", "t1", "", ann, type = 2))
        repo.handleSocketEvent(Message("", "t2", "", ann, type = 3))
        waitFor { msgs("t2").isEmpty() && runBlocking { dao.getThreadParticipants("t2") }.isEmpty() }
        assertThrows(SocketNotFoundException::class.java) { repo.sendMessage(Message("", "t2", "", ann)) }
        repo.sendMessage(Message("m7", "t1", "", ann))
        waitFor { "m7" in msgs("t1").map { it.id } }
        // A second leave on t1 ends it and clears its stored messages.
        repo.handleSocketEvent(Message("", "t1", "", ann, type = 2))
        waitFor { msgs("t1").isEmpty() }
        val ws = app().client.newWebSocket(Request.Builder().url(app().baseUrl + "cable").build(), object : WebSocketListener() {})
        // Messages injected over a separate raw socket reach the server but must not be stored
        // locally now that neither thread is followed. The 300 ms sleep gives a late delivery time
        // to show up.
        for ((id, t) in listOf("m8" to "t2", "m9" to "t1")) {
            ws.send(Gson().toJson(MessageCommand(Gson().toJson(ChatThreadChannel("ChatThreadChannel", t)), Gson().toJson(mapOf("token" to token, "id" to id)))))
        }
        waitFor { server.messages["t1"]!!.any { it["id"].asString == "m9" } }
        Thread.sleep(300)
        assertEquals(listOf<Any>(), msgs("t1") + msgs("t2"))
    }
}
