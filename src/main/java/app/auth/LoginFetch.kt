/*
 * Signs in with email and password through NetworkRequest, without caching. The mapped token's
 * refresh token is saved to preferences and its access token goes to storeUserToken, which updates
 * the user and the interceptor. A missing result becomes an empty AuthToken.
 */
package app.auth

import com.branelor.auth.provider.repository.models.AuthTokenDTO
import com.branelor.auth.provider.repository.models.LoginUserDTO

import domain.AuthToken

import network.NetworkRequest

class LoginFetch(val repository: AuthRepository, val email: String, val password: String) : NetworkRequest<AuthTokenDTO, AuthToken, AuthToken>() {

    override fun shouldCache() = false

    override suspend fun createCall() = repository.api.login(LoginUserDTO(username = email, password = password))

    override fun mapResponse(o: AuthTokenDTO?) = repository.mapper.mapAuthToken(o).also {
        repository.saveRefreshToken(it.refreshToken)
        repository.storeUserToken(it.accessToken)
    }

    override fun orDefault(o: AuthToken?) = o ?: AuthToken()
}
