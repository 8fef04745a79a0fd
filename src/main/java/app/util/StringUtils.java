/*
 * Thin wrappers over String methods, plus a random integer that includes both ends of its range.
 */
package app.util;

import java.util.Random;

public abstract class StringUtils {


  /**
   * remove char by char in specify index, return string
   */
  public static String removeCharAt(String value, int index) {
    // index must be from 0 to length-1; for example, ("abc", 1) gives "ac".
    return value.substring(0, index) + value.substring(index + 1);
  }

  public static String[] split(String subject, String regex) {
    return subject.split(regex);
  }

  public static boolean contains(String original, String find) {
    if (original != null)
      return original.contains(find);
    else
      return false;
  }

  public static int randomInt(final int min, final int max) {
    // Both ends are included: min 1 and max 6 give nextInt(6), which is 0..5, plus 1, so 1..6. A
    // max below min throws IllegalArgumentException.
    return new Random().nextInt((max - min) + 1) + min;
  }

  public static String replace(String original, String oldValue, String newValue){
    return original.replace(oldValue, newValue);
  }

}
