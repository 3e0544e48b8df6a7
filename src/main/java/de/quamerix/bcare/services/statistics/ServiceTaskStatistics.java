/*
 * Turns a child's recorded tasks into chart data for a date range: feeding, bottle amounts,
 * expressed breast milk, hygiene and diapers, sleep and medicine, play, and temperature. Each
 * public method fetches tasks through the TaskStatisticDao that the constructor hands to the
 * superclass, groups their activities by a statistic type, and runs each group through one of the
 * private converters. The converters produce per-day entries holding a float (a duration in
 * milliseconds or an amount), a stacked amount, or a list of start and end hours. They share a
 * generic base and differ only in the hooks they override. Temperature readings are built straight
 * into an MPAndroidChart LineData instead.
 */
package de.quamerix.bcare.services.statistics;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import de.quamerix.bcare.activities.constants.EHealthStatisticTypes;
import de.quamerix.bcare.activities.constants.EHygieneStatisticType;
import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.activities.constants.tasks.EMedicineType;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;
import de.quamerix.bcare.model.statistics.SingleStatisticEntry;
import de.quamerix.bcare.model.statistics.StackedAmountStatisticEntry;
import de.quamerix.bcare.model.statistics.StackedStatisticEntry;
import de.quamerix.bcare.model.task.Task;
import de.quamerix.bcare.model.task.activities.BaseTaskActivity;
import de.quamerix.bcare.model.task.activities.EatTaskActivity;
import de.quamerix.bcare.model.task.activities.ExpressBreastMilkTaskActivity;
import de.quamerix.bcare.model.task.activities.HealthTaskActivity;
import de.quamerix.bcare.model.task.activities.HygieneTaskActivity;
import de.quamerix.bcare.model.task.activities.PlayTaskActivity;
import de.quamerix.bcare.services.daos.statistics.TaskStatisticDao;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

/**
 * All methods except getDiaperAmountStatistics and getTemperatureData first check that minDate and
 * maxDate are both positive. When that check fails they skip the DAO and work with empty or
 * missing groups, and getHygieneAmountStatistics returns null.
 */
public class ServiceTaskStatistics extends AbstractServiceStatistics<TaskStatisticDao> {

    /**
     * The DAO is built from the same Android context and passed to the superclass, and the methods
     * below reach it through getDao().
     */
    public ServiceTaskStatistics(Context context) {
        super(new TaskStatisticDao(context), context);
    }

    /**
     * Builds one single-value chart per requested eat type, using the rules in
     * EatTaskActivityToTimeStatisticConverter. Only the types passed in become keys. A requested
     * type with no activities still gets an entry, converted from a null list.
     */
    public Map<EEatType, ChartStatisticEntries.SingleChartStatisticEntries> getEatStatistics(Child child, long minDate, long maxDate, EEatType... eatType) {
        Map<EEatType, ChartStatisticEntries.SingleChartStatisticEntries> statisticsData = new HashMap<>();
        Map<EEatType, List<EatTaskActivity>> eats = getEatStatisticsData(child, minDate, maxDate, false, eatType);
        EatTaskActivityToTimeStatisticConverter listConverter = new EatTaskActivityToTimeStatisticConverter();
        for (EEatType type : eatType) {
            // Java evaluates arguments left to right, so getMaxValue is read only after
            // getDataForDays has run over this type's list; the same converter instance serves
            // every type in the loop.
            statisticsData.put(type, new ChartStatisticEntries.SingleChartStatisticEntries(listConverter.getDataForDays(eats.get(type), minDate, maxDate), listConverter.getMaxValue()));
        }
        return statisticsData;
    }

    /**
     * Gives bottle feedings per day as stacked amounts, each carrying the amount and whether the
     * bottle held breast milk. Where the single-value methods pass the converter's maximum, this
     * passes a fixed entry dated on minDate's day with value 0 and the flag false; this
     * converter's isNewMaxValue always returns false.
     */
    public ChartStatisticEntries.StackedAmountChartStatisticEntries getBottleStatistics(Child child, long minDate, long maxDate) {
        Map<EEatType, List<EatTaskActivity>> eats = getEatStatisticsData(child, minDate, maxDate, false, EEatType.BOTTLE);
        BottleAmountTaskActivityToTimeStatisticConverter listConverter = new BottleAmountTaskActivityToTimeStatisticConverter();
        return new ChartStatisticEntries.StackedAmountChartStatisticEntries(listConverter.getDataForDays(eats.get(EEatType.BOTTLE), minDate, maxDate), new StackedAmountStatisticEntry(DateTimeUtils.getCalendarForDatePart(minDate), new StackedAmountStatisticEntry.StackValue(0, false)));
    }

