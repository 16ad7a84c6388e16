package ai.ixreno.core.di

import ai.ixreno.IxrenoActivity
import android.app.Activity
import android.app.Application
import android.os.Bundle
import timber.log.Timber

/**
 * Holds the single IxrenoActivity currently alive, so SDK code can reach it without a passed
 * reference.
 */
class ActivityProvider(application: Application) {

    /**
     * Null whenever no IxrenoActivity exists; callers must handle that.
     */
    var activeActivity: Activity? = null

    init {
        Timber.d("Activity Provider created")
        // The callbacks stay registered for the application's lifetime, matching the Koin single
        // scope.
        application.registerActivityLifecycleCallbacks(
            object : Application.ActivityLifecycleCallbacks {
                override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                    // Other activities of the host app are ignored.
                    if(activity is IxrenoActivity) {
                        Timber.d("Activity Created")
                        this@ActivityProvider.activeActivity = activity
                    }
                }

                override fun onActivityStarted(activity: Activity) {
                    //nothing to do here
                }

                override fun onActivityResumed(activity: Activity) {
                    //nothing to do here
                }

                override fun onActivityPaused(activity: Activity) {
                    //nothing to do here
                }

                override fun onActivityStopped(activity: Activity) {
                    //nothing to do here
                }

                override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
                    //nothing to do here
                }

                override fun onActivityDestroyed(activity: Activity) {
                    // Clears the reference so a destroyed activity is not kept in memory.
                    if(activity is IxrenoActivity) {
                        Timber.d("Activity Destroyed")
                        this@ActivityProvider.activeActivity = null
                    }
                }

            }
        )
    }
}
