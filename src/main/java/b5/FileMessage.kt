package b5

data class FileMessage(val id: String, val url: String, val name: String, val fileType: FileType) {
    enum class FileType { IMAGE, DOCUMENT }
}
