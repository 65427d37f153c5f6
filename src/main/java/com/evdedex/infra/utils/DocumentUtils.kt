package com.evdedex.infra.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

object DocumentUtils {

    /**
     * The display name the content resolver gives a content uri, else the uri's last path segment.
     */
    @JvmStatic
    fun getDocumentName(uri: Uri, context: Context?): String? {
        // Other schemes, a null context, a null cursor, no row or a null name all fall back to the
        // last path segment.
        if (uri.scheme == ContentResolver.SCHEME_CONTENT && context != null) {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    cursor.getString(0)?.let { return it }
                }
            }
        }
        return uri.lastPathSegment
    }
}
