package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

/**
 * Stand-in for Firebase Cloud Messaging, which needs Google's servers: one push token per install
 * and the topics this device subscribed to.
 */
class FirebaseMessaging private constructor() {

    /**
     * Regenerated each process in this stub, whereas a real FCM token survives app restarts.
     */
    private val installToken = UUID.randomUUID().toString()
    val topics = mutableSetOf<String>()

    val token: Task<String> get() = Tasks.forResult(installToken)

    fun subscribeToTopic(topic: String): Task<Void> {
        topics.add(topic)
        return Tasks.forResult(null)
    }

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance() = instance
    }
}
