package ai.ixreno.view.webview

import ai.ixreno.Constants
import ai.ixreno.core.IxrenoHandoffData
import ai.ixreno.core.IxrenoListener
import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient

// Shows the Solve widget page. The page reports its events through the JavaScript interface
// IxrenoSolve; links that lead outside the widget's own pages go to openUrl.
class SolveWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {

    @SuppressLint("SetJavaScriptEnabled")
    fun setUp(listener: IxrenoListener, url: String, openUrl: (String) -> Unit) {
        // Without JavaScript the page cannot call the IxrenoSolve interface.
        settings.javaScriptEnabled = true
        // An added interface only shows up after the next page load, so it has to come before
        // loadUrl. The name must match what the page calls.
        addJavascriptInterface(Bridge(listener), "IxrenoSolve")
        webViewClient = object : WebViewClient() {
            // The request overload calls this one on API 24 and up.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // A prefix match, so any path or query under SOLVE_BASE stays in the web view,
                // e.g. SOLVE_BASE + "/help".
                if (url.startsWith(Constants.SOLVE_BASE)) return false
                openUrl(url)
                // True keeps the web view on the current page after handing the link to openUrl.
                return true
            }
        }
        loadUrl(url)
    }

    // The page calls in off the main thread; the listener runs on the main thread.
    internal class Bridge(private val listener: IxrenoListener) {
        /**
         * Interface methods run on a WebView background thread, not the main one.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        @JavascriptInterface
        fun widgetClosed() {
            // Posted, so the listener runs only once the main looper gets to it, after this call
            // returns.
            mainHandler.post { listener.onWidgetClosed() }
        }

        @JavascriptInterface
        fun handoffRequested(integration: String) {
            mainHandler.post { listener.ixrenoHandoffRequested(IxrenoHandoffData(integration)) }
        }
    }
}
