package app.organization

data class Organization(val id: String, @JvmField val alias: String)
