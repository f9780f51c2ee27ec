package androidx.work.impl.background.systemalarm.internal

/**
 * Where the game wants a native ad, and for networks with a built-in look its colours. Gson reads it
 * from the JSON the game passes, for example {"width":320,"height":250,"x":0,"y":100}: sizes and
 * offsets in dp from the top left of the activity's content, a width or height of 0 wrapping the ad,
 * colours as "#RRGGBB".
 */
data class NativeAdViewAttributes(
    val width: Int = 0,
    val height: Int = 0,
    val x: Int = 0,
    val y: Int = 0,
    val backgroundColor: String? = null,
    val titleColor: String? = null
)
