package com.branelor.rooms.message_thread.provider

class SocketNotFoundException(message: String) : Exception(message)
