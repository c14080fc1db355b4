package model

/**
 * A failure, a disconnect or a chat message of the socket.
 */
class SocketEvent(val ex: Throwable? = null, val message: ChatMessage? = null) {
    /**
     * Null for a chat message; the failure's class or the frame's type otherwise.
     */
    val type: String? get() = ex?.javaClass?.simpleName ?: message?.type?.takeIf { it != ChatMessage.MessageType.MESSAGE }?.value
}
