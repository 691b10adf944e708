/*
 * Copies a collection's elements into an array by walking its iterator, treating the reported size
 * only as a first guess: a shorter run is trimmed, and a longer one grows the array by about half
 * whenever it fills. toTypedArray fills the caller's array when it fits, otherwise a new one of
 * the same element type.
 */
package app.collections

@JvmField
val EMPTY_ARRAY: Array<Any?> = arrayOf()

fun Collection<*>.toArray(): Array<Any?> {
  val size = this.size
  return if (size == 0) {
    EMPTY_ARRAY
  } else {
    val it: Iterator<*> = this.iterator()
    if (!it.hasNext()) {
      return EMPTY_ARRAY
    } else {
      var result: Array<Any?> = arrayOfNulls(size)
      var i = 0

      while (true) {
        val index = i++
        result[index] = it.next()
        // If there is room left but the iterator is done, fewer elements came than reported, so
        // size 5 with 3 yielded returns copyOf(3).
        if (i < result.size) {
          if (!it.hasNext()) {
            return result.copyOf(i)
          }
          continue
        }

        if (!it.hasNext()) {
          break
        }

        // The collection yields more elements than its reported size: grow by about half
        var newSize = (i * 3 + 1).ushr(1)
        // i * 3 + 1 can wrap for huge i, so a size not above i is capped at 2147483645, with
        // OutOfMemoryError once i has reached that cap.
        if (newSize <= i) {
          if (i >= 2147483645) {
            throw OutOfMemoryError()
          }

          newSize = 2147483645
        }

        result = result.copyOf(newSize)
      }

      return result
    }
  }
}

fun Collection<*>.toTypedArray(array: Array<Any?>): Array<Any?> {
  val size = this.size
  if (size == 0) {
    if (array.isNotEmpty()) {
      array[0] = null
    }

    return array
  } else {
    val it: Iterator<*> = this.iterator()
    if (!it.hasNext()) {
      if (array.isNotEmpty()) {
        array[0] = null
      }

      return array
    } else {
      @Suppress("UNCHECKED_CAST")
      var result: Array<Any?> = if (size <= array.size) {
        array
      } else {
        java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
      }
      var i = 0

      while (true) {
        val index = i++
        result[index] = it.next()
        if (i < result.size) {
          if (!it.hasNext()) {
            // When the caller's array was filled in place with room left, the slot after the last
            // element is set to null and that array is returned untrimmed.
            if (result === array) {
              array[i] = null
              return array
            }

            return result.copyOf(i)
          }
          continue
        }

        if (!it.hasNext()) {
          break
        }

        // The collection yields more elements than its reported size: grow by about half
        var newSize = (i * 3 + 1).ushr(1)
        if (newSize <= i) {
          if (i >= 2147483645) {
            throw OutOfMemoryError()
          }

          newSize = 2147483645
        }

        result = result.copyOf(newSize)
      }

      return result
    }
  }
}
