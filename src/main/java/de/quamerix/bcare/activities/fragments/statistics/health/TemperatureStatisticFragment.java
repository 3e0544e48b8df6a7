/*
 * Shows a child's temperature readings as a line chart, with temperature along the X axis and a 0
 * to 24 scale on the left axis. onCreateView reads the temperature unit setting, writes the legend
 * text and loads seven day colors. updateTimeSelectionChanged copies the period from the hosting
 * activity and wires six day checkboxes, each labelled with a date before the period start.
 * Ticking a box edits selectedDates and calls updateGraph. updateGraph asks ServiceTaskStatistics
 * for LineData built from the child, the period, the ticked day offsets and the colors, and styles
 * the chart through initChart once per activity creation.
 */
package de.quamerix.bcare.activities.fragments.statistics.health;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

import de.quamerix.bcare.activities.fragments.settings.SettingsUnitsFragment;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.AbstractRhythmStatisticFragment;
import de.quamerix.bcare.activities.statistics.IStatisticActivity;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.services.statistics.ServiceTaskStatistics;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TemperatureStatisticFragment extends AbstractBaseStatisticFragment {

	private LineChart				chart					= null;
	/**
	 * Reset in onActivityCreated, so the first updateGraph after the activity is created styles
	 * the new chart view. The retained instance keeps its fields, but the view is rebuilt.
	 */
	private boolean					isChartInitialized		= false;
	/**
	 * Read in onCreateView and compared only with the METRIC and US ids. Both the legend text and
	 * initChart treat every other id as Kelvin.
	 */
	private int						unitType;

	/**
	 * Both stay 0 until updateTimeSelectionChanged copies the activity's period. updateGraph
	 * passes them unchanged to the statistics service.
	 */
	private long         			periodStart				= 0L;
    private long         			periodEnd				= 0L;
	/**
	 * Holds the offsets, -1 to -6, of the days ticked in the checkboxes, in the order they were
	 * ticked. It keeps its contents when the period changes.
	 */
	private List<Integer> 			selectedDates			= new ArrayList<Integer>();
	private final List<Integer> 	dayColors           	= new ArrayList<Integer>();


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance, and with it the period and the ticked days, survives activity
        // recreation. onCreateView still runs again and builds a new view and chart.
        setRetainInstance(true);
		View rootView = inflater.inflate(R.layout.fragment_statistic_line_chart, container, false);
		this.chart = (LineChart) rootView.findViewById(R.id.statisticsLineChart);
		rootView.findViewById(R.id.statisticsLineChartDayLegendLayout).setVisibility(View.VISIBLE);
		TextView textXAxisLegendText = (TextView) rootView.findViewById(R.id.statisticsLineChartXAxisLegendText);
		textXAxisLegendText.setVisibility(View.VISIBLE);
		// The legend text and the chart's temperature range depend on this setting. Any unit id
		// other than METRIC or US falls through to Kelvin.
		unitType = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(
				"USER_SETTING_UNIT_TEMPERATURE_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());

		if (unitType == SettingsUnitsFragment.EUnitType.METRIC.getId()) {
			textXAxisLegendText.setText(getString(R.string.settings_text_temperature_celsius) + " ("
					+ getString(R.string.text_medicine_celsius)
					+ ")");
		} else if (unitType == SettingsUnitsFragment.EUnitType.US.getId()) {
			textXAxisLegendText.setText(getString(R.string.settings_text_temperature_fahrenheit) + " ("
					+ getString(R.string.text_medicine_fahrenheit)
					+ ")");
		} else {
			textXAxisLegendText.setText(getString(R.string.settings_text_temperature_kelvin) + " ("
					+ getString(R.string.text_medicine_kelvin)
					+ ")");
		}

		// The list is cleared first because a retained instance runs onCreateView again. Without
		// the clear, each rebuild would append seven more colors.
		dayColors.clear();
		dayColors.add(getResources().getColor(R.color.color_statistic_chart_line_health_temperature_legend_color_1));
		dayColors.add(getResources().getColor(R.color.color_statistic_chart_line_health_temperature_legend_color_2));
		dayColors.add(getResources().getColor(R.color.color_statistic_chart_line_health_temperature_legend_color_3));
		dayColors.add(getResources().getColor(R.color.color_statistic_chart_line_health_temperature_legend_color_4));
		dayColors.add(getResources().getColor(R.color.color_statistic_chart_line_health_temperature_legend_color_5));
		dayColors.add(getResources().getColor(R.color.color_statistic_chart_line_health_temperature_legend_color_6));
		dayColors.add(getResources().getColor(R.color.color_statistic_chart_line_health_temperature_legend_color_7));

		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isChartInitialized = false;
	}

    @Override
    public void onResume() {
        super.onResume();
        updateGraph();
    }

	@Override
	public void updateGraph() {
        // Gives the chart library's unit conversions a Context before any axis is set up.
        Utils.init(getActivity());

        ServiceTaskStatistics statisticService = new ServiceTaskStatistics(getActivity());
		// A new service is created on each call. Until updateTimeSelectionChanged has run, the
		// period passed here is 0 to 0.
		LineData data = statisticService.getTemperatureData(getSelectedChild(), periodStart, periodEnd, selectedDates, dayColors);

        // Falls back to the activity's view hierarchy when the field is still null. If neither
        // lookup finds the chart, the data is loaded but not shown.
        if (this.chart == null) {
            this.chart = (LineChart) getActivity().findViewById(R.id.statisticsLineChart);
        }

		if (this.chart != null) {
            // The left axis range, label count and formatter are applied on every update, not only
            // in initChart. The formatter follows the device's 12 or 24 hour setting.
            YAxis leftAxis = this.chart.getAxisLeft();
            leftAxis.setAxisMinimum(0f);
			leftAxis.setLabelCount(24);
			leftAxis.setAxisMaximum(24f);
			leftAxis.setValueFormatter(new AbstractRhythmStatisticFragment.YAxisFormatter(DateFormat.is24HourFormat(getActivity())));

            // The limit is the number of data sets. Charts with more entries than that have their
            // value labels suppressed by the library.
            this.chart.setMaxVisibleValueCount(data.getDataSetCount());
            this.chart.setData(data);

            // initChart needs the chart and unitType to be set. It runs here once, after the first
            // setData.
            if (!isChartInitialized) {
                initChart();
                isChartInitialized = true;
            }

            // notifyDataSetChanged recomputes the axes from the new data, and invalidate then
            // redraws the chart.
            this.chart.notifyDataSetChanged();
            this.chart.invalidate();
        }
	}

    @Override
    public void updateTimeSelectionChanged() {
        // The cast requires the hosting activity to implement IStatisticActivity.
        IStatisticActivity activity = (IStatisticActivity) getActivity();
        periodStart = activity.getPeriodStart();
        periodEnd = activity.getPeriodEnd();

        // date starts at periodStart and moves back one day before each checkbox, so box n shows
        // the date n days earlier. If the period starts on day D, box 1 shows D-1 and box 6 shows
        // D-6.
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(periodStart);
        date.add(Calendar.DAY_OF_YEAR, -1);

		// checkbox day 1
        initChartDayCheckbox(R.id.statisticsLineChartDaySelectionCheckboxDay1, R.id.statisticsLineChartDaySelectionCheckboxLayoutDay1, -1);
		TextView text = (TextView) getView().findViewById(R.id.statisticsLineChartDaySelectionCheckboxTextDay1);
		text.setText(DateTimeUtils.getShortDate(date));

		// checkbox day 2
        date.add(Calendar.DAY_OF_YEAR, -1);
        // The last argument is the offset stored in selectedDates. It matches the date written
        // into this box's label.
        initChartDayCheckbox(R.id.statisticsLineChartDaySelectionCheckboxDay2, R.id.statisticsLineChartDaySelectionCheckboxLayoutDay2, -2);
		text = (TextView) getView().findViewById(R.id.statisticsLineChartDaySelectionCheckboxTextDay2);
		text.setText(DateTimeUtils.getShortDate(date));

		// checkbox day 3
        date.add(Calendar.DAY_OF_YEAR, -1);
        initChartDayCheckbox(R.id.statisticsLineChartDaySelectionCheckboxDay3, R.id.statisticsLineChartDaySelectionCheckboxLayoutDay3, -3);
        text = (TextView) getView().findViewById(R.id.statisticsLineChartDaySelectionCheckboxTextDay3);
		text.setText(DateTimeUtils.getShortDate(date));

		// checkbox day 4
        date.add(Calendar.DAY_OF_YEAR, -1);
        initChartDayCheckbox(R.id.statisticsLineChartDaySelectionCheckboxDay4, R.id.statisticsLineChartDaySelectionCheckboxLayoutDay4, -4);
        text = (TextView) getView().findViewById(R.id.statisticsLineChartDaySelectionCheckboxTextDay4);
		text.setText(DateTimeUtils.getShortDate(date));

		// checkbox day 5
        date.add(Calendar.DAY_OF_YEAR, -1);
        initChartDayCheckbox(R.id.statisticsLineChartDaySelectionCheckboxDay5, R.id.statisticsLineChartDaySelectionCheckboxLayoutDay5, -5);
        text = (TextView) getView().findViewById(R.id.statisticsLineChartDaySelectionCheckboxTextDay5);
		text.setText(DateTimeUtils.getShortDate(date));

		// checkbox day 6
        date.add(Calendar.DAY_OF_YEAR, -1);
        initChartDayCheckbox(R.id.statisticsLineChartDaySelectionCheckboxDay6, R.id.statisticsLineChartDaySelectionCheckboxLayoutDay6, -6);
        text = (TextView) getView().findViewById(R.id.statisticsLineChartDaySelectionCheckboxTextDay6);
		text.setText(DateTimeUtils.getShortDate(date));

        // Redraws for the new period. selectedDates is left as it was.
        updateGraph();
    }

    /**
     * Ticking a box adds its offset to selectedDates, unticking removes the first matching entry,
     * and either change calls updateGraph. While isOnInit() is true, check changes leave the list
     * and the chart alone. Each call replaces any listener set on the box before.
     */
    private void initChartDayCheckbox(int checkboxResourceId, int layoutResourceId, final int day) {
        final CheckBox checkbox = (CheckBox) getView().findViewById(checkboxResourceId);
		checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isOnInit()) {
                    if (!isChecked) {
                        for (int i = 0; i < selectedDates.size(); i++) {
                            // The Integer is unboxed, so offsets compare by value. remove(i) takes
                            // an int, so it removes by index, not by object.
                            if (selectedDates.get(i) == day) {
                                selectedDates.remove(i);
                                break;
                            }
                        }
                    } else {
                        selectedDates.add(day);
                    }
                    updateGraph();
                }
			}
		});

        getView().findViewById(layoutResourceId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Routes taps on the surrounding layout through setChecked, so the change listener
                // above updates the list.
                checkbox.setChecked(!checkbox.isChecked());
			}
		});
	}
	
	/**
	 * Styles the axes, legend, touch handling and empty texts. updateGraph calls it once per
	 * activity creation, after setData.
	 */
	@Override
	protected void initChart() {
		YAxis leftAxis = chart.getAxisLeft();
		leftAxis.setAxisMinimum(0f);
		leftAxis.setAxisLineColor(getResources().getColor(R.color.color_statistic_axis));
		leftAxis.setAxisLineWidth(1);
		leftAxis.setTextColor(getResources().getColor(R.color.color_statistic_axis));
		leftAxis.setTextSize(10);

		YAxis rightAxis = this.chart.getAxisRight();
		rightAxis.setEnabled(false);

		XAxis xAxis = chart.getXAxis();
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
		xAxis.setAxisLineColor(getResources().getColor(R.color.color_statistic_axis));
		xAxis.setAxisLineWidth(1);
		xAxis.setTextColor(getResources().getColor(R.color.color_statistic_axis));
		xAxis.setTextSize(10);
        xAxis.setAvoidFirstLastClipping(true);
        xAxis.removeAllLimitLines();
        // Temperature runs along the X axis from 34 to 42 degrees Celsius, given in the unit the
        // readings are stored in, with eight labels. A granularity of 0 leaves the label spacing
        // unrestricted.
        boolean celsius = unitType == SettingsUnitsFragment.EUnitType.METRIC.getId();
        boolean fahrenheit = unitType == SettingsUnitsFragment.EUnitType.US.getId();
        // These are 34 and 42 °C in each unit: 34 × 1.8 + 32 = 93.2 °F and 34 + 273.15 = 307.15 K;
        // 42 × 1.8 + 32 = 107.6 °F and 42 + 273.15 = 315.15 K.
        xAxis.setAxisMinimum(celsius ? 34f : fahrenheit ? 93.2f : 307.15f);
        xAxis.setAxisMaximum(celsius ? 42f : fahrenheit ? 107.6f : 315.15f);
        xAxis.setGranularity(0f);
        xAxis.setLabelCount(8);

        this.chart.getAxisRight().setEnabled(false);
		this.chart.getLegend().setEnabled(false);

		// With touch, drag and scale off, the user always sees exactly the axis ranges set here
		// and in updateGraph.
		this.chart.setTouchEnabled(false);
        this.chart.setDragEnabled(false);
        this.chart.setScaleEnabled(false);

        this.chart.setDrawGridBackground(false);
        this.chart.setBackgroundColor(getResources().getColor(R.color.color_white));

		// Empty texts replace the library's default no-data and description labels.
		this.chart.setNoDataText("");
        Description description = new Description();
        description.setText("");
		this.chart.setDescription(description);
	}

	@Override
	protected int getGraphLayoutId() {
		return R.id.statisticsChart;
	}

	/**
	 * Hours, matching the 0 to 24 range that updateGraph sets on the left axis.
	 */
	@Override
	protected int getYAxisUnitResourceId() {
		return (R.string.statistic_text_time_in_hours);
	}

	@Override
	protected int getDefaultYStartValue() {

		return (0);
	}

    /**
     * A change of child redraws with the same period and the same ticked days.
     */
    @Override
    protected void updateChildSelectionChanged(Child child) {
        updateGraph();
    }

    @Override
	public int getToolbarTitleResourceId() {

		return (R.string.settings_text_temperature);
	}

    private static class DataSetFormatter implements IValueFormatter {

        private final float maxValue;
        private final String strValue;

        public DataSetFormatter(float maxValue, String strValue) {
            this.maxValue= maxValue;
            this.strValue = strValue;
        }

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return value != this.maxValue ? "" : this.strValue;
        }
    }

}