    /**
     * Gives the rhythm view of feedings, fetched with rhythm set to true. Every EEatType value
     * gets a stacked chart of start and end hours, even a type with no activities, whose list is
     * null. Each chart receives the same fixed {23, 23} entry on minDate's day as its second
     * argument.
     */
    public Map<EEatType, ChartStatisticEntries.StackedChartStatisticEntries> getEatRhythmStatistics(Child child, long minDate, long maxDate) {
        Map<EEatType, ChartStatisticEntries.StackedChartStatisticEntries> statisticsData = new HashMap<>();
        Map<EEatType, List<EatTaskActivity>> eats = getEatStatisticsData(child, minDate, maxDate, true);
        RhythmTaskActivityToTimeStatisticConverter listConverter = new EatRhythmTaskActivityToTimeStatisticConverter();
        for (EEatType type : EEatType.values()) {
            statisticsData.put(type, new ChartStatisticEntries.StackedChartStatisticEntries(listConverter.getDataForDays(eats.get(type), minDate, maxDate), new StackedStatisticEntry(DateTimeUtils.getCalendarForDatePart(minDate), new Float[]{23f, 23f})));
        }
        return statisticsData;
    }

    /**
     * Groups eat activities by their own eat type. One task can hold several activities, and each
     * is filed separately, so one task may feed several groups. A type with no activity gets no
     * key, so a caller's eats.get(type) returns null for it. The map is empty when either date is
     * not positive.
     */
    private Map<EEatType, List<EatTaskActivity>> getEatStatisticsData(Child child, long minDate, long maxDate, boolean rhythm, EEatType... eatType) {
        Map<EEatType, List<EatTaskActivity>> eats = new HashMap<>();
        if ((minDate > 0) && (maxDate > 0)) {
            // The null check swaps in all EEatType values only when null is passed explicitly. A
            // varargs call with no types, as from getEatRhythmStatistics, passes an empty array
            // instead.
            List<Task<EatTaskActivity>> tasks = getDao().getEatStatistics(child.getId(), minDate, maxDate, rhythm, eatType != null ? eatType : EEatType.values());
            // Task is used as a raw type, so getTaskActivities yields Object and each element is
            // cast; an activity of any other class would throw ClassCastException.
            for (Task task : tasks) {
                for (Object o : task.getTaskActivities()) {
                    EatTaskActivity eatTaskActivity = (EatTaskActivity) o;
                    List<EatTaskActivity> eatTaskActivities = eats.get(eatTaskActivity.getEatType());
                    if (eatTaskActivities == null) {
                        eatTaskActivities = new ArrayList<>();
                        eats.put(eatTaskActivity.getEatType(), eatTaskActivities);
                    }
                    eatTaskActivities.add(eatTaskActivity);
                }
            }
        }
        return eats;
    }

    /**
     * Gives expressed breast milk amounts per day for the left and right breast only. Activities
     * grouped under any other type are fetched but not returned, and a side with no activities is
     * converted from a null list.
     */
    public Map<EEatType, Collection<SingleStatisticEntry>> getExpressBreastMilkStatistics(Child child, long minDate, long maxDate) {
        Map<EEatType, Collection<SingleStatisticEntry>> statisticsData = new HashMap<>();
        Map<EEatType, List<ExpressBreastMilkTaskActivity>> expressBreastMilks = getExpressBreastMilkStatisticsData(child, minDate, maxDate, false);
        ExpressBreastMilkTaskActivityToTimeStatisticConverter listConverter = new ExpressBreastMilkTaskActivityToTimeStatisticConverter();
        statisticsData.put(EEatType.LEFT_BREAST, listConverter.getDataForDays(expressBreastMilks.get(EEatType.LEFT_BREAST), minDate, maxDate));
        statisticsData.put(EEatType.RIGHT_BREAST, listConverter.getDataForDays(expressBreastMilks.get(EEatType.RIGHT_BREAST), minDate, maxDate));
        return statisticsData;
    }

    /**
     * Covers the same two sides as getExpressBreastMilkStatistics, but as rhythm charts of start
     * and end hours fetched with rhythm set to true.
     */
    public Map<EEatType, ChartStatisticEntries.StackedChartStatisticEntries> getExpressBreastMilkRhythmStatistics(Child child, long minDate, long maxDate) {
        Map<EEatType, ChartStatisticEntries.StackedChartStatisticEntries> statisticsData = new HashMap<>();
        Map<EEatType, List<ExpressBreastMilkTaskActivity>> expressBreastMilks = getExpressBreastMilkStatisticsData(child, minDate, maxDate, true);
        RhythmTaskActivityToTimeStatisticConverter listConverter = new ExpressRhythmTaskActivityToTimeStatisticConverter();
        statisticsData.put(EEatType.LEFT_BREAST, new ChartStatisticEntries.StackedChartStatisticEntries(listConverter.getDataForDays(expressBreastMilks.get(EEatType.LEFT_BREAST), minDate, maxDate), new StackedStatisticEntry(DateTimeUtils.getCalendarForDatePart(minDate), new Float[]{23f, 23f})));
        statisticsData.put(EEatType.RIGHT_BREAST, new ChartStatisticEntries.StackedChartStatisticEntries(listConverter.getDataForDays(expressBreastMilks.get(EEatType.RIGHT_BREAST), minDate, maxDate), new StackedStatisticEntry(DateTimeUtils.getCalendarForDatePart(minDate), new Float[]{23f, 23f})));
        return statisticsData;
    }

