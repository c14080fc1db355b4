/*
 * Robolectric tests of the auth repository against a local test server: login, refresh and token
 * storage, subscriptions, device-token registration, password reset, stored preferences and
 * loading state, plus ViewModelFactory lookup. JUnit builds a new instance for each test, so each
 * test starts its own server and shuts it down in stop.
 */
package app.auth

import androidx.lifecycle.ViewModel
import app.viewmodel.ViewModelFactory
import common.Resource
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import support.app
import support.startServer
import support.waitFor
import javax.inject.Provider

@RunWith(RobolectricTestRunner::class)
class AuthTest {
    private val server = startServer()
    private val repository = app().authRepository

    @After
    fun stop() = server.shutdown()

    private fun login(password: String = "secret") = runBlocking { LoginFetch(repository, "ann@example.com", password).execute() }

    @Test
    fun loginStoresTokensAndUserAndSendsTheAccessToken() {
        val result = login() as Resource.Success
        // The refresh token is persisted under the "refresh_token" preference key.
        assertEquals(result.data.refreshToken, repository.sharedPreferences.preferences.getString("refresh_token", ""))
        assertEquals(domain.User("ann@example.com", "ann.png", "teacher", "u1"), repository.user.value)
        assertEquals(result.data.accessToken, repository.token)
        val request = Request.Builder().url(app().baseUrl + "api/v1/clients/1/subscriptions").build()
        // As the test's name states, the 404 rather than a 401 shows that app().client sent the
        // stored access token; this test adds no subscriptions.
        assertEquals(404, app().client.newCall(request).execute().code)
    }

    @Test
    fun wrongPasswordGivesTheServersErrorAndNoSession() {
        val result = login("wrong") as Resource.Error
        assertEquals(401, result.code)
        assertEquals("Invalid email or password", result.errorMessage)
        // A failed login leaves no access token.
        assertEquals("", repository.token)
    }

    @Test
    fun refreshReplacesBothTokensAndTheOldOneIsSpent() {
        val first = (login() as Resource.Success).data
        val second = (runBlocking { RefreshTokenFetch(repository).execute() } as Resource.Success).data
        assertNotEquals(first.refreshToken, second.refreshToken)
        assertEquals(second.accessToken, repository.token)
        // Restores the first refresh token, which the server has already spent, so the next
        // refresh gets 401.
        repository.saveRefreshToken(first.refreshToken)
        assertEquals(401, (runBlocking { RefreshTokenFetch(repository).execute() } as Resource.Error).code)
    }

    @Test
    fun subscriptionsOfTheClient() {
        server.addSubscription(1, "teachers", true)
        server.addSubscription(1, "parents", false)
        login()
        val subscription = (runBlocking { SubscriptionsFetch(repository).execute() } as Resource.Success).data
        // Items come back in the order they were added, with type "client" and client id 1.
        assertEquals(domain.Subscription("client", 1, listOf(domain.SubscriptionItem("teachers", true), domain.SubscriptionItem("parents", false))), subscription)
    }

    @Test
    fun deviceTokenIsRecordedOncePerNewTokenAndUser() {
        login()
        // Registering for u2 while signed in as u1 adds no device for u1, as the count of 1 below
        // shows.
        repository.registerDevice("u2", "other-token")
        repository.userId.value = "u1"
        repository.refreshDeviceToken()
        waitFor { server.devices["u1"]?.size == 1 }
        repository.registerDevice("u1", "other-token")
        waitFor { server.devices["u1"]?.size == 2 }
        // The same token and user are not recorded again; the sleep gives any extra request time
        // to arrive.
        repository.registerDevice("u1", "other-token")
        Thread.sleep(300)
        assertEquals(2, server.devices["u1"]?.size)
        runBlocking { LoginFetch(repository, "bob@example.com", "secret").execute() }
        repository.registerDevice("u2", "other-token")
        // After signing in as another user, the same token is recorded once for u2.
        waitFor { server.devices["u2"] == listOf("other-token") }
    }

    @Test
    fun resetPasswordSendsTheMultipartForm() {
        val known = runBlocking { repository.api.resetPassword(listOf(MultipartBody.Part.createFormData("email", "ann@example.com"))) }
        val unknown = runBlocking { repository.api.resetPassword(listOf(MultipartBody.Part.createFormData("email", "x@example.com"))) }
        assertTrue(known.isSuccessful)
        assertEquals(404, unknown.code())
        // Only the known email is recorded as a reset; the unknown one gets 404.
        assertEquals(listOf("ann@example.com"), server.passwordResets)
    }

    @Test
    fun rememberMeAndLoadingState() {
        repository.saveRememberMe(true, "ann@example.com")
        assertTrue(repository.sharedPreferences.preferences.getBoolean("remember_me", false))
        assertEquals("ann@example.com", repository.sharedPreferences.preferences.getString("remembered_email", ""))
        // Before any setLoading call, loading holds Error(false) with code 0.
        assertEquals(Resource.Error(false, code = 0), repository.loading.value)
        repository.setLoading(true)
        assertEquals(Resource.Success(true), repository.loading.value)
    }

    @Test
    fun blankTokenClearsTheSentTokenButKeepsTheUser() {
        login()
        repository.storeUserToken("")
        assertEquals("", repository.token)
        assertEquals("u1", repository.user.value.id)
    }

    open class Base : ViewModel()
    class Sub : Base()

    @Test
    fun viewModelFactoryTakesExactClassThenSubclassElseRejects() {
        val factory = ViewModelFactory(mapOf(Sub::class.java to Provider<ViewModel> { Sub() }))
        assertTrue(factory.create(Sub::class.java) is Sub)
        /**
         * Base has no entry, so the factory falls back to the registered subclass Sub.
         */
        assertTrue(factory.create(Base::class.java) is Sub)
        /**
         * A class with no entry and no registered subclass is rejected.
         */
        assertThrows(IllegalArgumentException::class.java) { factory.create(Other::class.java) }
    }

    class Other : ViewModel()
}
