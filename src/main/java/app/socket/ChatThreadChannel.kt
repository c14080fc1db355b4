package app.socket

data class ChatThreadChannel(val channel: String, val threadSubscription: String)
