/*
 * Kotlin helpers over Android dialogs and bundles: alert builds a dialog through a block and shows
 * it, and the two button helpers hand their callbacks only the dialog, not the button index.
 */
package ai.ixreno.extensions

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

// Builds an alert dialog with the given block and shows it.
fun Activity.alert(block: AlertDialog.Builder.() -> Unit): AlertDialog =
    AlertDialog.Builder(this).apply(block).show()

fun AlertDialog.Builder.positiveButton(text: String, onClick: (dialog: DialogInterface) -> Unit) {
    setPositiveButton(text) { dialog, _ -> onClick(dialog) }
}

fun AlertDialog.Builder.negativeButton(text: String, onClick: (dialog: DialogInterface) -> Unit) {
    setNegativeButton(text) { dialog, _ -> onClick(dialog) }
}

/**
 * The untyped Bundle.get is deprecated, so each value is read as whatever type it was stored as.
 */
@Suppress("DEPRECATION")
fun Bundle.toMap(): Map<String, Any?> = keySet().associateWith { get(it) }
