/*
 * Keeps in-memory indexes of cached ads and downloaded assets, mirrors each to its own JSON
 * journal file, and drives asset downloads into a disk cache. initialize must run first: it opens
 * the disk cache, loads both journals, replaces the in-memory maps and then deletes assets that no
 * ad references. Ads and assets are linked through each asset's set of ad ids waiting on it;
 * starting a video job adds an ad id, and removing an ad strips that id from every asset. Most map
 * changes are followed by rewriting the matching journal in full. Work runs on an IO context whose
 * supervisor job lets cancelDownloads(null) cancel all its child jobs at once.
 */
package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import com.hyprmx.android.sdk.analytics.ClientErrorControllerIf
import com.hyprmx.android.sdk.api.data.AdCacheEntity
import com.hyprmx.android.sdk.api.data.AssetCacheEntity
import com.hyprmx.android.sdk.assert_.ThreadAssert
import com.hyprmx.android.sdk.network.NetworkController
import com.hyprmx.android.sdk.utility.HyprMXLog
import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.job
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Acts as its own coroutine scope, combining the given scope with supervisorJob and
 * Dispatchers.IO, so blocks run through withContext(coroutineContext) here become children of
 * supervisorJob.
 */
class CacheController(
    private val clientErrorController: ClientErrorControllerIf,
    private val appContext: Context,
    private val networkController: NetworkController,
    private val diskLruCacheHelper: DiskCache = DiskCacheImpl(appContext),
    private val adCacheSerializer: CacheSerializer = CacheJournalStore(
        "hyprmx_cache_journal_internal_vast",
        clientErrorController
    ),
    private val assetCacheSerializer: CacheSerializer = CacheJournalStore(
        "hyprmx_cache_journal_internal_asset",
        clientErrorController
    ),
    private val scope: CoroutineScope,
    private val assert: ThreadAssert,
    private val supervisorJob: Job = SupervisorJob()
) : CacheControllerV2, CoroutineScope by scope + scope.newCoroutineContext(supervisorJob + Dispatchers.IO) {
    /**
     * Shares the disk cache with this controller, so files it writes are what removeAsset and
     * clearAll later delete.
     */
    private val assetDownloader = AssetDownloader(
        appContext,
        clientErrorController,
        networkController,
        diskLruCacheHelper,
        scope
    )
    /**
     * Guards startVideoCacheJob so two calls for the same URL agree on one entity; the download
     * runs inside the lock, so video jobs proceed one at a time.
     */
    private val mutex = Mutex()
    /**
     * Keyed by ad id; several ads waiting on one asset all point at the same download job, and a
     * later registration for an ad replaces the earlier one.
     */
    private val downloadJobs = ConcurrentHashMap<String, Job>()
    /**
     * Keyed by ad id.
     */
    val adCacheMap: ConcurrentMap<String, AdCacheEntity> = ConcurrentHashMap()
    /**
     * Keyed by AssetKeys.urlToKey(url), not by the raw URL.
     */
    val assetCacheMap: ConcurrentMap<String, AssetCacheEntity> = ConcurrentHashMap()

    /**
     * Only the disk copy is removed; any entry in assetCacheMap stays.
     */
    override suspend fun removeAssetFromDisk(assetUrl: String) = withContext(coroutineContext) {
        removeAssetFromDiskByAssetKey(AssetKeys.urlToKey(assetUrl))
    }

    override suspend fun initialize() {
        diskLruCacheHelper.initialize()
        val adCache = withContext(coroutineContext) {
            populateAdCacheJournal(adCacheSerializer.loadCacheJournal(appContext))
        }
        val assets = withContext(coroutineContext) {
            populateAssetCacheJournal(assetCacheSerializer.loadCacheJournal(appContext))
        }
        // setCacheStateToMemory asserts the main thread, so initialize has to be resumed on the
        // main thread at this point.
        setCacheStateToMemory(adCache, assets)
        // Must follow the memory load, because it scans assetCacheMap for assets with no waiting
        // ads.
        cleanupUnreferencedAssets()
    }

    private suspend fun removeAssetFromDiskByAssetKey(assetKey: String) = withContext(coroutineContext) {
        HyprMXLog.d("Removing asset from disk with key: $assetKey")
        val result =  diskLruCacheHelper.removeAsset(assetKey)
        // A failed removal is logged and reported, never thrown, so callers continue.
        if (!result) {
            "There was an error removing the asset with assetKey: $assetKey".apply {
                HyprMXLog.e(this)
                clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeCacheJournal, this, logLevel = 4)
            }
        }
    }

    /**
     * Rewrites the whole journal as one object keyed by ad id whose values are JSON strings, not
     * nested objects.
     */
    override suspend fun writeAdsToDisk() = withContext(coroutineContext) {
        JSONObject().apply {
            adCacheMap.forEach {
                put(it.key, it.value.toJSONString())
            }
        }.toString().let {
            // Holds because the enclosing withContext moved the work onto the IO dispatcher.
            assert.runningOnBackgroundThread()

            if (adCacheSerializer.writeCacheJournalToStorage(appContext, it)) {
                HyprMXLog.d("Cache Journal saved to file")
            } else {
                val errorMessage = "There was an error saving the Ad cache journal"
                HyprMXLog.e(errorMessage)
                clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeCacheJournal, errorMessage, logLevel = 4)
            }
        }
    }

    /**
     * Same full rewrite as the ad journal, but pretty-printed with an indent of 2 so the debug log
     * is readable.
     */
    override suspend fun writeAssetsToDisk() = withContext(coroutineContext) {
        JSONObject().apply {
            assetCacheMap.forEach {
                put(it.key, AssetCacheEntity.serialize(it.value))
            }
        }.toString(2).let {
            HyprMXLog.d(
                """
                    |writing the following to asset cache
                    |$it
                  """.trimMargin())
            if (assetCacheSerializer.writeCacheJournalToStorage(appContext, it)) {
                HyprMXLog.d("Cache Journal saved to file")
            } else {
                val errorMessage = "There was an error saving the Asset cache journal"
                HyprMXLog.e(errorMessage)
                clientErrorController.sendClientError(ClientErrorType.HYPRErrorTypeCacheJournal, errorMessage, logLevel = 4)
            }
        }
    }

    /**
     * Disk file first, then the map entry, then the journal, so the journal never lists an asset
     * after it has left the map.
     */
    private suspend fun removeAssetFromDiskAndCache(assetCacheEntity: AssetCacheEntity) = withContext(coroutineContext) {
        removeAssetFromDisk(assetCacheEntity.assetUrl)
        assetCacheMap.remove(AssetKeys.urlToKey(assetCacheEntity.assetUrl))
        writeAssetsToDisk()
    }

    suspend fun startVideoDownload(assetCacheEntity: AssetCacheEntity) = withContext(coroutineContext) {
        // An asset already marked complete is not downloaded again.
        if (!assetCacheEntity.cacheComplete) {
            // Every ad waiting on the asset keys this download, so cancelDownloads(adId) stops it.
            assetCacheEntity.adsToPreloadIdSet.forEach { downloadJobs[it] = coroutineContext.job }
            // Suspends until the download ends; on failure the entity stays incomplete and is not
            // committed, though the ad ids remain registered.
            val assetDeferred = assetDownloader.download(assetCacheEntity.assetUrl)
            withContext(this@CacheController.coroutineContext) {
                // keep the asset only once its download has finished
                if (assetDeferred.isSuccess) {
                    assetCacheEntity.cacheComplete = true
                    commitAsset(assetCacheEntity.assetUrl, assetCacheEntity)
                }
            }
        }
    }

    /**
     * On a miss the returned entity is new and unstored; it reaches the map only through
     * commitAsset.
     */
    override suspend fun getAssetEntity(url: String): AssetCacheEntity =
        assetCacheMap[assetKey(url)] ?: AssetCacheEntity(url)

    override suspend fun setAssetIncomplete(assetUrl: String) {
        val key = AssetKeys.urlToKey(assetUrl)
        // A URL with no entry is ignored and no journal is written.
        assetCacheMap[key]?.run {
            cacheComplete = false
            writeAssetsToDisk()
        }
    }

    /**
     * Linear scan; if several assets list the ad, the first in map iteration order wins.
     */
    override fun findAssetByAdId(adId: String): AssetCacheEntity? =
        assetCacheMap.values.firstOrNull { assetCacheEntity ->
            assetCacheEntity.adsToPreloadIdSet.contains(adId)
        }

    override suspend fun addAd(adId: String, adCacheEntity: AdCacheEntity) {
        // The write that follows hops to the IO context, so the map update happens on the main
        // thread and the file write off it.
        assert.runningOnMainThread()
        adCacheMap[adId] = adCacheEntity
        writeAdsToDisk()
    }

    @Throws(IOException::class)
    override fun close() {
        diskLruCacheHelper.close()
    }

    override suspend fun commitAsset(assetUrl: String, assetCacheEntity: AssetCacheEntity) {
        withContext(Dispatchers.IO) {
            // Replaces any entry with the same key.
            assetCacheMap[assetKey(assetUrl)] = assetCacheEntity
            writeAssetsToDisk()
        }
    }

    override suspend fun startVideoCacheJob(videoUrl: String, adId: String) {
        coroutineScope {
            mutex.withLock {
                withContext(Dispatchers.IO) {
                    val videoAssetKey = assetKey(videoUrl)
                    assetCacheMap[videoAssetKey].let { assetCacheEntity ->
                        assetCacheEntity ?: AssetCacheEntity(videoUrl).run {
                            assetCacheMap.putIfAbsent(videoAssetKey, this) ?: this
                        }
                    }.let {
                        it.adsToPreloadIdSet.add(adId)
                        startVideoDownload(it)
                    }
                }
            }
        }
    }

    /**
     * A null id cancels every child of supervisorJob; a non-null id cancels only that ad's
     * registered job.
     */
    override suspend fun cancelDownloads(id: String?) {
        if (id == null) {
            supervisorJob.apply {
                HyprMXLog.d("cancelDownloads()")
                HyprMXLog.d("Jobs being cancelled:")
                children.forEach { HyprMXLog.d(it.toString()) }
                cancelChildren()
            }
        } else {
            // An unknown id does nothing; cancelling a shared download stops it for every ad
            // waiting on that asset.
            downloadJobs[id]?.cancel()
        }
    }

    companion object {
        fun assetKey(url: String): String = AssetKeys.urlToKey(url)
    }

    // region Persistence
    /**
     * @param jsonObject the ad cache journal read from disk, mapping each key to a serialized ad
     */
    override fun populateAdCacheJournal(jsonObject: JSONObject): Map<String, AdCacheEntity> {
        // Each journal key becomes a map key, and every entity is deserialized bound to this
        // controller.
        HyprMXLog.d("populateAdCacheJournal: $jsonObject")
        return mutableMapOf<String, AdCacheEntity>().apply {
            jsonObject.keys().forEach {
                put(it, AdCacheEntity.deserialize(jsonObject.getString(it), this@CacheController))
            }
        }
    }

    /**
     * @param jsonObject the asset cache journal read from disk, mapping each asset key to a serialized asset
     */
    override fun populateAssetCacheJournal(jsonObject: JSONObject): Map<String, AssetCacheEntity> {
        // Same as the ad journal, keyed by asset key.
        HyprMXLog.d("populateAssetCacheJournal: $jsonObject")
        return mutableMapOf<String, AssetCacheEntity>().apply {
            jsonObject.keys().forEach {
                put(
                    it,
                    AssetCacheEntity.deserialize(
                        jsonObject.getString(it),
                        this@CacheController
                    )
                )
            }
        }
    }

    override fun getAdCache(): Map<String, AdCacheEntity> {
        assert.runningOnMainThread()
        // A read-only view backed by the live map, so later changes show through it.
        return Collections.unmodifiableMap(adCacheMap)
    }

    /**
     * replaces the in-memory ad and asset caches with the given maps
     */
    override fun setCacheStateToMemory(adCache: Map<String, AdCacheEntity>, assetCache: Map<String, AssetCacheEntity>) {
        assert.runningOnMainThread()
        HyprMXLog.d("setCacheStateToMemory")

        // Clear and putAll are separate steps, so a concurrent reader can briefly see an empty
        // map.
        adCacheMap.clear()
        adCacheMap.putAll(adCache)

        assetCacheMap.clear()
        assetCacheMap.putAll(assetCache)
    }
    // endregion Persistence

    override fun getOrCreateAd(adId: String): AdCacheEntity =
        adCacheMap[adId] ?: AdCacheEntity(adId, this)

    /**
     * The ad's entity is read before removal, but only the id is used afterwards.
     */
    override suspend fun removeAd(adId: String) = withContext(Dispatchers.IO) {
        HyprMXLog.d("remove ad with id $adId")
        val adCacheEntity = adCacheMap[adId]
        adCacheMap.remove(adId)

        withContext(this@CacheController.coroutineContext) {
            // Assets left with an empty ad-id set are not deleted here; cleanupUnreferencedAssets
            // removes them only during initialize.
            assetCacheMap.values.forEach { it.adsToPreloadIdSet.remove(adId) }
        }
        writeAssetsToDisk()
        writeAdsToDisk()
        Unit
    }

    /**
     * The result comes from diskLruCacheHelper.clearAll; failing to delete a journal file is only
     * logged.
     */
    override suspend fun clearCache(): Boolean =
        withContext(Dispatchers.IO) {
            HyprMXLog.d("clearCache")
            HyprMXNotificationCenter.removeAllNotifications(this@CacheController)
            adCacheMap.clear()
            assetCacheMap.clear()

            // Both journals are written empty before being deleted, so an empty journal remains if
            // a deletion fails.
            writeAdsToDisk()
            writeAssetsToDisk()

            diskLruCacheHelper.clearAll().also {
                if (!adCacheSerializer.deleteCacheJournal(appContext)) {
                    HyprMXLog.e("Error deleting file in internal storage")
                }
                if (!assetCacheSerializer.deleteCacheJournal(appContext)) {
                    HyprMXLog.e("Error deleting file in internal storage")
                }
            }
        }

    private suspend fun cleanupUnreferencedAssets() = withContext(Dispatchers.IO) {
        // Filtering into a list first keeps removals from changing the map being iterated; with
        // three unreferenced assets this makes three disk removals and three full asset-journal
        // rewrites.
        assetCacheMap.values.filter { it.adsToPreloadIdSet.isEmpty() }.forEach {
            removeAssetFromDiskAndCache(it)
        }
    }
}
