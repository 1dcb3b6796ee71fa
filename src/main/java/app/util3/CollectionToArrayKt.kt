/*
 * Copies a collection into an array in the manner of the Java toArray contract, trusting the
 * iterator over the reported size. Both functions size the array from size and grow it through
 * newCapacity when the iterator yields more elements. When it yields fewer, collectionToArray
 * trims its copy, and toTypedArray either trims or writes a terminating null.
 */
package app.util3

import java.util.Arrays

/**
 * Every empty collection gets back this same shared instance.
 */
private val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

// Largest capacity the result arrays are grown to
private const val MAX_ARRAY_SIZE = Int.MAX_VALUE - 2

// Grows the capacity by about half, failing once the largest capacity is already reached
private fun newCapacity(currentSize: Int): Int {
    // Adds about half, for example 10 grows to (31 ushr 1) = 15.
    val newSize = (currentSize * 3 + 1) ushr 1
    // When growth stalls or overflows, the capacity jumps to the cap, and it throws once the cap
    // is already reached.
    if (newSize <= currentSize) {
        if (currentSize >= MAX_ARRAY_SIZE) {
            throw OutOfMemoryError()
        }
        return MAX_ARRAY_SIZE
    }
    return newSize
}

fun collectionToArray(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return EMPTY_ARRAY
    } else {
        val itr = collection.iterator()
        if (!itr.hasNext()) {
            return EMPTY_ARRAY
        }

        var result: Array<Any?> = arrayOfNulls(size)
        var i = 0

        while (true) {
            result[i++] = itr.next()
            if (i >= result.size) {
                if (!itr.hasNext()) {
                    return result
                }
                // The collection holds more elements than it reported, so grow the array
                result = Arrays.copyOf(result, newCapacity(i))
            } else if (!itr.hasNext()) {
                // The iterator yielded fewer elements than size reported, for example 3 of 4, so
                // the copy has length 3.
                return Arrays.copyOf(result, i)
            }
        }
    }
}

/**
 * Reuses the given array when it is large enough; otherwise it creates a new array with the same
 * component type.
 */
fun toTypedArray(
    collection: Collection<*>,
    array: Array<Any?>
): Array<Any?> {
    val size = collection.size
    val arraySize = array.size
    when {
        size == 0 -> {
            // A null at index 0 marks a result that holds no elements.
            if (arraySize > 0) array[0] = null
            return array
        }
        else -> {
            val itr = collection.iterator()
            if (!itr.hasNext()) {
                if (arraySize > 0) array[0] = null
                return array
            }

            @Suppress("UNCHECKED_CAST")
            var result = when {
                size <= arraySize -> array
                else -> java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
            }
            var i = 0

            while (true) {
                result[i++] = itr.next()

                if (i >= result.size) {
                    if (!itr.hasNext()) {
                        return result
                    }

                    // The collection holds more elements than it reported, so grow the array
                    result = Arrays.copyOf(result, newCapacity(i))
                } else if (!itr.hasNext()) {
                    if (result === array) {
                        // A null follows the last element, for example at index 3 of a length-5
                        // array after 3 elements, and later slots are left untouched.
                        array[i] = null
                        return array
                    } else {
                        return Arrays.copyOf(result, i)
                    }
                }
            }
        }
    }

}
