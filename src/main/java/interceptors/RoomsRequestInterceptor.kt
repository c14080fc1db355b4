package interceptors

import okhttp3.Interceptor

/**
 * Interceptor of the rooms requests; it passes each request on unchanged.
 */
class RoomsRequestInterceptor : Interceptor {
    /**
     * Failures from proceed reach the caller unchanged.
     */
    override fun intercept(chain: Interceptor.Chain) = chain.proceed(chain.request())
}
