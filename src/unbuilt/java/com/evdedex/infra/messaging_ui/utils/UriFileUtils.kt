/*
 * Copies the file behind a Uri into a temp_images folder under the app cache and passes a file Uri
 * of the copy to a callback. saveToFile runs on DataBaseExecutor and chains the helpers: it takes
 * a name from the content resolver's display name or the Uri path, creates the target file,
 * streams the bytes into it and then calls the callback. The helpers throw on failure, and the
 * catch in saveToFile handles every failure along that chain.
 */
package com.evdedex.infra.messaging_ui.utils

import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import androidx.core.net.toUri
import com.evdedex.infra.database.DataBaseExecutor
import com.evdedex.infra.log.LPLog
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

private const val FOLDER_IMAGES: String = "temp_images"
private const val TAG = "UriFileUtils"

internal fun Context.getCachedImagesFolder(): File {
    val folder = File(this.cacheDir, FOLDER_IMAGES)
    if (!folder.exists()) {
        folder.mkdirs()
    }
    return folder
}

@SuppressLint("Recycle")
internal fun Context.saveToFile(uri: Uri, block: (uri: Uri) -> Unit) {
    // Runs off the calling thread; the callback is invoked on the executor, and on any failure it
    // is never invoked at all: the failure is logged.
    DataBaseExecutor.execute {
        var outputFile: File? = null
        try {
            // Throws when no name can be derived. outputFile then stays null, so the catch has
            // nothing to delete.
            outputFile = createFileInCacheDir(uri)

            // A null stream from openInputStream fails the !! and takes the same logged path.
            contentResolver.openInputStream(uri)!!.safeCopyTo(outputFile)
            block(outputFile.toUri())
        } catch (e: Exception) {
            LPLog.w(TAG, "saveToFile: failed to copy $uri", e)
            // Remove the partially written copy on failure
            outputFile?.let { if (it.exists()) it.delete() }
        }
    }
}

private fun Context.createFileInCacheDir(uri: Uri): File {
    val fileName = getFileName(uri) ?: throw IllegalStateException("Can't get file name")
    // Keep only the last path segment so the copy stays inside the cache folder
    val outputFile = File(this.getCachedImagesFolder(), File(fileName).name)
    // An existing file with the same name is reused, and the copy truncates and overwrites it.
    if (!outputFile.exists()) {
        outputFile.createNewFile()
    }
    return outputFile
}

private fun Context.getFileName(uri: Uri): String? {
    val scheme = uri.scheme
    return when {
        // A null scheme compares unequal here, so it falls through to the path branch.
        scheme.equals("content") -> getContentFileName(uri)
        else -> uri.getPath()?.let { File(it).name }
    }
}

private fun Context.getContentFileName(uri: Uri): String? {
    // A null cursor and an empty result both give null, which createFileInCacheDir turns into an
    // exception.
    return contentResolver.query(uri, null, null, null, null)?.use { cursor ->
        if (cursor.moveToFirst()) {
            cursor.getStringValueOfColumn(OpenableColumns.DISPLAY_NAME)
        } else null
    }
}

/**
 * Throws IllegalArgumentException when the cursor lacks the column.
 */
private fun Cursor.getStringValueOfColumn(columnName: String): String = getString(getColumnIndexOrThrow(columnName))

private fun InputStream.safeCopyTo(file: File): Long {
    // Both streams are closed even when copying throws. The return value is the byte count, which
    // saveToFile ignores.
    use { input ->
        FileOutputStream(file).use { output ->
            return input.copyTo(output)
        }
    }
}

/**
 * Builds a new Uri by parsing this one's string form.
 */
fun Uri.asSafeUri(): Uri {
    return Uri.parse(this.toString())
}