    /**
     * Mirrors getEatStatisticsData, but groups by ExpressBreastMilkTaskActivity.getType() and has
     * no type filter for the DAO.
     */
    private Map<EEatType, List<ExpressBreastMilkTaskActivity>> getExpressBreastMilkStatisticsData(Child child, long minDate, long maxDate, boolean rhythm) {
        Map<EEatType, List<ExpressBreastMilkTaskActivity>> eats = new HashMap<>();
        if ((minDate > 0) && (maxDate > 0)) {
            List<Task<ExpressBreastMilkTaskActivity>> tasks = getDao().getExpressBreastMilkStatistics(child.getId(), minDate, maxDate, rhythm);
            for (Task task : tasks) {
                for (Object o : task.getTaskActivities()) {
                    ExpressBreastMilkTaskActivity eatTaskActivity = (ExpressBreastMilkTaskActivity) o;
                    List<ExpressBreastMilkTaskActivity> eatTaskActivities = eats.get(eatTaskActivity.getType());
                    if (eatTaskActivities == null) {
                        eatTaskActivities = new ArrayList<>();
                        eats.put(eatTaskActivity.getType(), eatTaskActivities);
                    }
                    eatTaskActivities.add(eatTaskActivity);
                }
            }
        }
        return eats;
    }

    /**
     * Returns null, not an empty chart, when either date is not positive. Otherwise the DAO's
     * tasks go straight to getDataForDaysFromTasks, and the converter counts each diaper activity
     * as 1 and measures any other hygiene type as a duration.
     */
    public ChartStatisticEntries.SingleChartStatisticEntries getHygieneAmountStatistics(Child child, long minDate, long maxDate, EHygieneType hygieneType) {
        ChartStatisticEntries.SingleChartStatisticEntries statisticsData = null;
        if ((minDate > 0) && (maxDate > 0)) {
            HygieneTaskActivityAmountToTimeStatisticConverter listConverter = new HygieneTaskActivityAmountToTimeStatisticConverter();
            statisticsData = new ChartStatisticEntries.SingleChartStatisticEntries(listConverter.getDataForDaysFromTasks(getDao().getHygieneAmountStatistics(child.getId(), minDate, maxDate, false, hygieneType), minDate, maxDate), listConverter.getMaxValue());
        }
        return statisticsData;
    }

    /**
     * Gives diaper changes per day as stacked amounts. Unlike the other methods, this one makes no
     * date check, and it flattens all activities of all returned tasks into one list before
     * converting them.
     */
    public ChartStatisticEntries.StackedAmountChartStatisticEntries getDiaperAmountStatistics(Child child, long minDate, long maxDate) {
        DiaperAmountTaskActivityToTimeStatisticConverter listConverter = new DiaperAmountTaskActivityToTimeStatisticConverter();
        List<HygieneTaskActivity> activities = new ArrayList<>();
        List<Task<HygieneTaskActivity>> tasks = getDao().getHygieneAmountStatistics(child.getId(), minDate, maxDate, false, EHygieneType.DIAPER);
        for (Task task : tasks) {
            for (Object o: task.getTaskActivities()) {
                activities.add((HygieneTaskActivity) o);
            }
        }
        // As in getBottleStatistics, a fixed entry on minDate's day with amount 0 and the flag
        // false fills the second argument.
        return new ChartStatisticEntries.StackedAmountChartStatisticEntries(listConverter.getDataForDays(activities, minDate, maxDate), new StackedAmountStatisticEntry(DateTimeUtils.getCalendarForDatePart(minDate), new StackedAmountStatisticEntry.StackValue(0, false)));
    }

