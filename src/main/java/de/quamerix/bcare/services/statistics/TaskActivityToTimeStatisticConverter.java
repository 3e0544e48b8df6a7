/*
 * Turns timed task activities into one statistic entry per calendar day between two dates.
 * Subclasses decide how an activity becomes a value, how the max is chosen and how entries are
 * built. Activities are first clipped to the range start and split at midnight into per-day
 * pieces. The pieces are then walked in order to sum values per day and to insert empty entries
 * for days without activity, and the trailing days up to the end date are filled last. The entry
 * with the largest value so far is kept in a field that persists across calls.
 */
package de.quamerix.bcare.services.statistics;

import de.quamerix.bcare.model.statistics.AbstractStatisticEntry;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDateTime;

public abstract class TaskActivityToTimeStatisticConverter<T extends BaseTaskActivity, StatisticEntry extends AbstractStatisticEntry<ValueType>, ValueType>
{
    /**
     * Largest daily entry seen so far, chosen via isNewMaxValue. It is never reset, so it spans
     * every call on this instance, and it stays null until an activity has been processed.
     */
    private StatisticEntry maxValue;

    /**
     * Converts number of tasks into a List of SingleStatisticEntry Values
     * related to the days between from und to date.
     *
     * @param tasks tasks with activities which should be converted into the list of single entries
     * @param fromDate start date represent as long
     * @param toDate end date represent as long
     * @return list of single entries related to the days between from und to date
     */
    Collection<StatisticEntry> getDataForDaysFromTasks(List<Task<T>> tasks, long fromDate, long toDate)
    {
        // Flattens every task's activities into one list in task order, without sorting.
        List<T> activities = new ArrayList<>();

        for (Task<T> task : tasks)
        {
            activities.addAll(task.getTaskActivities());
        }

        return getDataForDays(activities, fromDate, toDate);
    }

