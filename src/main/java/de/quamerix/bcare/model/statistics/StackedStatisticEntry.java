/*
 * Day entry whose value is a list of stack arrays. Adding appends arrays rather than summing them,
 * so each addValue call with a non-empty list makes the list longer.
 */
package de.quamerix.bcare.model.statistics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Values for charts which shows stacked values
 */
public class StackedStatisticEntry extends AbstractStatisticEntry<List<Float[]>> {

    public StackedStatisticEntry(final Calendar statisticsDay, final List<Float[]> values) {
        super(statisticsDay, values);
    }

    public StackedStatisticEntry(final Calendar statisticsDay, final Float[] stacksValues) {
        super(statisticsDay, new ArrayList<Float[]>());
        // A null array is replaced by a two-element zero array, so this constructor never puts
        // null in the list.
        value.add(stacksValues == null ? new Float[] { 0f, 0f } : stacksValues);
    }

    @Override
    public void addValue(final List<Float[]> values) {
        if (values != null) {
            value.addAll(values);
        }
    }
}