    /**
     * Builds rhythm charts per EHygieneStatisticType from all hygiene types, fetched with rhythm
     * set to true. Diaper activities are split into POO_POO and WEE_WEE; other types map through
     * getEHygieneStatisticTypeFrom. The map is empty when either date is not positive.
     */
    public Map<EHygieneStatisticType, ChartStatisticEntries.StackedChartStatisticEntries> getHygieneRhythmStatistics(Child child, long minDate, long maxDate) {
        Map<EHygieneStatisticType, ChartStatisticEntries.StackedChartStatisticEntries> statisticsData = new HashMap<>();
        if ((minDate > 0) && (maxDate > 0)) {
            RhythmTaskActivityToTimeStatisticConverter listConverter = new HygieneRhythmTaskActivityToTimeStatisticConverter();
            Map<EHygieneStatisticType, List<HygieneTaskActivity>> activities = new HashMap<>();
            if ((minDate > 0) && (maxDate > 0)) {
                List<Task<HygieneTaskActivity>> tasks = getDao().getHygieneAmountStatistics(child.getId(), minDate, maxDate, true, EHygieneType.values());
                for (Task task : tasks) {
                    for (Object o : task.getTaskActivities()) {
                        HygieneTaskActivity eatTaskActivity = (HygieneTaskActivity) o;
                        EHygieneStatisticType type;
                        if (eatTaskActivity.getHygieneType() == EHygieneType.DIAPER) {
                            // A diaper counts as POO_POO when amount1 or color1 is above zero or
                            // specific is non-empty; only a diaper with none of these is WEE_WEE.
                            // For example, amount1 0, color1 2 and an empty specific gives
                            // POO_POO.
                            if (eatTaskActivity.getAmount1() > 0 || eatTaskActivity.getColor1() > 0 || StringUtils.isNotEmpty(eatTaskActivity.getSpecific())) {
                                type = EHygieneStatisticType.POO_POO;
                            } else {
                                type = EHygieneStatisticType.WEE_WEE;
                            }
                        } else {
                            type = EHygieneStatisticType.getEHygieneStatisticTypeFrom(eatTaskActivity.getHygieneType());
                        }
                        List<HygieneTaskActivity> eatTaskActivities = activities.get(type);
                        if (eatTaskActivities == null) {
                            eatTaskActivities = new ArrayList<>();
                            activities.put(type, eatTaskActivities);
                        }
                        eatTaskActivities.add(eatTaskActivity);
                    }
                }
            }
            // Iterating the enum rather than the map gives every statistic type a chart, including
            // types with no activities, whose list is null.
            for (EHygieneStatisticType type : EHygieneStatisticType.values()) {
                statisticsData.put(type, new ChartStatisticEntries.StackedChartStatisticEntries(listConverter.getDataForDays(activities.get(type), minDate, maxDate), new StackedStatisticEntry(DateTimeUtils.getCalendarForDatePart(minDate), new Float[]{23f, 23f})));
            }
        }
        return statisticsData;
    }

    /**
     * Sleep is measured as a duration, a medicine type by the amount given.
     */
    public ChartStatisticEntries.SingleChartStatisticEntries getHealthStatistics(Child child, long minDate, long maxDate, EHealthStatisticTypes healthTypes) {
        // Starts as an empty list, so the chart is still built, with no entries, when either date
        // is not positive.
        Collection<SingleStatisticEntry> statisticEntries = new ArrayList<>();
        TaskActivityToTimeStatisticFloatConverter converter = new SleepTaskActivityToTimeStatisticConverter();
        if ((minDate > 0) && (maxDate > 0)) {
            statisticEntries = converter.getDataForDaysFromTasks(getDao().getHealthStatistics(child.getId(), minDate, maxDate, false, healthTypes), minDate, maxDate);
        }
        return new ChartStatisticEntries.SingleChartStatisticEntries(statisticEntries, (SingleStatisticEntry) converter.getMaxValue());
    }

    /**
     * Builds rhythm charts per health statistic type. Sleep activities go under SLEEP and medicine
     * activities under the type matching their specific type id. The result always holds SLEEP and
     * holds any other type only when it has activities; the map is empty when either date is not
     * positive.
     */
    public Map<EHealthStatisticTypes, ChartStatisticEntries.StackedChartStatisticEntries> getHealthRhythmStatistics(Child child, long minDate, long maxDate, EHealthStatisticTypes... healthTypes) {
        Map<EHealthStatisticTypes, ChartStatisticEntries.StackedChartStatisticEntries> statisticsData = new HashMap<>();
        RhythmTaskActivityToTimeStatisticConverter listConverter = new HealthRhythmTaskActivityToTimeStatisticConverter();
        Map<EHealthStatisticTypes, List<HealthTaskActivity>> activities = new HashMap<>();
        if ((minDate > 0) && (maxDate > 0)) {
            List<Task<HealthTaskActivity>> tasks = getDao().getHealthStatistics(child.getId(), minDate, maxDate, true, healthTypes);
            for (Task task : tasks) {
                for (Object o : task.getTaskActivities()) {
                    HealthTaskActivity healthTaskActivity = (HealthTaskActivity) o;
                    // The type stays null when the specific type id maps to no EMedicineType, or
                    // to a constant the switch does not list. Such activities are filed under the
                    // null key, which HashMap allows, and the output loop never reads that key.
                    EHealthStatisticTypes type = null;
                    if (healthTaskActivity.getHealthType() == EHealthType.SLEEP) {
                        type = EHealthStatisticTypes.SLEEP;
                    } else {
                        EMedicineType medicineType = EMedicineType.getType(healthTaskActivity.getSpecificTypeId());
                        if (medicineType != null) {
                            switch (medicineType) {
                                case PILLS:
                                    type = EHealthStatisticTypes.PILLS;
                                    break;
                                case DROPS:
                                    type = EHealthStatisticTypes.DROPS;
                                    break;
                                case UNCTION:
                                    type = EHealthStatisticTypes.UNCTION;
                                    break;
                                case INJECTION:
                                    type = EHealthStatisticTypes.INJECTION;
                                    break;
                                case SUPPOSITORY:
                                    type = EHealthStatisticTypes.SUPPOSITORY;
                                    break;
                                case ORAL_SUSPENSION:
                                    type = EHealthStatisticTypes.ORAL_SUSPENSION;
                                    break;
                                case OTHERS:
                                    type = EHealthStatisticTypes.OTHERS;
                                    break;
                            }
                        }
                    }
                    List<HealthTaskActivity> healthTaskActivities = activities.get(type);
                    if (healthTaskActivities == null) {
                        healthTaskActivities = new ArrayList<>();
                        activities.put(type, healthTaskActivities);
                    }
                    healthTaskActivities.add(healthTaskActivity);
                }
            }
            for (EHealthStatisticTypes type : EHealthStatisticTypes.values()) {
                List<HealthTaskActivity> values = activities.get(type);
                // For SLEEP, values is null when no sleep was recorded, and it is still charted,
                // so a sleep chart is always present.
                if ((values != null) || (type == EHealthStatisticTypes.SLEEP)) {
                    statisticsData.put(type, new ChartStatisticEntries.StackedChartStatisticEntries(listConverter.getDataForDays(values, minDate, maxDate), new StackedStatisticEntry(DateTimeUtils.getCalendarForDatePart(minDate), new Float[]{23f, 23f})));
                }
            }
        }
        return statisticsData;
    }

