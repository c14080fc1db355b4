package app.auth

import okhttp3.Interceptor

/**
 * Sends the current access token, when there is one, as a bearer token on each request.
 */
class AuthTokenInterceptor : Interceptor {
    @Volatile
    var token = ""

    override fun intercept(chain: Interceptor.Chain) = chain.proceed(
        if (token.isBlank()) chain.request() else chain.request().newBuilder().header("Authorization", "Bearer $token").build()
    )
}
