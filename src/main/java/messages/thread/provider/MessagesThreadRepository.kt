package messages.thread.provider

import app.auth.AuthRepository
import app.socket.ChatThreadChannel
import app.socket.SocketConnector
import app.socket.SocketHandle
import com.branelor.rooms.message_thread.provider.SocketNotFoundException
import com.google.gson.Gson
import common.Resource
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import network.safeApiCall
import ta.RoomsInfoRepository

class MessagesThreadRepository(
    private val api: MessagesApi,
    private val mapper: MessagesMapper,
    private val dao: MessagesDao,
    private val webSocketFactory: SocketConnector,
    private val authRepository: AuthRepository,
    roomsInfoRepository: RoomsInfoRepository
) {
    init {
        roomsInfoRepository.roomsInfo.value
    }

    /**
     * A supervisor job keeps one failing listener from cancelling the other sockets that run on
     * this scope.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.IO + job)
    private val activeSockets = ConcurrentHashMap<String, SocketHandle>()
    private val listeners = ConcurrentHashMap<String, Job>()
    private val _latestMessage = MutableStateFlow<Message?>(null)
    val latestMessage: StateFlow<Message?> = _latestMessage

    private val _threadInfo = MutableStateFlow<ThreadInfo?>(null)
    val threadInfo: StateFlow<ThreadInfo?> = _threadInfo

    fun findMessageThread(
        classId: String,
        clientId: String,
        participantsIds: List<String>
    ): Flow<Resource<ChatThread>> = flow {
        val chatThreadRequest =
            api.findMessageThread(FindMessageThreadRequest(classId, clientId, participantsIds))
        if (chatThreadRequest.isSuccessful) {
            val chatThreads = chatThreadRequest.body()
            // A success response is mapped even when its body is null.
            emit(Resource.Success(data = mapper.mapChatThread(chatThreads)))
        } else {
            val errorResponse = chatThreadRequest.errorBody()?.string()
            emit(
                Resource.Error(
                    data = null,
                    errorMessage = mapper.getErrorMessage(errorResponse),
                    code = mapper.getErrorCode(errorResponse)
                )
            )
        }
    }

    fun getChatThreadMessages(
        chatThreadId: String,
        requesterId: String?
    ): Flow<Resource<ChatThreadMessages>> = flow {
        // A loading state is always emitted first, then the thread's messages or the call's error.
        emit(Resource.Loading(null))
        val result = safeApiCall {
            api.getMessages(chatThreadId, requesterId, "MESSAGES_FILTER_UNSPECIFIED")
        }
        when (result) {
            is Resource.Success -> {
                val chatThreadMessages = mapper.mapChatThreadMessages(result.data)
                val participants = ArrayList<Participant>()
                participants.addAll((result.data?.participants ?: emptyList()).map { mapper.mapParticipant(it) })
                val allParticipants = result.data?.participants ?: emptyList()
                // A single participant is shown by full name, several by their sorted names
                val fullNames = if (allParticipants.size == 1) {
                    allParticipants.takeIf { it.isNotEmpty() }?.firstOrNull()?.let {
                        "${it.name} ${it.lastName}"
                    } ?: ""
                } else {
                    // Several participants are listed by first name only, in name order, joined
                    // with a comma and a space, for example "Ann, Bob".
                    allParticipants.sortedBy { it.name }.joinToString { it.name }
                }
                // An empty thread id leaves the thread info untouched.
                chatThreadId.let { id ->
                    if (id.isNotEmpty()) {
                        // The thread info is replaced only when the thread or the computed name
                        // changes, so collectors of the state flow are not notified for the same.
                        if (id != _threadInfo.value?.threadId || fullNames != _threadInfo.value?.name) {
                            _threadInfo.value = ThreadInfo(threadId = id, name = fullNames)
                        }
                    }
                }
                insertParticipants(participants, chatThreadId)
                emit(Resource.Success(data = chatThreadMessages))
            }
            is Resource.Error -> emit(Resource.Error(null, result.errorMessage, result.code))
            else -> {}
        }
    }.flowOn(Dispatchers.IO)

    suspend fun getMessageById(id: String) = mapper.mapMessage(dao.getMessageById(id))

    /**
     * The author and the thread link are written before the message row, and the row id returned
     * by the insert is passed back to the caller.
     */
    suspend fun insertMessage(message: Message): Long {
        dao.insertMessageData(mapper.toParticipantEntity(message.author))
        dao.insertParticipant(ChatThreadParticipantEntity(message.threadId, message.author.id))
        return dao.insertMessage(mapper.toDetailEntity(message))
    }

    suspend fun insertMessages(messages: List<Message>) {
        dao.insertMessageDetails(messages.map { mapper.toDetailEntity(it) })
        messages.map {
            dao.insertParticipant(ChatThreadParticipantEntity(it.threadId, it.author.id))
            dao.insertMessageData(mapper.toParticipantEntity(it.author))
        }
    }

    suspend fun insertParticipants(participants: List<Participant>, threadId: String) {
        dao.insertParticipants(participants.map { mapper.toParticipantEntity(it) })
        // Without a thread id the participants are still stored, but they are not linked to any
        // thread.
        if (threadId.isNotEmpty()) {
            dao.insertChatThreadParticipants(participants.map {
                ChatThreadParticipantEntity(
                    threadId,
                    it.id
                )
            })
        }
    }

    fun listenToChatThreadChannel(chatThreadId: String, userId: String) {
        scope.launch(Dispatchers.IO) {
            // A thread id is mapped to one socket handle, so a second listen call reuses the
            // existing socket instead of opening another connection.
            // The check and the put are one step, so two calls never open two sockets.
            val socketHandle = synchronized(activeSockets) { if (activeSockets.containsKey(chatThreadId)) {
                activeSockets[chatThreadId] ?: return@launch
            } else {

                val channelIdentifier =
                    Gson().toJson(ChatThreadChannel(channel = "ChatThreadChannel", threadSubscription = chatThreadId))

                val command =  Gson().toJson(SocketSubscriptionCommand(channelIdentifier))
                    .replace("\\\\n", "").replace("\\\\u003d", "=")

                val newSocket = webSocketFactory.connect(this, command)
                activeSockets[chatThreadId] = newSocket
                listeners[chatThreadId] = coroutineContext.job
                newSocket
            } }
            // The stored messages are collected into a state flow so that each socket event can
            // check the current list without another database query; the collection is a child of
            // this listener and ends with it.
            val savedMessages = dao.getChatThreadMessages(chatThreadId)
                .map { items -> (items ?: emptyList()).map { mapper.mapMessage(it) } }
                .stateIn(this)

            try {
                socketHandle.channel?.consumeEach { event ->
                    if (event.type != null) return@consumeEach
                    try {
                        val messageData =
                            Gson().fromJson(event.message?.data, ChatThreadMessageData::class.java)
                                ?: return@consumeEach
                        val message = mapper.mapSocketMessage(messageData)
                        // An own message that is already stored only updates the latest message
                        if (userId == message.author.id && savedMessages.value.any { it.id == message.id }) {
                            _latestMessage.value = message
                        } else {
                            insertMessage(message)
                        }
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {

            }
            coroutineContext.cancelChildren()
        }
    }

    /**
     * Sending needs a socket opened earlier by listenToChatThreadChannel for the same thread id,
     * otherwise this throws.
     */
    @Throws(SocketNotFoundException::class)
    fun sendMessage(message: Message) {
        val socketHandle =
            activeSockets[message.threadId] ?: throw SocketNotFoundException("Error: there's not an active socket with the specified chatThreadId${message.threadId}")
        val token = authRepository.token
        val chatThreadChannelJson = Gson().toJson(ChatThreadChannel(channel = "ChatThreadChannel", threadSubscription = message.threadId))
        val attachments = message.messageAttachments.map { it.id }
        val messageAssociation = MessageAssociation(
            message.association.id,
            message.association.name,
            message.association.type.name
        )
        val messageDataJson = Gson().toJson(
            MessageData(
                token,
                message.id,
                message.content,
                attachments,
                association = messageAssociation
            )
        )
        // The identifier and the data are each encoded as JSON strings and then nested inside the
        // outer command as string fields.
        val finalCommand = Gson().toJson(
            MessageCommand(
                identifier = chatThreadChannelJson,
                data = messageDataJson
            )
        )
        socketHandle.listener?.webSocket?.send(finalCommand)
    }

    fun stopSocket(chatThreadId: String) {
        // Cleanup runs only while the handle reports itself active, so a thread with no socket or
        // an inactive one is neither removed nor cleared; a thread that a join still holds keeps
        // its socket until the last release.
        if(activeSockets[chatThreadId]?.isActive() == true) {
            if (activeSockets[chatThreadId]?.release() != true) return
            activeSockets.remove(chatThreadId)
            val listener = listeners.remove(chatThreadId)
            scope.launch {
                // The thread's listener stops first, so no socket event is stored after the delete.
                listener?.cancelAndJoin()
                dao.deleteChatThreadMessages(chatThreadId)
                dao.deleteParticipants(chatThreadId)
            }
        }
    }

    fun handleSocketEvent(message: Message) {
        when (message.type) {
            // A repeated join only raises the reference count on the existing socket, while both
            // other event types release it and the last release tears the thread down.
            1 -> { activeSockets[message.threadId]?.let { it.refCount++ } }
            2 -> { stopSocket(message.threadId) }
            3 -> { stopSocket(message.threadId) }
        }
    }
}
