/*
 * Smoke test that signs in through the login screen, waits for the streams screen and prints the
 * destination label and the text of every shown TextView in the window and the latest dialog,
 * before checking the user id and token.
 */
package com.branelor.app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import com.branelor.app.main.activity.MainActivity
import com.branelor.blytheville.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import support.app
import support.login
import support.startServer
import support.waitFor

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun start() {
        val server = startServer()
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        login(a)
        waitFor { a.navController.currentDestination?.id == R.id.streams_fragment }
        // Walks the view tree depth first and skips any subtree that is not shown.
        fun show(v: View) {
            if (!v.isShown) return
            if (v is TextView) println(v.text)
            (v as? ViewGroup)?.children?.forEach(::show)
        }
        println("Screen: " + a.navController.currentDestination?.label)
        show(a.window.decorView)
        ShadowDialog.getLatestDialog()?.run { show(window!!.decorView) }
        assertEquals("u1", app().authRepository.userId.value)
        assertEquals(app().authRepository.token, a.viewModel.accessToken.value)
        server.shutdown()
    }
}
