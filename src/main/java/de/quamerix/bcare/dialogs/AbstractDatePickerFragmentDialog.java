/*
 * Shows a themed date picker whose start date, allowed range and hidden day column come from the
 * argument bundle, which the public setters fill. onCreateDialog builds the DatePickerDialog
 * without a date listener and installs its own OK and cancel buttons. OK reads the picker and asks
 * validPassedDate; if the date is accepted, it goes through onDateSet(DatePicker, ...) to the
 * abstract onDateSet(Calendar). The alreadyCalled flag, reset on each creation, lets that abstract
 * callback fire at most once per created dialog.
 */
package de.quamerix.bcare.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.Calendar;

/**
 * A date picker
 */
public abstract class AbstractDatePickerFragmentDialog extends AbstractDialog
{
    public static final String DEFAULT_YEAR = "de.quamerix.bcare.dialogs.AbstractDatePickerFragmentDialog.DEFAULT_YEAR";
    public static final String DEFAULT_MONTH = "de.quamerix.bcare.dialogs.AbstractDatePickerFragmentDialog.DEFAULT_MONTH";
    public static final String DEFAULT_DAY_OF_MONTH = "de.quamerix.bcare.dialogs.AbstractDatePickerFragmentDialog.DEFAULT_DAY_OF_MONTH";
    public static final String HIDE_DAY_SELECTION = "de.quamerix.bcare.dialogs.AbstractDatePickerFragmentDialog.HIDE_DAY_SELECTION";

    /**
     * Private keys, written only by setMinimumDate and setMaximumDate.
     */
    private static final String MIN_DATE = "de.quamerix.bcare.activities.adapters.CheckupReminderlistAdapter_old.DatePickerFragmentDialog.MIN_DATE";
    private static final String MAX_DATE = "de.quamerix.bcare.activities.adapters.CheckupReminderlistAdapter_old.DatePickerFragmentDialog.MAX_DATE";

    /**
     * Set after the first delivered date and cleared in onCreateDialog, so a second onDateSet for
     * the same dialog is ignored.
     */
    private boolean alreadyCalled = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        alreadyCalled = false;
        DatePickerDialog dialog;
        int year = 0;
        int month = 0;
        int day = 0;
        long minDate = 0;
        long maxDate = 0;
        boolean hideDaySelection = false;

        if (getArguments() != null)
        {
            // Missing keys read as 0, so without a stored default date the year stays 0 and
            // today's date is used below.
            year = getArguments().getInt(DEFAULT_YEAR);
            month = getArguments().getInt(DEFAULT_MONTH);
            day = getArguments().getInt(DEFAULT_DAY_OF_MONTH);

            if (getArguments().containsKey(MIN_DATE))
            {
                minDate = getArguments().getLong(MIN_DATE);
            }

            if (getArguments().containsKey(MAX_DATE))
            {
                maxDate = getArguments().getLong(MAX_DATE);
            }

            if (getArguments().containsKey(HIDE_DAY_SELECTION))
            {
                hideDaySelection = getArguments().getBoolean(HIDE_DAY_SELECTION);
            }
        }

        // Only the year is tested, so a stored month and day are replaced as well when the year is
        // 0. Calendar months are 0-based, matching DatePicker.
        if (year == 0)
        {
            final Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        if (hideDaySelection == false)
        {
            dialog = new DatePickerDialog(getActivity(), R.style.BCareDialogDateTimePicker, null, year, month, day);
        }
        else
        {
            // An anonymous subclass that hides the day spinner once the platform dialog has built
            // its views.
            dialog = new DatePickerDialog(getActivity(), R.style.BCareDialogDateTimePicker, null, year, month, day)
            {
                @Override
                protected void onCreate(Bundle savedInstanceState)
                {
                    super.onCreate(savedInstanceState);

                    // Looks up the platform id of the day field at run time. In a picker layout
                    // without such a view, the id is 0 or findViewById returns null, and nothing
                    // is hidden.
                    int dayId = getContext().getResources().getIdentifier("android:id/day", null, null);

                    if (dayId != 0)
                    {
                        View dayPicker = findViewById(dayId);

                        if (dayPicker != null)
                        {
                            // hide the day selection, only month and year are needed
                            dayPicker.setVisibility(View.GONE);
                        }
                    }
                }
            };
        }

        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        // set a minimum date as default
        if (minDate <= 0)
        {
            // Without a positive minimum, the floor is 1 January ten years back. Day 1 and month
            // January are set, then 10 years are subtracted, so for a current date in year Y the
            // floor is 1 January of Y-10.
            Calendar calendar = DateTimeUtils.getCurrentDate();
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, Calendar.JANUARY);
            calendar.add(Calendar.YEAR, -10);
            minDate = calendar.getTimeInMillis();
        }

        dialog.getDatePicker().setMinDate(minDate);

        // A maximum of 0 or less sets no upper bound on the picker.
        if (maxDate > 0)
        {
            dialog.getDatePicker().setMaxDate(maxDate);
        }

        // Replaces the positive button; since the dialog has no date listener of its own, this is
        // the only path in this class that delivers a date.
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getActivity().getString(R.string.button_ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                final DatePicker datePicker = ((DatePickerDialog)dialog).getDatePicker();

                int year = datePicker.getYear();
                int month = datePicker.getMonth();
                int day = datePicker.getDayOfMonth();

                // A subclass can reject the date by overriding validPassedDate, in which case
                // neither onDateSet nor the explicit dismiss runs.
                if (validPassedDate(year, month, day))
                {
                    onDateSet(datePicker, year, month, day);
                    dialog.dismiss();
                }
            }
        });

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.button_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // The hook runs last, after the range and buttons are set, so a subclass can change any of
        // them.
        initDialog(dialog);

        return dialog;
    }

    public abstract void onDateSet(Calendar selectedDate);

    protected void initDialog(DatePickerDialog dialog)
    {
        // nothing to do (can be overwritten)
    }

    protected boolean validPassedDate(int year, int month, int dayOfMonth)
    {
        return true;
    }

    /**
     * Converts the picker's values through DateTimeUtils.getCalendar, with monthOfYear 0-based as
     * DatePicker reports it.
     */
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        if (alreadyCalled == false)
        {
            final Calendar selectedDate = DateTimeUtils.getCalendar(year, monthOfYear, dayOfMonth);
            onDateSet(selectedDate);
            alreadyCalled = true;
        }
    }

    public void setHideDaySelection(boolean hideDay)
    {
        getBundle().putBoolean(HIDE_DAY_SELECTION, hideDay);
    }

    /**
     * A null date leaves any stored default untouched.
     */
    public void setDefaultDate(Calendar defaultDate)
    {
        if (defaultDate != null)
        {
            getBundle().putInt(DEFAULT_YEAR, defaultDate.get(Calendar.YEAR));
            getBundle().putInt(DEFAULT_MONTH, defaultDate.get(Calendar.MONTH));
            getBundle().putInt(DEFAULT_DAY_OF_MONTH, defaultDate.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Milliseconds since the epoch, as passed to DatePicker.setMinDate; a value of 0 or less falls
     * back to the ten-year floor.
     */
    public void setMinimumDate(long minimumDate)
    {
        getBundle().putLong(MIN_DATE, minimumDate);
    }

    public void setMaximumDate(long maximumDate)
    {
        getBundle().putLong(MAX_DATE, maximumDate);
    }
}
