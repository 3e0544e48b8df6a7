/*
 * Draws a bar chart of per-day values for a week or a month, with optional bars for the week
 * before and the week after, plus a legend and min, average and max readouts. When the time
 * selection or child changes, the x labels are rebuilt and updateGraph starts an AsyncDataLoadTask
 * on a thread pool. Its background step asks the subclass's loadChartData for each period, orders
 * the sets as previous, current, next and caches the current sets in mainDataSets. onPostExecute
 * then hands the merged BarData to performChartUpdate, which sizes the y axis, groups the bars,
 * picks which bars carry value text and fills the readouts. Legend layouts fade between week and
 * month through BaseStatisticAnimations, while subclasses supply data, formatters, legend titles
 * and readout text.
 */
package de.quamerix.bcare.activities.fragments.statistics;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;

import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.statistics.IStatisticActivity;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.statistics.ChartStatisticEntries;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds one chart, found by getGraphLayoutId. The x labels live in the inherited xValues list,
 * which updateTimeSelectionChanged rebuilds and both the axis formatter and
 * updateValueFormatterForMaxYValues read by index.
 */
public abstract class AbstractBaseStatisticBarChartFragment extends AbstractBaseStatisticFragment {

    /**
     * Six colours in three pairs: indexes 0 and 1 for the previous week, 2 and 3 for the current
     * period, and 4 and 5 for the next week. Each set*DataSetColors method picks within its pair
     * by the parity of the data set's index.
     */
    protected static final int[] DEFAULT_BAR_COLOR_RESOURCE_IDS = {R.color.color_statistic_chart_bar_first_1,
                                                                   R.color.color_statistic_chart_bar_first_2,
                                                                   R.color.color_statistic_chart_bar_second_1,
                                                                   R.color.color_statistic_chart_bar_second_2,
                                                                   R.color.color_statistic_chart_bar_third_1,
                                                                   R.color.color_statistic_chart_bar_third_2};

    /**
     * Milliseconds per minute. The hour and day factors build on it, and getTimeFactorForMaxValue
     * compares raw millisecond maxima against four times each factor.
     */
    protected static final int TIME_FACTOR_MINUTES = 60 * 1000;

    protected static final int TIME_FACTOR_HOURS = TIME_FACTOR_MINUTES * 60;

