/*
 * Pairs a thread's id with its name, which threadName returns unchanged.
 */
package com.branelor.rooms.message_thread.ui.models

data class ThreadUI(val id: String, val name: String) {
    fun threadName() = name
}
