/*
 * Tests of SocketConnector, ChatWebSocketListener and SocketHandle against the local backend. sock
 * connects with a subscribe command for t1 and waits for OPEN and for the subscription answer. It
 * then runs the test body within 15 s, releases the handle and cancels the connector's child
 * coroutines, so runBlocking can return.
 */
package app.socket

import com.branelor.api.provider.socket.SocketAbortedException
import com.google.gson.Gson
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import okio.ByteString.Companion.encodeUtf8
import java.io.IOException
import messages.thread.provider.ChatThreadMessageData
import messages.thread.provider.MessageCommand
import messages.thread.provider.SocketSubscriptionCommand
import model.ChatMessage.MessageType.PING
import model.ConnectionState.*
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.*

@RunWith(RobolectricTestRunner::class)
class SocketTest {
    // 500 ms pings let the PING wait and the stall check finish well inside the timeout. Thread t1
    // must exist or the server rejects the subscription.
    private val server = startServer(500).apply { addThread("t1", "c1", "Chat", listOf("u1", "u2")) }
    // This JSON identifier is sent in the subscribe command and compared with the identifier of
    // incoming events.
    private val ident = Gson().toJson(ChatThreadChannel("ChatThreadChannel", "t1"))

    @After
    fun stop() = server.shutdown()

    /** Connects, subscribed to t1 once the server's answer (the first event) names it. */
    private fun sock(test: suspend (SocketHandle, ChatWebSocketListener) -> Unit) = runBlocking {
        val h = SocketConnector(app().baseUrl, app().client).connect(this, Gson().toJson(SocketSubscriptionCommand(ident)))
        val l = h.listener!!
        assertEquals(CONNECTING, l.state.value)
        withTimeout(15000) {
            l.state.first { it == OPEN }
            assertEquals(ident, h.next().message!!.identifier)
            test(h, l)
        }
        h.release()
        // Coroutines launched by connect in the runBlocking scope would otherwise keep runBlocking
        // from returning.
        coroutineContext.cancelChildren()
    }

    private suspend fun SocketHandle.next() = channel!!.receive()

    @Test
    fun threadMessagesArriveAsEventsWithoutTypeAndFailuresWithOne() = sock { h, l ->
        l.webSocket!!.send(Gson().toJson(MessageCommand(ident, Gson().toJson(mapOf("token" to signIn(), "id" to "m1", "content" to "hi")))))
        val e = h.next()
        assertNull(e.type)
        val d = Gson().fromJson(e.message!!.data, ChatThreadMessageData::class.java)
        assertEquals(listOf("m1", "hi", "u1"), listOf(d.id, d.content, d.author?.id))
        server.shutdown()
        // Shutting the server down makes the next event a failure, which carries a type.
        assertNotNull(h.next().type)
    }

    @Test
    fun stallCheckReopensOnlyWithoutPings() = sock { h, l ->
        val ws = l.webSocket
        l.lastMessage.first { it?.type == PING }
        // While pings keep arriving, 3.5 s must pass with the same socket and no event queued.
        // Once the server goes silent, the next event is an abort and a new socket replaces the
        // old one.
        delay(3500)
        assertSame(ws, l.webSocket)
        assertTrue(h.channel!!.tryReceive().isFailure)
        server.silent = true
        assertTrue(h.next().ex is SocketAbortedException)
        assertNotSame(ws, l.webSocket)
    }

    @Test
    fun releaseClosesForTheLastHolderOnlyAndKeepsUnreadEvents() = sock { h, l ->
        val ws = l.webSocket!!
        l.onMessage(ws, "{\"message\":\"bin\"}".encodeUtf8())
        yield()
        // With refCount raised to 2, the first release only drops the count and returns false; the
        // second closes the events channel.
        h.refCount++
        assertFalse(h.release())
        assertTrue(h.release())
        assertTrue(l.events.isClosedForSend)
        l.state.first { it == CLOSED }
        // A failure after the close must not lose the binary message queued earlier. A further
        // release returns false.
        l.onFailure(ws, IOException(), null)
        yield()
        assertEquals("\"bin\"", h.events.receive().message!!.message)
        assertFalse(h.release())
    }
}
