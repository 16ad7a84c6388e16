package ai.ixreno

import ai.ixreno.core.IxrenoCore
import ai.ixreno.core.IxrenoListener
import ai.ixreno.core.IxrenoPlugin
import ai.ixreno.core.di.ActivityProvider
import ai.ixreno.core.di.KoinInstanceHolder
import ai.ixreno.extensions.WeakCollection
import ai.ixreno.extensions.alert
import ai.ixreno.extensions.negativeButton
import ai.ixreno.extensions.positiveButton
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import timber.log.Timber

// The API Class used to interact with the SDK.
object Ixreno : IxrenoCore {

    internal lateinit var applicationContext: Context
    internal val listeners = WeakCollection<IxrenoListener>()
    internal val plugins = hashSetOf<IxrenoPlugin>()
    /**
     * Lazy so the Koin container is only looked up on first dialog request, after it has been
     * started.
     */
    private val activityProvider = lazy {
        KoinInstanceHolder.koinApp.koin.scopeRegistry.rootScope.get<ActivityProvider>()
    }

    // The SDK API KEY.
    internal var API_KEY = ""
        get() {
            // An empty key means setup was never called, so any read before setup fails fast
            // instead of loading the widget keyless.
            if (field.isEmpty()) {
                throw AssertionError("Missing Ixreno API Key")
            }
            return field
        }

    // The Config Parameters to set.
    var configParameters: Map<String, String>? = null

    // The Data Parameters to set.
    var dataParameters: Map<String, String>? = null

    // Stores the application context the first time it is called.
    internal fun init(application: Context) {
        // Only the first context is kept; later calls are ignored, so the stored context is never
        // replaced.
        if (!this::applicationContext.isInitialized) {
            applicationContext = application
        }
        Timber.d("Ixreno Initialized")
    }

    // Add a listener to listen to Solve Widget event callbacks.
    fun addListener(listener: IxrenoListener) {
        Timber.d("Added Listener")
        listeners.put(listener)
    }

    // Remove a listener.
    fun removeListener(listener: IxrenoListener) {
        Timber.d("Removed Listener")
        listeners.remove(listener)
    }

    // Sets the API key and registers the given plugins.
    fun setup(
        apiKey: String,
        ixrenoPlugin: List<IxrenoPlugin>? = null,
    ) {
        API_KEY = apiKey
        Timber.d("Setup SDK with api key")
        // Plugins accumulate in a set across setup calls; passing null or an empty list leaves
        // existing ones registered.
        ixrenoPlugin?.forEach {
            Timber.d("Add ${ixrenoPlugin.size} plugins to SDK : $ixrenoPlugin")
            plugins.add(it)
        }
    }

    // Shows Solve Widget.
    fun show() {
        Timber.d("Ixreno Show")

        // If any plugin asks to be shown on launch, that plugin takes over and the widget activity
        // is not started.
        plugins.firstOrNull { it.shouldShowPluginOnLaunch() }.run {
            // Only launch the widget when no plugin wants to be shown on launch.
            this ?: try {
                val intent = Intent(applicationContext, IxrenoActivity::class.java)
                // Required because the application context has no task of its own to start an
                // activity into.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.component = ComponentName(applicationContext, IxrenoActivity::class.java)
                applicationContext.startActivity(intent)
            } catch (e: ClassNotFoundException) {
                Timber.e("Failed to Show:", e)
            }
        }
    }

    // Hides Solve Widget.
    override fun hide() {
        // Sends a local broadcast rather than holding the activity, so it is a no-op when no
        // widget is open.
        IxrenoActivity.finish(applicationContext)
    }

    override fun showDialog(
        title: String,
        message: String,
        positiveText: String,
        negativeText: String,
        positiveClick: (dialog: DialogInterface) -> Unit,
        negativeClick: (dialog: DialogInterface) -> Unit,
    ) {
        activityProvider.value.activeActivity.apply {
            // With no active activity, or one that is not the widget, the dialog is silently
            // skipped.
            this ?: return
            if (this is IxrenoActivity) {
                alert {
                    this.setTitle(title)
                    this.setMessage(message)
                    positiveButton(positiveText) { positiveClick(it) }
                    negativeButton(negativeText) { negativeClick(it) }
                }
            }
        }
    }
}
