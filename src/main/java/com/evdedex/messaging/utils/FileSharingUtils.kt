package com.evdedex.messaging.utils

import android.content.Context
import android.net.Uri
import com.evdedex.messaging.background.filesharing.FileSharingType

object FileSharingUtils {

    /**
     * The file's type from the MIME type the content resolver reports, else from the uri's
     * extension; null for a missing uri or a kind that can't be shared.
     */
    @JvmStatic
    fun getFileSharingTypeFromUri(uriString: String?, context: Context?): FileSharingType? {
        if (uriString.isNullOrEmpty()) return null
        val uri = Uri.parse(uriString)
        // With a null context, the resolver is skipped and only the extension decides.
        val mimeType = context?.contentResolver?.getType(uri)
        if (mimeType != null) {
            // A reported MIME type that matches no kind falls through to the extension check.
            FileSharingType.values().firstOrNull { mimeType.startsWith(it.mimeType) }?.let { return it }
        }
        // Case-insensitive: segment "Report.PDF" gives "pdf", hence PDF. A name without a dot
        // gives "", which matches nothing.
        val extension = (uri.lastPathSegment ?: uriString).substringAfterLast('.', "").lowercase()
        return FileSharingType.values().firstOrNull { extension in it.extensions }
    }

    /**
     * Null and IMAGE are false; every other kind counts as a document.
     */
    @JvmStatic
    fun isDocumentType(type: FileSharingType?): Boolean = type != null && type != FileSharingType.IMAGE
}
