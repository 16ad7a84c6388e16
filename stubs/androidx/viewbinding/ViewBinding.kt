// Stand-in for androidx.viewbinding.ViewBinding, which no registry here serves: the one member
// that the SDK's binding implements.
package androidx.viewbinding

import android.view.View

interface ViewBinding {
    val root: View
}
