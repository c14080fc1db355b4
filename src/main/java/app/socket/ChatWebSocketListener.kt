/*
 * Opens an OkHttp WebSocket as soon as it is built and turns its callbacks into coroutine work on
 * the given scope. dispatchMessage parses each text or binary frame into a ChatMessage: a welcome
 * is answered with the channel id, messages and disconnects go to events, and a ping refreshes
 * lastMessage and restarts a PingVerifier job. The open, closing and closed callbacks publish to
 * state, which the verifier polls. The closed and failure callbacks push an error event. Sends to
 * events in this file first check whether a handle has closed the channel.
 */
package app.socket

import com.branelor.api.provider.socket.SocketAbortedException
import com.google.gson.Gson
import com.google.gson.JsonObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import model.ChatMessage
import model.ConnectionState
import model.SocketEvent
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 *
 * サーバーからのtypeによって処理を変える.
 *   welcome -> メッセージ送信
 */
class ChatWebSocketListener(
    private val scope: CoroutineScope,
    private val channelId: String,
    val client: OkHttpClient,
    private val url: String
) :
    WebSocketListener() {
    /**
     * The connection starts during construction with this listener attached. PingVerifier swaps in
     * a new socket here, and SocketHandle sets it to null on release.
     */
    var webSocket: WebSocket? = client.newWebSocket(createRequest(), this)
    /**
     * Holds up to 10 events; a send beyond that suspends until a consumer reads one.
     */
    val events: Channel<SocketEvent> = Channel(10)
    /**
     * PingVerifier keeps checking only while this is OPEN.
     */
    val state = MutableStateFlow(ConnectionState.CONNECTING)
    /**
     * Holds the latest MESSAGE or PING frame; onClosed resets it to null, which the verifier
     * skips.
     */
    val lastMessage: MutableStateFlow<ChatMessage?> = MutableStateFlow(null)
    private var job: Job? = null
    override fun onOpen(webSocket: WebSocket, response: Response) {
        recordState(scope, ConnectionState.OPEN)
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        scope.launch {
            dispatchMessage(this@ChatWebSocketListener, webSocket, text)
        }
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        scope.launch {
            dispatchMessage(this@ChatWebSocketListener, webSocket, bytes.utf8())
        }
    }

    fun createRequest(): Request {
        return Request.Builder()
            .url("${url.replace("http", "ws")}cable")
            .build()
    }

    /**
     * Emits from a launched coroutine, so the new value appears in state only once that coroutine
     * runs.
     */
    private fun recordState(scope: CoroutineScope, newState: ConnectionState) {
        scope.launch {
            state.emit(newState)
        }
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        recordState(scope, ConnectionState.CLOSING)
    }


    /**
     * Stops the verifier, reports an abort to consumers, clears lastMessage and then closes with
     * normal code 1000.
     */
    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
        scope.launch {
            recordState(scope, ConnectionState.CLOSED)
            job?.cancel(null)
            if (events.isClosedForSend) return@launch
            events.send(
                SocketEvent(
                    ex = SocketAbortedException()
                )
            )
            lastMessage.emit(null)
            webSocket.close(1000, null)
        }
    }

    /**
     * Forwards the OkHttp error as is; state is left unchanged.
     */
    override fun onFailure(
        webSocket: WebSocket,
        t: Throwable,
        response: Response?
    ) {
        scope.launch {
            if (events.isClosedForSend) return@launch
            events.send(
                SocketEvent(
                    ex = t
                )
            )
        }
    }


    /**
     * message keeps the raw JSON text of its field, so a string payload hi is stored with its
     * quotes, while a number 5 is stored as 5.
     */
    private suspend fun dispatchMessage(
        listener: ChatWebSocketListener,
        webSocket: WebSocket,
        jsonString: String
    ) {
        // If the text parses to null, nothing is dispatched; an unknown or missing type is treated
        // as MESSAGE, so its payload becomes the last message and reaches the events.
        val message = Gson().fromJson(jsonString, JsonObject::class.java)?.let { json ->
            ChatMessage(
                type = ChatMessage.MessageType.entries.firstOrNull { it.value == json.get("type")?.asString }
                    ?: ChatMessage.MessageType.MESSAGE,
                identifier = json.takeIf { it.has("identifier") }
                    ?.get("identifier")?.asString ?: "",
                message = json.takeIf { it.has("message") }
                    ?.get("message")?.toString() ?: ""
            )
        }
        // A null message falls to the else branch and is dropped.
        when (message?.type) {
            ChatMessage.MessageType.MESSAGE -> {
                listener.lastMessage.emit(message)
                if (listener.events.isClosedForSend) return
                listener.events.send(SocketEvent(message = message))
            }

            ChatMessage.MessageType.WELCOME -> {
                // Sends channelId verbatim as one text frame.
                webSocket.send(channelId)
            }

            // Disconnect frames reach consumers but leave lastMessage unchanged.
            ChatMessage.MessageType.DISCONNECT -> {
                if (listener.events.isClosedForSend) return
                listener.events.send(
                    SocketEvent(message = message)
                )
            }

            ChatMessage.MessageType.PING -> {
                // A ping is a frame too: the verifier compares the last frame between checks.
                listener.lastMessage.emit(message)
                // Each PING replaces the verifier, so only one loop runs and onClosed cancels it.
                listener.job?.cancel()
                listener.job = scope.launch {
                    // A fresh verifier starts with no remembered frame, so its first check only
                    // records the current one.
                    PingVerifier(listener, webSocket).verify()
                }
            }

            else -> {}
        }
    }
}
