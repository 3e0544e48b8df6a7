/*
 * Formats and builds calendar values for display: locale-based date and time strings, duration
 * strings such as 1:05:30, calendars cut to midnight, and texts made from string resources for
 * years down to minutes. Duration texts come in two steps: milliseconds are first split into
 * TimeParts, and then the nonzero parts are joined. The statistic and date-difference texts split
 * a span into units and pass them to one private routine, which picks a singular, 2-to-4 or plural
 * resource for each unit. The static formatters are built for the default locale and must be
 * rebuilt with reloadFormatter after that locale changes.
 */
package de.quamerix.bcare.utils;

import android.content.Context;

import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.base.R;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.DurationFormatUtils;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;

public class DateTimeUtils
{
    /**
     * Shared formatters created for the default locale at class load. DATE_FORMAT and
     * DATE_FORMAT_SHORT both use SHORT style, so getDate and getShortDate produce the same text.
     */
    private static DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);
    private static DateFormat DATE_FORMAT_SHORT = DateFormat.getDateInstance(DateFormat.SHORT);
    private static DateFormat TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    private static DateFormat TIME_FORMAT_SHORT = DateFormat.getTimeInstance(DateFormat.SHORT);
    private static DateFormat DATE_TIME_FORMAT_SHORT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);


    /**
     * Mutable holder for a duration split into hours, minutes and seconds plus a unit label; the
     * setters return this so calls can be chained.
     */
    public static class TimeParts
    {
		private long hours = 0;
		private long minutes = 0;
		private long seconds = 0;
		/**
		 * Unit word shown after the number; it stays empty when no Context was given.
		 */
		private String timepostfix = "";


		public long getHours()
		{
			return this.hours;
		}

		public TimeParts setHours(long hours)
		{
			this.hours = hours;
			return this;
		}

        public long getMinutes()
        {
            return this.minutes;
        }

        public TimeParts setMinutes(long minutes)
        {
            this.minutes = minutes;
            return this;
        }

        public long getSeconds()
        {
            return this.seconds;
        }

        public TimeParts setSeconds(long seconds)
        {
            this.seconds = seconds;
            return this;
        }

        public String getTimepostfix()
        {
            return this.timepostfix;
        }

        public TimeParts setTimepostfix(String timepostfix)
        {
            this.timepostfix = timepostfix;
            return this;
        }
    }


    // ---------------------------------------------------------------------------------+
    //                                PUBLIC METHODS                                    |
    // ---------------------------------------------------------------------------------+
    public static void reloadFormatter()
    {
        // Replaces every formatter with a new one for the current default locale, so later calls
        // reflect a changed language or region.
        DATE_FORMAT = DateFormat.getDateInstance(DateFormat.SHORT);
        DATE_FORMAT_SHORT = DateFormat.getDateInstance(DateFormat.SHORT);
        TIME_FORMAT = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        TIME_FORMAT_SHORT = DateFormat.getTimeInstance(DateFormat.SHORT);
        DATE_TIME_FORMAT_SHORT = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    }

    public static String getDate(Calendar calendar)
    {
        return DATE_FORMAT.format(calendar.getTime());
    }

    public static boolean isDateEqualTo(Calendar calendarOne, int year, int month, int dayOfMonth)
    {
        // month follows Calendar.MONTH, which starts at 0 for January; hours and smaller fields
        // are ignored.
        return calendarOne.get(Calendar.DAY_OF_MONTH) == dayOfMonth &&
		        calendarOne.get(Calendar.MONTH) == month && calendarOne.get(Calendar.YEAR) == year;
    }

    public static String getShortDate(Calendar calendar)
    {
        return DATE_FORMAT_SHORT.format(calendar.getTime());
    }

    public static String getTime(Calendar calendar)
    {
        return TIME_FORMAT.format(calendar.getTime());
    }

    public static String getShortTime(Calendar calendar)
    {
        return TIME_FORMAT_SHORT.format(calendar.getTime());
    }

    public static String getDateAndTime(Calendar calendar)
    {
        return DATE_TIME_FORMAT_SHORT.format(calendar.getTime());
    }

    public static String getHoursMinutesAndSecondsFromMilliseconds(long milliseconds)
    {
        // Wrapping the value in a Calendar lets DateUtils.round round to the nearest second. For
        // example, 3,723,600 ms becomes 3,724,000 ms and is formatted as 1:02:04.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliseconds);
        return DurationFormatUtils.formatDuration(DateUtils.round(calendar, Calendar.SECOND).getTimeInMillis(), "H:mm:ss");
    }

    public static String getHoursAndMinutesFromMilliseconds(long milliseconds)
    {
        // Nothing is rounded here: leftover seconds are dropped, so 5,459,000 ms (1:30:59) gives
        // 1:30.
        return DurationFormatUtils.formatDuration(milliseconds, "H:mm");
    }

	public static String getHoursMinutesAndSecondsFromTimeParts(TimeParts timeParts, boolean withTimePostfix)
	{
		// Builds the shortest form of the parts: hours appear only if positive, minutes if hours
		// appear or minutes are positive, and seconds only if positive. A part is padded to two
		// digits only when something comes before it. So 0h 2m 3s gives 2:03, 1h 0m 0s gives 1:00,
		// 0h 0m 7s gives 7, and all zeros give an empty string.
		String time = "";

		if (timeParts.getHours() > 0)
		{
			time = String.valueOf(timeParts.getHours());
		}

		if (!time.isEmpty() || timeParts.getMinutes() > 0)
		{
			if (!time.isEmpty())
			{
				time += ":";
			}

			if (timeParts.getMinutes() > 9 || time.isEmpty())
			{
				time += String.valueOf(timeParts.getMinutes());
			}
			else
			{
				time += "0" + timeParts.getMinutes();
			}
		}

		if (timeParts.getSeconds() > 0)
		{
			if (!time.isEmpty())
			{
				time += ":";
			}

			if (timeParts.getSeconds() > 9 || time.isEmpty())
			{
				time += String.valueOf(timeParts.getSeconds());
			}
			else
			{
				time += "0" + timeParts.getSeconds();
			}
		}

		if (withTimePostfix)
		{
			// The space is added even when the postfix is empty, which leaves a trailing blank.
			time += " " + timeParts.getTimepostfix();
		}

		return time;
	}

	public static TimeParts getHoursMinutesAndSecondsFromMilliseconds(long milliseconds, Context context)
	{
		TimeParts timeParts = new TimeParts();

		// Hours are the whole total; minutes and seconds are the remainder inside the next larger
		// unit. For example, 3,725,000 ms gives 1 h, 2 min and 5 s.
		long hours = TimeUnit.MILLISECONDS.toHours(milliseconds);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(milliseconds) -
		               TimeUnit.MILLISECONDS.toHours(milliseconds) * 60;
		long seconds = TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
		               TimeUnit.MILLISECONDS.toMinutes(milliseconds) * 60;

		timeParts.setHours(hours).setMinutes(minutes).setSeconds(seconds);

		// The label follows the largest nonzero unit. Zero or sub-second input gets the seconds
		// label, and a null Context leaves the label empty.
		if (context != null)
		{
			if (hours > 0)
			{
				timeParts.setTimepostfix(context.getString(R.string.text_time_hour));
			}
			else
			{
				if (minutes > 0)
				{
					timeParts.setTimepostfix(context.getString(R.string.text_time_minutes));
				}
				else
				{
					timeParts.setTimepostfix(context.getString(R.string.text_time_seconds));
				}
			}
		}

		return timeParts;
	}

	public static String getHoursMinutesAndSecondsFromMilliseconds(long milliseconds, boolean withTimePostfix,
	                                                               Context context)
	{
		// For example, 125,000 ms gives minutes 2 and seconds 5, shown as 2:05 followed by the
		// minutes label when withTimePostfix is set.
		TimeParts timeParts = getHoursMinutesAndSecondsFromMilliseconds(milliseconds, context);
		return getHoursMinutesAndSecondsFromTimeParts(timeParts, withTimePostfix);
	}

    public static Calendar getCalendar(long time)
    {
        Calendar tmpCalendar = Calendar.getInstance();
        tmpCalendar.setTimeInMillis(time);
        return tmpCalendar;
    }

    public static Calendar getCalendar(Calendar calendar)
    {
        // Copies only the instant into a new Calendar with the default zone and locale, so
        // changing the result leaves the argument untouched.
        Calendar tmpCalendar = Calendar.getInstance();
        tmpCalendar.setTimeInMillis(calendar.getTimeInMillis());
        return tmpCalendar;
    }

    public static Calendar getCalendar(int year, int month, int day)
    {
        // Starts from now and overwrites the date and time fields, giving midnight of the given
        // date with month counted from 0. Both HOUR with AM_PM and HOUR_OF_DAY are cleared, so the
        // resolved hour is 0 whichever pair Calendar uses.
        Calendar newCalendar = Calendar.getInstance();
        newCalendar.set(Calendar.YEAR, year);
        newCalendar.set(Calendar.MONTH, month);
        newCalendar.set(Calendar.DAY_OF_MONTH, day);
        newCalendar.set(Calendar.MILLISECOND, 0);
        newCalendar.set(Calendar.SECOND, 0);
        newCalendar.set(Calendar.MINUTE, 0);
	    newCalendar.set(Calendar.HOUR, 0);
        newCalendar.set(Calendar.HOUR_OF_DAY, 0);
	    newCalendar.set(Calendar.AM_PM, Calendar.AM);
        return newCalendar;
    }

    public static Calendar getCalendarForDatePart(long time)
    {
		// The same truncation applied to an instant, giving midnight of that day in the default
		// time zone.
		Calendar tmpCalendar = getCalendar(time);
	    tmpCalendar.set(Calendar.MILLISECOND, 0);
	    tmpCalendar.set(Calendar.SECOND, 0);
	    tmpCalendar.set(Calendar.MINUTE, 0);
	    tmpCalendar.set(Calendar.HOUR, 0);
	    tmpCalendar.set(Calendar.HOUR_OF_DAY, 0);
	    tmpCalendar.set(Calendar.AM_PM, Calendar.AM);
		return tmpCalendar;
    }

    public static Calendar getCurrentDate()
    {
        Calendar nowCalendar = Calendar.getInstance();
	    nowCalendar.set(Calendar.HOUR, 0);
        nowCalendar.set(Calendar.HOUR_OF_DAY, 0);
        nowCalendar.set(Calendar.MINUTE, 0);
        nowCalendar.set(Calendar.SECOND, 0);
        nowCalendar.set(Calendar.MILLISECOND, 0);
	    nowCalendar.set(Calendar.AM_PM, Calendar.AM);
        return nowCalendar;
    }

    public static Calendar getCurrentTime()
    {
        Calendar nowCalendar = Calendar.getInstance();
        // Keeps the seconds but clears the milliseconds, so two calls within the same second
        // compare as equal.
        nowCalendar.set(Calendar.MILLISECOND, 0);
        return nowCalendar;
    }

    public static int compareDatePart(Calendar calendar, Calendar calendarToCompare)
    {
        // Compares only the calendar day: 23:59 on one day against 00:01 on the next gives a
        // negative result, and two times on the same day give 0.
        return getCalendarForDatePart(calendar.getTimeInMillis()).compareTo(getCalendarForDatePart(calendarToCompare.getTimeInMillis()));
    }

    public static String getStatisticTimeText(Context context, long millisUntilFinished)
    {
        return getStatisticTimeText(context, millisUntilFinished, false);
    }

    public static String getStatisticTimeText(Context context, long millisUntilFinished, boolean withSecondsOnlyForHoursAndDays)
    {
        // Peels off whole days, then hours, then minutes, then seconds, each taken from what
        // remains. For example, 90,061,000 ms is 1 day, 1 h, 1 min and 1 s.
        long remainingMillis = millisUntilFinished;
        long days = TimeUnit.MILLISECONDS.toDays(remainingMillis);
        remainingMillis = remainingMillis - TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(remainingMillis);
        remainingMillis = remainingMillis - TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis);
        remainingMillis = remainingMillis - TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(remainingMillis);

	    String text = getTimePostfixForValues(0, 0, 0, days, hours, minutes, context);
		// Seconds are appended only when positive. With withSecondsOnlyForHoursAndDays set, they
		// are also dropped once the span reaches a full day. Zero input gives an empty string.
		if (seconds > 0 && (!withSecondsOnlyForHoursAndDays || days < 1))
	    {
		    if (StringUtils.isNotEmpty(text))
		    {
			    text += " ";
		    }

		    text += String.valueOf(seconds) + " " + context.getString(R.string.text_time_seconds);
	    }

	    return text;
    }

    public static String getTimeTextWithoutSeconds(Context context, long millisUntilFinished)
    {
        long remainingMillis = millisUntilFinished;
        long days = TimeUnit.MILLISECONDS.toDays(remainingMillis);
        remainingMillis = remainingMillis - TimeUnit.DAYS.toMillis(days);
        long hours = TimeUnit.MILLISECONDS.toHours(remainingMillis);
        remainingMillis = remainingMillis - TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(remainingMillis);
	    // Leftover seconds are cut off, so 119,000 ms gives just one minute.
	    return getTimePostfixForValues(0, 0, 0, days, hours, minutes, context);
    }

    public static String getTimeForDateDifference(Calendar startCalendar, Calendar endCalendar, Context context)
    {
	    // LocalDate keeps only the date part of each Calendar; a null end means today.
	    LocalDate start = LocalDate.fromCalendarFields(startCalendar);
	    LocalDate end = LocalDate.fromCalendarFields(endCalendar == null ? Calendar.getInstance() : endCalendar);
	    // If start lies after end, the period fields are negative and every unit is skipped, which
	    // can leave an empty string.
	    Period period = new Period(start, end, PeriodType.yearMonthDayTime());

    	long years = period.getYears();
    	long months = period.getMonths();
	    long weeks = 0;
	    long days = period.getDays();

		// Only spans of more than seven days are split into weeks: 17 days gives 2 weeks and 3
		// days, while exactly 7 days stays 7 days.
		if (days > 7)
		{
			weeks = days / 7;
			days = days % 7;
		}

	    long hours = period.getHours();
    	long minutes = period.getMinutes();

	    return getTimePostfixForValues(years, months, weeks, days, hours, minutes, context);
    }

	private static String getTimePostfixForValues(long years, long months, long weeks, long days, long hours,
	                                              long minutes, Context context)
	{
		// Joins the positive units from largest to smallest with single spaces. Years, months,
		// weeks, days and hours each pick a resource by count: 1 takes the singular form, 2 to 4
		// the _2to4 form, and 5 or more the plural. For example, 3 years gives 3 plus the
		// years_2to4 text. Minutes always use one form.
		String text = "";

		if (years > 0)
		{
			if (years > 1 && years < 5)
			{
				text = String.valueOf(years) + " " + context.getString(R.string.statistic_text_years_2to4);
			}
			else if (years > 4)
			{
				text = String.valueOf(years) + " " + context.getString(R.string.statistic_text_years);
			}
			else
			{
				text = String.valueOf(years) + " " + context.getString(R.string.statistic_text_year);
			}
		}

		if (months > 0)
		{
			if (StringUtils.isNotEmpty(text))
			{
				text += " ";
			}

			if (months > 1 && months < 5)
			{
				text += String.valueOf(months) + " " + context.getString(R.string.statistic_text_months_2to4);
			}
			else if (months > 4)
			{
				text += String.valueOf(months) + " " + context.getString(R.string.statistic_text_months);
			}
			else
			{
				text += String.valueOf(months) + " " + context.getString(R.string.statistic_text_month);
			}
		}

		if (weeks > 0)
		{
			if (StringUtils.isNotEmpty(text))
			{
				text += " ";
			}

			if (weeks > 1 && weeks < 5)
			{
				text += String.valueOf(weeks) + " " + context.getString(R.string.statistic_text_weeks_2to4);
			}
			else if (weeks > 4)
			{
				text += String.valueOf(weeks) + " " + context.getString(R.string.statistic_text_weeks);
			}
			else
			{
				text += String.valueOf(weeks) + " " + context.getString(R.string.statistic_text_week);
			}
		}

		if (days > 0)
		{
			if (StringUtils.isNotEmpty(text))
			{
				text += " ";
			}

			if (days > 1 && days < 5)
			{
				text += String.valueOf(days) + " " + context.getString(R.string.statistic_text_time_in_days_2to4);
			}
			else if (days > 4)
			{
				text += String.valueOf(days) + " " + context.getString(R.string.statistic_text_time_in_days);
			}
			else
			{
				text += String.valueOf(days) + " " + context.getString(R.string.statistic_text_time_in_day);
			}
		}

		if (hours > 0)
		{
			if (StringUtils.isNotEmpty(text))
			{
				text += " ";
			}

			if (hours > 1 && hours < 5)
			{
				text += String.valueOf(hours) + " " + context.getString(R.string.statistic_text_time_in_hours_2to4);
			}
			else if (hours > 4)
			{
				text += String.valueOf(hours) + " " + context.getString(R.string.statistic_text_time_in_hours);
			}
			else
			{
				text += String.valueOf(hours) + " " + context.getString(R.string.statistic_text_time_in_hour);
			}
		}

		if (minutes > 0)
		{
			if (StringUtils.isNotEmpty(text))
			{
				text += " ";
			}

			text += String.valueOf(minutes) + " " + context.getString(R.string.statistic_text_time_in_min);
		}

		return text;
    }

	public static int getTimeUnitResourceId(ETimeUnit timeUnit, int amount)
	{
		int resourceId = 0;

		// DAY, WEEK and MONTH choose by amount: 1 takes the singular, 2 to 4 the _2to4 form, and
		// anything else, including 0 and negatives, the plural.
		switch (timeUnit)
		{
			case DAY:
				if (amount == 1)
				{
					resourceId = R.string.statistic_text_time_in_day;
				}
				else if (amount > 1 && amount < 5)
				{
					resourceId = R.string.statistic_text_time_in_days_2to4;
				}
				else
				{
					resourceId = R.string.statistic_text_time_in_days;
				}
				break;

			case WEEK:
				if (amount == 1)
				{
					resourceId = R.string.statistic_text_week;
				}
				else if (amount > 1 && amount < 5)
				{
					resourceId = R.string.statistic_text_weeks_2to4;
				}
				else
				{
					resourceId = R.string.statistic_text_weeks;
				}
				break;

			case MONTH:
				if (amount == 1)
				{
					resourceId = R.string.statistic_text_month;
				}
				else if (amount > 1 && amount < 5)
				{
					resourceId = R.string.statistic_text_months_2to4;
				}
				else
				{
					resourceId = R.string.statistic_text_months;
				}
				break;

			default:
				// Other units ask the unit itself for its resource with amount 1, whatever amount
				// was passed.
				resourceId = timeUnit.getResourceId(1);
				break;

		}
		return resourceId;
	}

}
