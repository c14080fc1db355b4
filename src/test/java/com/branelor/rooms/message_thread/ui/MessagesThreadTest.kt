/*
 * Tests of MessagesThreadViewModel and the thread screens against the local backend, with user u1
 * signed in and thread t1 stored when the test instance is built. vm() makes a new view model from
 * the app's factory for each call. open() starts MainActivity, navigates to the messages graph for
 * t1, waits until the server has a socket subscribed to t1 and returns the thread fragment, so
 * sends from it can go over the socket.
 */
package com.branelor.rooms.message_thread.ui

import android.widget.*
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.auth.LoginFetch
import app.model.SchoolClass
import com.branelor.app.main.activity.MainActivity
import com.branelor.blytheville.R
import com.branelor.rooms.message_thread.ui.models.ThreadUI
import ib.*
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.runBlocking
import messages.thread.provider.*
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*
import support.*

@RunWith(RobolectricTestRunner::class)
class MessagesThreadTest {
    private val server = startServer().apply {
        addThread("t1", "c1", "Chat", listOf("u1", "u2"))
        // Signing in here, before any test body, gives repository calls a token.
        runBlocking { LoginFetch(app().authRepository, "ann@example.com", "secret").execute() }
    }

    @After
    fun stop() = server.shutdown()

    private fun vm() = app().viewModelFactory.create(MessagesThreadViewModel::class.java)

    private fun open() = Robolectric.buildActivity(MainActivity::class.java).setup().get().run {
        waitFor { navController.currentDestination?.id == R.id.streams_fragment }
        navController.navigate(R.id.messages_nav_graph, bundleOf("chatThreadId" to "t1"))
        waitFor { "t1" in server.subscribed }
        // The primary navigation fragment of the nav host's child manager is the destination
        // currently shown.
        supportFragmentManager.findFragmentById(R.id.nav_host)!!.childFragmentManager.primaryNavigationFragment as MessagesThreadFragment
    }

    @Test
    fun selectThreadListensNamesAndPages() {
        app().messagesThreadRepository.run {
            runBlocking {
                insertMessage(Message("m1", "t1", "a", Participant("u2")))
                insertMessage(Message("m2", "t2", "b", Participant("u2")))
                // Collecting the flow to its end fetches t1 from the server and stores its
                // participants, which the thread name below is built from.
                getChatThreadMessages("t1", null).collect()
            }
        }
        vm().run {
            // observeForever keeps these LiveData active, so their values are computed without a
            // lifecycle owner.
            messages.observeForever {}
            threadNameLive.observeForever {}
            // An empty name makes the view model use the participant-built name, while a given
            // name such as "Other" is used as is. Messages are filtered by the selected thread.
            selectThread(ThreadUI("t1", ""))
            waitFor { "t1" in server.subscribed && threadNameLive.value == "Ann, Bob" && messages.value?.map { it.id } == listOf("m1") }
            selectThread(ThreadUI("t2", "Other"))
            waitFor { threadNameLive.value == "Other" && messages.value?.map { it.id } == listOf("m2") }
        }
    }

    @Test
    fun sentMessageComesBackAndIsStored() {
        val f = open()
        f.viewModel.messages.observeForever {}
        SendMessageAction(f, MessageEntity("m1", "t1", "u1", "hi")).invoke()
        // The message counts only once the server's echo over the socket has been stored and shown
        // in the list.
        waitFor { f.viewModel.messages.value?.singleOrNull()?.content == "hi" }
    }

    @Test
    fun resendStoresWithStatusOneThenGivesId() {
        val f = open()
        // Resending a message with status 2 must store it with status 1 and then publish its id.
        ResendMessageAction(f, MessageEntity("m2", "t1", "u1", "hi", status = 2)).invoke()
        waitFor { f.viewModel.sentMessageLive.value == "m2" }
        assertEquals(1, runBlocking { app().database.messagesDao().getMessageById("m2") }.status)
    }

    @Test
    fun recipientsAreOthersOfClassThread() {
        // With class c1 selected, recipients are the participants of c1's thread other than the
        // signed-in u1.
        app().classesRepository.selectClass(SchoolClass("c1", "Math"))
        vm().recipientsLive.run {
            observeForever {}
            waitFor { value == listOf(ChatParticipant("u2", "Bob", "Ray")) }
        }
    }

    @Test
    fun startCreatingThread() {
        vm().run {
            isCreatingThread.observeForever {}
            assertEquals(false, isCreatingThread.value)
            startCreatingThread()
            assertEquals(true, isCreatingThread.value)
        }
    }

    @Test
    fun membersScreenListsAndNavigatesUp() {
        val a = open().requireActivity() as MainActivity
        a.navController.navigate(R.id.messagesThreadMembersFragment, bundleOf("threadId" to "t1"))
        waitFor { a.requireViewById<RecyclerView>(R.id.recycler).children.map { "${(it as TextView).text}" }.toList() == listOf("Ann Lee", "Bob Ray") }
        // The toolbar's only ImageButton is its navigation button, and clicking it must return to
        // the thread screen.
        a.requireViewById<Toolbar>(R.id.toolbar).children.first { it is ImageButton }.performClick()
        waitFor { a.navController.currentDestination?.id == R.id.messagesThreadFragment }
    }
}
