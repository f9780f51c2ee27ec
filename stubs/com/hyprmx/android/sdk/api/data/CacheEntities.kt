// Stand-in for HyprMX (ad SDK): the ad and asset entries of its cache journals.
package com.hyprmx.android.sdk.api.data

import androidx.work.impl.background.systemalarm.internal.CacheController
import org.json.JSONArray
import org.json.JSONObject

class AdCacheEntity(val adId: String, val cacheController: CacheController) {
    fun toJSONString(): String = JSONObject().put("adId", adId).toString()

    companion object {
        fun deserialize(json: String, cacheController: CacheController) =
            AdCacheEntity(JSONObject(json).getString("adId"), cacheController)
    }
}

class AssetCacheEntity(val assetUrl: String) {
    var cacheComplete = false
    val adsToPreloadIdSet: MutableSet<String> = HashSet()

    companion object {
        fun serialize(entity: AssetCacheEntity): JSONObject = JSONObject()
            .put("assetUrl", entity.assetUrl)
            .put("cacheComplete", entity.cacheComplete)
            .put("adsToPreloadIdSet", JSONArray(entity.adsToPreloadIdSet))

        fun deserialize(json: String, cacheController: CacheController): AssetCacheEntity {
            val o = JSONObject(json)
            return AssetCacheEntity(o.getString("assetUrl")).apply {
                cacheComplete = o.optBoolean("cacheComplete")
                val ids = o.optJSONArray("adsToPreloadIdSet") ?: JSONArray()
                for (i in 0 until ids.length()) adsToPreloadIdSet.add(ids.getString(i))
            }
        }
    }
}
