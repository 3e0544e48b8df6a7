/*
 * Draws percentile reference curves with a child's own measurements on top in a line chart.
 * updateGraph runs on resume, on time-range change and on child change. It loads the curves
 * through a subclass hook, turns them into line data sets and appends the child's first data set.
 * It then derives the Y axis minimum, maximum and label count from the values and the step width,
 * and sets the X range. Formatters are set on every update, while styling is applied once per
 * chart. Subclasses supply the layout, the data sources, the default Y start, the unit label and
 * the step width.
 */
package de.quamerix.bcare.activities.fragments.statistics.percentile;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.Utils;

import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionTabFragment;
import de.quamerix.bcare.activities.statistics.IStatisticActivity;
import de.quamerix.bcare.activities.statistics.PercentileStatisticActivity;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.data.db.definition.TableDefinitionChildPercentileDefinitions;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.services.statistics.ServicePercentileStatistics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class PercentileBaseStatisticFragment extends AbstractBaseChildSelectionTabFragment
{
    /**
     * getLineData labels data set i with entry i, so the percentile map must yield no more than
     * five lists, in this order.
     */
    private static final int[] PERCENTILE_LINES_LEGEND = {R.string.statistic_text_percentile_first, R.string.statistic_text_percentile_second, R.string.statistic_text_percentile_median,
                                                          R.string.statistic_text_percentile_third, R.string.statistic_text_percentile_fourth};

    private LineChart          chart;
    /**
     * Cleared in onActivityCreated so that initChart styles the chart again after the activity is
     * recreated.
     */
    private boolean            isChartInitialized      = false;
    /**
     * Both stay 0 until updateTimeSelectionChanged copies the period from the activity.
     */
    private long               periodStart             = 0;
    private long               periodEnd               = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Retaining the instance keeps the period fields across configuration changes, and the
        // chart reference is refreshed from the new view here.
        setRetainInstance(true);

        View v = inflater.inflate(getLayoutResourceId(), container, false);
        this.chart = (LineChart) v.findViewById(getGraphLayoutId());

        TextView tv = (TextView) v.findViewById(R.id.statisticTextPercentileWhatsTheMeaningOfText);
        // The explanation string contains HTML markup, which fromHtml turns into styled text.
        tv.setText(Html.fromHtml(getString(R.string.statistic_text_percentile_whats_the_meaning_of)));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        isChartInitialized = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Redraws on every resume, so data changed elsewhere shows up.
        updateGraph();
    }

    private void updateGraph()
    {
        // Initialises the chart library's display metrics before any chart work.
        Utils.init(getActivity());

        final ServicePercentileStatistics sps = new ServicePercentileStatistics(getActivity());
        // The cast requires the host to be a PercentileStatisticActivity. A null time unit selects
        // whole-range mode: child data is loaded with a 0..0 period and the Y axis uses the
        // step-width logic.
        final PercentileStatisticActivity parent = (PercentileStatisticActivity) getActivity();
        final LineData percentileData = getLineData(getPercentileDefinitionData(sps));
        final LineData childLineData;

        if (parent.getSelectedTimeUnit() == null) {

            childLineData = getChildData(sps, 0, 0);
        }
        else {

            childLineData = getChildData(sps, this.periodStart, this.periodEnd);
        }

        // Only the child's first set is used. Appended last, it becomes the final data set, which
        // the maxY comparison below relies on.
        if (0 < childLineData.getDataSetCount()) {

            percentileData.addDataSet(childLineData.getDataSetByIndex(0));
        }

        if (null == this.chart) // chart may have been reset, so look it up again
        {
            this.chart = (LineChart) getView().findViewById(getGraphLayoutId());
        }

        if (null != this.chart) {
            YAxis yLeftAxis = this.chart.getAxisLeft();

            if (parent.getSelectedTimeUnit() == null) {

                if (0 < childLineData.getDataSetCount() && 0 < childLineData.getDataSetByIndex(0).getYMin() &&
                    childLineData.getDataSetByIndex(0).getYMin() < getDefaultYStartValue()) {

                    // Example with step 2: the child minimum 43.3 is below a default of 45, the
                    // remainder is 1.3 and the axis starts at 42.
                    float remainder = childLineData.getDataSetByIndex(0).getYMin() % getYAxisStepWidth();
                    // start the axis at the step below the child's minimum value
                    yLeftAxis.setAxisMinimum(childLineData.getDataSetByIndex(0).getYMin() - remainder);
                }
                else {
                    // set start Y-value from hard coded default
                    yLeftAxis.setAxisMinimum(getDefaultYStartValue());
                }
            }
            else {
                float valueYStart = 0;

                if (1 < percentileData.getDataSetCount()) {

                    // The first set is the lowest percentile curve and gives the candidate start.
                    // With fewer than two sets the start stays 0.
                    valueYStart = percentileData.getDataSetByIndex(0).getYMin();
                }

                // start the axis at the even value below the lowest shown value
                if (0 < childLineData.getDataSetCount() && 0 < childLineData.getDataSetByIndex(0).getYMin() && childLineData.getDataSetByIndex(0).getYMin() < valueYStart) {

                    // Example: a child minimum of 3.7 gives remainder 1.7, so the axis starts at
                    // 2.
                    float remainder = childLineData.getDataSetByIndex(0).getYMin() % 2;
                    yLeftAxis.setAxisMinimum(childLineData.getDataSetByIndex(0).getYMin() - remainder);
                }
                else if (0 < valueYStart) {

                    float remainder = valueYStart % 2;
                    yLeftAxis.setAxisMinimum(valueYStart - remainder);
                }
                else {
                    // axis Y-min-value starts from 0
                    yLeftAxis.setAxisMinimum(0);
                }
            }

            float maxY = 0;

            // Takes the larger maximum of the last two sets. With child data these are the top
            // percentile curve and the child; without it they are the two top curves.
            if (percentileData.getDataSetByIndex(percentileData.getDataSetCount() - 2).getYMax() > percentileData.getDataSetByIndex(percentileData.getDataSetCount() - 1).getYMax())
                maxY = percentileData.getDataSetByIndex(percentileData.getDataSetCount() - 2).getYMax();
            else
                maxY = percentileData.getDataSetByIndex(percentileData.getDataSetCount() - 1).getYMax();

            // calculate Y-max-value and label count of the axis
            int maxLabelCount = 0;
            float maxYAxisValue = 0;

            if (parent.getSelectedTimeUnit() == null) {

                // round Y-max value up to the next step and add one more step
                float remain = maxY % getYAxisStepWidth();

                if (remain > 0)
                    maxY = maxY + (getYAxisStepWidth() - remain);

                maxYAxisValue = maxY + getYAxisStepWidth();
                int diff = (int) (maxYAxisValue - yLeftAxis.getAxisMinimum());
                maxLabelCount = (diff / getYAxisStepWidth()) - 2;

                int step = getYAxisStepWidth();
                // Exits when the label spacing ceil(diff / labels) is even and there are at most
                // 25 labels; otherwise it grows the step and recomputes. Example with step 2, min
                // 44 and max 102: diff is 58 and there are 27 labels, giving spacing 3. The step
                // becomes 4, giving 15 labels and max 104; the next spacing is 4, so it stops.
                do {
                    double labelcount = Math.ceil((float) diff / maxLabelCount);

                    if (labelcount % 2 == 0 && maxLabelCount <= 25) {

                        break;
                    }

                    // odd steps grow by one, even steps double
                    if (step % 2 == 0)
                        step = step + step;
                    else
                        step = step + 1;

                    // adapt max-Y-value and max label count by new step
                    maxLabelCount = (int) Math.ceil((float) diff / step);

                    // The maximum is rebuilt from the minimum plus whole steps and then bumped up
                    // to an even value.
                    maxYAxisValue = (int) yLeftAxis.getAxisMinimum() + (maxLabelCount * step);

                    if (maxYAxisValue % 2 != 0)
                        maxYAxisValue = maxYAxisValue + maxYAxisValue % 2;

                } while (maxLabelCount > 6);
            }
            else {

                if (0 < maxY) {
                    // One label per unit of height, rounded up to even. Example: maxY 9.3 and min
                    // 2 give 8.3, raised to 9.3; height 9, so 9 labels and max 11.
                    double diff = maxY - yLeftAxis.getAxisMinimum() + 1f;

                    if (0 != diff % 2)
                        diff = diff + 1;

                    int height = (int) diff;

                    maxLabelCount = height;
                    diff = yLeftAxis.getAxisMinimum() % 2;
                    maxYAxisValue = height + (yLeftAxis.getAxisMinimum() - (float) diff);
                }
                else {

                    // With no positive maximum, a fixed 0..10 range with 10 labels is used.
                    maxYAxisValue = 10;
                    maxLabelCount = 10;
                }
            }

            // set value count for the y-axis
            yLeftAxis.setLabelCount(maxLabelCount);
            yLeftAxis.setAxisMaximum(maxYAxisValue);

            if (parent.getSelectedTimeUnit() == null && getYAxisStepWidth() > 1) {

                // Example with step 5: max 120 and 13 labels give yMin 120 - 75 = 45. The current
                // minimum 45 exceeds 40, so the axis drops to 40.
                int yMin = (int) yLeftAxis.getAxisMaximum() - (getYAxisStepWidth() * (yLeftAxis.getLabelCount() + 2));

                if ((int) yLeftAxis.getAxisMinimum() > (yMin - getYAxisStepWidth())) {

                    yLeftAxis.setAxisMinimum(yMin - getYAxisStepWidth());
                }
            }

            // show the unit instead of the top y-axis value
            yLeftAxis.setValueFormatter(new YAxisFormatter(maxYAxisValue));
            // The library draws value texts only while the visible entries stay below this count,
            // so the curve labels from DataSetFormatter appear.
            this.chart.setMaxVisibleValueCount(percentileData.getEntryCount() + 1);

            // add line chart data
            this.chart.setData(percentileData);

            // set formatting of x-axis values
            XAxis xAxis = this.chart.getXAxis();
            xAxis.setValueFormatter(new XAxisValueFormatter());

            // Month view uses X from 0 to 31; otherwise 0 to 24.
            if (parent.getSelectedTimeUnit() == ETimeUnit.MONTH) {

                xAxis.setAxisMaximum(31);
                xAxis.setLabelCount(31);
                xAxis.setAxisMinimum(0);
            }
            else {

                xAxis.setAxisMaximum(24);
                xAxis.setLabelCount(24);
                xAxis.setAxisMinimum(0);
            }

            // set additional chart settings, which must done only once for initialization
            if (!this.isChartInitialized) {

                // Runs after setData on the first update, because styling changes the axes and
                // chart that already hold the data.
                initChart();
                this.isChartInitialized = true;
            }

            // Recomputes ranges from the new data and axes, then redraws.
            this.chart.notifyDataSetChanged();
            this.chart.invalidate();
        }
    }

    /**
     * Builds one grey data set per map value, with values drawn but labelled only at their
     * maximum. In whole-range mode every entry is copied. Otherwise only the entries at the
     * current month and the next month are kept, moved to X 0 and 31, giving a straight line
     * across the month axis. The Entry objects from the map are changed in place.
     */
    public LineData getLineData(Map<TableDefinitionChildPercentileDefinitions.EChildPercentileColumn, List<Entry>> percentileData)
    {
        final PercentileStatisticActivity parent = (PercentileStatisticActivity) getActivity();
        LineData data = new LineData();

        int color = getResources().getColor(R.color.color_statistic_percentile_default);
        int idx = 0;
        int month = parent.getCurrentMonth();

        for (List<Entry> entries : percentileData.values()) {

            // The label is just the index, because initChart hides the legend.
            LineDataSet dataSet = new LineDataSet(new ArrayList<Entry>(), "" + idx);
            data.addDataSet(dataSet);

            dataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            dataSet.setColor(color);
            dataSet.setValueTextSize(10f);
            dataSet.setValueTextColor(color);
            dataSet.setDrawValues(true);
            dataSet.setDrawCircles(false);
            Entry entryFirst = null, entrySecond = null;


            for (Entry e : entries) {
                if (parent.getSelectedTimeUnit() == null) {

                    dataSet.addEntry(e);
                }
                else {

                    // map the current and the next month onto the start and end of the month axis
                    if (e.getX() == month) {
                        e.setX(0);
                        entryFirst = e;
                    }
                    else if (e.getX() == month + 1) {
                        e.setX(31);
                        entrySecond = e;
                    }
                }
            }
            // A set lacking either endpoint stays empty.
            if (entryFirst != null && entrySecond != null) {
                dataSet.addEntry(entryFirst);
                dataSet.addEntry(entrySecond);
            }


            ++idx;
        }

        for (int i = 0; i < data.getDataSetCount(); ++i) {

            ILineDataSet set = data.getDataSetByIndex(i);

            // Each curve shows its legend name only at points equal to its own maximum.
            set.setValueFormatter(new DataSetFormatter(set.getYMax(), getString(PERCENTILE_LINES_LEGEND[i])));
        }

        return data;
    }

    /**
     * Copies the period from the host before redrawing; the cast needs only IStatisticActivity.
     */
    public void updateTimeSelectionChanged()
    {
        final IStatisticActivity parent = (IStatisticActivity) getActivity();

        this.periodStart = parent.getPeriodStart();
        this.periodEnd = parent.getPeriodEnd();

        updateGraph();
    }

    /**
     * Labels every even X value, so repeated formatting passes give the same labels. A fresh
     * formatter is set on each updateGraph.
     */
    private static class XAxisValueFormatter extends ValueFormatter
    {
        @Override
        public String getFormattedValue(float value)
        {
            if (0 == (Math.round(value) % 2))
                return String.valueOf((int) value);
            else
                return "";
        }

    }

    /**
     * Non-static because it reads strings and the unit hook from the fragment.
     */
    private class YAxisFormatter extends ValueFormatter
    {
        private final float maxValue;

        YAxisFormatter(float maxValue)
        {
            this.maxValue = maxValue;
        }

        @Override
        public String getFormattedValue(float value)
        {
            String strValue;

            if (this.maxValue == value)
                strValue = getString(getYAxisUnitResourceId());
            else
                strValue = String.valueOf((int) value);

            return strValue;
        }
    }

    /**
     * Returns the label for the value equal to the set's maximum and an empty string for every
     * other value.
     */
    private static class DataSetFormatter extends ValueFormatter
    {
        private final float  maxValue;
        private final String strValue;

        DataSetFormatter(float maxValue, String label)
        {
            this.maxValue = maxValue;
            this.strValue = label;
        }

        @Override
        public String getFormattedValue(float value)
        {
            if (this.maxValue != value)
                return "";

            return this.strValue;
        }
    }

    /**
     * One-time styling: left axis and bottom X axis coloured, right axis, legend, touch, drag and
     * scaling off, and empty no-data and description texts.
     */
    private void initChart()
    {
        // Y-Axis
        YAxis yAxisValues = this.chart.getAxisLeft();
        yAxisValues.setAxisLineColor(getResources().getColor(R.color.color_statistic_axis));
        yAxisValues.setAxisLineWidth(1);
        yAxisValues.setTextColor(getResources().getColor(R.color.color_statistic_axis));
        yAxisValues.setTextSize(10f);
        this.chart.getAxisRight().setEnabled(false);

        // X-Axis
        XAxis xAxis = this.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(getResources().getColor(R.color.color_statistic_axis));
        xAxis.setAxisLineWidth(1);
        xAxis.setTextColor(getResources().getColor(R.color.color_statistic_axis));
        xAxis.setTextSize(10f);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.removeAllLimitLines();
        xAxis.setAxisMinimum(0);
        this.chart.getAxisRight().setEnabled(false);

        // no legend for chart
        this.chart.getLegend().setEnabled(false);

        this.chart.setTouchEnabled(false); // no touch events on the chart
        this.chart.setDragEnabled(false); // no dragging on the chart
        this.chart.setScaleEnabled(false);
        this.chart.setDrawGridBackground(false);
        this.chart.setBackgroundColor(getResources().getColor(R.color.color_white));
        this.chart.setNoDataText(""); // disable displaying text if there are no values for statistic
        // reset description for the chart
        Description desc = new Description();
        desc.setText("");
        this.chart.setDescription(desc);
    }

    protected int getYAxisStepWidth()
    {
        // Default step for the Y axis logic; the height and weight subclasses override it with 2
        // and 1.
        return 5;
    }

    /**
     * Forces updateGraph to look the chart up again in this fragment's view.
     */
    @Override
    protected void updateChildSelectionChanged(Child child)
    {
        // reset chart
        this.chart = null;
        // Redraws for the new child, whom the subclass data hooks read through getSelectedChild.
        updateGraph();
    }

    protected abstract int getLayoutResourceId();

    protected abstract int getGraphLayoutId();

    /**
     * Maps each percentile column to its curve points; the map's iteration order decides which
     * legend name each curve gets.
     */
    protected abstract Map<TableDefinitionChildPercentileDefinitions.EChildPercentileColumn, List<Entry>> getPercentileDefinitionData(ServicePercentileStatistics servicePercentileStatistics);

    /**
     * Y axis start in whole-range mode when the child's minimum is not lower.
     */
    protected abstract int getDefaultYStartValue();

    /**
     * Called with 0 and 0 when no time unit is selected.
     */
    protected abstract LineData getChildData(ServicePercentileStatistics servicePercentileStatistics, long periodStart, long periodEnd);

    /**
     * String shown instead of the top Y axis value.
     */
    protected abstract int getYAxisUnitResourceId();
}
