package app.util;

public abstract class ValidatorUtils {

  /**
   * check is a qq number
   *
   * @param value return true if value is a qq number
   */
  public static boolean isQqNumber(String value) {
    // Accepts 5 to 11 digits with no leading zero, for example 10000. A null value throws.
    if (!value.equals("")) {
      final String regex_qq = "^[1-9]\\d{4,10}$";
      return value.matches(regex_qq);
    } else {
      return false;
    }
  }

}
