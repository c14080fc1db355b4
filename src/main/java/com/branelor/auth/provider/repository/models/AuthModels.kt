package com.branelor.auth.provider.repository.models

data class AuthTokenDTO(val accessToken: String?, val refreshToken: String?)

data class LoginUserDTO(val username: String, val password: String)

data class RefreshTokenDTO(val refreshToken: String)

data class RecordDeviceBody(val token: String)

data class SubscriptionDTO(val type: String?, val id: Int?, val subscriptions: List<SubscriptionItemDTO>?)

data class SubscriptionItemDTO(val name: String?, val mobileEnabled: Boolean?)

data class AuthServiceUserDTO(val id: String?, val email: String?, val avatar: String?, val roles: RolesDTO?)

data class RolesDTO(val roomsRole: String?)
