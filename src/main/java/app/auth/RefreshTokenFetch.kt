/*
 * Exchanges the saved refresh token for a new token pair through NetworkRequest, without caching.
 * The new refresh token replaces the saved one, and the access token goes to storeUserToken. If
 * nothing was saved, an empty refresh token is sent.
 */
package app.auth

import com.branelor.auth.provider.repository.models.AuthTokenDTO
import com.branelor.auth.provider.repository.models.RefreshTokenDTO

import domain.AuthToken

import network.NetworkRequest

class RefreshTokenFetch(val repository: AuthRepository) : NetworkRequest<AuthTokenDTO, AuthToken, AuthToken>() {

    override fun shouldCache() = false

    /**
     * The preference is read when the call is made, so it picks up whatever the last login or
     * refresh saved.
     */
    override suspend fun createCall() = repository.api.refreshToken(
        RefreshTokenDTO(refreshToken = repository.sharedPreferences.preferences.getString("refresh_token", "").orEmpty())
    )

    override fun mapResponse(o: AuthTokenDTO?) = repository.mapper.mapAuthToken(o).also {
        repository.saveRefreshToken(it.refreshToken)
        repository.storeUserToken(it.accessToken)
    }

    override fun orDefault(o: AuthToken?) = o ?: AuthToken()
}
