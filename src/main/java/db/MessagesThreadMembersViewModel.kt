/*
 * Holds one chat thread's members as LiveData; membersLive stays empty until loadMembers runs for
 * a thread id.
 */
package db

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import ib.ChatParticipant
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import messages.thread.provider.MessagesDao
import messages.thread.provider.MessagesThreadRepository
import w5.BaseViewModel

/**
 * Loads a thread's messages, which stores its participants, then lists the stored members.
 */
class MessagesThreadMembersViewModel(
    private val repository: MessagesThreadRepository,
    private val dao: MessagesDao
) : BaseViewModel() {

    private val members = MutableLiveData<List<ChatParticipant>>()
    val membersLive: LiveData<List<ChatParticipant>> = members

    fun loadMembers(threadId: String) {
        viewModelScope.launch {
            // collect() with no action waits for the repository flow to finish, so the query below
            // sees what that load stored.
            repository.getChatThreadMessages(threadId, null).collect()
            members.value = dao.getThreadParticipants(threadId)
        }
    }
}
