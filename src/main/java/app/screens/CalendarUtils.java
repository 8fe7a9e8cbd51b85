/*
 * Returns a Calendar at the current time with two fields set in order, for example HOUR_OF_DAY
 * then MINUTE.
 */
package app.screens;

import java.util.Calendar;

public final class CalendarUtils {
   public static Calendar createCalendar(int firstParam, int firstValue, int secondParam, int secondValue) {
      Calendar result = Calendar.getInstance();
      result.set(firstParam, firstValue);
      result.set(secondParam, secondValue);
      return result;
   }

}
