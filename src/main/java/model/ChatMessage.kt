package model

/**
 * One frame of the chat socket; message holds the frame's "message" element as JSON text.
 */
data class ChatMessage(val type: MessageType, val identifier: String, val message: String) {
    /**
     * The same text as message.
     */
    val data get() = message

    /**
     * value is the frame's type string, e.g. "ping".
     */
    enum class MessageType(val value: String?) {
        MESSAGE("message"),
        WELCOME("welcome"),
        DISCONNECT("disconnect"),
        PING("ping")
    }
}
