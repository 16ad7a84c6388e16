package ai.ixreno.extensions

import java.util.Collections
import java.util.WeakHashMap

// Holds its items weakly, so a collected item drops out by itself.
class WeakCollection<T> {
    /**
     * Keyed by equals and hashCode, so equal items are held once; get copies into a new list.
     */
    private val items = Collections.newSetFromMap(WeakHashMap<T, Boolean>())

    fun put(item: T) {
        items.add(item)
    }

    fun remove(item: T) {
        items.remove(item)
    }

    // The items still alive.
    fun get(): List<T> = items.toList()
}
