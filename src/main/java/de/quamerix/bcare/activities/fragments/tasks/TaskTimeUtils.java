/*
 * Static helpers that turn picker input into Calendar start and end values and check them. A start
 * later than the reference moment, which is the list date or else now, gives null. So does an end
 * that is not after the start, and callers must read null as a rejected entry. processStartDate
 * and processEndDate change the Calendar passed in, while the other builders return new instances.
 */
package de.quamerix.bcare.activities.fragments.tasks;

import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.Calendar;

public class TaskTimeUtils {

    /**
     * Keeps startDate's day, copies hour, minute and second from startTime, and leaves
     * milliseconds as they were; it returns the same mutated object or null.
     */
    public static Calendar processStartDate(Calendar startDate, Calendar startTime, Calendar activityListDate) {

        startDate.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
        startDate.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
        startDate.set(Calendar.SECOND, startTime.get(Calendar.SECOND));

        Calendar compareDate = activityListDate;
        if (compareDate == null) {
            compareDate = Calendar.getInstance();
        }

        // A reference at or before the epoch turns the future check off. With a reference of
        // 10:00, a start of 10:30 on the same day gives null.
        if (compareDate.getTimeInMillis() > 0 && startDate.compareTo(compareDate) > 0) {
            return null;  // unable to set start date in the future
        }

        return startDate;
    }

    public static Calendar processStartTime(int hour, int minute, Calendar startTime, Calendar activityListDate) {

        Calendar processedStartTime = DateTimeUtils.getCurrentTime();
        // Starts from a copy of startTime so the caller's Calendar is untouched; the day and
        // milliseconds come from startTime, and seconds are reset to 0.
        processedStartTime.setTimeInMillis(startTime.getTimeInMillis());

        processedStartTime.set(Calendar.HOUR_OF_DAY, hour);
        processedStartTime.set(Calendar.MINUTE, minute);
        processedStartTime.set(Calendar.SECOND, 0);

        Calendar compareDate = activityListDate;
        if (compareDate == null) {
            compareDate = Calendar.getInstance();
        }

        if (compareDate.getTimeInMillis() > 0 && processedStartTime.compareTo(compareDate) > 0) {
            return null;  // unable to set start time in the future
        }

        return processedStartTime;
    }

    /**
     * Changes endDate in place: its time of day is taken from now when there is no list date,
     * otherwise from the list date.
     */
    public static Calendar processEndDate(Calendar endDate, Calendar startTime, Calendar activityListDate) {

        if (activityListDate == null) {

            Calendar currentTime = DateTimeUtils.getCurrentTime();
            endDate.set(Calendar.HOUR_OF_DAY, currentTime.get(Calendar.HOUR_OF_DAY));
            endDate.set(Calendar.MINUTE, currentTime.get(Calendar.MINUTE));
            endDate.set(Calendar.SECOND, currentTime.get(Calendar.SECOND));
        } else {

            endDate.set(Calendar.HOUR_OF_DAY, activityListDate.get(Calendar.HOUR_OF_DAY));
            endDate.set(Calendar.MINUTE, activityListDate.get(Calendar.MINUTE));
            endDate.set(Calendar.SECOND, activityListDate.get(Calendar.SECOND));
        }

        // Equality is rejected too, so an activity of zero length cannot be ended.
        if (startTime.compareTo(endDate) >= 0) {
            return null; // task activity can't be ended before it started
        }

        return endDate;
    }

    public static Calendar processEndTime(int hour, int minute, int second, Calendar startTime, Calendar activityDate) {

        // The date defaults to today and is replaced by activityDate's date when one is given;
        // milliseconds stay those of the current time.
        Calendar endTime = DateTimeUtils.getCurrentTime();
        if (activityDate != null) {

            endTime.set(Calendar.DAY_OF_MONTH, activityDate.get(Calendar.DAY_OF_MONTH));
            endTime.set(Calendar.MONTH, activityDate.get(Calendar.MONTH));
            endTime.set(Calendar.YEAR, activityDate.get(Calendar.YEAR));
        }

        endTime.set(Calendar.HOUR_OF_DAY, hour);
        endTime.set(Calendar.MINUTE, minute);
        endTime.set(Calendar.SECOND, second);

        if (startTime.compareTo(endTime) >= 0) {
            return null; // task activity can't be ended before it started
        }

        return endTime;
    }

    public static Calendar processDuration(int hours, int minutes, Calendar startTime) {

        Calendar endTime = null;
        // If both values are 0 or less, the result is null; negative hours still go ahead when
        // minutes are positive.
        if (hours > 0 || minutes > 0) {

            endTime = DateTimeUtils.getCurrentTime();
            endTime.set(Calendar.YEAR, startTime.get(Calendar.YEAR));
            endTime.set(Calendar.MONTH, startTime.get(Calendar.MONTH));
            endTime.set(Calendar.DAY_OF_MONTH, startTime.get(Calendar.DAY_OF_MONTH));
            endTime.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY));
            endTime.set(Calendar.MINUTE, startTime.get(Calendar.MINUTE));
            endTime.set(Calendar.SECOND, startTime.get(Calendar.SECOND));

            // add rolls over into the next day: a start of 23:30 plus 1 hour 45 minutes gives
            // 01:15 the following day.
            endTime.add(Calendar.HOUR, hours);
            endTime.add(Calendar.MINUTE, minutes);
        }

        return endTime;
    }

    public static long getDurationInMillis(int hours, int minutes) {
        // Computed in int and widened only on return, so totals above Integer.MAX_VALUE
        // milliseconds (about 596 hours) wrap. For example, 2 h 30 min gives 7,200,000 + 1,800,000
        // = 9,000,000.
        return hours * 60 * 60 * 1000 + minutes * 60 * 1000;
    }
}
