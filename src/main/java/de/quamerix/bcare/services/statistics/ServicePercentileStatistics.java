/*
 * Builds MPAndroidChart line data for a child's weight or height readings, and reads the reference
 * percentile curves. With no date range, readings are grouped into months of age counted from the
 * birthday, capped at 24 months, and each month is plotted as the average of its non-zero values.
 * With a range, readings are plotted by whole-day offset from the range start. Both paths style
 * the single child data set the same way and return an empty LineData when nothing is plottable.
 */
package de.quamerix.bcare.services.statistics;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.SparseArray;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import de.quamerix.bcare.activities.constants.EPercentileRegion;
import de.quamerix.bcare.activities.constants.EPercentileType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildPercentileDefinitions;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.statistics.SingleStatisticEntry;
import de.quamerix.bcare.services.daos.statistics.PercentileStatisticDao;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServicePercentileStatistics extends AbstractServiceStatistics<PercentileStatisticDao>
{
    /**
     * Upper bound, in months of age, for the whole-history view; readings from month 24 onward are
     * ignored.
     */
    private final static int PERCENTILE_MONTH_BREAK_COUNT = 24;

    public ServicePercentileStatistics(final Context context)
    {
        super(new PercentileStatisticDao(context), context);
    }

    public Map<TableDefinitionChildPercentileDefinitions.EChildPercentileColumn, List<Entry>> getPercentileDefinitions(final Child child, final EPercentileType type)
    {
        // Reference curves are always read for the international region.
        return getDao().getPercentileDefinitions(child, type, EPercentileRegion.INTERNATIONAL);
    }

    public LineData getChildPercentileDataForWeight(final Child child, final long fromDate, final long toDate)
    {
        List<SingleStatisticEntry> entries = getDao().getChildPercentileData(child, EPercentileType.WEIGHT, fromDate, toDate);
        // A positive bound on either side selects the per-day view; when both bounds are zero or
        // negative, the whole-history month view is used.
        return fromDate > 0 || toDate > 0 ?createLineForMonthData(entries, child, fromDate) : createLineForCompleteData(entries, child);
    }


    public LineData getChildPercentileDataForLength(final Child child, final long fromDate, final long toDate)
    {
        List<SingleStatisticEntry> entries = getDao().getChildPercentileData(child, EPercentileType.HEIGHT, fromDate, toDate);
        // Same dispatch as the weight method, applied to height readings.
        return fromDate > 0 || toDate > 0 ?createLineForMonthData(entries, child, fromDate) : createLineForCompleteData(entries, child);
    }

    private LineData createLineForCompleteData(final List<SingleStatisticEntry> entries, final Child child)
    {
        // Month blocks are anchored to the birthday, not to calendar months: for a birth on 15
        // March the first block runs from 15 March to 15 April.
        final int monthDefinitionBirthMonth = child.getBirthday().get(Calendar.MONTH);
        final int monthDefinitionBirthYear = child.getBirthday().get(Calendar.YEAR);
        final int monthDefinitionBirthDay = child.getBirthday().get(Calendar.DAY_OF_MONTH);

        Calendar startDate = DateTimeUtils.getCalendar(monthDefinitionBirthYear, monthDefinitionBirthMonth, monthDefinitionBirthDay);
        Calendar endDate = DateTimeUtils.getCalendar(startDate);
        endDate.add(Calendar.MONTH, 1);

        SparseArray<MonthValue> percentileData = new SparseArray<>();

        int childMonthAge = 0;

        // The month window only moves forward, so an entry dated before the current window is
        // counted in that window.
        Iterator<SingleStatisticEntry> iterator = entries.iterator();

        while (iterator.hasNext())
        {
            SingleStatisticEntry entry = iterator.next();

            // start new month block
            while (entry.getDate().compareTo(endDate) >= 0 && childMonthAge < PERCENTILE_MONTH_BREAK_COUNT)
            {
                // Advances one month per pass, so a gap of several months without readings skips
                // several blocks. childMonthAge counts the blocks passed and halts the skipping at
                // the cap.
                startDate = endDate;
                endDate = DateTimeUtils.getCalendar(startDate);
                endDate.add(Calendar.MONTH, 1);
                childMonthAge++;
            }

            // Once the cap is reached the window stops moving, and every remaining entry is read
            // but ignored.
            if (childMonthAge < PERCENTILE_MONTH_BREAK_COUNT)
            {
                int dataYear = startDate.get(Calendar.YEAR);
                int dataMonth = startDate.get(Calendar.MONTH);
                // The month age comes from the window start's calendar fields. For a child born 15
                // Mar 2020 and a window starting 15 Jan 2021: (2021 - 2020) * 12 + 0 - 2 = 10.
                int entryMonthAge = (dataYear - monthDefinitionBirthYear) * 12 + dataMonth - monthDefinitionBirthMonth;

                MonthValue value = percentileData.get(entryMonthAge);

                if (value == null)
                {
                    value = new MonthValue(entryMonthAge);
                    percentileData.put(entryMonthAge, value);
                }

                value.addValue(entry.getValue());
            }
        }

        LineData data = new LineData();

        List<Entry> values = new ArrayList<>();

        // SparseArray iterates keys in ascending order, so the points come out in month order.
        for (int i = 0; i < percentileData.size(); i++)
        {
            MonthValue value = percentileData.get(percentileData.keyAt(i));
            float median = value.getMedian();

            // A month whose readings were all zero averages to 0 and is left out, so the line
            // skips it instead of dropping to zero.
            if (median > 0)
            {
                Entry entry = new Entry(value.getMonth(), median);
                values.add(entry);
            }
        }

        if (!values.isEmpty())
        {
            // The child's first name becomes the legend label of the data set.
            LineDataSet set = new LineDataSet(values, child.getFirstname());
            final int percentileChildDataColor = getContext().getResources().getColor(R.color.color_statistic_percentile_child_data);
            set.setColor(percentileChildDataColor);
            set.setCircleColor(percentileChildDataColor);
            set.setDrawCircleHole(false);
            set.setCircleSize(3f);
            set.setDrawValues(true);
            set.setValueTextSize(10.0f);
            data.addDataSet(set);
        }

        return data;
    }

    private LineData createLineForMonthData(final List<SingleStatisticEntry> entries, final Child child, long fromDate)
    {
        LineData data = new LineData();
        List<Entry> values = new ArrayList<>();
        // Keyed by whole days since fromDate. A later entry on the same day overwrites an earlier
        // one, so the last reading in list order wins.
        Map<Long, Float> daysOfMonthData = new HashMap<>();

        for (SingleStatisticEntry entry : entries)
        {
            long timestamp = entry.getDate().getTimeInMillis();
            // Integer division truncates toward zero: a reading 36 hours after fromDate lands on
            // day 1, and one 12 hours before fromDate lands on day 0.
            long days = (timestamp - fromDate) / DateUtils.DAY_IN_MILLIS;
            daysOfMonthData.put(days, entry.getValue());
        }

        // Only offsets 0 to 31 are plotted, and zero or missing values are skipped, so days
        // without readings leave gaps between points.
        for (int i = 0; i <= 31; i++)
        {
            Float value = daysOfMonthData.get(Long.valueOf(i));

            if (value != null && value > 0)
            {
                Entry entry = new Entry(i, value);
                values.add(entry);
            }
        }

        if (!values.isEmpty())
        {
            LineDataSet set = new LineDataSet(values, child.getFirstname());
            final int percentileChildDataColor = getContext().getResources().getColor(R.color.color_statistic_percentile_child_data);
            set.setColor(percentileChildDataColor);
            set.setCircleColor(percentileChildDataColor);
            set.setDrawCircleHole(false);
            set.setCircleSize(3f);
            set.setDrawValues(true);
            set.setValueTextSize(10.0f);
            data.addDataSet(set);
            // Only even-day points get a value label; odd-day points get an empty string.
            set.setValueFormatter(new MonthViewYValuesDataSetFormatter());
        }

        return data;
    }

    /**
     * Labels points whose x day offset is even, such as 0, 2 or 4, with their y value, and gives
     * odd days an empty label.
     */
    private static class MonthViewYValuesDataSetFormatter extends ValueFormatter
    {
        @Override
        public String getPointLabel(Entry entry)
        {
            float idx = entry.getX();
            return idx == 0 || idx % 2 == 0 ? String.valueOf(entry.getY()) : "";
        }
    }

    /**
     * Holds a running total and count for one month of age. getMedian returns the arithmetic mean
     * of the non-zero values: readings 4.0, 0 and 5.0 give 9.0 / 2 = 4.5, because a zero adds
     * nothing to the sum and is not counted.
     */
    private static class MonthValue
    {
        private float completeValue = 0;
        private int valueCount = 0;
        private final int month;

        public MonthValue(final int month)
        {
            this.month = month;
        }

        private void addValue(double value)
        {
            completeValue += value;

            if (value != 0)
            {
                valueCount++;
            }
        }

        private float getMedian()
        {
            // With no non-zero values the result is 0, which the caller treats as no data.
            return valueCount > 0 ? completeValue / valueCount : 0;
        }

        private int getMonth()
        {
            return month;
        }
    }

}
