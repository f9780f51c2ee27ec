package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.network.NetworkResponse
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.SoftReference
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class ImageCacheManager(
    private val context: Context,
    private val networkController: NetworkController,
    private val memoryCache: MutableMap<String, SoftReference<Bitmap>> = ConcurrentHashMap(),
    private val retryCount: Int = 3
) : ImageCache {

    private val inProgressUrls: MutableSet<String> = ConcurrentHashMap.newKeySet()

    suspend fun putBitmapToCaches(b: Bitmap, url: String) {
        withContext(Dispatchers.IO) {
            // The memory entry is stored before the disk write, so it stays even if writing the
            // file fails.
            memoryCache[url] = SoftReference(b)
            try {
                // The file name is the URL's hashCode and must match openImageFileByUrl, or cached
                // files are never found; URLs with equal hashes share one file.
                val localDiskImageFile = File(context.cacheDir, url.hashCode().toString())
                BufferedOutputStream(FileOutputStream(localDiskImageFile), 65535).use { outputStream ->
                    // PNG is lossless, so the quality argument of 0 is ignored.
                    b.compress(Bitmap.CompressFormat.PNG, 0, outputStream)
                    outputStream.flush()
                }
            } catch (e: IOException) {
                HyprMXLog.e("Exception storing the image $url to disk", e)
            }
        }
    }

    suspend fun downloadAndCacheBitmap(url: String): ImageResult<Bitmap> {
        return withContext(Dispatchers.IO) {
            // While the URL is listed here, downloadAndCacheImage skips it instead of starting a
            // second download.
            inProgressUrls.add(url)
            val result = fetchBitmap(url)?.also {
                putBitmapToCaches(it, url)
            }
            // Removed whether or not the fetch produced a bitmap, so a later call can retry.
            inProgressUrls.remove(url)
            if (result != null) ImageResult.Success(result) else ImageResult.Error("Failed to download and cache image", 0, null)
        }
    }

    /**
     * Downloads the image with the given URL and stores it in the memory cache and in the cache
     * directory of the [context], unless it is already cached or being downloaded.
     *
     * @param url of the bitmap
     */
    override suspend fun downloadAndCacheImage(url: String) {
        withContext(Dispatchers.IO) {
            // Checking and listing the URL is one step, so two callers never both start its download.
            if (!inProgressUrls.add(url)) {
                HyprMXLog.d("Image $url download already in progress")
            } else {
                if (!isMapped(url)) {
                    downloadAndCacheBitmap(url)
                } else {
                    inProgressUrls.remove(url)
                    HyprMXLog.d("Image $url already cached")
                }
            }
        }
    }

    suspend fun fetchBitmap(finalUrl: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            HyprMXLog.d("---fetchBitmap($finalUrl)")
            var attemptCount = retryCount
            var bitmap: Bitmap? = null
            do {
                networkController.a(finalUrl) { responseStream ->
                    responseStream.use { BitmapFactory.decodeStream(it) }
                }.apply {
                    // A success response with a non-successful code leaves the bitmap null, so the
                    // loop tries again.
                    if (this is NetworkResponse.Success && this.isResponseCodeSuccessful()) {
                        bitmap = this.value
                    } else {
                        HyprMXLog.e("error fetching bitmap $finalUrl")
                    }
                }
            } while (--attemptCount > 0 && bitmap == null)
            bitmap
        }
    }

    /**
     * Gets the image from the memory cache, falling back to the file cache.
     *
     * @param url of the bitmap
     * @return the Bitmap, or null if it could not be decoded from the file cache
     */
    suspend fun getBitmapFromCache(url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            // The SoftReference can be cleared under memory pressure; a null here falls back to
            // the file.
            val existingBm = memoryCache[url]?.get()

            existingBm ?: getBitmapFromFileCache(url)
        }
    }

    suspend fun getBitmapFromFileCache(url: String): Bitmap? {
        return withContext(Dispatchers.IO) {
            BitmapFactory.decodeFile(openImageFileByUrl(url).absolutePath)
        }
    }

    /**
     * Checks if the [url] has already been downloaded/cached.
     *
     * @param url of the image.
     * @return if the [url] is in the memory cache or its file exists.
     */
    override suspend fun isMapped(url: String): Boolean {
        return withContext(Dispatchers.IO) {
            (memoryCache.containsKey(url) ||
                    openImageFileByUrl(url).exists())
        }
    }

    suspend fun openImageFileByUrl(url: String): File = withContext(Dispatchers.IO) {
        File(context.cacheDir, url.hashCode().toString())
    }

    override suspend fun retrieveBitmap(url: String): ImageResult<Bitmap> {
        return withContext(Dispatchers.IO) {
            HyprMXLog.d("fetching [$url]")
            // A key whose SoftReference was cleared still counts as mapped, so only the file cache
            // can supply the image.
            if (!isMapped(url)) {
                downloadAndCacheBitmap(url)
            } else {
                val image = getBitmapFromCache(url)
                if (image != null) ImageResult.Success(image) else ImageResult.Error("Failed to retrieve image from cache", 0, null)
            }
        }
    }
}