    /**
     * Converts number of activities into a List of single statistic entry values
     * related to the days between from und to date.
     *
     * @param taskActivities task activities which should be converted into the list of single statistic entries
     * @param fromDate start date represent as long
     * @param toDate end date represent as long
     * @return list of single statistic entries related to the days between from und to date
     */
    Collection<StatisticEntry> getDataForDays(final List<T> taskActivities, final long fromDate, final long toDate)
    {
        List<StatisticEntry> result = new ArrayList<>();
        Map<Long, StatisticEntry> resultMap = new LinkedHashMap<>();

        if (taskActivities != null)
        {
            LocalDateTime fromDateTime = LocalDateTime.fromCalendarFields(DateTimeUtils.getCalendar(fromDate));
            LocalDateTime toDateTime = LocalDateTime.fromCalendarFields(DateTimeUtils.getCalendar(toDate));
            LocalDateTime endDateTime;
            LocalDateTime startDateTime;
            Calendar now = Calendar.getInstance();
            // The list is copied because split pieces are inserted into it while iterating. The
            // activity objects are the caller's own and have their start and end times changed in
            // place.
            List<T> activities = new ArrayList<>(taskActivities);

            // split activities if they are not in one day
            for (int i = 0; i < activities.size(); i++)
            {
                // The loop re-reads the size on each pass, so a piece inserted at i + 1 is
                // processed next and can be split again if it still spans midnight.
                T activity = activities.get(i);

                startDateTime = LocalDateTime.fromCalendarFields(activity.getStartTime());

                // An activity starting before the range is clipped to fromDate, so only its
                // in-range part counts.
                if (startDateTime.isBefore(fromDateTime))
                {
                    activity.setStartTime(DateTimeUtils.getCalendar(fromDateTime.toDate().getTime()));
                    startDateTime = LocalDateTime.fromCalendarFields(activity.getStartTime());
                }

                // A running activity gets the current time as its end, and this end time is also
                // written onto the activity object.
                if (activity.isRunning())
                {
                    endDateTime = LocalDateTime.fromCalendarFields(now);
                    activity.setEndTime(DateTimeUtils.getCalendar(endDateTime.toDate().getTime()));
                }
                else
                {
                    endDateTime = LocalDateTime.fromCalendarFields(activity.getEndTime());
                }

                // When start and end fall on different day numbers, the activity is cut at
                // midnight. The original keeps the part up to midnight, and a new piece covers the
                // rest.
                if (startDateTime .getDayOfMonth() != endDateTime.getDayOfMonth())
                {
                    // 23:59:59.000 plus one second is midnight of the next day; for example, a
                    // start at 22:00 on the 3rd gives 00:00:00 on the 4th.
                    LocalDateTime startDate = startDateTime.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).withMillisOfSecond(0).plusSeconds(1);

                    // The remainder is added only when the activity ends no later than toDate.
                    // Otherwise the part after midnight is dropped and the activity ends at
                    // midnight.
                    if (!endDateTime.isAfter(toDateTime))
                    {
                        T newActivity = createEmptyTaskActivity(activity);
                        newActivity.setStartTime(DateTimeUtils.getCalendarForDatePart(startDate.plusSeconds(1).toDate().getTime()));
                        newActivity.setEndTime(DateTimeUtils.getCalendar(activity.getEndTime()));
                        activities.add(i + 1, newActivity);
                    }

                    // Cuts the original at midnight. This must come after the new piece has copied
                    // the original end time.
                    activity.setEndTime(DateTimeUtils.getCalendar(startDate.toDate().getTime()));
                }
            }

            // fill days without activities and sum up the values per day
            Calendar lastFilledActivityStartTime = null;

            for (BaseTaskActivity activity : activities)
            {
                // Entries are keyed by the day obtained through getCalendarForDatePart, so all
                // pieces on one day share one map entry.
                Calendar activityDate = DateTimeUtils.getCalendarForDatePart(activity.getStartTime().getTimeInMillis());

                if (lastFilledActivityStartTime != null)
                {
                    // Moves the marker to the day after the last processed day, and every day
                    // before the current activity's day gets an empty entry. Example: last day the
                    // 3rd and activity on the 6th gives empty entries for the 4th and 5th.
                    lastFilledActivityStartTime.add(Calendar.DAY_OF_MONTH, 1);

                    if (lastFilledActivityStartTime.compareTo(activityDate) != 0)
                    {
                        while (lastFilledActivityStartTime.compareTo(activityDate) < 0)
                        {
                            Calendar startTime = Calendar.getInstance();
                            startTime.setTimeInMillis(lastFilledActivityStartTime.getTimeInMillis());
                            resultMap.put(startTime.getTimeInMillis(), createStatisticEntry(startTime, null));
                            lastFilledActivityStartTime.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }
                }
                else
                {
                    // For the first activity, each day from fromDate up to its day gets an empty
                    // entry. This reuses now, whose current-time value was only needed in the
                    // splitting loop.
                    lastFilledActivityStartTime = Calendar.getInstance();
                    lastFilledActivityStartTime.setTimeInMillis(activityDate.getTimeInMillis());

                    if (activityDate.getTimeInMillis() > fromDate)
                    {
                        now.setTimeInMillis(fromDate);

                        while (now.compareTo(activityDate) < 0)
                        {
                            Calendar startTime = Calendar.getInstance();
                            startTime.setTimeInMillis(now.getTimeInMillis());
                            resultMap.put(startTime.getTimeInMillis(), createStatisticEntry(startTime, null));
                            now.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }
                }

                StatisticEntry entry = resultMap.get(activityDate.getTimeInMillis());
                // The unchecked cast matches the list contents, since activities is a List<T>.
                ValueType value = getValueForTime((T) activity);

                // Several pieces on one day are merged by addValue into the first entry created
                // for that day.
                if (entry != null)
                {
                    entry.addValue(value);
                }
                else
                {
                    entry = createStatisticEntry(activityDate, value);
                    resultMap.put(activityDate.getTimeInMillis(), (StatisticEntry) entry);
                }

                // Resets the marker to this activity's day; the next iteration advances it by one
                // day before comparing.
                lastFilledActivityStartTime.setTimeInMillis(activityDate.getTimeInMillis());

                // Checked after merging, so the max reflects the running daily total rather than a
                // single activity.
                if (maxValue == null || isNewMaxValue(maxValue.getValue(), entry.getValue()))
                {
                    maxValue = (StatisticEntry) entry;
                }
            }

            // Sorted by date so the output is chronological whatever order the map entries were
            // inserted in.
            result.addAll(resultMap.values());
            Collections.sort(result, new Comparator<AbstractStatisticEntry>()
            {
                public int compare(final AbstractStatisticEntry t0, final AbstractStatisticEntry t1)
                {
                    return t0.getDate().compareTo(t1.getDate());
                }
            });
        }

        // Also runs when taskActivities is null, giving one empty entry per day from fromDate to
        // toDate.
        fillMissingDates(result, fromDate, toDate);

        return result;
    }

    /**
     * Appends empty entries after the last entry's date up to and including toDate, or from
     * fromDate through toDate when the list is empty. For example, a last entry on the 28th with
     * toDate on the 30th appends the 29th and 30th.
     */
    private void fillMissingDates(List<StatisticEntry> sourceList, long fromDate, long toDate)
    {
        if (!sourceList.isEmpty())
        {
            long toDateToCheck = sourceList.get(sourceList.size() - 1).getDate().getTimeInMillis();
            Calendar to = Calendar.getInstance();
            to.setTimeInMillis(toDate);

            if (to.getTimeInMillis() > toDateToCheck)
            {
                Calendar date = Calendar.getInstance();
                date.setTimeInMillis(toDateToCheck);
                date.add(Calendar.DAY_OF_MONTH, 1);

                while (date.compareTo(to) <= 0)
                {
                    Calendar startTime = Calendar.getInstance();
                    startTime.setTimeInMillis(date.getTimeInMillis());
                    sourceList.add(createStatisticEntry(startTime, null));
                    date.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        else
        {
            Calendar to = Calendar.getInstance();
            to.setTimeInMillis(toDate);
            Calendar date = Calendar.getInstance();
            date.setTimeInMillis(fromDate);

            while (date.compareTo(to) <= 0)
            {
                Calendar startTime = Calendar.getInstance();
                startTime.setTimeInMillis(date.getTimeInMillis());
                sourceList.add(createStatisticEntry(startTime, null));
                date.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
    }

    /**
     * Builds an entry for one day; value is null for days filled without activity.
     */
    protected abstract StatisticEntry createStatisticEntry(Calendar date, ValueType value);

    /**
     * Returns a new activity based on the given one, used for the part after midnight; its times
     * are set afterwards by the caller.
     */
    protected abstract T createEmptyTaskActivity(T taskActivity);

    /**
     * Returns true when compValue should replace currentMax.
     */
    protected abstract boolean isNewMaxValue(ValueType currentMax, ValueType compValue);

    /**
     * Value contributed by one activity piece, computed after its times have been clipped and
     * split.
     */
    protected abstract ValueType getValueForTime(T taskActivity);

    public StatisticEntry getMaxValue()
    {
        return maxValue;
    }
}