    /**
     * Gives play durations per day in milliseconds, with an open activity measured to the current
     * time. The chart is empty when either date is not positive.
     */
    public ChartStatisticEntries.SingleChartStatisticEntries getPlayStatistics(Child child, long minDate, long maxDate) {
        Collection<SingleStatisticEntry> statisticEntries = new ArrayList<>();
        TaskActivityToTimeStatisticFloatConverter converter = new PlayTaskActivityToTimeStatisticConverter();
        if ((minDate > 0) && (maxDate > 0)) {
            statisticEntries = converter.getDataForDaysFromTasks(getDao().getPlayStatistics(child.getId(), minDate, maxDate, false), minDate, maxDate);
        }
        return new ChartStatisticEntries.SingleChartStatisticEntries(statisticEntries, (SingleStatisticEntry) converter.getMaxValue());
    }

    /**
     * Charts play as rhythm spans of start and end hours, fetched with rhythm set to true. Unlike
     * the other rhythm methods it returns one chart, not a map.
     */
    public ChartStatisticEntries.StackedChartStatisticEntries getPlayRhythmStatistics(Child child, long minDate, long maxDate) {
        Collection<StackedStatisticEntry> statisticEntries = new ArrayList<>();
        RhythmTaskActivityToTimeStatisticConverter converter = new PlayRhythmTaskActivityToTimeStatisticConverter();
        if ((minDate > 0) && (maxDate > 0)) {
            statisticEntries = converter.getDataForDaysFromTasks(getDao().getPlayStatistics(child.getId(), minDate, maxDate, true), minDate, maxDate);
        }
        return new ChartStatisticEntries.StackedChartStatisticEntries(statisticEntries, new StackedStatisticEntry(DateTimeUtils.getCalendarForDatePart(minDate), new Float[] {23f, 23f}));
    }

