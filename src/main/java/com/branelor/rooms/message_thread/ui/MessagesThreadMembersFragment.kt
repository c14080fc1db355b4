/*
 * Shows the members of one message thread: the thread id comes from the navigation arguments,
 * `loadMembers` passes it to the view model, and `setupViews` feeds the view model's member list
 * into a list adapter on the recycler. The toolbar's navigation button goes back up the navigation
 * stack.
 */
package com.branelor.rooms.message_thread.ui

import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.branelor.blytheville.R
import db.MessagesThreadMembersFragmentArgs
import db.MessagesThreadMembersViewModel
import eb.MessagesThreadMembersAdapter
import gb.MessagesThreadMembersBinding
import w5.BaseFragment
import w5.BaseViewModel

class MessagesThreadMembersFragment : BaseFragment<MessagesThreadMembersBinding>() {

    override fun getLayoutId() = R.layout.messages_thread_members_fragment

    private val viewModel by viewModels<MessagesThreadMembersViewModel> { getViewModelFactory() }

    private val navArgs by navArgs<MessagesThreadMembersFragmentArgs>()

    override fun getBaseViewModel(): BaseViewModel = viewModel

    override fun loadMembers() {
        viewModel.loadMembers(navArgs.threadId)
    }

    override fun setupViews() {
        val adapter = MessagesThreadMembersAdapter()
        // Observing with `viewLifecycleOwner` ties this subscription to the view, so it ends when
        // the view is destroyed.
        viewModel.membersLive.observe(viewLifecycleOwner) { adapter.submitList(it) }

        binding.recycler.adapter = adapter

        binding.toolbar.setNavigationOnClickListener {
            findNavController().navigateUp()
        }
    }
}
