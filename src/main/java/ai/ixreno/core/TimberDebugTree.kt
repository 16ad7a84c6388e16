/*
 * Builds Timber debug tags as FTS:, then the default tag, the calling method name and the line
 * number.
 */
package ai.ixreno.core

import timber.log.Timber

class TimberDebugTree : Timber.DebugTree() {
    override fun createStackElementTag(element: StackTraceElement): String {
        return "FTS:" + super.createStackElementTag(element) + "->" + element.methodName + "->" + element.lineNumber
    }
}
