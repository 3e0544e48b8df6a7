/*
 * Manages the task reminders of the selected child: a list of stored reminders plus a data view
 * for adding, editing or deleting one, with at most one reminder per task type. Edits go into a
 * ReminderChanges holder, filled from the shown reminder when the data view opens, and reach the
 * entity only in prepareForSaveOrUpdate. The task type spinner offers only types not taken by
 * other reminders, and the add button is hidden once every type is used. TaskReminderAnimations
 * grows and shrinks the button header, and TaskAlarmTimePickerDialog writes a picked time back
 * through setReminderAlarmTime.
 */
package de.quamerix.bcare.activities.fragments.reminder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import de.quamerix.bcare.activities.adapters.reminder.AbstractBaseReminderAdapter;
import de.quamerix.bcare.activities.adapters.reminder.TaskReminderlistAdapter;
import de.quamerix.bcare.activities.adapters.spinner.TaskActivityTypeSpinnerAdapter;
import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractTimePickerFragmentDialog;
import de.quamerix.bcare.dialogs.MessageDialog;
import de.quamerix.bcare.model.AnimatorData;
import de.quamerix.bcare.model.reminder.TaskReminder;
import de.quamerix.bcare.services.reminder.ServiceTaskReminder;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Shows data of a task reminder for a baby. These are the possible usages:
 * <ul>
 *     <li>
 *         adding new task reminder.<br/>
 *         This is done by clicking the fab button which is shown as long as not every task type
 *         has a reminder.
 *     </li>
 *     <li>
 *         updating an existing reminder.<br/>
 *         This is done by clicking one entry in the list.
 *     </li>
 *     <li>
 *         deleting a reminder.<br/>
 *         This is done by clicking at the delete button inside the data entry view.
 *     </li>
 * </ul>
 * TaskReminderFragment shows data of a task reminder:
 * <ul>
 *     <li>What kind of task to remind</li>
 *     <li>What kind of sound to play when task reminder will be active</li>
 * </ul>
 */
public class TaskReminderFragment extends AbstractBaseReminderFragment<TaskReminder> {

    // spinner for selecting the task type to create the reminder for, e.g. bottle
    private Spinner taskTypeSpinner;
    // current edited or added task alarm
    private ReminderChanges reminderChanges;
    // listener for selecting an item inside the task type spinner
    private TaskTypeSpinnerSelectionListener taskTypeSpinnerSelectionListener;
    // service for handling alarm tasks like reading form or write to DB
    private ServiceTaskReminder serviceTaskAlarms;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // The service is created before the super call so it is already set if any override below
        // that reads it, such as getReminderItems or getServiceReminder, runs during that call.
        serviceTaskAlarms = new ServiceTaskReminder(getActivity());

        super.onActivityCreated(savedInstanceState);

