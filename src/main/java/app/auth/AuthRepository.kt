/*
 * Holds the signed-in session: the access token, the user decoded from it, a loading flag and the
 * push token last accepted by the server. LoginFetch and RefreshTokenFetch call storeUserToken
 * after a token response. It decodes the payload into userState and hands the token to
 * AuthTokenInterceptor. registerDevice sends the FCM token in a background coroutine and records
 * the token and user pair only after success. refreshDeviceToken then either resends that cached
 * token or asks Firebase for one.
 */
package app.auth

import android.os.Build
import android.util.Base64

import com.branelor.auth.provider.repository.models.AuthServiceUserDTO
import com.branelor.auth.provider.repository.models.RecordDeviceBody
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson

import app.preferences.AppPreferences
import common.Resource

import domain.User

import interceptors.RoomsRequestInterceptor

import java.nio.charset.Charset

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

import mappers.AuthMapper

import network.safeApiCall

class AuthRepository @Inject constructor(
    @ClientId val clientId: Int,
    val api: AuthApi,
    val mapper: AuthMapper,
    val authTokenInterceptor: AuthTokenInterceptor,
    roomsRequestInterceptor: RoomsRequestInterceptor,
    val sharedPreferences: AppPreferences
) {

    /**
     * Starts as Error(false, code 0), the same value setLoading uses for not loading;
     * Success(true) means loading.
     */
    private val loadingState = MutableStateFlow<Resource<Boolean>>(Resource.Error(false, code = 0))
    val loading: StateFlow<Resource<Boolean>> = loadingState

    private val userState = MutableStateFlow(User())
    val user: StateFlow<User> = userState

    /**
     * registerDevice does nothing while this is still empty.
     */
    val userId = MutableStateFlow("")

    private var authToken = ""
    val token get() = authToken
    /**
     * fcmToken and fcmUserId stay empty until a registration succeeds, then hold the pair the
     * server accepted.
     */
    private var fcmToken = ""
    private var fcmUserId = ""

    /**
     * These are two separate asynchronous edits, and the email is written even when save is false.
     */
    fun saveRememberMe(save: Boolean, username: String) {
        sharedPreferences.preferences.edit().putBoolean("remember_me", save).apply()
        sharedPreferences.preferences.edit().putString("remembered_email", username).apply()
    }

    fun setLoading(loading: Boolean) {
        loadingState.value = if (loading) Resource.Success(loading) else Resource.Error(loading, code = 0)
    }

    fun saveRefreshToken(refreshToken: String) = sharedPreferences.preferences.edit().putString("refresh_token", refreshToken).apply()

    fun registerDevice(userId: String, token: String) {
        if (userId.isNotEmpty() && token.isNotEmpty()) {
            // Save device token if it is new for this user; it is kept once the server has it
            if (token != fcmToken || userId != fcmUserId) {
                // Each call gets its own Job and scope, and the coroutine completes that Job once
                // the call returns Success or Error.
                val registrationJob = Job()
                val scope = CoroutineScope(Dispatchers.IO + registrationJob)
                scope.launch {
                    val result = safeApiCall { api.recordDevice(userId = userId, body = RecordDeviceBody(token = token)) }
                    // Only success records the pair, so after a failure the next call with the
                    // same token sends it again.
                    if (result is Resource.Success) {
                        fcmToken = token
                        fcmUserId = userId
                        registrationJob.complete()
                    }
                    if (result is Resource.Error) registrationJob.complete()
                }
            }
        }
    }

    fun refreshDeviceToken() {
        // With no accepted token yet, it fetches the current one from Firebase. Otherwise it
        // resends the cached token, which registerDevice skips if userId still equals fcmUserId.
        if (fcmToken.isEmpty()) {
            FirebaseMessaging.getInstance().token.addOnCompleteListener {
                registerDevice(userId.value, it.result)
            }
        } else {
            registerDevice(userId.value, fcmToken)
        }
    }

    fun storeUserToken(token: String) {
        // A blank token leaves userState unchanged but is still stored below, so the interceptor
        // receives the blank value.
        if (token.isNotBlank()) {
            userState.value = (try {
                // The user's claims are in the second, URL-safe Base64 encoded part of the token
                with(token.split(".")) {
                    val base64Charset = Charset.forName("UTF-8")
                    // Releases above O use the java.util URL decoder, and O and earlier use
                    // android.util.Base64 with URL_SAFE. For example, "h.p.s" splits into three
                    // parts, and only "p" is decoded.
                    val decodedString =
                        String(if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) java.util.Base64.getUrlDecoder().decode(this[1].toByteArray(base64Charset)) else Base64.decode(this[1].toByteArray(base64Charset), Base64.URL_SAFE), base64Charset)
                    Gson().fromJson(decodedString, AuthServiceUserDTO::class.java)
                }
            } catch (e: Exception) {
                // A token with no second part, bad Base64 or bad JSON all end here, and the user
                // below is built from empty strings.
                null
            }).run {
                // Missing fields become empty strings; the third argument comes from
                // roles.roomsRole.
                User(this?.email.orEmpty(), this?.avatar.orEmpty(), this?.roles?.roomsRole.orEmpty(), this?.id.orEmpty())
            }
        }
        authToken = token
        // Kept in step with authToken so that requests passing through the interceptor carry the
        // current token.
        authTokenInterceptor.token = token
    }
}
