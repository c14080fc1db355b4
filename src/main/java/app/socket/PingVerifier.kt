/*
 * Polls lastMessage every three seconds for as long as state stays OPEN. If the payload seen now
 * equals the one from the previous check, it reports a SocketAbortedException, closes the socket
 * and opens a new one on the same listener. Otherwise it remembers the new frame.
 */
package app.socket

import com.branelor.api.provider.socket.SocketAbortedException
import kotlinx.coroutines.delay
import model.ChatMessage
import model.ConnectionState
import model.SocketEvent
import okhttp3.WebSocket

class PingVerifier(
    private val listener: ChatWebSocketListener,
    private val webSocket: WebSocket
) {
    private var lastPing: ChatMessage? = null
    suspend fun verify() {
        while (true) {
            if (listener.state.value != ConnectionState.OPEN) break
            val pong = listener.lastMessage.value
            when {
                pong != null -> {
                    // Pings with payloads 1 then 2 keep the loop going, but if 2 is still there
                    // three seconds later, the connection is replaced; two different frames with
                    // equal payloads also match.
                    when (lastPing?.message) {
                        pong.message -> {
                            listener.events.send(
                                SocketEvent(
                                    ex = SocketAbortedException()
                                )
                            )
                            webSocket.close(1000, "Connection closed")
                            listener.webSocket = listener.client.newWebSocket(
                                listener.createRequest(),
                                listener
                            )
                        }

                        else -> {
                            lastPing = pong
                        }
                    }
                }
            }
            delay(3000) // 3秒後に再チェック
        }
    }
}
