/*
 * Returns a File in the app cache directory, named by a random UUID; nothing is created on disk.
 */
package app.storage

import android.content.Context
import java.io.File
import java.util.UUID

object CacheFiles {
    fun createRandomCacheFile(context: Context) =
        File(
            context.cacheDir,
            UUID.randomUUID().toString(),
        )
}
