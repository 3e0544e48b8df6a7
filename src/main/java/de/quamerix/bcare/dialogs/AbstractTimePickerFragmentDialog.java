/*
 * Shows a platform TimePickerDialog with this fragment as its time-set listener, preset to a
 * stored default hour and minute or else to the current time. The dialog's style and class depend
 * on the IS_TIME_SPINNER_USED default preference and on the API level. The final
 * onTimeSet(TimePicker, ...) forwards to the abstract onTimeSet(int, int) at most once. It is
 * gated by the static cancel flag, which onCreateDialog resets and the cancel button sets.
 */
package de.quamerix.bcare.dialogs;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import de.quamerix.bcare.base.R;

import java.util.Calendar;

/**
 * A time picker.
 */
public abstract class AbstractTimePickerFragmentDialog extends AbstractDialog implements TimePickerDialog.OnTimeSetListener
{
    public static final String DEFAULT_HOUR = "de.quamerix.bcare.dialogs.TimePickerFragmentDialog.DEFAULT_HOUR";
    public static final String DEFAULT_MINUTE = "de.quamerix.bcare.dialogs.TimePickerFragmentDialog.DEFAULT_MINUTE";

    /**
     * Static, so one flag is shared by every instance of every subclass; each newly created dialog
     * resets it.
     */
    private static boolean cancel = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        cancel = false;
        final Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        if (getArguments() != null)
        {
            if (getArguments().containsKey(DEFAULT_HOUR))
            {
                hour = getArguments().getInt(DEFAULT_HOUR);
            }


            if (getArguments().containsKey(DEFAULT_MINUTE))
            {
                minute = getArguments().getInt(DEFAULT_MINUTE);
            }
        }

        final boolean is24HourFormat = DateFormat.is24HourFormat(getActivity());
        final TimePickerDialog timePickerDialog;

        // Spinner mode is chosen by a boolean in the default shared preferences, which reads as
        // false when missing.
        if (PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("IS_TIME_SPINNER_USED", false) == true)
        {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N)
            {
                timePickerDialog = new TimePickerDialogFixedNougatSpinner(getActivity(), R.style.BCareDialogTimePickerSpinnerTheme, this, hour, minute, is24HourFormat);
            }
            else
            {
                timePickerDialog = new TimePickerDialog(getActivity(), R.style.BCareDialogTimePickerSpinnerTheme, this, hour, minute, is24HourFormat);
            }
        }
        else
        {
            timePickerDialog = new TimePickerDialog(getActivity(), R.style.Theme_AppCompat_Light_Dialog_Alert, this, hour, minute, is24HourFormat);
        }

        // getTitle returns a boxed resource id, so a subclass can return null to keep the dialog's
        // default title.
        if (getTitle() != null)
        {
            timePickerDialog.setTitle(getString(getTitle()));
        }

        timePickerDialog.setCanceledOnTouchOutside(false);
        timePickerDialog.setCancelable(true);

        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getActivity().getString(R.string.button_cancel), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Set before dismissing, so a time-set callback that arrives afterwards is not
                // forwarded.
                cancel = true;
                dialog.dismiss();
            }
        });

        return timePickerDialog;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute)
    {
        if (cancel == false)
        {
            onTimeSet(hourOfDay, minute);
            // Set after forwarding, so any further callback is ignored until onCreateDialog runs
            // again.
            cancel = true;
        }
    }

    public abstract void onTimeSet(int hourOfDay, int minute);

    protected Integer getTitle()
    {
        return R.string.dialog_input_time;
    }

    public void setDefaultHour(int hour)
    {
        getBundle().putInt(DEFAULT_HOUR, hour);
    }

    public void setDefaultMinute(int minute)
    {
        getBundle().putInt(DEFAULT_MINUTE, minute);
    }
}
