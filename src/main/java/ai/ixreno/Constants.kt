/*
 * Holds the base address of the solve widget page.
 */
package ai.ixreno

internal object Constants {
    const val SOLVE_BASE = "https://solve-widget.widgetvendor.example"
}
