/*
 * Copies a collection's elements into arrays, with and without a caller-supplied array. Both
 * methods size the array from size and then fill it from the iterator. They grow the array through
 * newCapacity when the iterator yields more than size promised, and stop early when it yields
 * fewer, so every element the iterator returns is kept.
 */
package app.collections

/*
 * Implementations of Collection.toArray
 */
object CollectionToArray {

    /**
     * The same zero-length instance is returned for every empty collection.
     */
    @JvmField
    val EMPTY_ARRAY: Array<Any?> = arrayOfNulls(0)

    @JvmStatic
    fun Collection<*>.toArray(): Array<Any?> {
        val len = size
        if (len == 0) {
            return EMPTY_ARRAY
        } else {
            val it = iterator()
            if (!it.hasNext()) {
                return EMPTY_ARRAY
            } else {
                // The loop trusts hasNext rather than size: with size 2 and three elements, i
                // reaches 2 and the array grows to newCapacity(2) = 3.
                var os = arrayOfNulls<Any?>(len)
                var i = 0
                while (true) {
                    os[i] = it.next()
                    if (++i >= os.size) {
                        if (!it.hasNext()) {
                            return os
                        }
                        os = os.copyOf(newCapacity(i))
                    } else if (!it.hasNext()) {
                        // The iterator ended early, so the array is trimmed to the i elements
                        // read.
                        return os.copyOf(i)
                    }
                }
            }
        }
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T : Any?> Collection<*>.toArrayInto(a: Array<T>): Array<T> {
        val len = size
        if (len == 0) {
            return if (a.isNotEmpty()) {
                // A null in the first slot marks that no elements were written.
                a[0] = null as T
                a
            } else {
                a
            }
        } else {
            val it = iterator()
            if (!it.hasNext()) {
                if (a.isNotEmpty()) {
                    a[0] = null as T
                    return a
                } else {
                    return a
                }
            } else {
                var result = if (len <= a.size) {
                    a
                } else {
                    // A new array keeps a's runtime component type.
                    java.lang.reflect.Array.newInstance(a.javaClass.getComponentType(), len) as Array<T>
                }
                var i = 0
                while (true) {
                    result[i] = it.next() as T
                    if (++i >= result.size) {
                        if (!it.hasNext()) {
                            return result
                        }
                        result = result.copyOf(newCapacity(i)) as Array<T>
                    } else if (!it.hasNext()) {
                        return if (result === a) {
                            // A null after the last element marks where the contents end when a is
                            // larger.
                            a[i] = null as T
                            a
                        } else {
                            result.copyOf(i) as Array<T>
                        }
                    }
                }
            }
        }
    }

    // Grows the array by about half, capped just below Int.MAX_VALUE.
    private fun newCapacity(size: Int): Int {
        // For example, size 10 gives 31 ushr 1 = 15, and ushr keeps moderate overflow positive.
        var newSize = (size * 3 + 1) ushr 1
        if (newSize <= size) {
            newSize = 2147483645
            // Growth has already reached the cap, so no larger array is possible.
            if (size >= 2147483645) {
                throw OutOfMemoryError()
            }
        }
        return newSize
    }

}
