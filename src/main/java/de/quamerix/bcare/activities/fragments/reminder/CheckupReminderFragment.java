/*
 * Drives the checkup-reminder screen for the selected child: a list of reminders and, for one
 * reminder, an edit view with name, alarm date and time, a start/end period and a sound. The
 * abstract base fragment calls the hooks here to get the list adapter, the data service, the
 * layout, the animations and new reminder objects. Edits are buffered in a ReminderChanges object
 * that showAlarmDataView builds from the current reminder and onHideReminderDataView discards. The
 * picker dialogs report back through their target fragment into the private setters, which update
 * the buffer, redraw the fields and flag the reminder as changed. On save, prepareForSaveOrUpdate
 * copies the buffer into the reminder.
 */
package de.quamerix.bcare.activities.fragments.reminder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.quamerix.bcare.activities.adapters.reminder.AbstractBaseReminderAdapter;
import de.quamerix.bcare.activities.adapters.reminder.CheckupReminderlistAdapter;
import de.quamerix.bcare.activities.constants.ECheckupType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractDatePickerFragmentDialog;
import de.quamerix.bcare.dialogs.AbstractTimePickerFragmentDialog;
import de.quamerix.bcare.dialogs.MessageDialog;
import de.quamerix.bcare.model.AnimatorData;
import de.quamerix.bcare.model.reminder.CheckupReminder;
import de.quamerix.bcare.services.reminder.ServiceCheckupReminder;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Concrete reminder fragment for CheckupReminder items. Its edit state lives in a ReminderChanges
 * buffer while the data view is open, so the reminder object itself is only written in
 * prepareForSaveOrUpdate.
 */
public class CheckupReminderFragment extends AbstractBaseReminderFragment<CheckupReminder>
{
    /**
     * Edit buffer for the reminder shown in the data view; null while no data view is open. The
     * setters and dialog callbacks dereference it without a null check, so they rely on
     * showAlarmDataView having run first.
     */
    private ReminderChanges reminderChanges;

    /**
     * Data service for checkup reminders, created in onCreateView and used both for loading the
     * list and, through getServiceReminder, by the base class.
     */
    private ServiceCheckupReminder serviceCheckupReminder;

    /**
     * @see androidx.fragment.app.Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Created before delegating to the superclass, so getServiceReminder and getReminderItems
        // already have a service if the base view setup calls them.
        this.serviceCheckupReminder = new ServiceCheckupReminder(getActivity());

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * @see AbstractBaseReminderFragment#onInitReminder()
     */
    @Override
    protected void onInitReminder()
    {
        // A non-null shown reminder means the edit view is active: the delete/save bar is shown,
        // the hide-old-entries check box is removed, and the toolbar shows the checkup name;
        // otherwise the list header state is restored.
        if (this.currentShownReminder != null)
        {
            getActivity().findViewById(R.id.baseReminderButtonsHeaderLayout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.baseReminderHeaderHideOldEntriesLayout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.baseReminderButtonsDeleteSaveLayout).setVisibility(View.VISIBLE);

            setToolbarTitle(this.currentShownReminder.getCheckupName());
        }
        else
        {
            // List state: the header and the hide-old-entries check box are visible, while the
            // delete/save buttons are gone rather than invisible, so they take no layout space.
            getActivity().findViewById(R.id.baseReminderButtonsHeaderLayout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.baseReminderHeaderHideOldEntriesLayout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.baseReminderButtonsDeleteSaveLayout).setVisibility(View.GONE);
        }
    }

