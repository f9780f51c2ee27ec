package androidx.work.impl.background.systemalarm.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.facebook.FacebookSdk
import com.facebook.applinks.AppLinkData
import com.torsavio.internal.utils.sharePreference
import com.torsavio.internal.utils.Logger
import com.torsavio.sdk.CustomFbLoginActivity
import com.torsavio.sdk.R
import java.util.Locale

/**
 * Construction initialises the Facebook SDK and requests deferred app link data for this activity.
 */
class AppLaunchInfo(private val activity: Activity) {
    private var deepLinkUrl: String = ""

    init {
        initFacebookSdk()
        // Evaluates the channel name getter once. The value read from preferences is discarded.
        channelName
    }

    private fun initFacebookSdk() {
        FacebookSdk.setIsDebugEnabled(false)
        FacebookSdk.setAutoInitEnabled(true)
        FacebookSdk.fullyInitialize()

        // The Facebook SDK delivers this callback asynchronously. Until it runs, deepLinkUrl keeps
        // its previous value, which starts as an empty string.
        AppLinkData.fetchDeferredAppLinkData(activity, activity.getString(R.string.facebook_app_id), object : AppLinkData.CompletionHandler {
            override fun onDeferredAppLinkDataFetched(appLinkData: AppLinkData?) {
                var targetUrl: String? = null
                if (null != appLinkData && null != appLinkData.targetUri) {
                    Logger.info("applinkData is:" + appLinkData.targetUri)
                    targetUrl = appLinkData.targetUri.toString()
                } else {
                    Logger.info("appLinkData is null")
                    // With no deferred link, this falls back to a link carried by the activity's
                    // intent. fetchDeepLinkUrl may already have cleared that intent's data.
                    val resultUri = AppLinkHelper.getTargetUrl(activity.intent)
                    Logger.info("appLinkData is null,and targetUrl is:" + resultUri)
                    if (resultUri != null) {
                        targetUrl = resultUri.toString()
                    }
                }
                // When no link is found, a URL found earlier is kept and never overwritten.
                if (targetUrl != null) {
                    deepLinkUrl = targetUrl
                }
            }
        })
    }

    fun openFacebookLogin() {
        activity.startActivity(Intent(activity, CustomFbLoginActivity::class.java))
    }

    fun logoutFacebook() {
        CustomFbLoginActivity.logOut()
    }

    val versionName: String
        get() {
            val packageManager = activity.packageManager
            var ret = ""
            var packageInfo: PackageInfo?
            try {
                packageInfo = packageManager.getPackageInfo(activity.packageName, 0)
                // Returns an empty string when the package lookup throws NameNotFoundException.
                ret = packageInfo.versionName ?: ""
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return ret
        }

    // get channel name
    val channelName: String
        get() {
            val sharedPreferences = activity.sharePreference()
            // Falls back to "unknown" both when the key is absent and when it maps to null.
            return sharedPreferences.getString("channel_name", "unknown") ?: "unknown"
        }


    val conversionData: String
        get() {
            val sharedPreferences = activity.sharePreference()
            // Returns an empty string when no conversion data has been stored.
            return sharedPreferences.getString("appsflyer_conversion_data", "")!!
        }


    // country code of the SIM, or of the default locale when the SIM gives none
    val countryCode: String
        get() {
            var countryCode: String? = null
            try {
                val telMgr = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // Uppercased with Locale.US so the result does not depend on the device locale's
                // case rules, e.g. "us" becomes "US". Any exception here, including a missing
                // telephony service, falls through to the locale fallback.
                countryCode = telMgr.simCountryIso.uppercase(Locale.US)
            } catch (e: Exception) {
                // fall back to the default locale below
            }

            // An empty SIM ISO also falls back. The default locale's country can itself be empty,
            // and then the result is "".
            if (TextUtils.isEmpty(countryCode)) {
                countryCode = Locale.getDefault().country.uppercase(Locale.US)
            }

            return countryCode!!
        }

    // deep link URL, from the launch intent or the deferred app link
    fun fetchDeepLinkUrl(): String {
        // Each call requests the deferred app link again, so deepLinkUrl may still change after
        // this returns.
        initFacebookSdk()
        val appLinkIntent = activity.intent
        val appLinkAction: String? = appLinkIntent.action

        if (Intent.ACTION_VIEW == appLinkAction) {
            val appLinkData: Uri? = appLinkIntent.getData()
            if (appLinkData != null) {
                deepLinkUrl = appLinkData.toString()
                // Clearing the intent data stops a later call from reading the same link again.
                // The URL itself stays in deepLinkUrl.
                appLinkIntent.setData(null)
            }
        }

        return deepLinkUrl
    }

    // get Advertisement ID
    val advertisementId: String
        get() {
            val sharedPreferences = activity.sharePreference()
            // Read from stored preferences. Returns an empty string when nothing has been stored.
            return sharedPreferences.getString("advertisement_id", "")!!
        }


    // Android SDK version of the device
    val sdkVersion: String
        get() = Build.VERSION.SDK_INT.toString()

    // open this app's page in the market
    fun openMarketPage() {
        activity.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        )
    }
}
