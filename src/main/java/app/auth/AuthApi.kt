/*
 * Declares the Retrofit endpoints for signing in, renewing tokens, resetting a password,
 * registering a device for push messages and reading a client's subscriptions. Each method is a
 * suspend call that returns the raw Response, so callers check the status and body themselves.
 * AuthRepository and the Fetch classes go through these.
 */
package app.auth

import com.branelor.auth.provider.repository.models.AuthTokenDTO
import com.branelor.auth.provider.repository.models.LoginUserDTO
import com.branelor.auth.provider.repository.models.RecordDeviceBody
import com.branelor.auth.provider.repository.models.RefreshTokenDTO
import com.branelor.auth.provider.repository.models.SubscriptionDTO

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

interface AuthApi {

    @POST("oauth/token")
    suspend fun login(@retrofit2.http.Body body: LoginUserDTO): Response<AuthTokenDTO>

    /**
     * Posts to the same oauth/token path as login and differs from it only in the body type it
     * serializes.
     */
    @POST("oauth/token")
    suspend fun refreshToken(@retrofit2.http.Body body: RefreshTokenDTO): Response<AuthTokenDTO>

    /**
     * Sent as multipart form parts that the caller builds, not as a JSON body.
     */
    @Multipart
    @POST("users/password")
    suspend fun resetPassword(@Part resetPasswordParts: List<MultipartBody.Part>): Response<ResponseBody>

    /**
     * The body is typed Any because registerDevice only looks at whether safeApiCall reports
     * success or error.
     */
    @POST("api/v1/users/{user_id}/record_device")
    suspend fun recordDevice(@Path("user_id") userId: String, @retrofit2.http.Body body: RecordDeviceBody): Response<Any>

    /**
     * A null client id is rejected by Retrofit before the request is sent.
     */
    @GET("api/v1/clients/{clientId}/subscriptions")
    suspend fun getSubscriptions(@Path("clientId") clientId: Int?): Response<SubscriptionDTO>
}
