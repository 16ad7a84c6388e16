/*
 * Shows the solve widget in a web view, loading a URL built from the API key and the parameters
 * stored on Ixreno. A callback passed to the web view starts an ACTION_VIEW intent for each URL it
 * hands back. Widget events are passed to every registered listener and plugin, and a handoff also
 * goes to the plugin whose name matches the integration. A local broadcast receiver is registered
 * in onCreate and removed in onDestroy. The companion finish sends the broadcast that closes the
 * activity from outside it.
 */
package ai.ixreno

import ai.ixreno.core.IxrenoHandoffData
import ai.ixreno.core.IxrenoListener
import ai.ixreno.core.IxrenoPlugin
import ai.ixreno.core.base.BaseActivity
import ai.ixreno.extensions.toMap
import ai.ixreno.solve.databinding.ActivityIxrenoBinding
import ai.ixreno.view.webview.SolveWebView
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import timber.log.Timber

// This is the solve widget activity.
// This class handles SDK listeners and plugin callbacks.
class IxrenoActivity :
    BaseActivity<ActivityIxrenoBinding>(
        ActivityIxrenoBinding::inflate,
    ),
    IxrenoListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The URL carries the API key, forcing full-screen mode, then each config entry as
        // config-ft-key and each data entry as data-ft-key; keys and values are URL-encoded.
        binding.ixrenoSolveWebView.setUp(
            this,
            StringBuilder().apply {
                append(Constants.SOLVE_BASE)
                append("?data-api-key=")
                // Reading this throws AssertionError when setup never stored a non-empty key, so
                // onCreate fails before the page loads.
                append(Ixreno.API_KEY)
                append("&full-screen=true")
                // Null maps add nothing, so a config of theme to dark gives only
                // &config-ft-theme=dark.
                Ixreno.configParameters?.onEach { (key, value) ->
                    append("&config-ft-${Uri.encode(key)}=${Uri.encode(value)}")
                }
                Ixreno.dataParameters?.onEach { (key, value) ->
                    append("&data-ft-${Uri.encode(key)}=${Uri.encode(value)}")
                }
            }.run {
                toString().also {
                    Timber.d("Parsed Solve URL: $it")
                }
            },
        ) { url ->
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        }

        val filter = IntentFilter("SDK_TO_IXRENO_ACTIVITY")
        // The receiver stays registered only until onDestroy, which removes it.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter)
    }

    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            // Only the presence of the VALUE_FINISH key matters, not its value. Intents without
            // extras are ignored.
            intent.extras?.toMap()?.keys?.forEach { key ->
                if (key == "VALUE_FINISH") {
                    finish()
                }
            }
        }
    }

    override fun onWidgetClosed() {
        // Listeners are told first, then plugins, and only after that does the activity finish.
        Ixreno.listeners.get().forEach {
            it.onWidgetClosed()
        }
        Ixreno.plugins.forEach {
            it.onWidgetClosed()
        }

        finish()
    }

    override fun ixrenoHandoffRequested(handoffData: IxrenoHandoffData) {
        Ixreno.listeners.get().forEach {
            it.ixrenoHandoffRequested(handoffData)
        }

        Ixreno.plugins.firstOrNull { it.pluginName == handoffData.integration }.run {
            // When no plugin name equals the integration, only the listeners see the handoff.
            this ?: return
            // The label is needed because this inside run refers to the plugin.
            ixrenoHandoffRequested(handoffData, this@IxrenoActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        Ixreno.plugins.forEach {
            // This runs on every resume, not only on the first.
            it.ixrenoViewDidAppear(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver)
    }

    companion object {
        internal fun finish(context: Context) {
            // Every receiver registered for this action gets the broadcast. When no such activity
            // exists, nothing happens.
            val extras = mapOf("VALUE_FINISH" to "VALUE_FINISH")
            val intent = Intent("SDK_TO_IXRENO_ACTIVITY")
            extras.forEach {
                intent.putExtra(it.key, it.value)
            }
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
