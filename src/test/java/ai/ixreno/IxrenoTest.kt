/*
 * Runs the SDK's public calls under Robolectric and checks what a host app would see: the Koin
 * startup, key and plugin setup, the widget page's URL, the order in which bridge events reach
 * listeners and plugins, link handling, hide, dialogs, network state and log tags. Each test
 * starts from a fresh setup with key KEY and records every callback as a string in events.
 * openWidget launches IxrenoActivity from the intent that Ixreno.show started. Bridge events are
 * posted to the main looper, so tests call idle before checking events.
 */
package ai.ixreno

import ai.ixreno.core.IxrenoHandoffData
import ai.ixreno.core.IxrenoInitializer
import ai.ixreno.core.IxrenoListener
import ai.ixreno.core.IxrenoPlugin
import ai.ixreno.core.NetworkStateProvider
import ai.ixreno.core.TimberDebugTree
import ai.ixreno.core.di.ActivityProvider
import ai.ixreno.core.di.CustomKoinComponent
import ai.ixreno.core.di.KoinInstanceHolder
import ai.ixreno.view.webview.SolveWebView
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.startup.InitializationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.component.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities
import timber.log.Timber

@RunWith(RobolectricTestRunner::class)
class IxrenoTest {

    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Each listener and plugin callback appends "<name> <event>" here, so one list shows the order
     * across listeners and plugins.
     */
    private val events = mutableListOf<String>()
    /**
     * The activities handed to plugins, to check that they get the open widget.
     */
    private val pluginActivities = mutableListOf<Activity>()
    /**
     * startSdk does not add this listener, so each test that needs it adds it.
     */
    private val listener = Listener("listener")

    private inner class Listener(val name: String) : IxrenoListener {
        override fun onWidgetClosed() {
            events += "$name closed"
        }

        override fun ixrenoHandoffRequested(handoffData: IxrenoHandoffData) {
            events += "$name handoff ${handoffData.integration}"
        }
    }

    /**
     * showOnLaunch drives shouldShowPluginOnLaunch, which decides whether show starts the widget
     * activity at all.
     */
    private inner class Plugin(override val pluginName: String, val showOnLaunch: Boolean = false) : IxrenoPlugin {
        override fun shouldShowPluginOnLaunch() = showOnLaunch

        override fun onWidgetClosed() {
            events += "$pluginName closed"
        }

        override fun ixrenoHandoffRequested(handoffData: IxrenoHandoffData, activity: Activity) {
            events += "$pluginName handoff ${handoffData.integration}"
            pluginActivities += activity
        }

        override fun ixrenoViewDidAppear(activity: Activity) {
            events += "$pluginName appeared"
            pluginActivities += activity
        }
    }

    // Robolectric keeps the SDK's objects from test to test but gives each test a new application:
    // start the SDK on it as its startup provider does, with no plugins left from another test, and
    // close its Koin app after the test, which drops the singles that sdkModule holds.
    @Before
    fun startSdk() {
        IxrenoInitializer().create(app)
        Ixreno.applicationContext = app
        // setup only adds to plugins and never removes from them, so the set is cleared here
        // rather than through setup.
        Ixreno.plugins.clear()
        Ixreno.setup("KEY")
    }

    @After
    fun stopSdk() = KoinInstanceHolder.koinApp.close()

