/*
 * Drives the period controls of a statistics screen: previous and next toolbar buttons, a tappable
 * date label that opens a date picker, and the week/month toggle buttons. It keeps the selected
 * period as start and end millisecond timestamps for the current unit (week, month, or day in day
 * mode). Whenever a date is chosen it recomputes both, refreshes the label and arrow visibility,
 * then calls the subclass hook updateOnNewDateSelected if the start changed or a refresh is
 * forced. The constructor looks up views, so the activity's layout must already be set, and
 * setToolbarBehaviour must run before any date is selected because the label and arrows come from
 * the toolbar. onResume performs the first calculation and only afterwards lets toggle changes
 * trigger reloads.
 */
package de.quamerix.bcare.activities.statistics;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import de.quamerix.bcare.activities.AbstractChildSelectionBaseActivity;
import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.fragments.statistics.model.ToggleButtonData;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractDatePickerFragmentDialog;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public abstract class AbstractActivityViewHandler
{
    /**
     * Day mode saves under its own keys, so a handler restores only values saved while in the same
     * mode.
     */
    private static final String SAVED_INSTANCE_STATE_DAY_MODE_PERIOD_START = "de.quamerix.bcare.activities.statistics.SAVED_INSTANCE_STATE_DAY_MODE_PERIOD_START";
    private static final String SAVED_INSTANCE_STATE_DAY_MODE_PERIOD_END = "de.quamerix.bcare.activities.statistics.SAVED_INSTANCE_STATE_DAY_MODE_PERIOD_END";

    private static final String SAVED_INSTANCE_STATE_PERIOD_START = "de.quamerix.bcare.activities.statistics.SAVED_INSTANCE_STATE_PERIOD_START";
    private static final String SAVED_INSTANCE_STATE_PERIOD_END = "de.quamerix.bcare.activities.statistics.SAVED_INSTANCE_STATE_PERIOD_END";

    /**
     * Supplies views, strings, colours and the selected child, whose birthday limits how far back
     * the user can go.
     */
    final private AbstractChildSelectionBaseActivity activity;

    private ImageButton previousButton;
    private ImageButton nextButton;
    private TextSwitcher selectedDateTextView;

    private ToggleButtonOnCheckedChangeListener toggleButtonListener;

    /**
     * Starts as WEEK. The constructor switches it to DAY in day mode, and otherwise the toggle
     * listener changes it.
     */
    protected ETimeUnit selectedTimeUnit = ETimeUnit.WEEK;

    /**
     * Start of the period as computed by calculateStartPeriod. Zero means nothing restored or
     * chosen yet, which onResume treats as today.
     */
    private long mPeriodStart;
    /**
     * Last millisecond of the period's final day (23:59:59.999), set by calculateEndPeriod.
     */
    private long mPeriodEnd;
    /**
     * Week start from the most recent week calculation, reused by the toggle listener when
     * switching back to week mode.
     */
    private long mLastSelectedWeekPeriodStart;
    /**
     * Stays false until the first onResume, so checking toggle buttons during setup does not start
     * a period recalculation.
     */
    private boolean listenerActivated = false;

    /**
     * In day mode the week/month row is hidden, and the second toggle maps to DAY instead of
     * MONTH. Only the keys of the current mode are read from the bundle; missing keys leave the
     * fields at zero, and onResume then falls back to today.
     */
    public AbstractActivityViewHandler(AbstractChildSelectionBaseActivity activity, boolean dayDaySelection, Bundle savedInstanceState)
    {
        this.activity = activity;

        if(dayDaySelection)
        {
            selectedTimeUnit = ETimeUnit.DAY;

            // hide week/month selection
            findViewById(R.id.statisticsBarChartDataTimeSelectionLayout).setVisibility(View.GONE);
        }

        if(savedInstanceState != null)
        {
            if(dayDaySelection)
            {
                if(savedInstanceState.containsKey(SAVED_INSTANCE_STATE_DAY_MODE_PERIOD_START))
                {
                    mPeriodStart = savedInstanceState.getLong(SAVED_INSTANCE_STATE_DAY_MODE_PERIOD_START);
                }
                if(savedInstanceState.containsKey(SAVED_INSTANCE_STATE_DAY_MODE_PERIOD_END))
                {
                    mPeriodEnd = savedInstanceState.getLong(SAVED_INSTANCE_STATE_DAY_MODE_PERIOD_END);
                }
            }
            else
            {
                if(savedInstanceState.containsKey(SAVED_INSTANCE_STATE_PERIOD_START))
                {
                    mPeriodStart = savedInstanceState.getLong(SAVED_INSTANCE_STATE_PERIOD_START);
                }
                if(savedInstanceState.containsKey(SAVED_INSTANCE_STATE_PERIOD_END))
                {
                    mPeriodEnd = savedInstanceState.getLong(SAVED_INSTANCE_STATE_PERIOD_END);
                }
            }
        }

        ToggleButton optionButtonWeek = (ToggleButton) findViewById(R.id.statisticsBarChartDataSelectionButtonWeek);
        ToggleButton optionButtonMonth = (ToggleButton) findViewById(R.id.statisticsBarChartDataSelectionButtonMonth);

        // Both toggles share one listener, which keeps exactly one of them checked and updates
        // selectedTimeUnit.
        toggleButtonListener = new ToggleButtonOnCheckedChangeListener(optionButtonWeek, optionButtonMonth, dayDaySelection ? ETimeUnit.DAY : ETimeUnit.MONTH);
        optionButtonWeek.setOnCheckedChangeListener(getToggleButtonListener());
        optionButtonMonth.setOnCheckedChangeListener(getToggleButtonListener());
    }

    public AbstractActivityViewHandler(AbstractChildSelectionBaseActivity activity, Bundle savedInstanceState)
    {
        this(activity, false, savedInstanceState);
    }

    /**
     * Calendar.add carries into larger fields, so the different fields used for stepping a day all
     * move across month ends. For example, subtracting one DAY_OF_MONTH from 1 March gives the
     * last day of February. Each step is followed by onNewDateSelected, which normalises the
     * result to the start of its period.
     */
    public void setToolbarBehaviour(Toolbar toolbar)
    {
        previousButton = toolbar.findViewById(R.id.statisticButtonPrevious);
        nextButton = toolbar.findViewById(R.id.statisticButtonNext);

        previousButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mPeriodStart);

                if(selectedTimeUnit == ETimeUnit.WEEK)
                {
                    calendar.add(Calendar.WEEK_OF_MONTH, -1);
                }
                else if(selectedTimeUnit == ETimeUnit.DAY)
                {
                    calendar.add(Calendar.DAY_OF_MONTH, -1);
                }
                else
                {
                    calendar.add(Calendar.MONTH, -1);
                }

                onNewDateSelected(calendar);
            }
        });

        selectedDateTextView = toolbar.findViewById(R.id.statisticDate);

        // Setup runs only while the switcher has fewer than two child views, the number a
        // TextSwitcher alternates between, so calling this again does not set it up twice.
        if(selectedDateTextView.getChildCount() < 2)
        {
            GuiViewUtils.initializeToolbarExtensionTextSwitcher(selectedDateTextView, activity);
        }

        selectedDateTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker hides day choice in month mode and opens on the current period start.
                // It is limited to the range from the selected child's birthday up to now, and its
                // result comes back through DateSelectionPicker.onDateSet.
                DateSelectionPicker datePicker = new DateSelectionPicker();
                datePicker.setHideDaySelection(selectedTimeUnit == ETimeUnit.MONTH);
                datePicker.setDefaultDate(DateTimeUtils.getCalendar(mPeriodStart));
                datePicker.setMinimumDate(activity.getSelectedChild().getBirthday().getTimeInMillis());
                datePicker.setMaximumDate(Calendar.getInstance().getTimeInMillis());
                datePicker.show(activity);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(mPeriodStart);

                if(selectedTimeUnit == ETimeUnit.WEEK)
                {
                    calendar.add(Calendar.WEEK_OF_MONTH, 1);
                }
                else if(selectedTimeUnit == ETimeUnit.DAY)
                {
                    calendar.add(Calendar.DAY_OF_YEAR, 1);
                }
                else
                {
                    calendar.add(Calendar.MONTH, 1);
                }

                onNewDateSelected(calendar);
            }
        });
    }

    /**
     * In week mode with a restored start, the recomputed start equals the old one, so the subclass
     * hook is skipped; month and day modes always refresh. listenerActivated is set only after
     * this first calculation.
     */
    public void onResume()
    {
        if(mPeriodStart == 0)
        {
            onNewDateSelected(Calendar.getInstance());
        }
        else
        {
            onNewDateSelected(DateTimeUtils.getCalendar(mPeriodStart));
        }
        listenerActivated = true;
    }

    /**
     * Stores the bounds under the key pair that matches the mode, mirroring how the constructor
     * reads them.
     */
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        if(selectedTimeUnit == ETimeUnit.DAY)
        {
            savedInstanceState.putLong(SAVED_INSTANCE_STATE_DAY_MODE_PERIOD_START, mPeriodStart);
            savedInstanceState.putLong(SAVED_INSTANCE_STATE_DAY_MODE_PERIOD_END, mPeriodEnd);
        }
        else
        {
            savedInstanceState.putLong(SAVED_INSTANCE_STATE_PERIOD_START, mPeriodStart);
            savedInstanceState.putLong(SAVED_INSTANCE_STATE_PERIOD_END, mPeriodEnd);
        }
    }

    public void onNewDateSelected(Calendar selectedDate)
    {
        onNewDateSelected(selectedDate, false);
    }

    /**
     * The label and arrow buttons are always refreshed, but the subclass hook runs only when the
     * start moved or a refresh is forced. For example, in week mode, picking Thursday of the week
     * already shown gives the same start, so the hook is skipped. Month and day modes always call
     * the hook with true.
     */
    public void onNewDateSelected(Calendar selectedDate, boolean refreshWithoutPeriodChange)
    {
        long oldPeriodStart = mPeriodStart;
        mPeriodStart = calculateStartPeriod(selectedDate);
        mPeriodEnd = calculateEndPeriod(mPeriodStart);

        updateTimePeriodText();
        updateTimePeriodSelectionButtons();

        boolean updateForceNeeded = refreshWithoutPeriodChange
                || (selectedTimeUnit == ETimeUnit.MONTH)
                || (selectedTimeUnit == ETimeUnit.DAY);

        if((oldPeriodStart != mPeriodStart) || updateForceNeeded)
        {
            updateOnNewDateSelected(updateForceNeeded);
        }
    }

    /**
     * Week: steps back one day at a time until the locale's first day of the week is reached, so
     * with Monday as first day a Thursday goes back three days. The result is also remembered in
     * mLastSelectedWeekPeriodStart. Day: keeps the date as returned by getCalendarForDatePart.
     * Month: moves to day 1.
     */
    private long calculateStartPeriod(Calendar date)
    {
        long ret;

        Calendar calendar = DateTimeUtils.getCalendarForDatePart(date.getTimeInMillis());

        if(selectedTimeUnit == ETimeUnit.WEEK)
        {
            int firstDayOfWeek = calendar.getFirstDayOfWeek();

            while(calendar.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek)
            {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }

            ret = calendar.getTimeInMillis();

            mLastSelectedWeekPeriodStart = ret;
        }
        else if(selectedTimeUnit == ETimeUnit.DAY)
        {
            ret = calendar.getTimeInMillis();
        }
        else
        {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            ret = calendar.getTimeInMillis();
        }
        return ret;
    }

    /**
     * Week ends six days after its start. Month ends on its actual last day, so February of a leap
     * year ends on the 29th. Day ends on the same day. The time is then pushed to 23:59:59.999 so
     * that the whole last day falls inside the period.
     */
    private long calculateEndPeriod(long startDate)
    {
        Calendar calendar = DateTimeUtils.getCalendar(startDate);

        if(selectedTimeUnit == ETimeUnit.WEEK)
        {
            calendar.add(Calendar.DAY_OF_MONTH, 6);
        }
        else if(selectedTimeUnit == ETimeUnit.MONTH)
        {
            calendar.set(Calendar.DAY_OF_MONTH,
                    calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);

        return calendar.getTimeInMillis();
    }

    /**
     * Week text fills the {0} and {1} placeholders of the resource template with the short start
     * and end dates. Day text is the weekday name plus the short date, and month text is the month
     * name plus the year.
     */
    private void updateTimePeriodText()
    {
        String dateText;

        Calendar calendar = DateTimeUtils.getCalendar(mPeriodStart);

        if(selectedTimeUnit == ETimeUnit.WEEK)
        {
            dateText = getString(R.string.statistic_text_date_from_to).replace("{0}", DateTimeUtils.getShortDate(calendar));
            calendar.setTimeInMillis(mPeriodEnd);
            dateText = dateText.replace("{1}", DateTimeUtils.getShortDate(calendar));
        }
        else if(selectedTimeUnit == ETimeUnit.DAY)
        {
            dateText = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault())
                    + ", "
                    + DateTimeUtils.getShortDate(calendar);
        }
        else
        {
            dateText = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
                    + " "
                    + calendar.get(Calendar.YEAR);
        }

        selectedDateTextView.setText(dateText);
    }

    /**
     * Hides next when the period start has the same week, day or month number as today in the same
     * year, so the user cannot step past the current period. Hides previous when the period end
     * has the same unit number as the child's birthday and its year is not after the birthday
     * year. For example, in month mode with a birthday on 10 March 2023, the March 2023 period
     * shows no previous button.
     */
    public void updateTimePeriodSelectionButtons()
    {
        // MONTH is the default, which covers month mode; the other two units override it below.
        int selectedUnitValue = Calendar.MONTH;

        if(selectedTimeUnit == ETimeUnit.WEEK)
        {
            selectedUnitValue = Calendar.WEEK_OF_YEAR;
        }
        else if(selectedTimeUnit == ETimeUnit.DAY)
        {
            selectedUnitValue = Calendar.DAY_OF_YEAR;
        }

        Calendar selectedCalendar = DateTimeUtils.getCalendar(mPeriodStart);
        Calendar currentCalendar = Calendar.getInstance();

        boolean isCurrentDate = (selectedCalendar.get(selectedUnitValue) == currentCalendar.get(selectedUnitValue))
                && (selectedCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR));

        if(isCurrentDate)
        {
            nextButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            nextButton.setVisibility(View.VISIBLE);
        }

        selectedCalendar.setTimeInMillis(mPeriodEnd);
        currentCalendar = DateTimeUtils.getCalendar(activity.getSelectedChild().getBirthday().getTimeInMillis());

        if((selectedCalendar.get(selectedUnitValue) == currentCalendar.get(selectedUnitValue))
           && selectedCalendar.get(Calendar.YEAR) <= currentCalendar.get(Calendar.YEAR))
        {
            previousButton.setVisibility(View.INVISIBLE);
        }
        else
        {
            previousButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the week toggle in week mode and the second toggle otherwise. A change of checked
     * state goes through the shared listener.
     */
    public void updateToggleButtons()
    {
        if(selectedTimeUnit == ETimeUnit.WEEK)
        {
            ((ToggleButton) findViewById(R.id.statisticsBarChartDataSelectionButtonWeek)).setChecked(true);
        }
        else
        {
            ((ToggleButton) findViewById(R.id.statisticsBarChartDataSelectionButtonMonth)).setChecked(true);
        }
    }

    public ETimeUnit getSelectedTimeUnit()
    {
        return selectedTimeUnit;
    }

    /**
     * Receives true when the caller forced a refresh or the mode is month or day. A false value
     * means only the week start changed.
     */
    protected abstract void updateOnNewDateSelected(boolean refreshWithoutPeriodChange);

    public long getPeriodStart()
    {
        return mPeriodStart;
    }

    public long getPeriodEnd()
    {
        return mPeriodEnd;
    }

    private View findViewById(int id)
    {
        return activity.findViewById(id);
    }

    private Resources getResources()
    {
        return activity.getResources();
    }

    protected ToggleButtonOnCheckedChangeListener getToggleButtonListener()
    {
        return toggleButtonListener;
    }

    private String getString(int resourceId)
    {
        return activity.getString(resourceId);
    }

    /**
     * The chosen date is passed on only if the hosting activity implements IStatisticActivity;
     * otherwise it is dropped.
     */
    public static class DateSelectionPicker extends AbstractDatePickerFragmentDialog
    {
        @Override
        public void onDateSet(Calendar date)
        {
            FragmentActivity activity = getActivity();

            if(activity instanceof IStatisticActivity)
            {
                ((IStatisticActivity)activity).onNewDateSelected(date);
            }
        }
    }

    /**
     * Maps each toggle button to its time unit; the first entry is always WEEK.
     */
    protected class ToggleButtonOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
        private final List<ToggleButtonData> toggleButtonDataArray = new ArrayList<>();

        public ToggleButtonOnCheckedChangeListener(ToggleButton weekButton, ToggleButton monthButton, ETimeUnit thirdButtonTimeUnit)
        {
            toggleButtonDataArray.add(new ToggleButtonData(weekButton, ETimeUnit.WEEK));
            toggleButtonDataArray.add(new ToggleButtonData(monthButton, thirdButtonTimeUnit));
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            // When a button is unchecked while no other button is checked, it is checked again, so
            // the pair never ends with none selected.
            if(!isChecked)
            {
                boolean isAnyOtherCheckedChanged = false;
                for(ToggleButtonData data : toggleButtonDataArray)
                {
                    if((data.getToggleButton() != buttonView) && data.getToggleButton().isChecked())
                    {
                        isAnyOtherCheckedChanged = true;
                        break;
                    }
                }

                if(!isAnyOtherCheckedChanged)
                {
                    // keep at least one toggle button checked
                    buttonView.setChecked(true);
                }
            }
            else
            {
                // Checking one button unchecks the other and gives it the statistic colour. The
                // checked button turns white and sets selectedTimeUnit.
                for(ToggleButtonData data : toggleButtonDataArray)
                {
                    if(data.getToggleButton() != buttonView)
                    {
                        data.getToggleButton().setChecked(false);
                        data.getToggleButton().setTextColor(getResources().getColor(R.color.color_statistic));
                    }
                    else
                    {
                        selectedTimeUnit = data.getTimeUnit();
                        data.getToggleButton().setTextColor(getResources().getColor(R.color.color_white));

                        // If the last week start lies in the same year and month as the current
                        // period start, it is reused, so going from week to month and back returns
                        // to the week shown before. Otherwise the current start is used. For
                        // example, after moving on to June, the remembered May week is ignored and
                        // the week containing 1 June is computed. Both cases force a refresh.
                        Calendar selectedDate = DateTimeUtils.getCalendar(mLastSelectedWeekPeriodStart);
                        Calendar currentDate = DateTimeUtils.getCalendar(mPeriodStart);

                        if(listenerActivated)
                        {
                            if((selectedDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR))
                                    && (selectedDate.get(Calendar.MONTH) == currentDate.get(Calendar.MONTH)))
                            {
                                onNewDateSelected(selectedDate, true);
                            }
                            else
                            {
                                onNewDateSelected(currentDate, true);
                            }
                        }
                    }
                }
            }
        }
    }
}
