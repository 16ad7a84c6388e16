package ai.ixreno.core

import android.content.DialogInterface

// The calls a host app makes on the SDK beside setup and show.
interface IxrenoCore {

    // Hides Solve Widget.
    fun hide()

    // Shows an alert dialog over the open Solve Widget.
    fun showDialog(
        title: String,
        message: String,
        positiveText: String,
        negativeText: String,
        positiveClick: (dialog: DialogInterface) -> Unit,
        negativeClick: (dialog: DialogInterface) -> Unit,
    )
}
