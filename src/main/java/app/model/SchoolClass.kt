package app.model

data class SchoolClass(@JvmField val id: String, val name: String)
