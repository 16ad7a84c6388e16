package ai.ixreno.core

import android.app.Activity

// An integration that a host app registers through Ixreno.setup.
interface IxrenoPlugin {

    // Matched against IxrenoHandoffData.integration.
    val pluginName: String

    // True when the plugin is shown instead of the widget on Ixreno.show.
    fun shouldShowPluginOnLaunch(): Boolean

    fun onWidgetClosed()

    /**
     * Reaches only the plugin whose pluginName equals the integration, after the listeners hear
     * it.
     */
    fun ixrenoHandoffRequested(handoffData: IxrenoHandoffData, activity: Activity)

    /**
     * Called on every resume of the widget activity.
     */
    fun ixrenoViewDidAppear(activity: Activity)
}
