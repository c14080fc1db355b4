package support

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.auth.LoginFetch
import backend.BackendServer
import com.branelor.app.application.App
import com.branelor.blytheville.R
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun app() = RuntimeEnvironment.getApplication() as App

/**
 * Starts the server stand-in with two users (Ann u1 and Bob u2, password "secret") and points the
 * app's base_url setting at it.
 */
fun startServer(pingIntervalMs: Long = 1000) = BackendServer(pingIntervalMs).also {
    // commit() writes synchronously, so base_url is in place before the app next reads it.
    app().preferences.sharedPreferences.edit().putString("base_url", it.start()).commit()
    it.addUser("u1", "ann@example.com", "secret", "Ann", "Lee", "ann.png", "teacher")
    it.addUser("u2", "bob@example.com", "secret", "Bob", "Ray")
}

/**
 * Runs the main looper until the condition holds, for at most timeoutMs.
 */
fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // The main looper is idled before every check so work posted by the code under test runs
        // between polls.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The condition is checked before the deadline, so one that holds right at timeout still
        // passes.
        check(System.currentTimeMillis() < end) { "timed out" }
        // Sleeping lets background threads, such as network callbacks, make progress between
        // polls.
        Thread.sleep(20)
    }
}

/**
 * Signs Ann in and returns her access token.
 */
fun signIn() = runBlocking { LoginFetch(app().authRepository, "ann@example.com", "secret").execute() }.let { app().authRepository.token }

/**
 * Signs in through the login screen's fields and button.
 */
fun login(a: Activity, password: String = "secret") {
    a.findViewById<TextView>(R.id.email)!!.text = "ann@example.com"
    a.findViewById<TextView>(R.id.password)!!.text = password
    a.findViewById<View>(R.id.login_button)!!.performClick()
}
