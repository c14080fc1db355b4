/*
 * Access and refresh tokens of a session, both empty by default.
 */
package domain

data class AuthToken(val accessToken: String = "", val refreshToken: String = "")
