package com.evdedex.messaging.background.filesharing

/**
 * The kinds of file a consumer can share, with the MIME type (or its prefix) and the extensions
 * that name them.
 */
enum class FileSharingType(val mimeType: String, vararg val extensions: String) {
    /**
     * IMAGE holds a prefix matched with startsWith, the others hold full types. The first match in
     * declaration order wins.
     */
    IMAGE("image/", "jpg", "jpeg", "png", "gif", "webp", "bmp"),
    DOCX("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "docx"),
    PDF("application/pdf", "pdf"),
    PPTX("application/vnd.openxmlformats-officedocument.presentationml.presentation", "pptx"),
    XLSX("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "xlsx")
}
