package de.quamerix.bcare.model.statistics;

import java.util.Collection;

/**
 * Wraps all chart values for a statistics chart along with all needed values for formatting the chart like the maximum
 * chart y-axis value.
 * <br>
 * Sub types of this specifying the different types of possible chart entries for different charts types. Overload this
 * class for every other chart types.
 * </br>
 * @param <StatisticEntry> chart entry type
 */
public class ChartStatisticEntries<StatisticEntry extends AbstractStatisticEntry> {

    /**
     * The collection is held by reference, so later changes to it by the caller show up here.
     */
    private Collection<StatisticEntry> entries;
    private StatisticEntry maxValue;

    /**
     * Creates new instance with the given chart entries and the maximum value.
     * @param chartEntries the entries to show on the chart.
     * @param maxValue the maximum value / entry of the given entries.
     */
    public ChartStatisticEntries(final Collection<StatisticEntry> chartEntries, final StatisticEntry maxValue) {
        this.entries = chartEntries;
        this.maxValue = maxValue;
    }

    /**
     * Returns the entries to show on the chart.
     * @return the entries to show on the chart
     */
    public Collection<StatisticEntry> getEntries() {
        return entries;
    }

    /**
     * Returns the maximum value / entry of the given entries to limit the chart y-values.
     * @return the maximum value / entry of the given entries to limit the chart y-values.
     */
    public StatisticEntry getMaxValue() {
        return maxValue;
    }

    /** Chart entries for single statistic charts. */
    public static class SingleChartStatisticEntries extends ChartStatisticEntries<SingleStatisticEntry> {
        public SingleChartStatisticEntries(final Collection<SingleStatisticEntry> chartEntries,
                                           final SingleStatisticEntry maxValue) {
            super(chartEntries, maxValue);
        }
    }

    /** Chart entries for two stacked values statistic charts. */
    public static class StackedChartStatisticEntries extends ChartStatisticEntries<StackedStatisticEntry> {
        public StackedChartStatisticEntries(final Collection<StackedStatisticEntry> chartEntries,
                                            final StackedStatisticEntry maxValue) {
            super(chartEntries, maxValue);
        }
    }

    /** Chart entries for stacked amount statistic charts. */
    public static class StackedAmountChartStatisticEntries extends ChartStatisticEntries<StackedAmountStatisticEntry> {
        public StackedAmountChartStatisticEntries(final Collection<StackedAmountStatisticEntry> chartEntries,
                                                  final StackedAmountStatisticEntry maxValue) {
            super(chartEntries, maxValue);
        }
    }
}
