package com.mirorix.vipre.utils;

import java.util.Arrays;

/**
 * Utility methods to operate on arrays of strings
 */
public class StringArrayUtils {
  /**
   * Copies the specified array, truncating or padding with null (if necessary) so the copy has the
   * specified length. For all indices that are valid in both the original array and the copy, the
   * two arrays will contain identical values. For any indices that are valid in the copy but not
   * the original, the copy will contain null. Such indices will exist if and only if the specified
   * length is greater than that of the original array.
   *
   * @param original the array to be copied
   * @param size the length of the copy to be returned
   * @return a copy of the original array, truncated or padded with nulls to obtain the specified
   *         length
   * @throws NullPointerException if original is null
   * @throws NegativeArraySizeException if size is negative
   *
   * @see java.util.Arrays
   */
  public static String[] copyOfLength(String[] original, int size) {
    String[] copy = new String[size];
    if(original.length >= size) {
      System.arraycopy(original, 0, copy, 0, size);
    } else {
      Arrays.fill(copy, null);
      System.arraycopy(original, 0, copy, 0, original.length);
    }
    return copy;
  }
}
