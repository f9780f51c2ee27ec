package androidx.work.impl.background.systemalarm.internal

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A loaded native ad of any network: the texts a renderer shows, and the network's ad to release.
 */
abstract class BaseNativeAd {
    abstract val title: String?
    abstract val body: String?
    abstract val callToAction: String?

    abstract fun destroy()
}

/**
 * The view the renderers build for a native ad: title, body and call to action, stacked.
 */
class NativeAdView(context: Context) : LinearLayout(context) {
    val title = TextView(context)
    val body = TextView(context)
    val callToAction = TextView(context)

    init {
        orientation = VERTICAL
        addView(title)
        addView(body)
        addView(callToAction)
    }

    fun bind(ad: BaseNativeAd) {
        title.text = ad.title
        body.text = ad.body
        callToAction.text = ad.callToAction
    }
}
