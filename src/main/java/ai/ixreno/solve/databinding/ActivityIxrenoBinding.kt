/*
 * Gives typed access to the activity_ixreno layout, whose root view is itself the SolveWebView, so
 * the binding's root and its single named view are one object.
 */
package ai.ixreno.solve.databinding

import ai.ixreno.solve.R
import ai.ixreno.view.webview.SolveWebView
import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding

// Written by hand as view binding generates it for res/layout/activity_ixreno.xml.
class ActivityIxrenoBinding private constructor(override val root: SolveWebView) : ViewBinding {

    val ixrenoSolveWebView: SolveWebView = root

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityIxrenoBinding =
            ActivityIxrenoBinding(inflater.inflate(R.layout.activity_ixreno, null, false) as SolveWebView)
    }
}
