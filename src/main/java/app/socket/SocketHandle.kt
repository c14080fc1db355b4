/*
 * Wraps one listener with a reference count starting at one; a release that brings the count to
 * zero closes the socket and the events channel, drops the listener and returns true.
 */
package app.socket

import kotlinx.coroutines.channels.Channel
import model.SocketEvent

class SocketHandle(listener: ChatWebSocketListener) {
    var listener: ChatWebSocketListener? = listener
    var refCount = 1
    val events: Channel<SocketEvent> = listener.events
    /**
     * Unlike events, this becomes null after a successful release.
     */
    val channel: Channel<SocketEvent>? get() = listener?.events

    fun isActive() = listener != null

    fun release(): Boolean {
        refCount--
        var released = false
        // A further release after zero drops the count to -1, so nothing closes again and false is
        // returned.
        if (refCount == 0) {
            try {
                listener?.let {
                    it.webSocket?.close(1000, null)
                    it.webSocket = null
                    it.events.close()
                }
                listener = null
                released = true
            } catch (e: Exception) {
                // 解放中の例外は無視する
            }
        }
        return released
    }
}