    /**
     * show only starts an intent, and Robolectric does not launch it; the started intent is taken
     * from the shadow application, and setup runs the activity through create, start and resume.
     */
    private fun openWidget(): ActivityController<IxrenoActivity> {
        Ixreno.show()
        return Robolectric.buildActivity(IxrenoActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    /**
     * The object the web view registered under IxrenoSolve; calling its methods acts as the page's
     * JavaScript would.
     */
    private fun IxrenoActivity.bridge() =
        shadowOf(binding.ixrenoSolveWebView).getJavascriptInterface("IxrenoSolve") as SolveWebView.Bridge

    /**
     * Runs the posts that Bridge queued on the main looper.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startupProviderBuildsSdkKoinApp() {
        val before = KoinInstanceHolder.koinApp
        // InitializationProvider is androidx.startup's content provider; it runs the initializers
        // declared in the manifest and must replace the Koin app that startSdk built.
        Robolectric.setupContentProvider(InitializationProvider::class.java)
        val koin = KoinInstanceHolder.koinApp.koin
        assertNotSame(before, KoinInstanceHolder.koinApp)
        assertSame(app, koin.get<Context>())
        // Koin throws when a type has no definition, so these get calls are themselves the
        // assertion.
        koin.get<ActivityProvider>()
        koin.get<NetworkStateProvider>()
    }

    @Test
    fun setupKeepsKeyAndAddsPlugins() {
        val first = Plugin("first")
        val second = Plugin("second")
        Ixreno.setup("KEY1", listOf(first))
        Ixreno.setup("KEY2", listOf(second))
        Ixreno.setup("KEY3")
        // Each setup replaces the key but adds to plugins, so after three calls the key is KEY3
        // and both plugins remain.
        assertEquals("KEY3", Ixreno.API_KEY)
        assertEquals(setOf(first, second), Ixreno.plugins)

        // An empty key passes setup and fails only when the activity is created, with an
        // AssertionError.
        Ixreno.setup("")
        val error = assertThrows(AssertionError::class.java) { openWidget().get() }
        assertEquals("Missing Ixreno API Key", error.message)
    }

    @Test
    fun removedListenerHearsNothing() {
        val removed = Listener("removed")
        Ixreno.addListener(listener)
        Ixreno.addListener(removed)
        // removeListener drops that same instance, so only the remaining listener records the
        // handoff.
        Ixreno.removeListener(removed)
        openWidget().get().bridge().handoffRequested("chat")
        idle()
        assertEquals(listOf("listener handoff chat"), events)
    }

    @Test
    fun showOpensWidgetPageWithKeyAndParameters() {
        Ixreno.configParameters = mapOf("theme" to "dark", "lang" to "en")
        Ixreno.dataParameters = mapOf("user" to "Ann & Bob=#1", "plan" to "pro")
        val activity = openWidget().get()
        // Config keys become config-ft-<key> and data keys become data-ft-<key>, in map order
        // after data-api-key and full-screen. Values are percent-encoded, so "Ann & Bob=#1"
        // becomes Ann%20%26%20Bob%3D%231, with a space as %20 rather than +.
        assertEquals(
            Constants.SOLVE_BASE + "?data-api-key=KEY&full-screen=true&config-ft-theme=dark" +
                "&config-ft-lang=en&data-ft-user=Ann%20%26%20Bob%3D%231&data-ft-plan=pro",
            shadowOf(activity.binding.ixrenoSolveWebView).lastLoadedUrl,
        )
        assertTrue(activity.binding.ixrenoSolveWebView.settings.javaScriptEnabled)
        // Reset so that later tests see no parameters.
        Ixreno.configParameters = null
        Ixreno.dataParameters = null

        // A plugin that shows on launch makes show start no activity, so no intent is queued.
        Ixreno.setup("KEY", listOf(Plugin("launcher", showOnLaunch = true)))
        Ixreno.show()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun widgetClosedReachesListenersThenPluginsAndFinishes() {
        Ixreno.setup("KEY", listOf(Plugin("plugin")))
        Ixreno.addListener(listener)
        val activity = openWidget().get()
        activity.bridge().widgetClosed()
        // widgetClosed only posts, so before idle no listener has run and the activity is not
        // finishing.
        assertFalse(activity.isFinishing)
        idle()
        // "plugin appeared" comes from onResume during openWidget. Listeners hear the close before
        // plugins, and the activity finishes afterwards.
        assertEquals(listOf("plugin appeared", "listener closed", "plugin closed"), events)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun handoffGoesToListenersAndTheMatchingPluginOnly() {
        Ixreno.setup("KEY", listOf(Plugin("chat"), Plugin("call")))
        Ixreno.addListener(listener)
        val activity = openWidget().get()
        // Drops the onResume entries so that only handoff events remain.
        events.clear()
        pluginActivities.clear()
        activity.bridge().handoffRequested("chat")
        // mail matches no plugin name, so only the listener hears it.
        activity.bridge().handoffRequested("mail")
        idle()
        assertEquals(listOf("listener handoff chat", "chat handoff chat", "listener handoff mail"), events)
        // Only the matching plugin receives the activity, and only once.
        assertEquals(listOf(activity), pluginActivities)
    }

    @Test
    fun outsideLinksOpenInViewIntent() {
        val activity = openWidget().get()
        val webView = activity.binding.ixrenoSolveWebView
        val client = shadowOf(webView).webViewClient
        @Suppress("DEPRECATION")
        assertFalse(client.shouldOverrideUrlLoading(webView, Constants.SOLVE_BASE + "/help"))
        assertNull(shadowOf(app).nextStartedActivity)
        @Suppress("DEPRECATION")
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/terms"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://example.com/terms", intent.dataString)
    }

    @Test
    fun everyResumeTellsPluginsTheViewAppeared() {
        Ixreno.setup("KEY", listOf(Plugin("plugin")))
        // pause followed by resume is a second onResume, so the plugin hears "appeared" twice,
        // each time with the same activity.
        val controller = openWidget().pause().resume()
        assertEquals(listOf("plugin appeared", "plugin appeared"), events)
        assertEquals(listOf(controller.get(), controller.get()), pluginActivities)
    }

    @Test
    fun hideFinishesOpenWidget() {
        val activity = openWidget().get()
        Ixreno.hide()
        // idle runs anything hide queued on the main looper before isFinishing is read.
        idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun dialogShowsOverOpenWidgetOnly() {
        val widget = openWidget()
        // Kept as a lambda so the same call can be repeated after the widget is destroyed.
        val showDialog = { Ixreno.showDialog("Title", "Message", "Yes", "No", { events += "yes" }, { events += "no" }) }
        showDialog()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The title id comes from AppCompat's alert layout, because the dialog is
        // androidx.appcompat's AlertDialog.
        assertEquals("Title", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals("Message", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive callback receives the dialog; the test records only that "yes" ran and "no"
        // did not.
        idle()
        assertEquals(listOf("yes"), events)

        widget.destroy()
        showDialog()
        // With no open widget, showDialog shows nothing, so the count stays at the first dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun networkStateFollowsTransport() {
        // An anonymous CustomKoinComponent reads NetworkStateProvider from the SDK's Koin app.
        val networkState = object : CustomKoinComponent {}.get<NetworkStateProvider>()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Sets the active network's capabilities to the given transport alone and returns the
        // provider's answer.
        fun connectedOver(transport: Int): Boolean {
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addTransportType(transport)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
            return networkState.isConnectionOn()
        }
        // Wi-Fi and cellular count as connected, and Ethernet does not.
        assertTrue(connectedOver(NetworkCapabilities.TRANSPORT_WIFI))
        assertFalse(connectedOver(NetworkCapabilities.TRANSPORT_ETHERNET))
        assertTrue(connectedOver(NetworkCapabilities.TRANSPORT_CELLULAR))
        // With no active network info, the provider reports no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        assertFalse(networkState.isConnectionOn())
    }

    @Test
    fun debugTreeTagsLinesWithClassMethodAndLine() {
        val tree = TimberDebugTree()
        Timber.plant(tree)
        Ixreno.addListener(listener)
        // Uprooted before the check, since the log entry is already recorded and the tree must not
        // stay planted for later tests.
        Timber.uproot(tree)
        // The tag is FTS: followed by the class, the method and the source line of the Timber
        // call, joined by ->.
        assertTrue(ShadowLog.getLogs().any { it.tag == "FTS:Ixreno->addListener->61" && it.msg == "Added Listener" })
    }
}
