/*
 * Copies a collection's elements into an array while tolerating a size that changes during
 * iteration. The one-argument form returns a new Object array, or a shared empty array when
 * nothing is read. The two-argument form fills the caller's array when it fits, nulling the slot
 * after the last element, and otherwise allocates one of the same component type. Both grow the
 * buffer by half when the iterator yields more than size, and trim it when it yields fewer.
 */
@file:JvmName("CollectionToArray")

package androidx.work.impl.background.systemalarm.internal

import java.util.Arrays
import java.lang.reflect.Array as ReflectArray

/**
 * Zero-length result shared by every empty call of the one-argument form.
 */
private val EMPTY_ARRAY = arrayOfNulls<Any>(0)

fun toArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size != 0) {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result = arrayOfNulls<Any>(size)
            var index = 0
            while (true) {
                // count is the number of elements stored once this write is done.
                val count = index + 1
                result[index] = iterator.next()
                if (count >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // The collection holds more elements than it reported: grow by half
                    var newSize = (count * 3 + 1) ushr 1
                    // ushr reads the product as unsigned, so up to about 1.43 billion this is
                    // count times 1.5 rounded up even if the Int overflows; count 11 gives 34 ushr
                    // 1 = 17.
                    if (newSize <= count) {
                        // When growing gains nothing, the size is capped at Int.MAX_VALUE - 2, and
                        // a buffer already at that cap throws OutOfMemoryError.
                        if (count >= Int.MAX_VALUE - 2) {
                            throw OutOfMemoryError()
                        }
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // The iterator ran out early, so only the count elements actually read are
                    // kept.
                    return Arrays.copyOf(result, count)
                }
                index = count
            }
        }
    }
    return EMPTY_ARRAY
}

@Suppress("UNCHECKED_CAST")
fun toArray(collection: Collection<*>, array: Array<Any?>?): Array<Any?> {
    // A null array is rejected even when the collection is empty.
    if (array == null) {
        throw NullPointerException()
    }
    val size = collection.size
    if (size == 0) {
        // Nulling index 0 lets a caller that reads until null see no elements.
        if (array.isNotEmpty()) {
            array[0] = null
        }
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            // Reuse the given array when it is large enough, else allocate one of the same component type
            var result = if (size <= array.size) array else
                ReflectArray.newInstance(array.javaClass.componentType, size) as Array<Any?>
            var index = 0
            while (true) {
                val count = index + 1
                result[index] = iterator.next()
                if (count >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // The collection holds more elements than it reported: grow by half
                    var newSize = (count * 3 + 1) ushr 1
                    if (newSize <= count) {
                        if (count >= Int.MAX_VALUE - 2) {
                            throw OutOfMemoryError()
                        }
                        newSize = Int.MAX_VALUE - 2
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    // count is below result.size here, so the slot after the last element exists
                    // and is nulled in place of trimming.
                    if (result === array) {
                        array[count] = null
                        return array
                    }
                    return Arrays.copyOf(result, count)
                }
                index = count
            }
        }
        // Reached when size was nonzero but the iterator yielded nothing.
        if (array.isNotEmpty()) {
            array[0] = null
        }
    }
    return array
}
