package b5

data class Attachment(val id: String)