        // hide and show views
        getActivity().findViewById(R.id.baseReminderHeaderHideOldEntriesLayout).setVisibility(View.GONE);
        getActivity().findViewById(R.id.baseReminderButtonsDeleteSaveLayout).setVisibility(View.VISIBLE);
    }

    /**
     * Sets up header, shadow, add button and toolbar title depending on whether a reminder is
     * currently open (currentShownReminder not null) or only the list is shown.
     */
    @Override
    protected void onInitReminder() {

        if (currentShownReminder != null) {
            getActivity().findViewById(R.id.baseReminderButtonsHeaderLayout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.baseReminderButtonLayoutShadowView).setVisibility(View.VISIBLE);
            setToolbarTitle(getString(currentShownReminder.getAlarmForTaskType().getResourceId()));

        } else {
            getActivity().findViewById(R.id.baseReminderButtonsHeaderLayout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.baseReminderButtonLayoutShadowView).setVisibility(View.GONE);

            // check if add button must be visible or not
            if (reminderlistAdapter.getReminderItems().size() >= ETaskActivityType.values().length) {
                getActivity().findViewById(R.id.baseReminderAddFAB).setVisibility(View.GONE);

            } else {
                getActivity().findViewById(R.id.baseReminderAddFAB).setVisibility(View.VISIBLE);
            }

            setToolbarTitle(getString(getToolbarTitleResourceId()));
        }
    }

    /**
     * Fills the data view from the pending changes and rebuilds the task type spinner so that only
     * types free for this reminder can be chosen.
     */
    @Override
    protected void showAlarmDataView() {

        // A null holder means the view is opened for a fresh reminder, so the holder is copied
        // from the shown reminder; a non-null holder keeps edits made before, for example a sound
        // picked while the view was away.
        if (reminderChanges == null) {

            reminderChanges = new ReminderChanges();
            reminderChanges.taskReminderType = currentShownReminder.getAlarmForTaskType();
            reminderChanges.reminderTime = currentShownReminder.getTime();
            reminderChanges.soundUri = currentShownReminder.getSoundUri();
            reminderChanges.soundTitle = currentShownReminder.getSoundName();

        } else if (reminderChanges.soundUpdate) {
            setCurrentShownReminderHasChanged(true);
        }

        // Types used by every other reminder are blacklisted; the current reminder is skipped by
        // id so its own type stays selectable.
        Set<ETaskActivityType> taskTypeBlacklist = new HashSet<>();
        for (TaskReminder currAlarm : reminderlistAdapter.getReminderItems()) {

            if (currAlarm.getId() != currentShownReminder.getId()) {
                taskTypeBlacklist.add(currAlarm.getAlarmForTaskType());
            }
        }

        // The listener is detached and its flag cleared while adapter and selection are replaced,
        // so filling the spinner is not taken as a user choice.
        taskTypeSpinner.setOnItemSelectedListener(null);
        // The spinner is only enabled when more than one type is selectable; for example, with 5
        // types and 4 used by other reminders, 5 - 4 = 1, so the spinner is disabled.
        taskTypeSpinner.setEnabled(ETaskActivityType.values().length  - taskTypeBlacklist.size() > 1);
        taskTypeSpinnerSelectionListener.enabled = false;
        TaskActivityTypeSpinnerAdapter taskTypeAdapter = new TaskActivityTypeSpinnerAdapter(this);
        taskTypeAdapter.setBlacklist(taskTypeBlacklist);
        taskTypeSpinner.setAdapter(taskTypeAdapter);
        taskTypeSpinner.setSelection(taskTypeAdapter.getPosition(reminderChanges.taskReminderType));

        String headerTitle;

        // show time of reminder
        if (currentShownReminder.getId() > 0) {

            headerTitle = getString(R.string.text_reminder_for) + " " + getString(currentShownReminder.getAlarmForTaskType().getResourceId());
            // Called with the value already in the holder, so it only writes the time text and
            // does not mark the reminder as changed.
            setReminderAlarmTime(reminderChanges.reminderTime);

        } else {

            headerTitle = getString(R.string.text_new_entry);
            ((TextView) getActivity().findViewById(R.id.taskReminderDataStartDate)).setText("");
        }

        ((TextView) getActivity().findViewById(R.id.taskReminderDataHeaderTitleText)).setText(headerTitle);
        ((TextView) getActivity().findViewById(R.id.taskReminderDataSound)).setText(reminderChanges.soundTitle);
        getSoundSelectButtonOnClickListener().setSoundUri(reminderChanges.soundUri);

        // Re-attached last; the flag cleared above makes the first selection callback after this
        // point be ignored.
        taskTypeSpinner.setOnItemSelectedListener(taskTypeSpinnerSelectionListener);

        // A new reminder counts as changed from the start, even before any input.
        if (currentShownReminder.getId() <= 0) {
            setCurrentShownReminderHasChanged(true);
        }
    }

    /**
     * Dropping the holder makes the next showAlarmDataView copy fresh values from the reminder it
     * shows.
     */
    @Override
    protected void onHideReminderDataView() {

        // discard temporarily saved reminder data
        reminderChanges = null;
        // reset listener
        taskTypeSpinner.setOnItemSelectedListener(null);
    }

    /**
     * Binds the data view controls once: the task type spinner, the time field that opens the time
     * picker, and the sound add and delete buttons.
     */
    @Override
    protected void initAlarmDataView() {

        taskTypeSpinner = (Spinner) getActivity().findViewById(R.id.taskReminderTaskType);
        taskTypeSpinnerSelectionListener = new TaskTypeSpinnerSelectionListener();

        getActivity().findViewById(R.id.taskReminderDataStartDate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The picker is preset with the pending time split into hours and minutes; the
                // dialog gets this fragment as target so onTimeSet can call back into it.
                DateTimeUtils.TimeParts startTime = DateTimeUtils.getHoursMinutesAndSecondsFromMilliseconds(reminderChanges.reminderTime, getActivity());

                TaskAlarmTimePickerDialog timePicker = new TaskAlarmTimePickerDialog();
                timePicker.setDefaultHour((int) startTime.getHours());
                timePicker.setDefaultMinute((int) startTime.getMinutes());
                timePicker.show(TaskReminderFragment.this);
            }
        });

        getActivity().findViewById(R.id.taskReminderDataSoundAddButton).setOnClickListener(getSoundSelectButtonOnClickListener());

        getActivity().findViewById(R.id.taskReminderDataSoundDeleteButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Clearing uses empty strings, which are also the holder defaults, rather than
                // null.
                reminderChanges.soundUri = "";
                reminderChanges.soundTitle = "";
                ((TextView) getActivity().findViewById(R.id.taskReminderDataSound)).setText("");
                setCurrentShownReminderHasChanged(true);
            }
        });
    }

    /**
     * Only a sound different from the pending one is taken over; the null check keeps equals from
     * being called on a null uri. The soundUpdate flag lets showAlarmDataView re-mark the change
     * later.
     */
    @Override
    protected void setSoundData(String soundUri, String soundTitle) {

        if (reminderChanges.soundUri == null || !reminderChanges.soundUri.equals(soundUri)) {

            reminderChanges.soundUri = soundUri;
            reminderChanges.soundTitle = soundTitle;
            reminderChanges.soundUpdate = true;
            ((TextView) getActivity().findViewById(R.id.taskReminderDataSound)).setText(reminderChanges.soundTitle);
            setCurrentShownReminderHasChanged(true);
        }
    }

    /**
     * Always refreshes the time text, but only marks the reminder as changed when the value
     * differs from the pending one.
     */
    private void setReminderAlarmTime(long alarmTime) {
        ((TextView) getActivity().findViewById(R.id.taskReminderDataStartDate)).setText(DateTimeUtils.getStatisticTimeText(getActivity(), alarmTime));

        if  (reminderChanges.reminderTime != alarmTime) {
            reminderChanges.reminderTime = alarmTime;
            setCurrentShownReminderHasChanged(true);
        }
    }

    /**
     * A reminder time of 0 is treated as not set; in that case a message dialog is shown and
     * saving is refused.
     */
    @Override
    protected boolean isInputDataValid() {
        boolean isValid = true;

        // reminder time must be set
        if (reminderChanges.reminderTime == 0) {

            MessageDialog messageDialog = new MessageDialog();
            messageDialog.setTitleResourceId(R.string.dialog_missing_data);
            messageDialog.setMessage(R.string.dialog_reminder_missing_time);
            messageDialog.show(this);

            isValid = false;
        }

        return isValid;
    }

    /**
     * Copies all pending values into the entity; only here do edits reach the reminder that is
     * saved or updated.
     */
    @Override
    protected void prepareForSaveOrUpdate(TaskReminder taskReminder) {

        taskReminder.setAlarmForTaskType(reminderChanges.taskReminderType);
        taskReminder.setTime(reminderChanges.reminderTime);
        taskReminder.setSoundUri(reminderChanges.soundUri);
        taskReminder.setSoundName(reminderChanges.soundTitle);
    }

    @Override
    protected TaskReminderAnimations getReminderAnimations() {
        return new TaskReminderAnimations(this, getToolbar());
    }

    @Override
    protected int getReminderDataLayoutId() {
        return R.layout.fragment_reminder_task_data;
    }

    /**
     * Picks the first task type in enum order that has no reminder yet; for example, if only the
     * first value is used, the second is chosen. If every type is used, BOTTLE is kept as
     * fallback.
     */
    @Override
    protected TaskReminder createNewReminder(int alarmId) {

        Set<ETaskActivityType> usedAlarmTypes = new HashSet<>();
        for (TaskReminder currAlarm: reminderlistAdapter.getReminderItems()) {
            usedAlarmTypes.add(currAlarm.getAlarmForTaskType());
        }

        ETaskActivityType alarmType = ETaskActivityType.BOTTLE;

        for (ETaskActivityType currType : ETaskActivityType.values()) {

            if (!usedAlarmTypes.contains(currType)) {
                alarmType = currType;
                break;
            }
        }

        // The reminder belongs to the currently selected child and gets the id passed in by the
        // caller.
        TaskReminder newTaskAlarm = new TaskReminder(getSelectedChild().getId(), alarmType);
        newTaskAlarm.setId(alarmId);

        return newTaskAlarm;
    }

    @Override
    protected AbstractBaseReminderAdapter<TaskReminder> getAlarmListAdapter(AbstractBaseReminderAdapter.OnReminderClickedListener<TaskReminder> onReminderClickedListener,
                                                                            AbstractBaseReminderAdapter.ReminderActivatedListener<TaskReminder> reminderActivatedListener) {
        return new TaskReminderlistAdapter(getActivity(), onReminderClickedListener, reminderActivatedListener);
    }

    @Override
    protected List<TaskReminder> getReminderItems(boolean onlyActive) {
        // Loads all task reminders of the selected child from the service; the onlyActive argument
        // is not passed on.
        return serviceTaskAlarms.getAllTaskReminders(getSelectedChild().getId(), null);
    }

    @Override
    protected ServiceTaskReminder getServiceReminder() {
        return serviceTaskAlarms;
    }

    @Override
    public int getToolbarColorResourceId() {
        return R.color.color_toolbar;
    }

    @Override
    protected int getStatusBarColorResourceId() {
        return R.color.color_toolbar;
    }

    @Override
    protected int getToolbarTitleResourceId() {
        return R.string.text_reminders;
    }

    /**
     * Listener for click at item inside the task type spinner.
     */
    private class TaskTypeSpinnerSelectionListener implements Spinner.OnItemSelectedListener {

        /**
         * Starts false so the first callback, which comes from filling the spinner in code, is
         * ignored.
         */
        private boolean enabled = false;

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            // Only user choices reach this branch; the selected enum value is stored as pending
            // and the reminder is marked as changed.
            if (enabled) {
                reminderChanges.taskReminderType = (ETaskActivityType) parent.getSelectedItem();
                setCurrentShownReminderHasChanged(true);
            }

            // Set after the check, so any callback after the first one counts as a user choice.
            enabled = true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * Class for task reminder animations.
     */
    public class TaskReminderAnimations extends AbstractBaseReminderAnimations<TaskReminder> {

        /**
         * Constructor. Need fragment and toolbar view to animate.
         *
         * @param fragment {@link TaskReminderFragment}
         * @param toolbar  Current toolbar view
         */
        public TaskReminderAnimations(TaskReminderFragment fragment, Toolbar toolbar) {
            super(fragment, toolbar);
        }

        /**
         * Both animators run AFTER: the button header height grows from 0 to 80 dp, converted to
         * pixels with the display density, and the shadow fades in from alpha 0 to 1.
         */
        @Override
        protected List<AnimatorData> getShowReminderDataAnimatorList(TaskReminder reminder) {

            List<AnimatorData> animatorList = new ArrayList<>();

            View mainlayout = fragment.getActivity().findViewById(R.id.baseReminderMainLayout);
            final View buttonHeaderLayout = fragment.getActivity().findViewById(R.id.baseReminderButtonsHeaderLayout);
            final View shadowView = fragment.getActivity().findViewById(R.id.baseReminderButtonLayoutShadowView);

            Rect mainLayoutRect = new Rect();
            mainlayout.getGlobalVisibleRect(mainLayoutRect);
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());

            // animation for buttons in header
            ValueAnimator buttonLayoutAnimator = ValueAnimator.ofInt(0, margin);
            buttonLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    // The animated height is written to the layout params each frame, and
                    // setLayoutParams makes the header lay out again at that height.
                    int height = (int) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams lp = buttonHeaderLayout.getLayoutParams();
                    lp.height = height;
                    buttonHeaderLayout.setLayoutParams(lp);
                }
            });

            animatorList.add(new AnimatorData(AnimatorData.EAnimationTime.AFTER, buttonLayoutAnimator, ANIMATION_DURATION_SHORT));

            // animation for button header shadow view
            Animator shadowAnimator = ObjectAnimator.ofFloat(shadowView, View.ALPHA, 0, 1f);
            shadowAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animator) {

                    // At the start the header is reset to height 0 and made visible so it grows
                    // from nothing instead of flashing at full size; the shadow view is made
                    // visible so its fade can be seen.
                    ViewGroup.LayoutParams lp = buttonHeaderLayout.getLayoutParams();
                    lp.height = 0;
                    buttonHeaderLayout.setLayoutParams(lp);
                    buttonHeaderLayout.setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.baseReminderButtonLayoutShadowView).setVisibility(View.VISIBLE);
                }
            });
            animatorList.add(new AnimatorData(AnimatorData.EAnimationTime.AFTER, shadowAnimator, ANIMATION_DURATION_SHORT));

            return animatorList;
        }

        @Override
        protected void onStartShowReminderDataAnimations(TaskReminder reminder) {

            // A stored reminder shows its task type as toolbar title, a new one shows the new
            // reminder title.
            if (reminder.getId() > 0) {
                setToolbarTitle(getString(reminder.getAlarmForTaskType().getResourceId()));

            } else {
                setToolbarTitle(getString(R.string.text_title_new_reminder));
            }
        }

        @Override
        protected List<Animator> getShowAnimatorForFAB() {
            // The add button is only animated in while a task type is still free; otherwise an
            // empty list means no animation for it.
            if (fragment.reminderlistAdapter.getReminderItems().size() < ETaskActivityType.values().length) {
                return super.getShowAnimatorForFAB();
            }

            return Collections.emptyList();
        }

        /**
         * The reverse of the show animations, run BEFORE: the header shrinks from its measured
         * height to 0 and the shadow fades from alpha 1 to 0.
         */
        @Override
        protected List<AnimatorData> getHideReminderDataAnimatorList() {

            List<AnimatorData> animatorList = new ArrayList<>();

            View mainlayout = fragment.getActivity().findViewById(R.id.baseReminderMainLayout);
            final View buttonHeaderLayout = fragment.getActivity().findViewById(R.id.baseReminderButtonsHeaderLayout);
            final View shadowView = fragment.getActivity().findViewById(R.id.baseReminderButtonLayoutShadowView);

            Rect mainLayoutRect = new Rect();
            mainlayout.getGlobalVisibleRect(mainLayoutRect);

            // animation for buttons in header
            ValueAnimator buttonLayoutAnimator = ValueAnimator.ofInt(buttonHeaderLayout.getMeasuredHeight(), 0);
            buttonLayoutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {

                    int height = (int) valueAnimator.getAnimatedValue();

                    ViewGroup.LayoutParams lp = buttonHeaderLayout.getLayoutParams();
                    lp.height = height;
                    buttonHeaderLayout.setLayoutParams(lp);
                }
            });
            animatorList.add(new AnimatorData(AnimatorData.EAnimationTime.BEFORE, buttonLayoutAnimator, ANIMATION_DURATION_SHORT));

            // animation for button header shadow view
            Animator shadowAnimator = ObjectAnimator.ofFloat(shadowView, View.ALPHA, 1, 0);
            animatorList.add(new AnimatorData(AnimatorData.EAnimationTime.BEFORE, shadowAnimator, ANIMATION_DURATION_SHORT));

            return animatorList;
        }

        @Override
        protected void onStartHideReminderDataAnimations() {
            // The toolbar returns to the list title as soon as hiding starts.
            setToolbarTitle(getString(getToolbarTitleResourceId()));
        }

        @Override
        protected void onEndHideReminderDataAnimations() {

            // After shrinking, both views are set to GONE so they take no space, matching the
            // state onInitReminder sets for the list.
            getActivity().findViewById(R.id.baseReminderButtonsHeaderLayout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.baseReminderButtonLayoutShadowView).setVisibility(View.GONE);
        }
    }

    /**
     * Time picker for task alarm data. Can be used to set the time of the task alarm.
     */
    public static class TaskAlarmTimePickerDialog extends AbstractTimePickerFragmentDialog {

        @Override
        public void onTimeSet(int hours, int minutes) {

            // A time of 0:00 is ignored, since 0 is the not-set value that isInputDataValid
            // rejects. Hours and minutes are converted to milliseconds since midnight; for
            // example, 7:30 gives 7 * 3600000 + 30 * 60000 = 27000000.
            if ((hours > 0 || minutes > 0) && getTargetFragment() instanceof TaskReminderFragment) {
                ((TaskReminderFragment) getTargetFragment()).setReminderAlarmTime(hours * 3600000 + minutes * 60000);
            }
        }

        @Override
        public Integer getTitle() {
            return R.string.dialog_task_alarm_time_picker_title;
        }
    }

    /**
     * Model class for temporarily saving data of a task reminder which changed but was not saved
     * yet.
     */
    private class ReminderChanges {

        /**
         * Milliseconds since midnight; 0 means no time was chosen.
         */
        private long reminderTime;
        /**
         * Empty string means no sound; setSoundData and the delete button compare and clear
         * against this value.
         */
        private String soundUri = "";
        private String soundTitle = "";
        /**
         * Pending task type; a change here is only taken over when saving.
         */
        private ETaskActivityType taskReminderType;
        /**
         * Set once a new sound was picked, so showAlarmDataView keeps the reminder marked as
         * changed when the view is shown again.
         */
        private boolean soundUpdate = false;
    }
}
