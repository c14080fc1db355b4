/*
 * Holds the state of a message thread screen. The selected thread is the shared hub: selecting one
 * swaps the socket subscription and drives both the paged message list and the shown thread name,
 * so neither emits until `selectThread` has been called. Recipients come from a thread lookup
 * started at construction for the selected class, with the current user left out. Sending and
 * resending map the message to an entity and pass it to the thread repository inside
 * `viewModelScope`, so that work is cancelled when the view model is cleared.
 */
package com.branelor.rooms.message_thread.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData
import androidx.lifecycle.distinctUntilChanged
import androidx.lifecycle.map
import androidx.lifecycle.switchMap
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import b5.Attachment
import com.branelor.rooms.message_thread.ui.models.ThreadUI
import ib.ChatParticipant
import ib.MessageEntity
import jb.MessagesDataSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.classes.ClassesRepository
import ta.RoomsInfoRepository
import common.Resource
import messages.thread.provider.MessagesMapper
import messages.thread.provider.MessagesThreadRepository
import w5.BaseViewModel
import w5.Event
import z4.AttachmentsRepository

class MessagesThreadViewModel(
    roomsInfoRepository: RoomsInfoRepository,
    private val messagesThreadRepository: MessagesThreadRepository,
    private val classRepository: ClassesRepository,
    private val attachmentsRepository: AttachmentsRepository,
    private val mapper: MessagesMapper,
    private val dataSource: MessagesDataSource
) : BaseViewModel() {

    /**
     * The selected thread's socket is stopped, or none if no thread is selected.
     */
    override fun onCleared() {
        messagesThreadRepository.stopSocket(selectedThread.value?.id ?: "")
    }

    private val isLoading = MutableStateFlow(false)

    /**
     * Page requests start at page 0 wrapped in an `Event`, and `pageNumbers` collects this flow on
     * the IO dispatcher.
     */
    private val pageRequest = MutableStateFlow(Event(0))

    val pageNumbers = pageRequest.asLiveData(Dispatchers.IO)

    enum class ThreadMode {
        NewThread,
        CreatingThread,
        ExistingThread,
        SearchingRecipients
    }

    private val selectedThread = MutableLiveData<ThreadUI>()

    private val threadMode = MutableLiveData(ThreadMode.NewThread)
    val threadModeLive: LiveData<ThreadMode> = threadMode

    /**
     * True only while the mode is `CreatingThread`, which `startCreatingThread` sets.
     */
    val isCreatingThread = threadModeLive.map {
        it == ThreadMode.CreatingThread
    }

    private val messageDraft = MutableLiveData("")
    val messageDraftLive: LiveData<String> = messageDraft

    private val threadName = MutableLiveData("")

    private val refreshSignal = MutableLiveData<Any?>()
    val refreshSignalLive: LiveData<Any?> = refreshSignal

    private val messageAction = MutableLiveData<Event<MessageEntity>>()
    val messageActionLive: LiveData<Event<MessageEntity>> = messageAction

    /**
     * Each newly selected thread gets its own data source from `getMessages`, and `switchMap`
     * drops the previous paged list so only the latest thread's messages are observed.
     */
    val messages: LiveData<PagedList<MessageEntity>> = selectedThread
        .map { dataSource.getMessages(it.id, viewModelScope) }
        .switchMap { it.pagedList }

    private val sentMessage = MutableLiveData<String>()
    val sentMessageLive: LiveData<String> = sentMessage

    private val recipientsResult = MutableLiveData<List<ChatParticipant>>()

    private val recipients = MediatorLiveData<List<ChatParticipant>>()
    val recipientsLive: LiveData<List<ChatParticipant>> = recipients

    private val selectedRecipients = MutableStateFlow<List<ChatParticipant>>(emptyList())

    val selectedRecipientsLive: StateFlow<List<ChatParticipant>> = selectedRecipients

    private val attachments = MutableLiveData<List<Attachment>>()
    val attachmentsLive: LiveData<List<Attachment>> = attachments

    private val selectedAttachments = MutableLiveData<List<Attachment>>()
    val selectedAttachmentsLive: LiveData<List<Attachment>> = selectedAttachments

    /**
     * Read once when the view model is built, so later changes to the current user are not seen
     * here.
     */
    private val currentUser = roomsInfoRepository.currentUser.value

    init {
        recipients.addSource(recipientsResult) { recipients.value = it }
        viewModelScope.launch {
            // Every participant of the thread except the current user becomes a recipient
            messagesThreadRepository.findMessageThread(classRepository.selectedClass.value?.id.orEmpty(), roomsInfoRepository.roomsInfo.value.toString(), listOf(currentUser.id)).collect { value ->
                if (value is Resource.Success) {
                    // For example, participants A and B plus the current user C give recipients
                    // mapped from A and B only.
                    recipientsResult.value = value.data.participants
                        .filter { it.id != currentUser.id }
                        .map(mapper::map)
                }
            }
        }
    }

    val threadNameLive: LiveData<String>

    /**
     * Property initializers and init blocks run in source order, so `selectedThread` is already
     * set here. `combine` emits nothing until both `threadInfo` and a selected thread have a
     * value, and `distinctUntilChanged` drops repeated names.
     */
    init {
        // The thread's own name wins; the repository's thread name is used only when it is empty
        val name = combine(messagesThreadRepository.threadInfo, selectedThread.asFlow()) { first, second ->
            first?.name?.takeIf { second.threadName().isEmpty() } ?: second.threadName()
        }

        threadNameLive = name.asLiveData().distinctUntilChanged()
    }

    fun startCreatingThread() {
        threadMode.value = ThreadMode.CreatingThread
    }

    fun sendMessage(message: MessageEntity) {
        viewModelScope.launch {
            messagesThreadRepository.sendMessage(mapper.toEntity(message))
        }
    }

    /**
     * Stores a copy with status set to 1 through `insertMessage` instead of sending it. Only after
     * that call returns does it publish the message id on `sentMessage`.
     */
    fun resendMessage(message: MessageEntity) {
        viewModelScope.launch {
            messagesThreadRepository.insertMessage(
                mapper.toEntity(
                    message.copy(status = 1)
                )
            )

            sentMessage.value = message.id
        }
    }

    /**
     * The old socket must be stopped before the assignment, because afterwards the previous
     * thread's id is no longer available.
     */
    fun selectThread(thread: ThreadUI) {
        messagesThreadRepository.stopSocket(selectedThread.value?.id ?: "")
        selectedThread.value = thread
        messagesThreadRepository.listenToChatThreadChannel(thread.id, currentUser.id)
    }
}