    /**
     * @see AbstractBaseReminderFragment#showAlarmDataView()
     */
    @Override
    protected void showAlarmDataView()
    {
        // The buffer is built only on the first call after the view opens; later calls reuse it,
        // so pending edits survive a redraw instead of being reloaded from the stored reminder.
        if (this.reminderChanges == null)
        {
            this.reminderChanges = new ReminderChanges();

            this.reminderChanges.reminderCheckupName = this.currentShownReminder.getCheckupName();
            this.reminderChanges.reminderDate = this.currentShownReminder.getTime();
            // A first date of 0 counts as unset and is replaced by the current time, so the period
            // fields always show a date; the same applies to the last date below.
            if (this.currentShownReminder.getFirstDate() == 0)
            {
                this.reminderChanges.periodStart = Calendar.getInstance().getTimeInMillis();
            }
            else
            {
                this.reminderChanges.periodStart = this.currentShownReminder.getFirstDate();
            }

            if (this.currentShownReminder.getLastDate() == 0)
            {
                this.reminderChanges.periodEnd = Calendar.getInstance().getTimeInMillis();
            }
            else
            {
                this.reminderChanges.periodEnd = this.currentShownReminder.getLastDate();
            }

            this.reminderChanges.soundUri = this.currentShownReminder.getSoundUri();
            this.reminderChanges.soundTitle = this.currentShownReminder.getSoundName();
        }
        else if (this.reminderChanges.soundUpdate)
        {
            setCurrentShownReminderHasChanged(true);
        }

        // Ids above zero are treated as stored reminders and get "reminder for <name>" in the
        // header; any other id shows the new-entry text.
        if (this.currentShownReminder.getId() > 0)
        {
            TextView text = getActivity().findViewById(R.id.checkupReminderDataHeaderTitleText);
            text.setText(getString(R.string.text_reminder_for) + " " + this.reminderChanges.reminderCheckupName);
        }
        else
        {
            TextView text = getActivity().findViewById(R.id.checkupReminderDataHeaderTitleText);
            text.setText(R.string.text_new_entry);
        }

        // fill the reminder data view
        EditText editText = getActivity().findViewById(R.id.checkupReminderDataTitle);
        // The title is filled before the TextWatcher below is attached, so populating the field
        // does not itself mark the reminder as changed.
        editText.setText(this.reminderChanges.reminderCheckupName);

        setReminderAlarmDateAndTime(this.reminderChanges.reminderDate);

        // Both period dates are passed together because one helper renders both fields; with the
        // 0-to-now substitution above they are always positive here.
        setReminderPeriodStartAndEndDate(this.reminderChanges.periodStart, this.reminderChanges.periodEnd);

        TextView textView = getActivity().findViewById(R.id.checkupReminderDataSound);
        // Sound title comes from the buffer, which may be an empty string after the delete-sound
        // button was used.
        textView.setText(this.reminderChanges.soundTitle);

        // set the current sound for the sound select button
        getSoundSelectButtonOnClickListener().setSoundUri(this.reminderChanges.soundUri);

        // when the user change the checkup text, set the current shown reminder as changed value
        editText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                // NOP
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // NOP
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // Comparing with the buffered name means only a real text difference flags a
                // change; re-entering the same text leaves the changed flag untouched.
                if (!CheckupReminderFragment.this.reminderChanges.reminderCheckupName.equals(s.toString()))
                {
                    CheckupReminderFragment.this.reminderChanges.reminderCheckupName = s.toString();
                    setCurrentShownReminderHasChanged(true);
                }
            }
        });
    }

    /**
     * @see AbstractBaseReminderFragment#isInputDataValid()
     */
    @Override
    protected boolean isInputDataValid()
    {
        // Validation checks the name first and then the alarm date; only the first failing check
        // shows a dialog. StringUtils.isEmpty treats both null and "" as missing.
        if (StringUtils.isEmpty(this.reminderChanges.reminderCheckupName))
        {
            // show a warning message to the user
            MessageDialog dialog = new MessageDialog();
            dialog.setTitleResourceId(R.string.dialog_missing_data);
            dialog.setMessage(R.string.dialog_reminder_missing_name);
            dialog.show(this);

            return false;
        }

        // A reminder date of 0 means no alarm date or time has been chosen yet.
        if (this.reminderChanges.reminderDate == 0)
        {
            // show a warning message to the user
            MessageDialog dialog = new MessageDialog();
            dialog.setTitleResourceId(R.string.dialog_missing_data);
            dialog.setMessage(R.string.dialog_reminder_missing_time);
            dialog.show(this);

            return false;
        }

        return true;
    }

    @Override
    protected void prepareForSaveOrUpdate(CheckupReminder reminder)
    {
        // Copies every buffered field into the reminder to be stored; the buffer must exist, which
        // holds while the data view is open.
        reminder.setCheckupName(this.reminderChanges.reminderCheckupName);
        reminder.setTime(this.reminderChanges.reminderDate);
        reminder.setFirstDate(this.reminderChanges.periodStart);
        reminder.setLastDate(this.reminderChanges.periodEnd);
        reminder.setSoundUri(this.reminderChanges.soundUri);
        reminder.setSoundName(this.reminderChanges.soundTitle);
    }

    /**
     * Renders the alarm as "<short weekday>, <short date>" in one field and the short time in the
     * other, e.g. "Mon, " plus the date; any value of 0 or less clears both fields.
     */
    private void setReminderAlarmDateAndTime(long dueDate)
    {
        EditText editTextReminderDate = getActivity().findViewById(R.id.checkupReminderDataAlarmDate);
        EditText editTextReminderTime = getActivity().findViewById(R.id.checkupReminderDataAlarmTime);

        if (dueDate > 0)
        {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dueDate);

            String weekDay = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            String date = DateTimeUtils.getShortDate(cal);
            editTextReminderDate.setText(weekDay + ", " + date);

            // set the time, append the time postfix in 24 hour format
            String appendix = DateFormat.is24HourFormat(getActivity()) ? " " + getString(R.string.text_time_postfix) : "";
            // The time postfix string is appended only in 24-hour mode; in 12-hour mode the time
            // text stands alone.
            editTextReminderTime.setText(DateTimeUtils.getShortTime(cal) + appendix);
        }
        else
        {
            editTextReminderDate.setText("");
            editTextReminderTime.setText("");
        }
    }

    /**
     * One Calendar is reused for both fields; each branch sets its own time before reading, so the
     * start value never leaks into the end field. Values of 0 or less render as empty text.
     */
    private void setReminderPeriodStartAndEndDate(long startDate, long endDate)
    {
        Calendar cal = Calendar.getInstance();
        EditText editTextPeriodStart = getActivity().findViewById(R.id.checkupReminderDataPeriodStart);

        if (startDate > 0)
        {
            cal.setTimeInMillis(startDate);
            String weekDay = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            String date = DateTimeUtils.getShortDate(cal);
            editTextPeriodStart.setText(weekDay + ", " + date);
        }
        else
        {
            editTextPeriodStart.setText("");
        }

        EditText editTextPeriodEnd = getActivity().findViewById(R.id.checkupReminderDataPeriodEnd);
        if (endDate > 0)
        {
            cal.setTimeInMillis(endDate);
            String weekDay = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());
            String date = DateTimeUtils.getShortDate(cal);
            editTextPeriodEnd.setText(weekDay + ", " + date);
        }
        else
        {
            editTextPeriodEnd.setText("");
        }
    }

    /**
     * @see AbstractBaseReminderFragment#onHideReminderDataView()
     */
    @Override
    protected void onHideReminderDataView()
    {
        // Dropping the buffer makes the next showAlarmDataView reload all values from the reminder
        // then shown, discarding unsaved edits.
        this.reminderChanges = null;

    }

    /**
     * @see AbstractBaseReminderFragment#initAlarmDataView()
     */
    @Override
    protected void initAlarmDataView()
    {
        // set the date picker for the reminder alarm date
        getActivity().findViewById(R.id.checkupReminderDataAlarmDate).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlarmDatePickerFragmentDialog datePickerFragmentDialog = new AlarmDatePickerFragmentDialog();
                // Without an alarm date the date picker opens on today; otherwise it opens on the
                // stored alarm day.
                long reminderDate = CheckupReminderFragment.this.reminderChanges.reminderDate == 0 ? Calendar.getInstance().getTimeInMillis() : CheckupReminderFragment.this.reminderChanges.reminderDate;

                datePickerFragmentDialog.setDefaultDate(DateTimeUtils.getCalendarForDatePart(reminderDate));
                datePickerFragmentDialog.show(CheckupReminderFragment.this);
            }
        });

        // set the time picker for the reminder alarm time
        getActivity().findViewById(R.id.checkupReminderDataAlarmTime).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CheckupReminderTimePickerDialog timePickerFragmentDialog = new CheckupReminderTimePickerDialog();
                // The time picker's default hour and minute are read from the buffered alarm
                // timestamp.
                Calendar cal = DateTimeUtils.getCalendar(CheckupReminderFragment.this.reminderChanges.reminderDate);

                timePickerFragmentDialog.setDefaultHour(cal.get(Calendar.HOUR_OF_DAY));
                timePickerFragmentDialog.setDefaultMinute(cal.get(Calendar.MINUTE));
                timePickerFragmentDialog.show(CheckupReminderFragment.this);
            }
        });

        // set the date picker for the reminder start date
        getActivity().findViewById(R.id.checkupReminderDataPeriodStart).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PeriodStartPickerFragmentDialog datePickerFragmentDialog = new PeriodStartPickerFragmentDialog();
                // The start picker opens on the current start day and gets the current end as its
                // maximum, while the end picker below gets the start as its minimum, so the
                // pickers are given start ≤ end as a bound.
                datePickerFragmentDialog.setDefaultDate(DateTimeUtils.getCalendarForDatePart(CheckupReminderFragment.this.reminderChanges.periodStart));
                datePickerFragmentDialog.setMaximumDate(CheckupReminderFragment.this.reminderChanges.periodEnd);
                datePickerFragmentDialog.show(CheckupReminderFragment.this);
            }
        });

        // set the date picker for the reminder end date
        getActivity().findViewById(R.id.checkupReminderDataPeriodEnd).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                PeriodEndFragmentDialog datePickerFragmentDialog = new PeriodEndFragmentDialog();
                datePickerFragmentDialog.setDefaultDate(DateTimeUtils.getCalendarForDatePart(CheckupReminderFragment.this.reminderChanges.periodEnd));
                datePickerFragmentDialog.setMinimumDate(CheckupReminderFragment.this.reminderChanges.periodStart);
                datePickerFragmentDialog.show(CheckupReminderFragment.this);
            }
        });

        // set button click listener for add sound button
        getActivity().findViewById(R.id.checkupReminderDataSoundAddButton).setOnClickListener(getSoundSelectButtonOnClickListener());

        // set button click listener for delete sound button
        getActivity().findViewById(R.id.checkupReminderDataSoundDeleteButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing uses empty strings, not null; setSoundData then sees a non-null URI and
                // compares it normally.
                CheckupReminderFragment.this.reminderChanges.soundUri = "";
                CheckupReminderFragment.this.reminderChanges.soundTitle = "";

                TextView textView = getActivity().findViewById(R.id.checkupReminderDataSound);
                textView.setText("");
                setCurrentShownReminderHasChanged(true);
            }
        });
    }

    /**
     * Set the alarm reminder date.
     *
     * @param date time value in milliseconds
     */
    private void setReminderAlarmDate(long date)
    {
        // get the time to set
        Calendar newTime = DateTimeUtils.getCalendarForDatePart(date);

        // keep the time of the old alarm date
        Calendar oldDate = Calendar.getInstance();
        // When no alarm has been set yet, reminderDate is 0, so the current hour and minute are
        // used instead of those of the epoch.
        if (this.reminderChanges.reminderDate != 0)
        {
            // Only the hour and minute of this calendar are read below, so its date part does not
            // matter.
            oldDate.setTimeInMillis(this.reminderChanges.reminderDate);
        }

        // The picked day gets the old alarm's hour and minute: an alarm on the 3rd at 14:30 moved
        // to the 10th becomes the 10th at 14:30.
        newTime.set(Calendar.HOUR_OF_DAY, oldDate.get(Calendar.HOUR_OF_DAY));
        newTime.set(Calendar.MINUTE, oldDate.get(Calendar.MINUTE));

        // check if the date has changed
        if (newTime.getTimeInMillis() != this.reminderChanges.reminderDate)
        {
            // Only a different timestamp updates the buffer, redraws both fields and flags a
            // change; picking the same day again does nothing.
            this.reminderChanges.reminderDate = newTime.getTimeInMillis();
            setReminderAlarmDateAndTime(this.reminderChanges.reminderDate);
            setCurrentShownReminderHasChanged(true);
        }
    }

    /**
     * Set the alarm reminder time.
     *
     * @param hourOfDay hour of day to set
     * @param minute    minute of hour to set
     */
    private void setReminderAlarmTime(int hourOfDay, int minute)
    {
        // Starts from the current moment and, when an alarm exists, switches to that alarm's
        // timestamp before the time of day is replaced.
        Calendar newTime = Calendar.getInstance();
        // The date part of the existing alarm is kept, and only the time of day is replaced.
        // Without an existing alarm (0), today's date is used.
        if (this.reminderChanges.reminderDate != 0)
        {
            newTime.setTimeInMillis(this.reminderChanges.reminderDate);
        }

        newTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
        newTime.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are zeroed, so choosing the stored hour and minute again yields
        // the same timestamp and is not flagged as a change; e.g. 09:15:00.000 compares equal to
        // an alarm stored at 09:15.
        newTime.set(Calendar.SECOND, 0);
        newTime.set(Calendar.MILLISECOND, 0);

        // check if time changed
        if (newTime.getTimeInMillis() != this.reminderChanges.reminderDate)
        {
            this.reminderChanges.reminderDate = newTime.getTimeInMillis();
            setReminderAlarmDateAndTime(this.reminderChanges.reminderDate);
            setCurrentShownReminderHasChanged(true);
        }
    }

    /**
     * Set the reminder period start date.
     *
     * @param date time value in milliseconds
     */
    private void setReminderPeriodStart(long date)
    {
        // get the date to set
        Calendar newDate = DateTimeUtils.getCalendarForDatePart(date);

        // check if the date has changed
        if (newDate.getTimeInMillis() != this.reminderChanges.periodStart)
        {
            // The start is stored as a date-part calendar from DateTimeUtils, so the equality
            // check above compares whole days as returned by that helper.
            this.reminderChanges.periodStart = newDate.getTimeInMillis();

            // check if end has set already, if not,
            // then set end date to the new start date
            if (this.reminderChanges.periodEnd == 0)
            {
                // With no end yet, the end takes the new start, giving a one-day period rather
                // than an end of 0.
                this.reminderChanges.periodEnd = this.reminderChanges.periodStart;
            }

            setReminderPeriodStartAndEndDate(this.reminderChanges.periodStart, this.reminderChanges.periodEnd);
            setCurrentShownReminderHasChanged(true);
        }
    }

    /**
     * Set the reminder period end date.
     *
     * @param date time value in milliseconds
     */
    private void setReminderPeriodEnd(long date)
    {
        // get the date to set
        Calendar newDate = DateTimeUtils.getCalendarForDatePart(date);

        // check if the date has changed
        if (newDate.getTimeInMillis() != this.reminderChanges.periodEnd)
        {
            // Mirror of setReminderPeriodStart for the end of the period.
            this.reminderChanges.periodEnd = newDate.getTimeInMillis();

            // check if start is set already, if not,
            // then set start date to the new end date
            if (this.reminderChanges.periodStart == 0)
            {
                // With no start yet, the start takes the new end, so the period is never half-set
                // after a pick.
                this.reminderChanges.periodStart = this.reminderChanges.periodEnd;
            }

            setReminderPeriodStartAndEndDate(this.reminderChanges.periodStart, this.reminderChanges.periodEnd);
            setCurrentShownReminderHasChanged(true);
        }
    }

    /**
     * Set reminder sound.
     *
     * @param uri   sound uri as string
     * @param title sound title as string
     */
    @Override
    protected void setSoundData(String uri, String title)
    {
        // check if sound has changed
        if (this.reminderChanges.soundUri == null || !this.reminderChanges.soundUri.equals(uri))
        {
            // set new sound
            this.reminderChanges.soundUri = uri;
            // The title is stored alongside the URI so that prepareForSaveOrUpdate can save both
            // as the sound name and URI.
            this.reminderChanges.soundTitle = title;
            // Read by showAlarmDataView to re-flag the reminder as changed when the data view is
            // redrawn with this buffer.
            this.reminderChanges.soundUpdate = true;

            TextView textViewSound = getActivity().findViewById(R.id.checkupReminderDataSound);
            textViewSound.setText(title);
            // Only a different URI reaches this point; selecting the sound already stored leaves
            // the changed flag as it was.
            setCurrentShownReminderHasChanged(true);
        }
    }

    /**
     * @see AbstractBaseReminderFragment#getReminderAnimations()
     */
    @Override
    protected CheckupReminderAnimations getReminderAnimations()
    {
        // A new animation helper is made for each request, bound to this fragment and its toolbar.
        return new CheckupReminderAnimations(this, getToolbar());
    }

    /**
     * @see AbstractBaseReminderFragment#getReminderDataLayoutId()
     */
    @Override
    protected int getReminderDataLayoutId()
    {
        return R.layout.fragment_reminder_checkup_data;
    }

    /**
     * @see AbstractBaseReminderFragment#createNewReminder(int)
     */
    @Override
    protected CheckupReminder createNewReminder(int id)
    {
        // New reminders start with an empty name, the CHECKUP type and the selected child's id;
        // the empty name fails isInputDataValid until the user types one.
        CheckupReminder newReminder = new CheckupReminder(id, getSelectedChild().getId(), "", ECheckupType.CHECKUP);

        // The country is taken from the first listed reminder so new entries match existing ones;
        // with an empty list the device default locale is used.
        if (this.reminderlistAdapter.getReminderItems().isEmpty())
        {
            newReminder.setCountry(Locale.getDefault());
        }
        else
        {
            newReminder.setCountry(this.reminderlistAdapter.getReminderItems().get(0).getCountry());
        }

        return newReminder;
    }

    /**
     * @see AbstractBaseReminderFragment#getAlarmListAdapter(AbstractBaseReminderAdapter.OnReminderClickedListener, AbstractBaseReminderAdapter.ReminderActivatedListener)
     */
    @Override
    protected AbstractBaseReminderAdapter<CheckupReminder> getAlarmListAdapter(AbstractBaseReminderAdapter.OnReminderClickedListener<CheckupReminder> listener, AbstractBaseReminderAdapter.ReminderActivatedListener<CheckupReminder> activatedListener)
    {
        return new CheckupReminderlistAdapter(getActivity(), listener, activatedListener);
    }

    /**
     * @see AbstractBaseReminderFragment#getReminderItems(boolean)
     */
    @Override
    protected List<CheckupReminder> getReminderItems(boolean hideOldEntries)
    {
        // Loads every checkup reminder of the selected child; the filter below only narrows this
        // list for display.
        List<CheckupReminder> reminderItems = this.serviceCheckupReminder.getCheckupReminders(this.getSelectedChild().getId());

        if (hideOldEntries)
        {
            List<CheckupReminder> copyOfItems = new ArrayList<>();
            long currentTime = Calendar.getInstance().getTimeInMillis();

            for (CheckupReminder checkupAlarm : reminderItems)
            {
                // An item is kept unless both its last period date and its alarm time are before
                // now. Example: last date yesterday and alarm tomorrow is kept; both yesterday is
                // dropped. A last date of 0 counts as past.
                if (!(checkupAlarm.getLastDate() < currentTime) || !(checkupAlarm.getTime() < currentTime))
                {
                    copyOfItems.add(checkupAlarm);
                }
            }

            // The filtered copy replaces the local list only; the service's data is not modified.
            reminderItems = copyOfItems;
        }

        return reminderItems;
    }

    /**
     * @see AbstractBaseReminderFragment#getServiceReminder()
     */
    @Override
    protected ServiceCheckupReminder getServiceReminder()
    {
        // Same instance created in onCreateView; null before that method runs.
        return this.serviceCheckupReminder;
    }

    /**
     * @see AbstractBaseReminderFragment#getToolbarTitleResourceId()
     */
    @Override
    protected int getToolbarTitleResourceId()
    {
        return R.string.menu_checkup_reminders;
    }

    /**
     * @see AbstractBaseReminderFragment#getToolbarColorResourceId()
     */
    @Override
    public int getToolbarColorResourceId()
    {
        return R.color.color_toolbar;
    }

    /**
     * @see AbstractBaseReminderFragment#getStatusBarColorResourceId()
     */
    @Override
    protected int getStatusBarColorResourceId()
    {
        // The status bar uses the same color resource as the toolbar.
        return R.color.color_toolbar;
    }

    /**
     * Helper class to capture the data changes of an checkup alarm.
     */
    private class ReminderChanges
    {
        /**
         * Name as typed; the TextWatcher keeps it in sync with the title field.
         */
        private String reminderCheckupName;

        // time in millis for alarm reminder date
        private long reminderDate;

        /**
         * Period bounds in milliseconds; 0 means unset and is filled in by the setters' pairing
         * rules.
         */
        private long periodStart;

        private long periodEnd;

        /**
         * Sound fields default to empty strings; setSoundData overwrites them and the delete
         * button resets them to "".
         */
        private String soundUri = "";
        private String soundTitle = "";
        // indicate that the sound value has changed
        private boolean soundUpdate = false;
    }

    /**
     * Animation logic for show/hide reminder data fragment.
     */
    public class CheckupReminderAnimations extends AbstractBaseReminderAnimations<CheckupReminder>
    {
        /**
         * Height of the button header before it grows; 0 means not captured yet. It is measured
         * once on the first show and reused for every later hide.
         */
        private int buttonLayoutDefaultHeight;

        public CheckupReminderAnimations(CheckupReminderFragment fragment, Toolbar toolbar)
        {
            super(fragment, toolbar);
        }

        /**
         * @see AbstractBaseReminderAnimations#getShowReminderDataAnimatorList(Object)
         */
        @Override
        protected List<AnimatorData> getShowReminderDataAnimatorList(CheckupReminder reminderToShow)
        {
            List<AnimatorData> animationList = new ArrayList<>();

            final View mainLayout = fragment.getActivity().findViewById(R.id.baseReminderMainLayout);
            final View buttonsHeaderLayout = fragment.getActivity().findViewById(R.id.baseReminderButtonsHeaderLayout);
            final View buttonsDeleteSaveLayout = fragment.getActivity().findViewById(R.id.baseReminderButtonsDeleteSaveLayout);
            final View hideOldEntriesLayout = fragment.getActivity().findViewById(R.id.baseReminderHeaderHideOldEntriesLayout);

            // Captured before the grow animation runs, so it holds the header's normal height, not
            // the enlarged 80dp one.
            if (this.buttonLayoutDefaultHeight == 0)
            {
                this.buttonLayoutDefaultHeight = buttonsHeaderLayout.getHeight();
            }

            // Both rectangles receive the same visible bounds of the main layout; their right edge
            // is used as the distance that moves a bar fully off screen.
            Rect scrollBounds = new Rect();
            mainLayout.getGlobalVisibleRect(scrollBounds);

            Rect scrollBounds2 = new Rect();
            mainLayout.getGlobalVisibleRect(scrollBounds2);

            // buttonsHeaderLayout - grow the header layout to 80dp
            ValueAnimator valueAnimator = ValueAnimator.ofInt(this.buttonLayoutDefaultHeight, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80.0F, CheckupReminderFragment.this.getResources().getDisplayMetrics()));
            // Each animation frame writes the interpolated height into the header's layout params,
            // e.g. growing from 40dp to 80dp on a density-2 screen animates from 80px to 160px.
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    Integer value = (Integer) animation.getAnimatedValue();

                    // set the new measured height for the toolbar header layout
                    ViewGroup.LayoutParams layoutParams = buttonsHeaderLayout.getLayoutParams();
                    layoutParams.height = value;
                    buttonsHeaderLayout.setLayoutParams(layoutParams);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    // The delete/save bar and the shadow are made visible when the grow starts, so
                    // the bar's slide-in from the right edge is seen rather than hidden.
                    buttonsDeleteSaveLayout.setVisibility(View.VISIBLE);
                    CheckupReminderFragment.this.getActivity().findViewById(R.id.baseReminderButtonLayoutShadowView).setVisibility(View.VISIBLE);
                }
            });

            // Besides the header growth, the list holds two slides: delete/save moves in from the
            // right edge to 0, and the hide-old-entries box moves from 0 out to the left by the
            // same width.
            animationList.add(new AnimatorData(AnimatorData.EAnimationTime.AFTER, valueAnimator, ANIMATION_DURATION_SHORT));

            // buttonsDeleteSaveLayout - delete save buttons layout
            animationList.add(new AnimatorData(ObjectAnimator.ofFloat(buttonsDeleteSaveLayout, "translationX", scrollBounds.right, 0), ANIMATION_DURATION));

            // hideOldEntriesLayout - hide old entries check-box
            animationList.add(new AnimatorData(ObjectAnimator.ofFloat(hideOldEntriesLayout, "translationX", 0, -scrollBounds2.right), ANIMATION_DURATION));

            return animationList;
        }

        /**
         * @see AbstractBaseReminderAnimations#onStartShowReminderDataAnimations(Object)
         */
        @Override
        protected void onStartShowReminderDataAnimations(CheckupReminder reminderToShow)
        {
            // Stored reminders show their checkup name in the toolbar; new ones show the
            // new-reminder title.
            if (reminderToShow.getId() > 0)
            {
                CheckupReminderFragment.this.setToolbarTitle(reminderToShow.getCheckupName());
            }
            else
            {
                CheckupReminderFragment.this.setToolbarTitle(getString(R.string.text_title_new_reminder));
            }
        }

        /**
         * @see AbstractBaseReminderAnimations#onEndShowReminderDataAnimations(Object)
         */
        @Override
        protected void onEndShowReminderDataAnimations(CheckupReminder reminderToShow)
        {
            // After sliding out, the check box is made invisible so it stays hidden but keeps its
            // layout space.
            fragment.getActivity().findViewById(R.id.baseReminderHeaderHideOldEntriesLayout).setVisibility(View.INVISIBLE);
        }

        /**
         * @see AbstractBaseReminderAnimations#getHideReminderDataAnimatorList()
         */
        @Override
        protected List<AnimatorData> getHideReminderDataAnimatorList()
        {
            List<AnimatorData> animationList = new ArrayList<>();

            final View mainLayout = fragment.getActivity().findViewById(R.id.baseReminderMainLayout);
            final View buttonsHeaderLayout = fragment.getActivity().findViewById(R.id.baseReminderButtonsHeaderLayout);
            final View buttonsDeleteSaveLayout = fragment.getActivity().findViewById(R.id.baseReminderButtonsDeleteSaveLayout);
            final View hideOldEntriesLayout = fragment.getActivity().findViewById(R.id.baseReminderHeaderHideOldEntriesLayout);

            if (this.buttonLayoutDefaultHeight == 0)
            {
                // If hiding runs before any show captured the normal height, 40dp is used as the
                // height to shrink back to.
                this.buttonLayoutDefaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40.0F, CheckupReminderFragment.this.getResources().getDisplayMetrics());
            }

            Rect scrollBounds = new Rect();
            mainLayout.getGlobalVisibleRect(scrollBounds);

            Rect scrollBounds2 = new Rect();
            mainLayout.getGlobalVisibleRect(scrollBounds2);

            // buttonsHeaderLayout - shrink the header layout to its default height
            ValueAnimator valueAnimator = ValueAnimator.ofInt(buttonsHeaderLayout.getMeasuredHeight(), this.buttonLayoutDefaultHeight);
            // Shrinks from the header's current measured height, whatever it is after the show,
            // back to the captured default.
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    Integer value = (Integer) animation.getAnimatedValue();

                    // set the new measured height for the toolbar header layout
                    ViewGroup.LayoutParams layoutParams = buttonsHeaderLayout.getLayoutParams();
                    layoutParams.height = value;
                    buttonsHeaderLayout.setLayoutParams(layoutParams);
                }
            });

            // The hide set reverses the show set: header shrinks, delete/save slides out to the
            // right edge, and the check box slides back from the left to 0.
            animationList.add(new AnimatorData(AnimatorData.EAnimationTime.BEFORE, valueAnimator, ANIMATION_DURATION_SHORT));

            // buttonsDeleteSaveLayout - delete save buttons layout
            animationList.add(new AnimatorData(ObjectAnimator.ofFloat(buttonsDeleteSaveLayout, "translationX", 0, scrollBounds.right), ANIMATION_DURATION));

            // hideOldEntriesLayout - hide old entries check-box
            animationList.add(new AnimatorData(ObjectAnimator.ofFloat(hideOldEntriesLayout, "translationX", -scrollBounds2.right, 0), ANIMATION_DURATION));

            return animationList;
        }

        /**
         * @see AbstractBaseReminderAnimations#onStartHideReminderDataAnimations()
         */
        @Override
        protected void onStartHideReminderDataAnimations()
        {
            // The check box is made visible before its slide back in, undoing the INVISIBLE set at
            // the end of the show animation.
            this.fragment.getActivity().findViewById(R.id.baseReminderHeaderHideOldEntriesLayout).setVisibility(View.VISIBLE);
            // Restores the list title from the same resource the base class uses for the toolbar.
            CheckupReminderFragment.this.setToolbarTitle(getString(CheckupReminderFragment.this.getToolbarTitleResourceId()));
        }

        /**
         * @see AbstractBaseReminderAnimations#onEndHideReminderDataAnimations()
         */
        @Override
        protected void onEndHideReminderDataAnimations()
        {
            // After the delete/save bar has slid off, it is made invisible so it cannot be tapped
            // off screen.
            fragment.getActivity().findViewById(R.id.baseReminderButtonsDeleteSaveLayout).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reminder select period start date fragment dialog.
     */
    public static class PeriodStartPickerFragmentDialog extends AbstractDatePickerFragmentDialog
    {
        /**
         * Android fragments need a public no-argument constructor so the system can recreate the
         * dialog; results go to the target fragment, not to constructor arguments.
         */
        public PeriodStartPickerFragmentDialog()
        {
        }

        @Override
        public void onDateSet(Calendar date)
        {
            // The instanceof check also fails when no target fragment is set, in which case the
            // picked date is silently ignored.
            if (getTargetFragment() instanceof CheckupReminderFragment)
            {
                ((CheckupReminderFragment) getTargetFragment()).setReminderPeriodStart(date.getTimeInMillis());
            }
        }
    }

    /**
     * Reminder select period end date fragment dialog.
     */
    public static class PeriodEndFragmentDialog extends AbstractDatePickerFragmentDialog
    {
        public PeriodEndFragmentDialog()
        {
        }

        @Override
        public void onDateSet(Calendar date)
        {
            // Same target check as for the start date; the picked date is handed on as
            // milliseconds.
            if (getTargetFragment() instanceof CheckupReminderFragment)
            {
                ((CheckupReminderFragment) getTargetFragment()).setReminderPeriodEnd(date.getTimeInMillis());
            }
        }
    }

    /**
     * Reminder date picker fragment dialog
     */
    public static class AlarmDatePickerFragmentDialog extends AbstractDatePickerFragmentDialog
    {
        public AlarmDatePickerFragmentDialog()
        {
        }

        @Override
        public void onDateSet(Calendar alarmDate)
        {
            // The picked day is forwarded to setReminderAlarmDate, which keeps the old alarm's
            // hour and minute.
            if (getTargetFragment() instanceof CheckupReminderFragment)
            {
                ((CheckupReminderFragment) getTargetFragment()).setReminderAlarmDate(alarmDate.getTimeInMillis());
            }
        }
    }

    /**
     * Reminder time picker fragment dialog
     */
    public static class CheckupReminderTimePickerDialog extends AbstractTimePickerFragmentDialog
    {
        public CheckupReminderTimePickerDialog()
        {
        }

        @Override
        public void onTimeSet(int hourOfDay, int minute)
        {
            // A pick of exactly 0:00 is not forwarded; any other time, e.g. 0:15 or 12:00, reaches
            // setReminderAlarmTime.
            if (hourOfDay > 0 || minute > 0)
            {
                if (getTargetFragment() instanceof CheckupReminderFragment)
                {
                    ((CheckupReminderFragment) getTargetFragment()).setReminderAlarmTime(hourOfDay, minute);
                }
            }
        }
    }
}
