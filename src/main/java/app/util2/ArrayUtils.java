/*
 * Static helpers for primitive arrays: shared empty arrays, binary search over a sorted prefix
 * that returns the match or an encoded insertion point, equality that accepts null, and rounding
 * of array sizes up to a set of fixed lengths.
 */
package app.util2;

import kotlin.jvm.internal.Intrinsics;

public abstract class ArrayUtils {

   public static final int[] EMPTY_INTS = new int[0];

   public static final long[] EMPTY_LONGS = new long[0];

   public static final Object[] EMPTY_OBJECTS = new Object[0];

   /**
    * Searches only the first size elements, which must be in ascending order. A miss returns ~lo,
    * the complement of the insertion point: for [1,3,5] and value 4, lo ends at 2 and the result
    * is -3. With duplicates, any matching index may be returned.
    */
   public static final int binarySearch(int[] array, int size, int value) {
      Intrinsics.checkNotNullParameter(array, "array");
      int lo = 0;
      int hi = size - 1;

      while (lo <= hi) {
         // Addition binds tighter than >>>, so this is (lo + hi) >>> 1. The unsigned shift keeps
         // mid non-negative even if the sum overflows.
         int mid = lo + hi >>> 1;
         int midVal = array[mid];
         if (midVal < value) {
            lo = mid + 1;
         } else {
            if (midVal <= value) {
               return mid;
            }

            hi = mid - 1;
         }
      }

      return ~lo;
   }

   public static final int binarySearch(long[] array, int size, long value) {
      Intrinsics.checkNotNullParameter(array, "array");
      int lo = 0;
      int hi = size - 1;

      while (lo <= hi) {
         int mid = lo + hi >>> 1;
         long midVal = array[mid];
         if (midVal < value) {
            lo = mid + 1;
         } else {
            if (midVal <= value) {
               return mid;
            }

            hi = mid - 1;
         }
      }

      return ~lo;
   }

   public static final boolean objectEquals(Object a, Object b) {
      return Intrinsics.areEqual(a, b);
   }

   public static final int idealByteArraySize(int need) {
      for (int i = 4; i < 32; ++i) {
         // Picks the smallest value of the form power of two minus 12, from 16 upward, that holds
         // need. So need 20 gives 20 (32 - 12) and need 21 gives 52 (64 - 12). If none fits, need
         // is returned unchanged.
         if (need <= (1 << i) - 12) {
            return (1 << i) - 12;
         }
      }

      return need;
   }

   public static final int idealIntArraySize(int need) {
      // Converts the count to bytes, rounds that, then converts back: 5 ints are 20 bytes, which
      // stays 20, giving 5.
      return idealByteArraySize(need * 4) / 4;
   }

   public static final int idealLongArraySize(int need) {
      return idealByteArraySize(need * 8) / 8;
   }
}