    /**
     * Builds one line per day holding the highest temperature seen in each hour. The thresholds
     * are only passed to the DAO query, and minDate and maxDate are not checked here. colors needs
     * at least one entry, because colors.get(0) is the fallback.
     */
    public LineData getTemperatureData(Child child, long minDate, long maxDate, List<Integer> temperatureTresholds, List<Integer> colors) {
        List<Task<HealthTaskActivity>> tasks = getDao().getTemperatureStatistics(child.getId(), minDate, maxDate, temperatureTresholds);
        Map<Long, float[]> data = new HashMap<>();
        for (Task<HealthTaskActivity> task : tasks) {
            for (HealthTaskActivity activity : task.getTaskActivities()) {
                // Activities are keyed by the millisecond value of the calendar that
                // getCalendarForDatePart builds from their start time. Readings with the same key
                // share one array of 24 slots, indexed by HOUR_OF_DAY 0 to 23.
                long deliveryDateCalendar = DateTimeUtils.getCalendarForDatePart(activity.getStartTime().getTimeInMillis()).getTimeInMillis();
                float[] dateData = data.get(deliveryDateCalendar);
                if (dateData == null) {
                    dateData = new float[24];
                    data.put(deliveryDateCalendar, dateData);
                }
                int hour = activity.getStartTime().get(Calendar.HOUR_OF_DAY);
                // Slots start at 0, so only a positive temperature is stored, and a higher reading
                // in the same hour replaces a lower one. For example, 37.5 then 38.2, both in hour
                // 14, leaves slot 14 at 38.2, and so does the reverse order.
                if (dateData[hour] < activity.getTemperature()) {
                    dateData[hour] = Double.valueOf(activity.getTemperature()).floatValue();
                }
            }
        }
        LocalDate minLocalDate = LocalDate.fromCalendarFields(DateTimeUtils.getCalendarForDatePart(minDate));
        List<LineDataSet> dataSets = new ArrayList<>();
        long lastDate = 0;
        for (Map.Entry<Long, float[]> entry : data.entrySet()) {
            List<Entry> values = new ArrayList<>();
            Calendar deliveryDate = Calendar.getInstance();
            deliveryDate.setTimeInMillis(entry.getKey());
            for (int i = 0; i < entry.getValue().length; i++) {
                // A slot still at 0 had no reading and gets no point.
                if (entry.getValue()[i] > 0) {
                    // The temperature is the x value and the hour the y value.
                    values.add(new Entry(entry.getValue()[i], i));
                }
            }
            // The line is labelled with the day's date as formatted by DateTimeUtils.getDate.
            LineDataSet lineDataSet = new LineDataSet(values, DateTimeUtils.getDate(deliveryDate));

            // set color depending on the day offset between this date and the start date
            LocalDate localDate = LocalDate.fromCalendarFields(deliveryDate);
            // The period runs from this day to minDate's day. getDays returns only the days field
            // of a year-month-day-time period, so whole months or years between the two dates are
            // not included in it. minDate's own day gives 0.
            Period period = new Period(localDate, minLocalDate, PeriodType.yearMonthDayTime());
            int days = period.getDays();
            // For example, with three colors and days 1, colors.get(1) is used; with days 5,
            // colors.get(0) is used.
            if (colors.size() > days) {
                lineDataSet.setColor(colors.get(days));
                lineDataSet.setCircleColor(colors.get(days));
            } else {
                lineDataSet.setColor(colors.get(0));
                lineDataSet.setCircleColor(colors.get(0));
            }

            // Points are drawn as solid circles of radius 3 with no value labels.
            lineDataSet.setDrawCircleHole(false);
            lineDataSet.setCircleRadius(3f);
            lineDataSet.setDrawValues(false);
            lineDataSet.setValueTextSize(10f);
            // A line goes to the front when its key is below the key of the line handled just
            // before it, and to the end otherwise. HashMap visits keys in no set order, so for
            // keys visited as 3, 1, 2 the list becomes [1, 3, 2].
            if (lastDate > entry.getKey()) {
                dataSets.add(0, lineDataSet);
            } else {
                dataSets.add(lineDataSet);
            }
            lastDate = entry.getKey();
        }
        LineData lineData = new LineData();
        for (LineDataSet dataSet : dataSets) {
            lineData.addDataSet(dataSet);
        }
        return lineData;
    }

    /**
     * Single-value converter for feedings; the placeholder keeps the eat type of the given
     * activity.
     */
    private class EatTaskActivityToTimeStatisticConverter extends TaskActivityToTimeStatisticFloatConverter<EatTaskActivity> {
        /**
         * Breast feedings are measured from start to end in milliseconds, with an open feeding
         * measured to now; every other eat type gives its amount. For example, a left-breast
         * feeding from 10:00 to 10:15 gives 900000.
         */
        @Override protected Float getValueForTime(EatTaskActivity eatTaskActivity) {
            if ((eatTaskActivity.getEatType() == EEatType.LEFT_BREAST) || (eatTaskActivity.getEatType() == EEatType.RIGHT_BREAST)) {
                Long endTimeInMillis = eatTaskActivity.getEndTime() != null ? eatTaskActivity.getEndTime().getTimeInMillis() : Calendar.getInstance().getTimeInMillis();
                return (float) (endTimeInMillis - eatTaskActivity.getStartTime().getTimeInMillis());
            } else {
                double amount = eatTaskActivity.getAmount();
                return (float) amount;
            }
        }

        /**
         * The placeholder has id -1 and keeps the given activity's eat type. Each converter below
         * builds its placeholder the same way for its own activity class.
         */
        @Override protected EatTaskActivity createEmptyTaskActivity(EatTaskActivity eatTaskActivity) {
            return new EatTaskActivity(-1, eatTaskActivity.getEatType());
        }
    }

    /**
     * Stacked-amount converter for bottles: each activity becomes its amount plus whether the
     * bottle held breast milk.
     */
    private class BottleAmountTaskActivityToTimeStatisticConverter extends TaskActivityToTimeStatisticConverter<EatTaskActivity, StackedAmountStatisticEntry, StackedAmountStatisticEntry.StackValue> {
        @Override protected EatTaskActivity createEmptyTaskActivity(EatTaskActivity eatTaskActivity) {
            return new EatTaskActivity(-1, eatTaskActivity.getEatType());
        }

        @Override protected StackedAmountStatisticEntry createStatisticEntry(Calendar time, StackedAmountStatisticEntry.StackValue value) {
            return new StackedAmountStatisticEntry(time, value);
        }

        @Override protected StackedAmountStatisticEntry.StackValue getValueForTime(EatTaskActivity task) {
            return new StackedAmountStatisticEntry.StackValue(task.getAmount(), task.isBottleContentBreastMilk());
        }

