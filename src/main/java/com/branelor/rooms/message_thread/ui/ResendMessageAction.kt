/*
 * A no-argument callback that asks the fragment's view model to resend the captured message.
 */
package com.branelor.rooms.message_thread.ui

import ib.MessageEntity

internal class ResendMessageAction(
    private val fragment: MessagesThreadFragment,
    private val message: MessageEntity
) : () -> Unit {

    override fun invoke() {
        fragment.viewModel.resendMessage(message)
    }
}
