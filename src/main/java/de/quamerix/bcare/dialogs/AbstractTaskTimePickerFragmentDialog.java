/*
 * Routes the chosen time to one of three abstract callbacks, according to the field type stored by
 * setFieldType. The field types are the view ids of the task screen's start time, end date and
 * duration fields.
 */
package de.quamerix.bcare.dialogs;

import de.quamerix.bcare.base.R;

public abstract class AbstractTaskTimePickerFragmentDialog extends AbstractTimePickerFragmentDialog
{
    public static final String FIELD_TYPE = "de.quamerix.bcare.dialogs.TimePickerFragmentDialog.TIME_TYPE";
    public static final int START_TIME = R.id.taskActivityDataStartTime;
    public static final int END_TIME = R.id.taskActivityDataEndDate;
    public static final int DURATION = R.id.taskActivityDataDuration;

    @Override
    public void onTimeSet(int hourOfDay, int minute)
    {
        // Any field type other than the three constants, including an unset one that reads as 0,
        // matches no branch and drops the time.
        if (getArguments().getInt(FIELD_TYPE) == START_TIME)
        {
            onStartTimeSet(hourOfDay, minute);
        }
        else if (getArguments().getInt(FIELD_TYPE) == END_TIME)
        {
            // End times are always reported from here with a day offset of 0.
            onEndTimeSet(hourOfDay, minute, 0);
        }
        else if (getArguments().getInt(FIELD_TYPE) == DURATION)
        {
            onDurationSet(hourOfDay, minute);
        }
    }

    public abstract void onStartTimeSet(int hourOfDay,int minute);
    public abstract void onEndTimeSet(int hourOfDay, int minute, int daysOffset);
    public abstract void onDurationSet(int hour, int minute);

    public void setFieldType(int fieldType)
    {
        getBundle().putInt(FIELD_TYPE, fieldType);
    }
}
