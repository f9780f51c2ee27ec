/*
 * Forwards activity lifecycle callbacks to registered listeners, but only for this app's launcher
 * activity. LifeCycleProvider starts everything: when the provider is created at app startup, it
 * registers the manager with the Application, initializes AdsBridge and installs the CrashHandler.
 * register looks up the launcher activity name once, then installs one callback object. Every
 * method of that object filters on the name and loops over the listeners. Because the list is read
 * at each event, listeners added after register still receive later callbacks.
 */
package com.torsavio.internal.utils

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.os.Bundle

import com.torsavio.sdk.AdsBridge

class LifeCycleManager private constructor() {
  companion object {
    private var instance: LifeCycleManager? = null

    /**
     * Creates the single manager on the first call; later calls return the same one.
     */
    fun getInstance(): LifeCycleManager {
      if (instance == null) {
        synchronized(LifeCycleManager::class.java) {
          if (instance == null) {
            instance = LifeCycleManager()
          }
        }
      }
      return instance!!
    }
  }

  /**
   * The safe calls in each forwarding loop tolerate null entries, though addListener only ever
   * adds non-null ones.
   */
  private val listeners = mutableListOf<LifeCycleListener?>()

  fun addListener(lifeCycleListener: LifeCycleListener) {
    this.listeners.add(lifeCycleListener)
  }

  /**
   * No-op adapter, so a listener overrides only the callbacks it needs.
   */
  open class LifeCycleListener : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
  }

  // Class name of this app's launcher activity; only its callbacks reach the listeners
  private var launcherActivity: String? = null

  /**
   * Each call registers another callback object, so calling it twice delivers every event to each
   * listener twice.
   */
  fun register(applicationContext: Application) {
    findLauncherActivity(applicationContext)
    applicationContext.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
      override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // If no launcher activity was found, launcherActivity is null and no class name equals it,
        // so nothing is forwarded.
        if (isLauncherActivity(activity)) {
          for (lifeCycleListener in listeners) {
            lifeCycleListener?.onActivityCreated(activity, savedInstanceState)
          }
        }
      }

      override fun onActivityStarted(activity: Activity) {
        if (isLauncherActivity(activity)) {
          for (lifeCycleListener in listeners) {
            lifeCycleListener?.onActivityStarted(activity)
          }
        }
      }

      override fun onActivityResumed(activity: Activity) {
        if (isLauncherActivity(activity)) {
          for (lifeCycleListener in listeners) {
            lifeCycleListener?.onActivityResumed(activity)
          }
        }
      }

      override fun onActivityPaused(activity: Activity) {
        if (isLauncherActivity(activity)) {
          for (lifeCycleListener in listeners) {
            lifeCycleListener?.onActivityPaused(activity)
          }
        }
      }

      override fun onActivityStopped(activity: Activity) {
        if (isLauncherActivity(activity)) {
          for (lifeCycleListener in listeners) {
            lifeCycleListener?.onActivityStopped(activity)
          }
        }
      }

      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        if (isLauncherActivity(activity)) {
          for (lifeCycleListener in listeners) {
            lifeCycleListener?.onActivitySaveInstanceState(activity, outState)
          }
        }
      }

      override fun onActivityDestroyed(activity: Activity) {
        if (isLauncherActivity(activity)) {
          for (lifeCycleListener in listeners) {
            lifeCycleListener?.onActivityDestroyed(activity)
          }
        }
      }
    })
  }

  /**
   * Resolves MAIN/LAUNCHER activities of all packages and keeps only this app's, naming an alias by
   * the activity it targets. If several match, the last one wins. If none match, launcherActivity
   * stays null.
   */
  private fun findLauncherActivity(application: Application) {
    // Action MAIN with category LAUNCHER matches the entries that appear in the device launcher.
    val intent = Intent(Intent.ACTION_MAIN, null)
    intent.addCategory(Intent.CATEGORY_LAUNCHER)
    val pm = application.packageManager
    val apps = pm.queryIntentActivities(intent, 0)
    for (i in apps.indices) {
      val resolveInfo = apps[i]
      // For an activity-alias, targetActivity holds the real class, which is what javaClass.name
      // returns at runtime.
      val activity = resolveInfo.activityInfo.targetActivity ?: resolveInfo.activityInfo.name
      val pkgName = resolveInfo.activityInfo.packageName
      val appPkgName = application.packageName
      // Entries from other packages are skipped.
      if (appPkgName == pkgName) {
        launcherActivity = activity
      }
    }
  }

  /**
   * Compares the activity's binary class name, as the manifest gives it, with the stored name, so
   * subclasses and other activities never match.
   */
  private fun isLauncherActivity(activity: Activity): Boolean {
    return activity.javaClass.name == launcherActivity
  }

  class LifeCycleProvider : ContentProvider() {
    override fun onCreate(): Boolean {
      // Without a context, nothing is set up, and the provider still reports that it was created
      // successfully.
      if (context != null && context!!.getApplicationContext() != null) {
        LifeCycleManager.getInstance().register(context!!.getApplicationContext() as Application)
        AdsBridge.initializeWithApplication(context!!.getApplicationContext() as Application)

        // Created last, so the handler it chains to is whatever was the default at this point.
        CrashHandler.getInstance(context!!.applicationContext as Application)
      }

      return true
    }

    override fun attachInfo(context: Context, info: ProviderInfo) {
      // Provider authorities must be unique across the device, so the bare name is rejected with
      // an exception at startup.
      if ("LifeCycleProvider" == info.authority) {
        throw IllegalStateException(
          "Incorrect provider authority in manifest. Most likely due to a "
            + "missing applicationId variable in application's build.gradle."
        )
      }
      super.attachInfo(context, info)
    }


    /**
     * The provider exists only for its startup hook; every data operation returns null or 0.
     */
    override fun query(
      uri: Uri,
      projection: Array<String>?,
      selection: String?,
      selectionArgs: Array<String>?,
      sortOrder: String?
    ): Cursor? {
      return null
    }

    override fun getType(uri: Uri): String? {
      return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
      return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
      return 0
    }

    override fun update(
      uri: Uri,
      values: ContentValues?,
      selection: String?,
      selectionArgs: Array<String>?
    ): Int {
      return 0
    }
  }
}
