/*
 * Each connect call builds a listener, which starts connecting at once, and wraps it in a handle
 * with one reference.
 */
package app.socket

import kotlinx.coroutines.CoroutineScope
import okhttp3.OkHttpClient

class SocketConnector(
    private val url: String,
    private val client: OkHttpClient,
) {

    fun connect(
        scope: CoroutineScope,
        channelId: String
    ): SocketHandle {
        val webSocketListener = ChatWebSocketListener(scope, channelId, client, url)
        return SocketHandle(
            webSocketListener
        )
    }

}
