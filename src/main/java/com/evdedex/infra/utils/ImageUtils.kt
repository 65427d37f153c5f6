package com.evdedex.infra.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object ImageUtils {

    /**
     * The file path of a file uri, or of a content uri as the content resolver's data column
     * gives it.
     */
    @JvmStatic
    fun getImagePath(context: Context, uri: Uri): String? {
        // For a content uri, a null cursor or no row gives null, not the uri path.
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    return cursor.getString(0)
                }
            }
            return null
        }
        return uri.path
    }
}
