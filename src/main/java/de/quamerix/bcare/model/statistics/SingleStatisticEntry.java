package de.quamerix.bcare.model.statistics;

import java.util.Calendar;

/**
 * Values for charts which shows just values in a single manner.
 */
public class SingleStatisticEntry extends AbstractStatisticEntry<Float> {

    public SingleStatisticEntry(final Calendar statisticsDay, final float value) {
        super(statisticsDay, value);
    }

    /**
     * A null value is ignored. Otherwise the Float is unboxed, summed and boxed again.
     */
    @Override
    public void addValue(final Float value) {
        if (value != null) {
            this.value += value;
        }
    }
}
