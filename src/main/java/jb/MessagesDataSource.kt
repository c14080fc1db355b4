/*
 * Turns the DAO's paging factory for a thread into a LiveData of paged lists in stored order,
 * loading PAGE_SIZE rows per page.
 */
package jb

import androidx.lifecycle.LiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import ib.MessageEntity
import kotlinx.coroutines.CoroutineScope
import messages.thread.provider.MessagesDao

/**
 * Pages a thread's stored messages.
 */
class MessagesDataSource(private val dao: MessagesDao) {

    class Messages(val pagedList: LiveData<PagedList<MessageEntity>>)

    fun getMessages(threadId: String, scope: CoroutineScope) =
        Messages(LivePagedListBuilder(dao.getPagedMessages(threadId), PAGE_SIZE).build())

    companion object {
        /**
         * Page size handed to LivePagedListBuilder.
         */
        const val PAGE_SIZE = 20
    }
}
