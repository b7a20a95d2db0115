/*
 * Static numeric helpers: thin Math wrappers for absolute value, max and min, an integer power by
 * repeated multiplication, bounded random ints drawn from one shared Random, and linear searches
 * over primitive arrays that return the first matching index or -1.
 */
package unnamed;

import java.util.Random;

// 数学工具
public class MathUtils {
   private static Random random;

   static {
      random = new Random();
   }

   public static int absValue(int value) {
      // Math.abs leaves Integer.MIN_VALUE negative, because its positive counterpart does not fit
      // in an int.
      return Math.abs(value);
   }

   public static int max(int first, int second) {
      return Math.max(first, second);
   }

   public static int min(int first, int second) {
      return Math.min(first, second);
   }

   public static long power(int base, int exp) {
      long result = 1L;

      // An exp of zero or less skips the loop and yields 1; overflow wraps without error, so
      // power(2, 63) gives Long.MIN_VALUE while power(10, 3) gives 1000.
      for (int i = 0; i < exp; i++) {
         result *= (long)base;
      }

      return result;
   }

   /** A random number from 0 to value - 1 (random name parts, random start frames); absValue is the absolute value. */
   public static int abs(int value) {
      return random(value);
   }

   /** A random number from 0 to bound - 1. */
   public static int random(int bound) {
      // Random.nextInt throws IllegalArgumentException when bound is zero or negative.
      return random.nextInt(bound);
   }

   public static int indexOfByte(int val, byte[] arr) {
      int index = -1;

      for (int i = 0; i < arr.length; i++) {
         // The byte is sign-extended before the comparison, so val 200 never matches while -56
         // matches the byte 0xC8.
         if (arr[i] == val) {
            index = i;
            break;
         }
      }

      return index;
   }

   public static int indexOfShort(int val, short[] arr) {
      int index = -1;

      for (int i = 0; i < arr.length; i++) {
         if (arr[i] == val) {
            index = i;
            break;
         }
      }

      return index;
   }

   public static int indexOfInt(int val, int[] arr) {
      int index = -1;

      for (int i = 0; i < arr.length; i++) {
         if (arr[i] == val) {
            index = i;
            break;
         }
      }

      return index;
   }

   public static int indexOfLong(long val, long[] arr) {
      int index = -1;

      for (int i = 0; i < arr.length; i++) {
         if (arr[i] == val) {
            index = i;
            break;
         }
      }

      return index;
   }
}
