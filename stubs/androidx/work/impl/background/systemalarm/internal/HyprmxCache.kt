// Stand-in for HyprMX (ad SDK): the cache types its CacheController, CacheJournalStore and
// ImageCacheManager name.
package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import android.graphics.Bitmap
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.api.data.AdCacheEntity
import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.network.NetworkResponse
import java.io.File
import java.io.IOException
import java.security.MessageDigest
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

enum class ClientErrorType { HYPRErrorTypeFailureToLoad, HYPRErrorTypeCacheJournal, HYPRErrorAdDisplay }

interface CacheSerializer {
    suspend fun writeCacheJournalToStorage(context: Context, data: String): Boolean
    suspend fun deleteCacheJournal(context: Context): Boolean
    suspend fun loadCacheJournal(context: Context): JSONObject
}

interface CacheControllerV2 {
    suspend fun removeAssetFromDisk(assetUrl: String)
    suspend fun initialize()
    suspend fun writeAdsToDisk()
    suspend fun writeAssetsToDisk()
    suspend fun getAssetEntity(url: String): AssetCacheEntity
    suspend fun setAssetIncomplete(assetUrl: String)
    fun findAssetByAdId(adId: String): AssetCacheEntity?
    suspend fun addAd(adId: String, adCacheEntity: AdCacheEntity)
    fun close()
    suspend fun commitAsset(assetUrl: String, assetCacheEntity: AssetCacheEntity)
    suspend fun startVideoCacheJob(videoUrl: String, adId: String)
    suspend fun cancelDownloads(id: String?)
    fun populateAdCacheJournal(jsonObject: JSONObject): Map<String, AdCacheEntity>
    fun populateAssetCacheJournal(jsonObject: JSONObject): Map<String, AssetCacheEntity>
    fun getAdCache(): Map<String, AdCacheEntity>
    fun setCacheStateToMemory(adCache: Map<String, AdCacheEntity>, assetCache: Map<String, AssetCacheEntity>)
    fun getOrCreateAd(adId: String): AdCacheEntity
    suspend fun removeAd(adId: String)
    suspend fun clearCache(): Boolean
}

interface DiskCache {
    fun initialize()
    fun file(key: String): File
    fun removeAsset(key: String): Boolean
    fun clearAll(): Boolean
    fun close()
}

/** Keeps each asset as a file named by its key in a folder of the app's cache directory. */
class DiskCacheImpl(context: Context) : DiskCache {
    private val dir = File(context.cacheDir, "hyprmx_assets")
    override fun initialize() { dir.mkdirs() }
    override fun file(key: String) = File(dir, key)
    override fun removeAsset(key: String) = file(key).run { !exists() || delete() }
    override fun clearAll() = dir.deleteRecursively()
    override fun close() {}
}

object AssetKeys {
    /** The hex MD5 of the URL, a safe file name. */
    fun urlToKey(url: String): String =
        MessageDigest.getInstance("MD5").digest(url.toByteArray()).joinToString("") { "%02x".format(it) }
}

/** Fetches an asset into the disk cache, under its asset key. */
class AssetDownloader(
    context: Context,
    clientErrorController: ClientErrorControllerIf,
    private val networkController: NetworkController,
    private val diskCache: DiskCache,
    scope: CoroutineScope
) {
    suspend fun download(url: String): Result<File> {
        val file = diskCache.file(AssetKeys.urlToKey(url)).apply { parentFile?.mkdirs() }
        val response = networkController.a(url) { input -> input.use { file.outputStream().use { input.copyTo(it) } } }
        return if (response is NetworkResponse.Success && response.isResponseCodeSuccessful()) Result.success(file)
        else Result.failure(IOException("Failed to download $url"))
    }
}

/** No notifications are posted in this stand-in, so there are none to remove. */
object HyprMXNotificationCenter {
    fun removeAllNotifications(observer: Any) {}
}

interface ImageCache {
    suspend fun downloadAndCacheImage(url: String)
    suspend fun isMapped(url: String): Boolean
    suspend fun retrieveBitmap(url: String): ImageResult<Bitmap>
}

sealed class ImageResult<out T> {
    class Success<T>(val value: T) : ImageResult<T>()
    class Error(val message: String, val code: Int, val cause: Throwable?) : ImageResult<Nothing>()
}
