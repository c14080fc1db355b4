package common

/**
 * Result of a request or a state: Success with its data, Error with the server's message and code,
 * or Loading.
 */
sealed class Resource<out T> {
    data class Success<out T>(val data: T) : Resource<T>()
    /**
     * code stays 0 when there is no HTTP status, as after an exception.
     */
    data class Error<out T>(val data: T?, val errorMessage: String? = null, val code: Int = 0) : Resource<T>()
    data class Loading<out T>(val data: T?) : Resource<T>()
}