        /**
         * Returns false for every pair, so no value is ever reported as a new maximum; the caller
         * supplies a fixed entry instead.
         */
        @Override protected boolean isNewMaxValue(StackedAmountStatisticEntry.StackValue currentMax, StackedAmountStatisticEntry.StackValue compValue) {
            return false;
        }
    }

    /**
     * Rhythm converter for feedings; only its placeholder differs from the shared rhythm base.
     */
    private class EatRhythmTaskActivityToTimeStatisticConverter extends RhythmTaskActivityToTimeStatisticConverter<EatTaskActivity> {
        @Override protected EatTaskActivity createEmptyTaskActivity(EatTaskActivity eatTaskActivity) {
            return new EatTaskActivity(-1, eatTaskActivity.getEatType());
        }
    }

    /**
     * Expressed breast milk is charted by amount only, whatever the activity's duration.
     */
    private class ExpressBreastMilkTaskActivityToTimeStatisticConverter extends TaskActivityToTimeStatisticFloatConverter<ExpressBreastMilkTaskActivity> {
        @Override protected Float getValueForTime(ExpressBreastMilkTaskActivity task) {
            return (float) task.getAmount();
        }

        @Override protected ExpressBreastMilkTaskActivity createEmptyTaskActivity(ExpressBreastMilkTaskActivity eatTaskActivity) {
            return new ExpressBreastMilkTaskActivity(-1, eatTaskActivity.getType());
        }
    }

    private class ExpressRhythmTaskActivityToTimeStatisticConverter extends RhythmTaskActivityToTimeStatisticConverter<ExpressBreastMilkTaskActivity> {
        @Override protected ExpressBreastMilkTaskActivity createEmptyTaskActivity(ExpressBreastMilkTaskActivity eatTaskActivity) {
            return new ExpressBreastMilkTaskActivity(-1, eatTaskActivity.getType());
        }
    }

    /**
     * Non-diaper hygiene is measured as a duration in milliseconds, with an open activity measured
     * to now; each diaper activity yields 1.
     */
    private class HygieneTaskActivityAmountToTimeStatisticConverter extends TaskActivityToTimeStatisticFloatConverter<HygieneTaskActivity> {
        @Override protected Float getValueForTime(HygieneTaskActivity task) {
            if (task.getHygieneType() != EHygieneType.DIAPER) {
                Long endTimeInMillis = task.getEndTime() != null ? task.getEndTime().getTimeInMillis() : Calendar.getInstance().getTimeInMillis();
                return (float) (endTimeInMillis - task.getStartTime().getTimeInMillis());
            } else {
                return 1f;
            }
        }

        @Override protected HygieneTaskActivity createEmptyTaskActivity(HygieneTaskActivity eatTaskActivity) {
            return new HygieneTaskActivity(-1, eatTaskActivity.getHygieneType());
        }
    }


    /**
     * Each diaper yields an amount of 1 and a flag set by the same amount1, color1 or specific
     * test that marks POO_POO in getHygieneRhythmStatistics. As with bottles, isNewMaxValue is
     * always false.
     */
    private class DiaperAmountTaskActivityToTimeStatisticConverter extends TaskActivityToTimeStatisticConverter<HygieneTaskActivity, StackedAmountStatisticEntry, StackedAmountStatisticEntry.StackValue> {
        @Override protected HygieneTaskActivity createEmptyTaskActivity(HygieneTaskActivity eatTaskActivity) {
            return new HygieneTaskActivity(-1, eatTaskActivity.getHygieneType());
        }

        @Override protected StackedAmountStatisticEntry createStatisticEntry(Calendar time, StackedAmountStatisticEntry.StackValue value) {
            return new StackedAmountStatisticEntry(time, value);
        }

        @Override protected StackedAmountStatisticEntry.StackValue getValueForTime(HygieneTaskActivity task) {
            return new StackedAmountStatisticEntry.StackValue(1, (task.getAmount1() > 0 || task.getColor1() > 0 || StringUtils.isNotEmpty(task.getSpecific())));
        }

        @Override protected boolean isNewMaxValue(StackedAmountStatisticEntry.StackValue currentMax, StackedAmountStatisticEntry.StackValue compValue) {
            return false;
        }
    }

    private class HygieneRhythmTaskActivityToTimeStatisticConverter extends RhythmTaskActivityToTimeStatisticConverter<HygieneTaskActivity> {
        @Override protected HygieneTaskActivity createEmptyTaskActivity(HygieneTaskActivity eatTaskActivity) {
            return new HygieneTaskActivity(-1, eatTaskActivity.getHygieneType());
        }
    }

