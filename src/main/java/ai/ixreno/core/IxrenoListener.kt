package ai.ixreno.core

// Hears the Solve Widget's events.
interface IxrenoListener {

    fun onWidgetClosed()

    /**
     * Calls through SolveWebView's bridge arrive here on the main thread.
     */
    fun ixrenoHandoffRequested(handoffData: IxrenoHandoffData)
}
