package de.quamerix.bcare.model.statistics;

import java.util.Calendar;

/**
 * Base class for statistic entries.
 * <br>
 * Sub classes of this specify a particular entry which stored a day and some kind of new or already summarised values.
 * </br>
 * @param <ValueType> stored value class type
 */
public abstract class AbstractStatisticEntry<ValueType> {

    /**
     * The Calendar is kept by reference without copying, so changing it outside this entry moves
     * the entry to another day.
     */
    private final Calendar date;
    /**
     * This is protected so that subclasses can change or replace the accumulated value in place.
     */
    protected ValueType value;

    /**
     * Creates a new instance for the given day and a value which you like to add at this day to other already added
     * values.
     * @param statisticsDay day to which the value of this instance should be summarised and added to others
     * @param value the value to add to already added values of the given day
     */
    public AbstractStatisticEntry(final Calendar statisticsDay, final ValueType value) {
        this.date = statisticsDay;
        this.value = value;
    }

    /**
     * Adds the given value to the value own value / values of this instance.
     * @param value the value to add
     */
    public abstract void addValue(final ValueType value);

    /**
     * Returns the value(s) of this entry and the day which is used to chart it.
     * @return the entries value(s).
     */
    public ValueType getValue() {
        return value;
    }

    /**
     * Returns the day of this entry which is used to chart this day / value(s) combination.
     * @return the day of the entry
     */
    public Calendar getDate() {
        return date;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[Date: ");
        // Calendar.MONTH is zero-based, so 1 is added. Example: 5 March 2024 prints as "5.3.2024".
        builder.append(date.get(Calendar.DAY_OF_MONTH));
        builder.append(".");
        builder.append(date.get(Calendar.MONTH) + 1);
        builder.append(".");
        builder.append(date.get(Calendar.YEAR));
        builder.append("; Value: ");
        builder.append(value);
        builder.append("]");

        return builder.toString();
    }
}
