package com.mirorix.vipre.utils;

import java.lang.reflect.Array;

/**
 * Use HashBuilder to easily build composite hash codes.
 */
public final class HashBuilder {

  private static int applyPrime(int hash) {
    return 37 * hash;
  }

  private static boolean isArray2(Object obj) {
    return obj.getClass().isArray();
  }

  /**
   * @return The combined hash
   */
  public static int combineInt(int hash, int addedValue) {
    // Example: combineInt(1, 5) gives 37 * 1 + 5 = 42. Overflow wraps silently.
    return applyPrime(hash) + addedValue;
  }

  /**
   * @return The combined hash
   */
  public static int combineLong(int hash, long addedValue) {
    // XORing the high half into the low half matches Long.hashCode.
    return applyPrime(hash) + (int) (addedValue ^ (addedValue >>> 32));
  }

  /**
   * If addedValue is an array, hash code will be derived from the items in the array.
   * 
   * @return The combined hash
   */
  public static int combineObject(int hash, Object addedValue) {
    if (addedValue == null) {
      return combineInt(hash, 0);
    }
    if (!isArray2(addedValue)) {
      return combineInt(hash, addedValue.hashCode());
    } else {
      int hashResult = hash;
      final int length = Array.getLength(addedValue);
      for (int i = 0; i < length; i++) {
        final Object item = Array.get(addedValue, i);
        hashResult = combineObject(hashResult, item);
      }
      return hashResult;
    }
  }
}
