/*
 * A user's email, avatar, rooms role and id, each empty by default.
 */
package domain

data class User(val email: String = "", val avatar: String = "", val roomsRole: String = "", val id: String = "")
