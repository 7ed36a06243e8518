package app.arrays

import java.util.NoSuchElementException

@JvmField
public val EMPTY_INT_ARRAY: IntArray = intArrayOf()

@JvmField
public val EMPTY_LONG_ARRAY: LongArray = longArrayOf()

@JvmField
public val EMPTY_OBJECT_ARRAY: Array<Any?> = arrayOfNulls<Any>(0)

public fun throwNoSuchElement(message: String) {
  throw NoSuchElementException(message)
}

public fun throwIndexOutOfBounds(message: String) {
  throw IndexOutOfBoundsException(message)
}

public fun throwIllegalArgument(message: String) {
  throw IllegalArgumentException(message)
}

/** Searches the first [size] entries of [array]; returns the index, or the inverted insertion point. */
public fun binarySearchInt(
  size: Int,
  value: Int,
  array: IntArray
): Int {
  var left = 0
  // Searches indices 0 until size; size 0 returns -1.
  var right = size - 1
  while (left <= right) {
    // ushr halves the sum unsigned, so left + right past Int.MAX_VALUE still yields the correct
    // midpoint.
    val middle = left + right ushr 1
    val middleVal = array[middle]
    when {
      middleVal < value -> left = middle + 1
      middleVal > value -> right = middle - 1
      else -> return middle
    }
  }
  // For [1, 3, 5] and 4, left ends at 2 and this returns -3.
  return -(left + 1)
}

/** Searches the first [size] entries of [array]; returns the index, or the inverted insertion point. */
public fun binarySearchLong(
  array: LongArray,
  size: Int,
  value: Long
): Int {
  var left = 0
  var right = size - 1
  while (left <= right) {
    val middle = left + right ushr 1
    val middleVal = array[middle]
    when {
      middleVal < value -> left = middle + 1
      middleVal > value -> right = middle - 1
      else -> return middle
    }
  }
  return -(left + 1)
}
