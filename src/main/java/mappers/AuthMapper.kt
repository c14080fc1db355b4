/*
 * Maps a token response to AuthToken; null values become empty strings.
 */
package mappers

import com.branelor.auth.provider.repository.models.AuthTokenDTO
import domain.AuthToken

class AuthMapper {
    fun mapAuthToken(o: AuthTokenDTO?) = AuthToken(o?.accessToken.orEmpty(), o?.refreshToken.orEmpty())
}
