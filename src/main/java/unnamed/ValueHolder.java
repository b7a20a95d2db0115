/*
 * Holds one int parsed from text; non-numeric input throws NumberFormatException.
 */
package unnamed;

public final class ValueHolder {
   private static int value;

   public static void printValue() {
      String text = "" + value + "";
   }

   public static void setValue(String input) {
      value = Integer.parseInt(input);
   }
}