    /**
     * Non-medicine types fall back to the duration from the float base, so an open sleep is
     * measured to the current time.
     */
    private class SleepTaskActivityToTimeStatisticConverter extends TaskActivityToTimeStatisticFloatConverter<HealthTaskActivity> {
        @Override protected Float getValueForTime(HealthTaskActivity activity) {
            // Sleep is measured as a duration, medicine by the amount given.
            return activity.getHealthType() == EHealthType.MEDICINE ? (float) activity.getAmount() : super.getValueForTime(activity);
        }

        @Override protected HealthTaskActivity createEmptyTaskActivity(HealthTaskActivity activity) {
            return new HealthTaskActivity(-1, activity.getHealthType());
        }
    }

    private class HealthRhythmTaskActivityToTimeStatisticConverter extends RhythmTaskActivityToTimeStatisticConverter<HealthTaskActivity> {
        @Override protected HealthTaskActivity createEmptyTaskActivity(HealthTaskActivity activity) {
            return new HealthTaskActivity(-1, activity.getHealthType());
        }
    }

    /**
     * Play keeps the base duration in milliseconds; its placeholder needs only id -1.
     */
    private class PlayTaskActivityToTimeStatisticConverter extends TaskActivityToTimeStatisticFloatConverter<PlayTaskActivity> {
        @Override protected PlayTaskActivity createEmptyTaskActivity(PlayTaskActivity activity) {
            return new PlayTaskActivity(-1);
        }
    }

    private class PlayRhythmTaskActivityToTimeStatisticConverter extends RhythmTaskActivityToTimeStatisticConverter<PlayTaskActivity> {
        @Override protected PlayTaskActivity createEmptyTaskActivity(PlayTaskActivity activity) {
            return new PlayTaskActivity(-1);
        }
    }

    /**
     * Rhythm converters turn each activity into a list holding one [start, end] pair of fractional
     * hours of the day. Their isNewMaxValue is always false, and every rhythm method passes its
     * own fixed entry as the chart's second argument.
     */
    private abstract class RhythmTaskActivityToTimeStatisticConverter<TaskActivity extends BaseTaskActivity> extends TaskActivityToTimeStatisticConverter<TaskActivity, StackedStatisticEntry, List<Float[]>> {

        @Override protected  StackedStatisticEntry createStatisticEntry(Calendar time, List<Float[]> value) {
            // A null value yields an entry with an empty list of spans rather than null.
            return new StackedStatisticEntry(time, value != null ? value : new ArrayList<Float[]>());
        }

        @Override protected List<Float[]> getValueForTime(TaskActivity task) {
            List<Float[]> value = new ArrayList<>();
            LocalDateTime startTime = LocalDateTime.fromCalendarFields(task.getStartTime());
            // Dividing the minutes by 0.6 and then by 100 is the same as dividing by 60, giving
            // fractional hours; seconds are ignored. For example, 14:30 gives 14.5 and 07:45 gives
            // 7.75.
            float startData = startTime.getHourOfDay() + (startTime.getMinuteOfHour() / 0.6f / 100f);
            float endData;
            // Joda's fromCalendarFields rejects a null calendar, so unlike the float converter
            // this one needs an end time.
            LocalDateTime endTime = LocalDateTime.fromCalendarFields(task.getEndTime());
            // An end of exactly midnight becomes 24, so the span ends at the top of the scale
            // instead of wrapping to 0; for example, 22:00 to 00:00 gives [22, 24]. Any other end
            // time, even 00:00:01, uses the hour-plus-minutes form and gives 0.
            if ((endTime.getHourOfDay() == 0) && (endTime.getMinuteOfHour() == 0) && (endTime.getSecondOfMinute() == 0) && (endTime.getMillisOfSecond() == 0)) {
                endData = 24f;
            } else {
                endData = endTime.getHourOfDay() + (endTime.getMinuteOfHour() / 0.6f / 100f);
            }
            value.add(new Float[] {startData, endData});
            return value;
        }

        @Override protected boolean isNewMaxValue(List<Float[]> currentMax, List<Float[]> compValue) {
            return false;
        }
    }

    private abstract class TaskActivityToTimeStatisticFloatConverter<TaskActivity extends BaseTaskActivity> extends TaskActivityToTimeStatisticConverter<TaskActivity, SingleStatisticEntry, Float> {

        @Override protected SingleStatisticEntry createStatisticEntry(Calendar time, Float value) {
            // A null value becomes 0.
            return new SingleStatisticEntry(time, value != null ? value : 0f);
        }

        @Override protected Float getValueForTime(TaskActivity task) {
            // An activity with no end time is measured up to the current time, so its value grows
            // each time the chart is rebuilt. For example, 08:00 to 09:30 gives 5400000
            // milliseconds.
            Long endTimeInMillis = task.getEndTime() != null ? task.getEndTime().getTimeInMillis() : Calendar.getInstance().getTimeInMillis();
            return (float) (endTimeInMillis - task.getStartTime().getTimeInMillis());
        }

        @Override protected boolean isNewMaxValue(Float currentMax, Float compValue) {
            // Only a strictly greater value replaces the current maximum, so an equal value does
            // not replace it.
            return currentMax < compValue;
        }
    }
}
