package network

import com.google.gson.JsonParser
import common.Resource
import retrofit2.Response

/**
 * Runs the call; a successful response gives its body, an error response the message and code of
 * its error body, and an exception its message.
 */
suspend fun <T> safeApiCall(call: suspend () -> Response<T>): Resource<T?> = try {
    val response = call()
    // A successful response without a body gives Success(null).
    if (response.isSuccessful) Resource.Success(response.body()) else {
        val body = response.errorBody()?.string()
        // A body that is not JSON, or has no message, falls back to the raw body text.
        val message = try { JsonParser.parseString(body).asJsonObject.get("message")?.asString } catch (e: Exception) { null }
        Resource.Error(null, message ?: body, response.code())
    }
} catch (e: Exception) {
    // Code 0 marks a call that got no HTTP response.
    Resource.Error(null, e.message, 0)
}
