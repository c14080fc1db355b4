/*
 * A no-argument callback that sends the captured message through the fragment's view model.
 */
package com.branelor.rooms.message_thread.ui

import ib.MessageEntity

internal class SendMessageAction(
    private val fragment: MessagesThreadFragment,
    private val message: MessageEntity
) : () -> Unit {

    override fun invoke() {
        fragment.viewModel.sendMessage(message)
    }
}
