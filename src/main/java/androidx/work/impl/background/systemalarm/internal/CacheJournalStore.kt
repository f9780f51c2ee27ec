/*
 * Stores a JSON cache journal as a private file named journalName in the app's files directory,
 * running each operation on the IO dispatcher. A write replaces the file with the string's UTF-8
 * bytes, a load parses the file back into a JSONObject, and a delete removes it. Failures do not
 * reach callers as exceptions: a write returns false, and a failed load is logged, reported as a
 * client error and returns an empty JSONObject.
 */
package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Implementation that uses the [journalName] to serve as the file name that is stored to access the cache journal.
 * Writes and reads from storage are done using the dispatcher IO.
 */
class CacheJournalStore(
    private val journalName: String,
    private val clientErrorController: ClientErrorControllerIf
) : CacheSerializer {

    override suspend fun writeCacheJournalToStorage(context: Context, data: String): Boolean {
        return withContext(Dispatchers.IO) {
            var successful = false
            try {
                // MODE_PRIVATE truncates any earlier journal instead of appending, so a successful
                // write leaves only the latest string.
                context.openFileOutput(journalName, Context.MODE_PRIVATE).use {
                    it.write(data.toByteArray(Charsets.UTF_8))
                }
                // Set only after use has closed the stream, so an exception during the write or
                // the close leaves the result false.
                successful = true
            } catch (e: Exception) {
                HyprMXLog.d("Exception writing cache journal to disk")
            }
            successful
        }
    }

    override suspend fun deleteCacheJournal(context: Context): Boolean {
        return withContext(Dispatchers.IO) {
            val file = File(context.filesDir, journalName)
            // Returns false when the file does not exist or cannot be deleted.
            file.delete()
        }
    }

    override suspend fun loadCacheJournal(context: Context): JSONObject {
        return withContext(Dispatchers.IO) {
            try {
                val storedJournalFile = File(context.filesDir, journalName)
                if (!storedJournalFile.exists()) {
                    // A missing journal is a normal empty state, so it returns before the error
                    // path and is not reported.
                    return@withContext JSONObject()
                }

                JSONObject(storedJournalFile.bufferedReader(Charsets.UTF_8).use { it.readText() })
            } catch (e: Exception) {
                val msg = "Error loading $journalName from disk."
                HyprMXLog.e(msg)
                clientErrorController.sendClientError(
                    ClientErrorType.HYPRErrorTypeFailureToLoad,
                    msg,
                    2
                )
                JSONObject()
            }
        }
    }
}
