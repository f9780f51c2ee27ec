package androidx.work.impl.background.systemalarm.internal

/**
 * Adds all of the given [elements] to this collection.
 *
 * @return `true` if at least one element has been added, `false` otherwise.
 */
internal fun <T> MutableCollection<in T>.addAllTo(elements: Iterable<T>): Boolean {
    // A Collection goes through a single addAll call.
    if (elements is Collection) return addAll(elements)
    var result = false
    // Other iterables are added one at a time, and the result is true if any add changed the
    // collection.
    for (item in elements)
        if (add(item))
            result = true
    return result
}
