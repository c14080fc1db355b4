package com.branelor.rooms.message_thread.ui

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.branelor.app.application.App
import com.branelor.rooms.message_thread.ui.models.ThreadUI

/**
 * Start of the messages graph: selects the thread given as "chatThreadId".
 */
class MessagesThreadFragment : Fragment() {

    val viewModel by viewModels<MessagesThreadViewModel> { (requireActivity().application as App).viewModelFactory }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString("chatThreadId")?.let { viewModel.selectThread(ThreadUI(it, "")) }
    }
}