    /**
     * 86,400,000 ms, which still fits an int, as does four times it (345,600,000).
     */
    protected static final int TIME_FACTOR_DAYS = TIME_FACTOR_HOURS * 24;
    /**
     * Current-period data sets from the last load that returned current data. They are reused when
     * only comparison data is requested, and the list is locked when used because loads run on a
     * thread pool and can overlap.
     */
    private final List<IBarDataSet> mainDataSets = new ArrayList<>();
    /**
     * Compound drawables for the four month legend entries, applied by position in
     * updateMonthLegend.
     */
    private static final int[] DEFAULT_MONTH_LEGEND_TEXT_VIEW_DRAWABLE_IDS = {R.drawable.shape_statistic_legend_current_1,
                                                                               R.drawable.shape_statistic_legend_current_2,
                                                                               R.drawable.shape_statistic_legend_rhythm_color_3,
                                                                               R.drawable.shape_statistic_legend_rhythm_color_4};
    private BarChart chart;
    /**
     * The latest load. A new request cancels it if it has not finished, so its result is not
     * drawn.
     */
    private AsyncDataLoadTask asyncDataLoadTask;
    private CheckBox checkboxShowPrevious;
    private CheckBox checkboxShowNext;
    private TextSwitcher minStatisticData;
    private TextSwitcher avgStatisticData;
    private TextSwitcher maxStatisticData;
    /**
     * The week/month switch animation, kept so that a new switch can cancel one still running.
     */
    private AnimatorSet legendAnimatorSet;
    private BaseStatisticAnimations animations;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Keeps this fragment instance, and therefore fields such as mainDataSets, across activity
        // recreation.
        setRetainInstance(true);
        final View view = inflater.inflate(R.layout.fragment_statistic_bar_chart, container, false);
        // Every chart method below relies on this field, so this must run before onActivityCreated
        // and initChart.
        chart = view.findViewById(getGraphLayoutId());
        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkboxShowPrevious = getView().findViewById(R.id.statisticsBarChartDataSelectionCheckboxShowPrevious);
        checkboxShowPrevious.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Check changes made while initialising are ignored. Otherwise the matching legend
                // part fades, and updateGraph(false) leaves CURRENT out so the task reuses the
                // cached current sets and loads only the comparison week.
                if (!isOnInit()) {

                    if (isChecked) {
                        animations.playShowPreviousWeekLegend();
                    } else {
                        animations.playHidePreviousWeekLegend();
                    }
                    updateGraph(false);
                }
            }
        });
        getView().findViewById(R.id.statisticsBarChartDataSelectionCheckboxShowPreviousLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Tapping the surrounding row flips the checkbox, which runs the listener above
                // just as a direct tap does.
                checkboxShowPrevious.setChecked(!checkboxShowPrevious.isChecked());
            }
        });

        checkboxShowNext = getView().findViewById(R.id.statisticsBarChartDataSelectionCheckboxShowNext);
        checkboxShowNext.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (!isOnInit()) {

                    if (isChecked) {
                        animations.playShowNextWeekLegend();
                    } else {
                        animations.playHideNextWeekLegend();
                    }
                    updateGraph(false);
                }
            }
        });
        getView().findViewById(R.id.statisticsBarChartDataSelectionCheckboxShowNextLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                checkboxShowNext.setChecked(!checkboxShowNext.isChecked());
            }
        });

        // When the readouts are turned off, the whole legend layout is hidden and the three
        // switchers stay null.
        if (isShowMaxMinAverageView()) {

            minStatisticData = getView().findViewById(R.id.statisticsBarChartDataMin);
            GuiViewUtils.initializeStatisticTextSwitcher(minStatisticData, getActivity());
            avgStatisticData = getView().findViewById(R.id.statisticsBarChartDataAvg);
            GuiViewUtils.initializeStatisticTextSwitcher(avgStatisticData, getActivity());
            maxStatisticData = getView().findViewById(R.id.statisticsBarChartDataMax);
            GuiViewUtils.initializeStatisticTextSwitcher(maxStatisticData, getActivity());
        } else {
            getView().findViewById(R.id.statisticsBarChartLegendLayout).setVisibility(View.GONE);
        }
        // Created last because the animations constructor reads resources, which needs the
        // fragment attached to its activity.
        animations = getAnimations();
    }

    /**
     * Maps an x position to its label in xValues. Positions below 0 or at or beyond the list size
     * give an empty label.
     */
    public class XAxisValueFormatter extends ValueFormatter {

        public XAxisValueFormatter() {
        }

        @Override
        public String getFormattedValue(float value) {
            StringBuilder xLabel = new StringBuilder();

            if (value >= 0 && value < getXValues().size()) {
                // The cast truncates, so a centred group label at 3.5 shows xValues[3].
                xLabel.append(xValues.get((int) value));
            }
            return xLabel.toString();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sets visibility straight from the time unit and the checkbox states, without animation,
        // so the layouts match them on every resume.
        if (ETimeUnit.WEEK == getSelectedTimeUnit()) {
            getView().findViewById(R.id.statisticsLegendWeekLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.statisticsBarChartDataSelectionCompareWithLayout).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.statisticsLegendMonthLayout).setVisibility(View.GONE);

            if (checkboxShowPrevious.isChecked()) {
                getView().findViewById(R.id.statisticsBarChartLegendPreviousHeader).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.statisticsBarChartLegendPreviousLayout).setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the space reserved, matching the hide
                // animations, which also end in INVISIBLE.
                getView().findViewById(R.id.statisticsBarChartLegendPreviousHeader).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.statisticsBarChartLegendPreviousLayout).setVisibility(View.INVISIBLE);
            }

            if (checkboxShowNext.isChecked()) {
                getView().findViewById(R.id.statisticsBarChartLegendNextHeader).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.statisticsBarChartLegendNextLayout).setVisibility(View.VISIBLE);
            } else {
                getView().findViewById(R.id.statisticsBarChartLegendNextHeader).setVisibility(View.INVISIBLE);
                getView().findViewById(R.id.statisticsBarChartLegendNextLayout).setVisibility(View.INVISIBLE);
            }
        } else {
            getView().findViewById(R.id.statisticsLegendWeekLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.statisticsBarChartDataSelectionCompareWithLayout).setVisibility(View.GONE);
            getView().findViewById(R.id.statisticsLegendMonthLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateTimeSelectionChanged() {
        // Animates unless a subclass turns legend animations off through
        // isLegendAnimationsEnabled.
        updateTimeSelectionChanged(isLegendAnimationsEnabled());
    }

    private void updateTimeSelectionChanged(final boolean animate) {
        // The legend is refreshed first. The labels are then rebuilt from scratch: seven for a
        // week, one per day for a month.
        updateLegend();
        final long timeStart = ((IStatisticActivity) getActivity()).getPeriodStart();
        xValues.clear();

        if (ETimeUnit.WEEK == getSelectedTimeUnit()) {

            // Labels start from the period's first day, so a week starting on a Wednesday gives
            // Wed through Tue. Dots are removed because some locales' short day names end with
            // one, such as German "Mo.".
            final Calendar calendar = DateTimeUtils.getCalendar(timeStart);

            // set labels from day name
            for (int i = 0; i < 7; i++) {
                xValues.add(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()).replace(".", ""));
                calendar.add(Calendar.DATE, 1);
            }

            // switch date values view
            if (animate) {
                animations.playShowWeekAnimations();
            }
        } else {

            final Calendar calendar = DateTimeUtils.getCalendar(timeStart);

            // set date labels
            for (int i = 1; i <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                xValues.add(String.valueOf(i));
            }

            // switch date values view
            if (animate) {
                animations.playShowMonthAnimations();
            }
        }
    }

    @Override
    public void updateGraph() {
        updateGraph(true);
    }

    private void updateGraph(final boolean loadCurrentData) {

        // Skipped while initialising. If nothing has built the labels yet, they are built here
        // without animation, because later steps index into them.
        if (!isOnInit()) {

            if (xValues.isEmpty()) {
                updateTimeSelectionChanged(false);
            }

            // cancel running task, if available
            if (asyncDataLoadTask != null && asyncDataLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
                asyncDataLoadTask.cancel(false);
            }

            final IStatisticActivity statisticActivity = (IStatisticActivity) getActivity();
            // The period bounds are read now, on the UI thread, and fixed in the task.
            asyncDataLoadTask = new AsyncDataLoadTask(statisticActivity.getPeriodStart(), statisticActivity.getPeriodEnd());

            // Current data is loaded only when asked for. After a checkbox toggle this list can be
            // empty, for example when the last box is unchecked; the task then reloads current
            // data only if nothing is cached.
            List<ELoadDataType> loadDataTypes = new ArrayList<>();

            if (loadCurrentData) {
                loadDataTypes.add(ELoadDataType.CURRENT);
            }

            // Comparison weeks apply to week mode only. In month mode the checkbox states are
            // ignored, and onResume hides the compare row.
            if (checkboxShowPrevious.isChecked() && getSelectedTimeUnit() == ETimeUnit.WEEK) {
                loadDataTypes.add(ELoadDataType.PREVIOUS);
            }

            if (checkboxShowNext.isChecked() && getSelectedTimeUnit() == ETimeUnit.WEEK) {
                loadDataTypes.add(ELoadDataType.NEXT);
            }

            // The pool executor lets a new load start while a cancelled one is still running,
            // which is why mainDataSets is accessed under a lock.
            asyncDataLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loadDataTypes.toArray(new ELoadDataType[loadDataTypes.size()]));
        }
    }

    private void performChartUpdate(final BarData data) {
        // Sets up the chart library's utilities with the activity context before any axis sizes
        // are computed.
        Utils.init(getActivity());

        final long timeStart = ((IStatisticActivity) getActivity()).getPeriodStart();

        // calculate height for y axis
        final YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMinimum(getDefaultYStartValue());
        float yAxisMaxHeight = getYAxisStepWidth() * 4;
        float maxValue = getMaxYValueFromDataSets(data);

        // With no positive value, for example after an empty load, the axis gets four steps and
        // four labels: 20 with the default step of 5.
        if (maxValue <= 0) {
            leftAxis.setLabelCount(4);
            yAxisMaxHeight = getYAxisStepWidth() * 4;
        } else {

            // Rounds up to the next multiple of the step above maxValue. 12.3 becomes 12.3 + (5 -
            // 0.3) = 17, then 17 - 17 % 5 = 15; 10 becomes 15; 100 becomes 105.
            yAxisMaxHeight = maxValue + (getYAxisStepWidth() - (maxValue - (int) maxValue));
            yAxisMaxHeight = yAxisMaxHeight - (yAxisMaxHeight % getYAxisStepWidth());
            int stepCount = (int) yAxisMaxHeight / getYAxisStepWidth();
            int labelCount = stepCount;

            // keep the number of y axis labels at 25 or below
            int temporaryMultiplicator = 0;

            // Above 25 steps, the label interval grows in tens until at most 25 labels remain. A
            // maximum of 200 gives an axis of 205 and 41 steps; interval 10 gives ceil(20.5) = 21
            // labels, and the axis becomes 21 * 10 = 210.
            if (stepCount > 25) {
                int step = 10;

                while (labelCount > 25) {
                    temporaryMultiplicator += step;
                    labelCount = (int) Math.ceil(yAxisMaxHeight / temporaryMultiplicator);
                }
            } else if (stepCount < 25 && yAxisMaxHeight < 25) {
                labelCount = (int) yAxisMaxHeight;
                temporaryMultiplicator = 1;
            }

            // Recomputed only when the label count changed. An axis of 105 has 21 steps, takes
            // neither branch, and keeps 21 labels and a top of 105.
            if (labelCount != stepCount) {
                yAxisMaxHeight = labelCount * temporaryMultiplicator;
            }

            leftAxis.setLabelCount(labelCount);
        }

        leftAxis.setAxisMaximum(yAxisMaxHeight);
        // The formatter receives the final top value so that it can show the unit text at that
        // label.
        leftAxis.setValueFormatter(getYAxisBarEntryFormatter(yAxisMaxHeight));

        // The data is set before the x axis is sized and grouped, because the grouping below works
        // on the chart's data.
        chart.setData(data);

        final XAxis xAxis = chart.getXAxis();
        xAxis.removeAllLimitLines();

        // set number of displayed steps for x axis
        int xItems = 0;

        if (getSelectedTimeUnit() == ETimeUnit.WEEK) {
            // Week mode labels each of the 7 days. Month mode asks for one label per day, but
            // granularity 2 keeps at least two days between the labels shown.
            xAxis.setGranularity(0);
            xItems = 7;
            xAxis.setLabelCount(xItems);
        } else {
            xItems = DateTimeUtils.getCalendar(DateTimeUtils.getCalendarForDatePart(timeStart)).getActualMaximum(Calendar.DAY_OF_MONTH);
            xAxis.setLabelCount(xItems);
            xAxis.setGranularity(2);
        }

        // Decides which bars carry value text, using the current labels list, before the text
        // colour and size are applied to all sets.
        updateValueFormatterForMaxYValues(data);
        data.setValueTextColor(getResources().getColor(R.color.color_black));
        data.setValueTextSize(10);

        // update min, max and avg information
        StatisticData statisticData = getStatisticDataFromDataset(data);

        // The subclass may return null, which leaves the previous readouts in place.
        if (statisticData != null) {
            minStatisticData.setText(statisticData.getMin());
            avgStatisticData.setText(statisticData.getAvg());
            maxStatisticData.setText(statisticData.getMax());
        }

        // With n sets each bar is 0.92 / n wide, so a group is 0.08 + n * (0.92 / n + 0) = 1.0 x
        // units. groupBars from 0 puts day i's group between i and i + 1, and seven days span 7.0.
        float groupSpace = 0.08f;
        float barSpace = 0f;
        float barWidth = 0.92f;

        if (data.getDataSetCount() > 1) {
            xAxis.setCenterAxisLabels(true);
            barWidth = barWidth / Integer.valueOf(data.getDataSetCount()).floatValue();
            data.setBarWidth(barWidth);
            data.groupBars(0f, groupSpace, barSpace);
            xAxis.setAxisMaximum(data.getGroupWidth(groupSpace, barSpace) * Integer.valueOf(xItems).floatValue());
        } else {
            // A single set needs no grouping: one bar per x position and labels that are not
            // centred.
            xAxis.setAxisMaximum(Integer.valueOf(xItems).floatValue());
            xAxis.setCenterAxisLabels(false);
        }

        // Recalculates the chart's bounds after grouping has moved the entries. animateY redraws
        // as it runs; otherwise invalidate triggers the redraw.
        chart.notifyDataSetChanged();

        if (isDataAnimated()) {
            chart.animateY(getResources().getInteger(android.R.integer.config_longAnimTime));
        } else {
            chart.invalidate();
        }
    }

    @Override
    protected void initChart() {
        // Styling done once. Touch, zoom, drag and highlighting are all off, so the chart only
        // displays data, and the empty no-data text leaves a blank area while loading.
        final YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setAxisMinimum(0);
        leftAxis.setAxisLineColor(getResources().getColor(R.color.color_statistic_axis));
        leftAxis.setAxisLineWidth(1);
        leftAxis.setTextColor(getResources().getColor(R.color.color_statistic_axis));
        leftAxis.setTextSize(10);

        chart.getAxisRight().setEnabled(false);

        final XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(getResources().getColor(R.color.color_statistic_axis));
        xAxis.setAxisLineWidth(1);
        xAxis.setTextColor(getResources().getColor(R.color.color_statistic_axis));
        xAxis.setTextSize(10);
        xAxis.setDrawGridLines(false);
        // The x formatter reads xValues on each draw, so new labels appear at the next redraw
        // without installing a new formatter.
        xAxis.setValueFormatter(new XAxisValueFormatter());

        chart.getAxisRight().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setScaleEnabled(false);
        chart.setTouchEnabled(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setDragEnabled(false);
        chart.setHighlightPerDragEnabled(false);
        chart.setHighlightFullBarEnabled(false);
        chart.setNoDataText("");
        chart.setDescription(null);
        chart.setDrawGridBackground(false);
        chart.setBackgroundColor(getResources().getColor(R.color.color_white));
    }

    /**
     * Picks a unit divisor for a maximum in milliseconds: days above four days, hours above four
     * hours, minutes otherwise. A null argument or null maximum counts as 0 and gives minutes. For
     * 5 hours, 18,000,000 ms exceeds 4 * 3,600,000 = 14,400,000, so the hour factor is returned.
     */
    public int getTimeFactorForMaxValue(final ChartStatisticEntries.SingleChartStatisticEntries statisticEntries) {
        float longTimeMaxValueCurrent = 0f;

        if (statisticEntries != null && statisticEntries.getMaxValue() != null) {
            longTimeMaxValueCurrent = statisticEntries.getMaxValue().getValue().floatValue();
        }
        int multiplicator = TIME_FACTOR_MINUTES;

        if (longTimeMaxValueCurrent > 4 * TIME_FACTOR_DAYS) {
            multiplicator = TIME_FACTOR_DAYS;
        } else if (longTimeMaxValueCurrent > 4 * TIME_FACTOR_HOURS) {
            multiplicator = TIME_FACTOR_HOURS;
        }
        return multiplicator;
    }

    /**
     * Min is the smallest positive y across all sets, and max is the largest set maximum. Zero
     * bars count for neither min nor average. For sets [2, 0, 4] and [6]: min 2, max 6, set
     * averages 3 and 6, overall average 4.5.
     */
    private StatisticData getStatisticDataFromDataset(final BarData data) {
        float minValue = 0f;
        float avgValue = 0f;
        float maxValue = 0f;

        int dataSetEntriesTotal = 0;
        for (int i = 0; i < data.getDataSetCount(); i++) {

            // Only a concrete BarDataSet exposes its entry list. Other implementations are
            // skipped.
            if (data.getDataSetByIndex(i) instanceof BarDataSet) {
                final BarDataSet barDataSet = (BarDataSet) data.getDataSetByIndex(i);
                if (barDataSet.getEntryCount() > 0 && barDataSet.getYMax() > 0) {

                    dataSetEntriesTotal++;
                    if (maxValue < barDataSet.getYMax()) {
                        maxValue = barDataSet.getYMax();
                    }

                    double totalDayValue = 0.0d;
                    int totalEntries = 0;
                    for (final BarEntry barEntry : barDataSet.getValues()) {

                        if (barEntry.getY() > 0) {

                            // A minValue of 0 means "not yet set", so the first positive y is
                            // always taken.
                            if (minValue > barEntry.getY() || minValue == 0) {
                                minValue = barEntry.getY();
                            }
                            totalDayValue += barEntry.getY();
                            totalEntries++;
                        }
                    }
                    // Each data set's average is averaged again across the sets that have a
                    // positive maximum. Sets with no positive value are left out of both the count
                    // and the mean.
                    avgValue += totalDayValue / totalEntries;
                }
            }
        }

        // If no set had a positive value, all three values stay 0 when they are formatted.
        if (dataSetEntriesTotal > 0) {
            avgValue = avgValue / dataSetEntriesTotal;
        }
        return getFormattedStatisticOverviewData(minValue, avgValue, maxValue);
    }

    /**
     * For each label position i, looks at entry i of every set and keeps the one with the greatest
     * x; the first with a positive x wins when none is larger. Week mode collects that entry's y
     * for every position where it is positive. Month mode keeps only the single largest such y.
     * The formatter then labels only bars whose value is in this list, so a month shows only its
     * peak value.
     */
    protected void updateValueFormatterForMaxYValues(final BarData data) {
        final List<Float> maxYForIndex = new ArrayList<>();
        BaseBarEntryFormatter valueFormatter = getXAxisBarEntryFormatter();

        for (int i = 0; i < xValues.size(); i++) {

            float maxXValue = 0;
            BarEntry xEntry = null;

            for (int j = 0; j < data.getDataSetCount(); j++) {

                // update shown bar values - to set formatted y value on bar entry
                IBarDataSet barDataSet = data.getDataSetByIndex(j);
                // Every set gets the same formatter instance, so its one-label-per-value record
                // covers all sets together.
                barDataSet.setValueFormatter(valueFormatter);

                if (barDataSet.getEntryForIndex(i) != null) {
                    float xValue = barDataSet.getEntryForIndex(i).getX();

                    if ((xEntry == null && xValue > 0) || maxXValue < xValue) {
                        xEntry = barDataSet.getEntryForIndex(i);
                        maxXValue = xValue;
                    }
                }
            }
            if (xEntry != null && xEntry.getY() > 0) {

                if (maxYForIndex.isEmpty() || getSelectedTimeUnit() == ETimeUnit.WEEK) {
                    maxYForIndex.add(xEntry.getY());
                } else if (maxYForIndex.get(0) < xEntry.getY()) {
                    maxYForIndex.clear();
                    maxYForIndex.add(xEntry.getY());
                }
            }
        }
        // Setting the list also clears the record of labelled bars, so the next draw assigns
        // labels afresh.
        valueFormatter.setEntryList(maxYForIndex);
    }

    /**
     * Week mode fills three legend groups: first titles for the previous week, second titles for
     * the current period, third titles for the next week. An empty title hides its text with GONE.
     * Month mode is handled by updateMonthLegend.
     */
    protected void updateLegend() {
        final LegendData legendData = getLegendData();

        if (getSelectedTimeUnit() == ETimeUnit.WEEK) {

            final TextView dataSetTextPrevious_1 = getView().findViewById(R.id.statisticsBarChartLegendPreviousText_1);
            if (StringUtils.isNotEmpty(legendData.getFirstTitle_1())) {
                dataSetTextPrevious_1.setVisibility(View.VISIBLE);
                dataSetTextPrevious_1.setText(legendData.getFirstTitle_1());
            } else {
                dataSetTextPrevious_1.setVisibility(View.GONE);
            }

            // The comparison groups follow their checkbox, using INVISIBLE so the layout does not
            // shift.
            getView().findViewById(R.id.statisticsBarChartLegendPreviousLayout).setVisibility(
                checkboxShowPrevious.isChecked() ? View.VISIBLE : View.INVISIBLE);
            final TextView dataSetTextPrevious_2 = getView().findViewById(R.id.statisticsBarChartLegendPreviousText_2);

            if (StringUtils.isNotEmpty(legendData.getFirstTitle_2())) {
                dataSetTextPrevious_2.setVisibility(View.VISIBLE);
                dataSetTextPrevious_2.setText(legendData.getFirstTitle_2());
            } else {
                dataSetTextPrevious_2.setVisibility(View.GONE);
            }

            final TextView dataSetTextNext_1 = getView().findViewById(R.id.statisticsBarChartLegendNextText_1);
            if (StringUtils.isNotEmpty(legendData.getThirdTitle_1())) {
                dataSetTextNext_1.setVisibility(View.VISIBLE);
                dataSetTextNext_1.setText(legendData.getThirdTitle_1());
            } else {
                dataSetTextNext_1.setVisibility(View.GONE);
            }

            final TextView dataSetTextNext_2 = getView().findViewById(R.id.statisticsBarChartLegendNextText_2);
            if (StringUtils.isNotEmpty(legendData.getThirdTitle_2())) {
                dataSetTextNext_2.setVisibility(View.VISIBLE);
                dataSetTextNext_2.setText(legendData.getThirdTitle_2());
            } else {
                dataSetTextNext_2.setVisibility(View.GONE);
            }

            getView().findViewById(R.id.statisticsBarChartLegendNextLayout).setVisibility(
                checkboxShowNext.isChecked() ? View.VISIBLE : View.INVISIBLE);
            final TextView dataSetTextCurrent_1 = getView().findViewById(R.id.statisticsBarChartLegendCurrentText_1);
            if (StringUtils.isNotEmpty(legendData.getSecondTitle_1())) {
                dataSetTextCurrent_1.setVisibility(View.VISIBLE);
                dataSetTextCurrent_1.setText(legendData.getSecondTitle_1());
            } else {
                dataSetTextCurrent_1.setVisibility(View.GONE);
            }

            final TextView dataSetTextCurrent_2 = getView().findViewById(R.id.statisticsBarChartLegendCurrentText_2);
            if (StringUtils.isNotEmpty(legendData.getSecondTitle_2())) {
                dataSetTextCurrent_2.setVisibility(View.VISIBLE);
                dataSetTextCurrent_2.setText(legendData.getSecondTitle_2());
            } else {
                dataSetTextCurrent_2.setVisibility(View.GONE);
            }

            final TextView dataSetTextCurrentHours_1 = getView().findViewById(R.id.statisticsBarChartLegendCurrentText_1);
            if (StringUtils.isNotEmpty(legendData.getSecondTitle_1())) {
                dataSetTextCurrentHours_1.setVisibility(View.VISIBLE);
                dataSetTextCurrentHours_1.setText(legendData.getSecondTitle_1());
            } else {
                dataSetTextCurrentHours_1.setVisibility(View.GONE);
            }

            final TextView dataSetTextCurrentHours_2 = getView().findViewById(R.id.statisticsBarChartLegendCurrentText_2);
            if (StringUtils.isNotEmpty(legendData.getSecondTitle_2())) {
                dataSetTextCurrentHours_2.setVisibility(View.VISIBLE);
                dataSetTextCurrentHours_2.setText(legendData.getSecondTitle_2());
            } else {
                dataSetTextCurrentHours_2.setVisibility(View.GONE);
            }
        } else {
            updateMonthLegend(legendData);
        }
    }

    /**
     * Month mode shows up to four entries, taken from the second and third titles; the first
     * titles are not used. Each visible entry takes the drawable at its position if the array is
     * long enough. With a shorter array from getMonthLegendDrawables, later entries keep whatever
     * drawable they already had.
     */
    protected void updateMonthLegend(final LegendData legendData) {
        final int[] legendDataDrawables = getMonthLegendDrawables();
        final TextView dataSetText_1 = getView().findViewById(R.id.statisticsBarChartLegendDataSetText_1);
        if (StringUtils.isNotEmpty(legendData.getSecondTitle_1())) {
            dataSetText_1.setVisibility(View.VISIBLE);

            if (legendDataDrawables.length > 0) {
                dataSetText_1.setCompoundDrawablesWithIntrinsicBounds(legendDataDrawables[0], 0, 0, 0);
            }
            dataSetText_1.setText(legendData.getSecondTitle_1());
        } else {
            dataSetText_1.setVisibility(View.GONE);
        }

        final TextView dataSetText_2 = getView().findViewById(R.id.statisticsBarChartLegendDataSetText_2);
        if (StringUtils.isNotEmpty(legendData.getSecondTitle_2())) {
            dataSetText_2.setVisibility(View.VISIBLE);

            if (legendDataDrawables.length > 1) {
                dataSetText_2.setCompoundDrawablesWithIntrinsicBounds(legendDataDrawables[1], 0, 0, 0);
            }
            dataSetText_2.setText(legendData.getSecondTitle_2());
        } else {
            dataSetText_2.setVisibility(View.GONE);
        }

        final TextView dataSetText_3 = getView().findViewById(R.id.statisticsBarChartLegendDataSetText_3);
        if (StringUtils.isNotEmpty(legendData.getThirdTitle_1())) {
            dataSetText_3.setVisibility(View.VISIBLE);

            if (legendDataDrawables.length > 2) {
                dataSetText_3.setCompoundDrawablesWithIntrinsicBounds(legendDataDrawables[2], 0, 0, 0);
            }
            dataSetText_3.setText(legendData.getThirdTitle_1());
        } else {
            dataSetText_3.setVisibility(View.GONE);
        }

        final TextView dataSetText_4 = getView().findViewById(R.id.statisticsBarChartLegendDataSetText_4);
        if (StringUtils.isNotEmpty(legendData.getThirdTitle_2())) {
            dataSetText_4.setVisibility(View.VISIBLE);

            if (legendDataDrawables.length > 3) {
                dataSetText_4.setCompoundDrawablesWithIntrinsicBounds(legendDataDrawables[3], 0, 0, 0);
            }
            dataSetText_4.setText(legendData.getThirdTitle_2());
        } else {
            dataSetText_4.setVisibility(View.GONE);
        }
    }

    /**
     * Called on the background thread for each requested period; PREVIOUS and NEXT get bounds
     * shifted by seven days. A null result is tolerated: comparison weeks are skipped, and a null
     * current result falls back to the cached sets.
     */
    protected abstract BarData loadChartData(final long timeStart, final long timeEnd, final ELoadDataType loadDataType);

    /**
     * Supplies the formatter for bar value text. The same instance is installed on every set at
     * each update.
     */
    protected abstract BaseBarEntryFormatter getXAxisBarEntryFormatter();

    /**
     * Turns the raw min, average and max into readout text. Returning null leaves the readouts
     * unchanged.
     */
    protected abstract StatisticData getFormattedStatisticOverviewData(final float statisticMinValue, final float statisticAvgValue,
        final float statisticMaxValue);

    /**
     * Read on every time selection change, before the labels are rebuilt. Empty titles hide their
     * legend entries.
     */
    protected abstract LegendData getLegendData();

    /**
     * Hook for custom legend animations. It is called once, in onActivityCreated.
     */
    protected BaseStatisticAnimations getAnimations() {
        return new BaseStatisticAnimations();
    }

    /**
     * By default shows whole numbers, with the unit text at the axis top.
     */
    protected ValueFormatter getYAxisBarEntryFormatter(final float maxYValue) {
        return new YAxisFormatter(maxYValue);
    }

    /**
     * The y axis rounding unit. performChartUpdate rounds the axis top to a multiple of it, and an
     * empty chart gets four steps.
     */
    protected int getYAxisStepWidth() {
        return 5;
    }

    protected boolean isLegendAnimationsEnabled() {
        return true;
    }

    protected boolean isShowMaxMinAverageView() {
        return true;
    }

    protected boolean isDataAnimated() {
        return true;
    }

    /**
     * Null until onCreateView has run.
     */
    protected BarChart getChart() {
        return chart;
    }

    /**
     * Previous-week sets alternate between colours 0 and 1 by index; index 3 gives 3 % 2 = 1. Data
     * sets that are not a BarDataSet keep their colour.
     */
    protected void setPreviousDataSetColors(final IBarDataSet barDataSet, final int dataSetReference) {
        if (barDataSet instanceof BarDataSet) {
            final BarDataSet barEntry = (BarDataSet) barDataSet;
            final int prevColorId = DEFAULT_BAR_COLOR_RESOURCE_IDS[0 + dataSetReference % 2];
            barEntry.setColor(getResources().getColor(prevColorId));
        }
    }

    /**
     * Next-week sets alternate between colours 4 and 5; index 2 gives 4 + 0 = 4.
     */
    protected void setNextDataSetColors(final IBarDataSet barDataSet, final int dataSetReference) {
        if (barDataSet instanceof BarDataSet) {
            final BarDataSet barEntry = (BarDataSet) barDataSet;
            final int nextColorId = DEFAULT_BAR_COLOR_RESOURCE_IDS[(4 + dataSetReference % 2)];
            barEntry.setColor(getResources().getColor(nextColorId));
        }
    }

    /**
     * Current sets alternate between colours 2 and 3; index 1 gives 2 + 1 = 3.
     */
    protected void setCurrentDataSetColors(final IBarDataSet barDataSet, final int dataSetReference) {
        if (barDataSet instanceof BarDataSet) {
            final BarDataSet barEntry = (BarDataSet) barDataSet;
            final int nextColorId = DEFAULT_BAR_COLOR_RESOURCE_IDS[2 + dataSetReference % 2];
            barEntry.setColor(getResources().getColor(nextColorId));
        }
    }

    /**
     * Returns the static array itself, so a change to it affects every instance.
     */
    protected int[] getBarColors() {
        return DEFAULT_BAR_COLOR_RESOURCE_IDS;
    }

    protected int[] getMonthLegendDrawables() {
        return DEFAULT_MONTH_LEGEND_TEXT_VIEW_DRAWABLE_IDS;
    }

    /**
     * A different child needs all of its data, current included. The labels depend only on time,
     * so they are kept.
     */
    @Override
    protected void updateChildSelectionChanged(final Child child) {
        updateGraph(true);
    }

    /**
     * The periods a task can load. CURRENT is the selected period; PREVIOUS and NEXT are shifted
     * by one week.
     */
    public enum ELoadDataType {
        CURRENT,
        PREVIOUS,
        NEXT;
    }

    /**
     * All six titles default to empty, so any title not set stays hidden. Week mode maps first,
     * second and third to previous, current and next; month mode uses only second and third.
     */
    public static class LegendData {
        private String firstTitle_1 = "";
        private String firstTitle_2 = "";
        private String secondTitle_1 = "";
        private String secondTitle_2 = "";
        private String thirdTitle_1 = "";
        private String thirdTitle_2 = "";

        public String getFirstTitle_1() {
            return firstTitle_1;
        }

        public void setFirstTitle_1(String firstTitle_1) {
            this.firstTitle_1 = firstTitle_1;
        }

        public String getFirstTitle_2() {
            return firstTitle_2;
        }

        public void setFirstTitle_2(String firstTitle_2) {
            this.firstTitle_2 = firstTitle_2;
        }

        public String getThirdTitle_1() {
            return thirdTitle_1;
        }

        public void setThirdTitle_1(String thirdTitle_1) {
            this.thirdTitle_1 = thirdTitle_1;
        }

        public String getThirdTitle_2() {
            return thirdTitle_2;
        }

        public void setThirdTitle_2(String thirdTitle_2) {
            this.thirdTitle_2 = thirdTitle_2;
        }

        public String getSecondTitle_1() {
            return secondTitle_1;
        }

        public void setSecondTitle_1(String secondTitle_1) {
            this.secondTitle_1 = secondTitle_1;
        }

        public String getSecondTitle_2() {
            return secondTitle_2;
        }

        public void setSecondTitle_2(String secondTitle_2) {
            this.secondTitle_2 = secondTitle_2;
        }
    }

    /**
     * Loads on a pool thread and draws on the UI thread. The period bounds are fixed at
     * construction, so a later time change does not alter a load already in progress.
     */
    private class AsyncDataLoadTask extends AsyncTask<ELoadDataType, Void, BarData> {
        private final long currentStartTime;
        private final long currentEndTime;

        AsyncDataLoadTask(final long currentStartTime, final long currentEndTime) {
            this.currentStartTime = currentStartTime;
            this.currentEndTime = currentEndTime;
        }

        @Override
        protected BarData doInBackground(final ELoadDataType... dataLoadTypes) {

            // Starts empty. With no selected child it is returned empty.
            BarData barChartDataSet = new BarData();

            if (getSelectedChild() != null) {
                // A set makes the membership checks independent of order and duplicates.
                final Set<ELoadDataType> loadDataTypes = new HashSet<>();
                loadDataTypes.addAll(Arrays.asList(dataLoadTypes));

                // Current data is reloaded when it is requested or when nothing is cached.
                // Toggling a compare checkbox passes only PREVIOUS or NEXT, so the cached current
                // sets are reused. It is loaded first, so the compared periods take its unit.
                final BarData currentBarChartDataSet = loadDataTypes.contains(ELoadDataType.CURRENT) || mainDataSets.isEmpty()
                    ? loadChartData(currentStartTime, currentEndTime, ELoadDataType.CURRENT) : null;

                if (loadDataTypes.contains(ELoadDataType.PREVIOUS)) {

                    // Shifts both bounds back by 7 * 86,400,000 ms. Only sets with a positive
                    // maximum are kept, and each is coloured by its own index within this period's
                    // data.
                    BarData previousGraphData = loadChartData(currentStartTime - 7 * DateUtils.DAY_IN_MILLIS,
                        currentEndTime - 7 * DateUtils.DAY_IN_MILLIS, ELoadDataType.PREVIOUS);

                    // create data sets for bar chart
                    if (previousGraphData != null) {

                        for (int i = 0; i < previousGraphData.getDataSetCount(); i++) {

                            IBarDataSet dataSet = previousGraphData.getDataSetByIndex(i);

                            if (dataSet.getYMax() > 0) {
                                barChartDataSet.addDataSet(dataSet);
                                setPreviousDataSetColors(dataSet, i);
                            }
                        }
                    }
                }

                // Next-week sets are held aside and appended after the current ones, so groups
                // read previous, current, next.
                final List<IBarDataSet> nextDataSet = new ArrayList<>();

                if (loadDataTypes.contains(ELoadDataType.NEXT)) {

                    final BarData nextGraphData = loadChartData(currentStartTime + 7 * DateUtils.DAY_IN_MILLIS,
                        currentEndTime + 7 * DateUtils.DAY_IN_MILLIS, ELoadDataType.NEXT);

                    if (nextGraphData != null) {

                        for (int i = 0; i < nextGraphData.getDataSetCount(); i++) {

                            IBarDataSet dataSet = nextGraphData.getDataSetByIndex(i);

                            if (dataSet.getYMax() > 0) {
                                nextDataSet.add(dataSet);
                                setNextDataSetColors(dataSet, i);
                            }
                        }
                    }
                }

                // Counts the comparison sets. With none, every current set is kept even if it is
                // all zero, so the chart still has bars; with comparison sets present, all-zero
                // current sets are dropped.
                int previousDataSetSize = barChartDataSet.getDataSetCount();
                int totalDisplayedValueSets = previousDataSetSize + nextDataSet.size();

                // The cache is replaced only when fresh current data arrived. Otherwise the cached
                // sets are appended unchanged, with the colours they were given before.
                synchronized (mainDataSets) {
                    if (currentBarChartDataSet != null) {

                        mainDataSets.clear();

                        for (int i = 0; i < currentBarChartDataSet.getDataSetCount(); i++) {

                            IBarDataSet dataSet = currentBarChartDataSet.getDataSetByIndex(i);

                            if (totalDisplayedValueSets == 0 || dataSet.getYMax() > 0) {
                                mainDataSets.add(dataSet);
                                barChartDataSet.addDataSet(dataSet);
                                setCurrentDataSetColors(dataSet, i);
                            }
                        }
                    } else {
                        for (final IBarDataSet dataSet : mainDataSets) {
                            barChartDataSet.addDataSet(dataSet);
                        }
                    }
                }

                // Appended last, after the current sets.
                for (final IBarDataSet dataSet : nextDataSet) {
                    barChartDataSet.addDataSet(dataSet);
                }
            }
            return barChartDataSet;
        }

        @Override
        protected void onPostExecute(BarData result) {
            // Runs on the UI thread, and only if the task was not cancelled.
            AbstractBaseStatisticBarChartFragment.this.performChartUpdate(result);
        }
    }

    /**
     * Readout text for min, max and average. Each value starts empty.
     */
    public static class StatisticData {
        private String min = "";
        private String max = "";
        private String avg = "";

        public void setMin(final String min) {
            this.min = min;
        }

        public String getMin() {
            return min;
        }

        public void setMax(final String max) {
            this.max = max;
        }

        public String getMax() {
            return max;
        }

        public String getAvg() {
            return avg;
        }

        public void setAvg(final String avg) {
            this.avg = avg;
        }

        @Override
        public String toString() {
            return "[Min: " + min + "; Max: " + max + "; Avg " + avg + "]";
        }
    }

    /**
     * Shows each y label as a truncated integer, so 12.7 shows as 12. The label equal to the axis
     * top shows the unit string from getYAxisUnitResourceId instead.
     */
    private class YAxisFormatter extends ValueFormatter {
        private final float maxValue;

        YAxisFormatter(final float maxValue) {
            this.maxValue = maxValue;
        }

        @Override
        public String getFormattedValue(float value) {
            String stringValue = String.valueOf((int) value);

            if (maxValue == value) {
                stringValue = getString(getYAxisUnitResourceId());
            }
            return stringValue;
        }
    }

    /**
     * Labels only bars whose value appears in the list from updateValueFormatterForMaxYValues, and
     * at most one bar per distinct value. Subclasses turn a value into text.
     */
    public abstract class BaseBarEntryFormatter extends ValueFormatter {

        private List<Float> entryList;
        /**
         * Maps each labelled value to the bar that claimed it. Cleared whenever a new list is set.
         */
        private final Map<Float, BarEntry> shownEntries = new HashMap<>();

        protected BaseBarEntryFormatter() {
        }

        @Override
        public String getFormattedValue(float value) {
            String stringValue = "";

            if (entryList != null) {

                for (final Float entryValue : entryList) {

                    // Unboxing makes this a numeric comparison. labelOnce hands each distinct value
                    // to the first bar that shows it; later bars with the same value stay blank.
                    if (entryValue == value) {
                        stringValue = formattedValue(entryValue);
                    }
                }
            }
            return stringValue;
        }

        @Override
        public String getBarLabel(final BarEntry barEntry) {
            return labelOnce(barEntry.getY(), barEntry);
        }

        @Override
        public String getBarStackedLabel(final float value, final BarEntry stackedEntry) {
            return labelOnce(value, stackedEntry);
        }

        /**
         * Gives the label to the first bar that asks for a value and empty text to any other bar
         * with that value; the owning bar gets its label again on later draws. With two bars of 6
         * and 6 in the list, the first drawn shows its text and the second shows nothing. Values
         * not in the list give empty text and are not recorded.
         */
        private String labelOnce(final float value, final BarEntry owner) {
            final BarEntry shownEntry = shownEntries.get(value);
            if (shownEntry != null) {
                return shownEntry == owner ? formattedValue(value) : "";
            }
            final String label = getFormattedValue(value);
            if (!label.isEmpty()) {
                shownEntries.put(value, owner);
            }
            return label;
        }

        public void setEntryList(final List<Float> entryList) {
            this.entryList = entryList;
            shownEntries.clear();
        }

        protected abstract String formattedValue(final float entryValue);
    }

    /**
     * An inner class, so it reads the fragment's views and legendAnimatorSet. Week/month switches
     * share that one set; the comparison legend fades build a new local set on each call.
     */
    protected class BaseStatisticAnimations {

        protected final int ANIMATION_DURATION;

        public BaseStatisticAnimations() {
            // The duration comes from the platform's medium animation time, read once at
            // construction.
            ANIMATION_DURATION = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        }

        protected void playShowWeekAnimations() {
            // A switch still running is cancelled first. Its cancel callbacks set the final
            // visibility for that earlier switch before this one starts.
            if (legendAnimatorSet != null && legendAnimatorSet.isRunning()) {
                legendAnimatorSet.cancel();
                legendAnimatorSet = null;
            }

            legendAnimatorSet = new AnimatorSet();
            legendAnimatorSet.setInterpolator(new AccelerateInterpolator());
            legendAnimatorSet.setDuration(ANIMATION_DURATION);

            final View weekLayout = getView().findViewById(R.id.statisticsLegendWeekLayout);
            final View compareWithLayout = getView().findViewById(R.id.statisticsBarChartDataSelectionCompareWithLayout);
            final View monthLayout = getView().findViewById(R.id.statisticsLegendMonthLayout);

            final Animator showWeek = ObjectAnimator.ofFloat(weekLayout, "alpha", 0F, 1F);
            // The week layouts become visible as the fade-in starts, so the alpha change can be
            // seen. The month layout is removed only when the fade ends or is cancelled, so it
            // stays in place while it fades out.
            showWeek.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    weekLayout.setVisibility(View.VISIBLE);
                    compareWithLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    monthLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    monthLayout.setVisibility(View.GONE);
                }
            });

            final Animator showCompareWith = ObjectAnimator.ofFloat(compareWithLayout, "alpha", 0F, 1F);
            final Animator hideMonth = ObjectAnimator.ofFloat(monthLayout, "alpha", 1F, 0F);

            // All three alpha animations run together, with the set's duration and interpolator.
            legendAnimatorSet.play(showWeek).with(showCompareWith).with(hideMonth);
            legendAnimatorSet.start();
        }

        protected void playShowMonthAnimations() {

            if (legendAnimatorSet != null && legendAnimatorSet.isRunning()) {
                legendAnimatorSet.cancel();
                legendAnimatorSet = null;
            }

            legendAnimatorSet = new AnimatorSet();
            legendAnimatorSet.setInterpolator(new AccelerateInterpolator());
            legendAnimatorSet.setDuration(ANIMATION_DURATION);

            final View weekLayout = getView().findViewById(R.id.statisticsLegendWeekLayout);
            final View compareWithLayout = getView().findViewById(R.id.statisticsBarChartDataSelectionCompareWithLayout);
            final View monthLayout = getView().findViewById(R.id.statisticsLegendMonthLayout);

            final Animator showMonth = ObjectAnimator.ofFloat(monthLayout, "alpha", 0F, 1F);
            // The month layout is shown at the start. The week layouts are removed only at the end
            // or on cancel, after they have faded out.
            showMonth.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    monthLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    weekLayout.setVisibility(View.GONE);
                    compareWithLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    weekLayout.setVisibility(View.GONE);
                    compareWithLayout.setVisibility(View.GONE);
                }
            });

            final Animator hideWeek = ObjectAnimator.ofFloat(weekLayout, "alpha", 1F, 0F);
            final Animator hideShowCompareWith = ObjectAnimator.ofFloat(compareWithLayout, "alpha", 1F, 0F);

            legendAnimatorSet.play(showMonth).with(hideWeek).with(hideShowCompareWith);
            legendAnimatorSet.start();
        }

        /**
         * Fades the previous-week header and layout in together; both are made visible when the
         * animation starts.
         */
        protected void playShowPreviousWeekLegend() {

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.setDuration(ANIMATION_DURATION);

            final View chartLegendPreviousHeader = getView().findViewById(R.id.statisticsBarChartLegendPreviousHeader);
            final View chartLegendPreviousLayout = getView().findViewById(R.id.statisticsBarChartLegendPreviousLayout);

            final Animator layoutAnimation = ObjectAnimator.ofFloat(chartLegendPreviousLayout, "alpha", 0F, 1F);
            layoutAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    chartLegendPreviousHeader.setVisibility(View.VISIBLE);
                    chartLegendPreviousLayout.setVisibility(View.VISIBLE);
                }
            });

            animatorSet.play(layoutAnimation).with(ObjectAnimator.ofFloat(chartLegendPreviousHeader, "alpha", 0F, 1F));

            animatorSet.start();
        }

        protected void playHidePreviousWeekLegend() {

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.setDuration(ANIMATION_DURATION);

            final View chartLegendPreviousHeader = getView().findViewById(R.id.statisticsBarChartLegendPreviousHeader);
            final View chartLegendPreviousLayout = getView().findViewById(R.id.statisticsBarChartLegendPreviousLayout);

            // Ends with INVISIBLE, not GONE, so the legend keeps its space, as onResume and
            // updateLegend also do.
            final Animator layoutAnimation = ObjectAnimator.ofFloat(chartLegendPreviousLayout, "alpha", 1F, 0F);
            layoutAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    chartLegendPreviousHeader.setVisibility(View.INVISIBLE);
                    chartLegendPreviousLayout.setVisibility(View.INVISIBLE);
                }
            });

            animatorSet.play(layoutAnimation).with(ObjectAnimator.ofFloat(chartLegendPreviousHeader, "alpha", 1F, 0F));

            animatorSet.start();
        }

        /**
         * Same fade-in as for the previous week, applied to the next-week header and layout.
         */
        protected void playShowNextWeekLegend() {

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.setDuration(ANIMATION_DURATION);

            final View chartLegendNextHeader = getView().findViewById(R.id.statisticsBarChartLegendNextHeader);
            final View chartLegendNextLayout = getView().findViewById(R.id.statisticsBarChartLegendNextLayout);

            final Animator layoutAnimation = ObjectAnimator.ofFloat(chartLegendNextLayout, "alpha", 0F, 1F);
            layoutAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    chartLegendNextHeader.setVisibility(View.VISIBLE);
                    chartLegendNextLayout.setVisibility(View.VISIBLE);
                }
            });

            animatorSet.play(layoutAnimation).with(ObjectAnimator.ofFloat(chartLegendNextHeader, "alpha", 0F, 1F));

            animatorSet.start();
        }

        protected void playHideNextWeekLegend() {

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator());
            animatorSet.setDuration(ANIMATION_DURATION);

            final View chartLegendNextHeader = getView().findViewById(R.id.statisticsBarChartLegendNextHeader);
            final View chartLegendNextLayout = getView().findViewById(R.id.statisticsBarChartLegendNextLayout);

            // Fades the next-week legend out and leaves it INVISIBLE when the animation ends.
            final Animator layoutAnimation = ObjectAnimator.ofFloat(chartLegendNextLayout, "alpha", 1F, 0F);
            layoutAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    chartLegendNextHeader.setVisibility(View.INVISIBLE);
                    chartLegendNextLayout.setVisibility(View.INVISIBLE);
                }
            });

            animatorSet.play(layoutAnimation).with(ObjectAnimator.ofFloat(chartLegendNextHeader, "alpha", 1F, 0F));

            animatorSet.start();
        }
    }
}
