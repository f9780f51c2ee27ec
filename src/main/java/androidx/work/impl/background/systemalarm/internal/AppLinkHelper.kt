package androidx.work.impl.background.systemalarm.internal

import android.content.Intent
import android.net.Uri

/**
 * Reads an App Links navigation ("al_applink_data" extra) carried by an intent.
 */
object AppLinkHelper {
    fun getTargetUrl(intent: Intent?): Uri? {
        val targetUrl = intent?.getBundleExtra("al_applink_data")?.getString("target_url") ?: return null
        return Uri.parse(targetUrl)
    }
}
