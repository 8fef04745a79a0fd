package app.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateUtils {

  /**
   * @return current date
   */
  public static String currentDate() {
    // Uses the default locale and time zone.
    return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
  }

  /**
   * Return to the distance between the two dates
   * <p>
   * dateDiff("2017-07-16 15:00:00","2017-01-01 00:00:00");
   */
  public static String dateDiff(String startTime, String endTime) {
    // The format is entered as follows: 2014-11-11 HH:mm:ss
    long nd = 1000 * 24 * 60 * 60;
    long nh = 1000 * 60 * 60;
    long nm = 1000 * 60;
    // The number of milliseconds different is obtained
    long diff;
    // The number of days by which the difference is obtained
    long day = 0;
    // Calculate how many hours
    long hour = 0;
    // How many minutes difference
    long min = 0;
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    // A parse failure is logged and gives "0天0小时0分".
    try {
      Date d1 = format.parse(startTime);
      Date d2 = format.parse(endTime);
      // The number of milliseconds different
      long diff1 = d1.getTime();
      long diff2 = d2.getTime();
      // Argument order does not matter. From 2017-01-01 00:00:00 to 2017-01-02 03:30:00 the gap is
      // 99000000 ms, giving 1天3小时30分. Seconds are dropped.
      if (diff1 < diff2) {
        diff = diff2 - diff1;
      } else {
        diff = diff1 - diff2;
      }
      day = diff / nd;
      hour = diff / nh - day * 24;
      min = diff / nm - day * 24 * 60 - hour * 60;
    } catch (ParseException e) {
      e.printStackTrace();
    }
    return day + "天" + hour + "小时" + min + "分";
  }
}
