/*
 * Moves a date by whole days using its own year, month and day fields. addDays turns the date into
 * a day count where 1 is January 1, 1970, adds the offset, and setFromDayCount rebuilds year,
 * month (0-based) and day from that count, then pushes them into the inherited calendar with set.
 * The leapYear flag must match year before February's length is read.
 */
package app.awt;

import java.util.Calendar;
import java.util.GregorianCalendar;

// used for counting days.
public class DayCalendar extends GregorianCalendar
{
  /**
   * Field initializers run after the GregorianCalendar constructor, so these read the current
   * date.
   */
  int initYear = get(Calendar.YEAR);
  int initMonth = get(Calendar.MONTH);
  int initDay = get(Calendar.DAY_OF_MONTH);
  int year = initYear;
  int month = initMonth;
  int day = initDay;
  
  int epochYear = 1970;
  
  boolean leapYear = false;

  public DayCalendar()
  {
    updateLeapYear();
  }

  private void updateLeapYear()
  {
    leapYear = isLeapYear(year);
    return;
  }

  public void addDays(int days)
  {
    setFromDayCount(computeDayCount() + days);
    return;
  }

  public GregorianCalendar toCalendar()
  {
    return new GregorianCalendar(year,month,day);
  }

  private long computeDayCount()
  {
    // Adds one leap day per four years, shifted by one so 1972's leap day counts from 1973 on: for
    // 1973, 4/4=1 plus 3*365 gives 1096.
    long rval = ((year - epochYear + 1) / 4) +
      ((year - epochYear) * 365);

    for (int i = 0; i < month; i++)
      rval += daysInMonth(i);

    rval += day;
    setFromDayCount(rval);
    return rval;
  }

  private void setFromDayCount(long dayCount)
  {
    long dc = dayCount;

    int startYear = epochYear;
    int days = 0;

    year = epochYear;

    for (days = daysInYear(year);
      dc > days;
      days = daysInYear(year))
    {
      dc -= days;
      year++;
    }

    updateLeapYear();
    days = 0;
    month = 0;

    // The strict > keeps a count equal to a month's length in that month, so 31 gives January 31.
    for (days = daysInMonth(month);
      dc > days;
      days = daysInMonth(month))
    {
      dc -= days;
      month++;
    }

    days = 0;

    day = (int)dc;
    set(year,month,day);
    updateLeapYear();
  }

  private int daysInYear(int y)
  {
    if (isLeapYear(y))
      return 366;
    return 365;
  }

  private int daysInMonth(int m)
  {
    // Month indexes outside 0 to 11 match no case and leave 0.
    int rval = 0;

    try {
    switch(m)
    {
      case 0 : // jan
      {
        rval = 31;
        break;
      }
      case 1 : // feb
      {
        rval = 28;
        if (leapYear)
          rval++;
        break;
      }  
      case 2 : // mar
      {
        rval = 31;
        break;
      } 
      case 3 : // apr
      {
        rval = 30;
        break;
      } 
      case 4 : // may
      {
        rval = 31;
        break;
      } 
      case 5 : // jun
      {
        rval = 30;
        break;
      } 
      case 6 : // jul
      {
        rval = 31;
        break;
      } 
      case 7 : // aug
      {
        rval = 31;
        break;
      } 
      case 8 : // sep
      {
        rval = 30;
        break;
      } 
      case 9 : // Oct
      {
        rval = 31;
        break;
      } 
      case 10 : // nov
      {
        rval = 30;
        break;
      } 
      case 11 : // dec
      {
        rval = 31;
        break;
      } 
    }
    }
    catch (Exception e) {e.printStackTrace();}
    return rval;
  }
}
