/*
 * Provides a generic list-and-detail screen for reminders of the selected child: a list of
 * reminders, and a data view for one reminder that slides in over the list. Subclasses supply the
 * data layout, the list adapter, the service that stores reminders and schedules their alarms, and
 * the animations. The field currentShownReminder decides which view is shown: null means the list,
 * and non-null means the data view for that reminder. Saving, deleting, toggling a reminder active
 * and changing the child all persist through the service and then reschedule alarms for the whole
 * list. The two nested dialogs call back into the fragment through their target fragment.
 */
package de.quamerix.bcare.activities.fragments.reminder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import de.quamerix.bcare.activities.adapters.reminder.AbstractBaseReminderAdapter;
import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractYesNoDialog;
import de.quamerix.bcare.model.AnimatorData;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.reminder.BaseReminder;
import de.quamerix.bcare.services.reminder.AbstractServiceReminder;
import de.quamerix.bcare.utils.AccessibilityManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

/**
 * Reminder is the concrete reminder type that the adapter, the service and the animations all
 * share, so they cannot be mixed across reminder kinds.
 */
public abstract class AbstractBaseReminderFragment<Reminder extends BaseReminder> extends AbstractBaseChildSelectionFragment {

    /**
     * Opens the data view for a tapped list entry. It is created in onActivityCreated, before
     * initReminder hands it to the adapter.
     */
    private AbstractBaseReminderAdapter.OnReminderClickedListener<Reminder> onReminderClickedListener;

    /**
     * Handles the active checkbox of a list entry. It persists the change and reschedules alarms
     * without opening the data view.
     */
    private AbstractBaseReminderAdapter.ReminderActivatedListener<Reminder> reminderActivatedListener;

    /**
     * One shared instance, exposed to subclasses through getSoundSelectButtonOnClickListener, so
     * the sound URI it preselects can be set from the data view.
     */
    private SoundSelectButtonOnClickListener soundSelectButtonOnClickListener;

    private AbstractBaseReminderAnimations<Reminder> animations;

    private View reminderNoEntriesLayout;

    private RecyclerView reminderList;

    /**
     * Stores, updates and deletes reminders and registers or removes their alarms. It is obtained
     * once in onActivityCreated.
     */
    private AbstractServiceReminder<Reminder,?> serviceReminder;

    /**
     * Holds the hide-old-entries checkbox state while the views are gone. It is written in
     * onPause, restored in initReminder, and starts as true.
     */
    private boolean hideOldEntries = true;

    /**
     * Makes initAlarmDataView run at most once per initReminder call. initReminder resets it to
     * false, because the data view's widgets may belong to a newly created view.
     */
    private boolean dataViewInitialized = false;

    /**
     * Built lazily in initReminder. It is set back to null on a child change so the list is
     * rebuilt for the new child.
     */
    protected AbstractBaseReminderAdapter<Reminder> reminderlistAdapter;

    /**
     * A reminder with an id of zero or less has not been saved yet. New ones get a negative random
     * id from getNextReminderId.
     */
    protected Reminder currentShownReminder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootView, Bundle savedInstanceState) {
        // The retained instance keeps the adapter, currentShownReminder and hideOldEntries across
        // configuration changes. initReminder therefore reattaches an existing adapter to the new
        // RecyclerView instead of reloading it.
        setRetainInstance(true);

        View view = inflater.inflate(R.layout.fragment_reminder_base, rootView, false);

        FrameLayout frameLayout = view.findViewById(R.id.baseReminderDataIncludeLayout);

        // The subclass's data layout is inflated into the shared frame, so the base layout
        // supplies the list, the buttons and the container for any reminder kind.
        frameLayout.addView(inflater.inflate(getReminderDataLayoutId(), rootView, false));

        reminderList = view.findViewById(R.id.baseReminderList);
        reminderList.setHasFixedSize(true);
        reminderList.setLayoutManager(new LinearLayoutManager(getActivity()));

        reminderNoEntriesLayout = view.findViewById(R.id.baseReminderNoEntriesLayout);

        FloatingActionButton fabAddButton = view.findViewById(R.id.baseReminderAddFAB);
        fabAddButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A negative id marks the new reminder as unsaved. showAlarmDataView then enables
                // the save button, and saveOrUpdate takes its insert path.
                int id = AbstractBaseReminderFragment.this.getNextReminderId();

                AbstractBaseReminderFragment.this.currentShownReminder = AbstractBaseReminderFragment.this.createNewReminder(id);
                AbstractBaseReminderFragment.this.showAlarmDataView(true);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The service and the animations must exist before initReminder runs, because the
        // listeners and the data view use them.
        this.serviceReminder = getServiceReminder();
        this.animations = this.getReminderAnimations();

        onReminderClickedListener = new AbstractBaseReminderAdapter.OnReminderClickedListener<Reminder>() {

            @Override
            public void onItemClicked(Reminder reminder) {
                AbstractBaseReminderFragment.this.currentShownReminder = reminder;
                showAlarmDataView(true);
            }
        };

        reminderActivatedListener = new AbstractBaseReminderAdapter.ReminderActivatedListener<Reminder>() {

            @Override
            public void onItemClicked(Reminder reminder, boolean isChecked) {
                // Persists the single reminder, then reschedules alarms from the adapter's whole
                // list for the selected child.
                reminder.setActive(isChecked);
                AbstractBaseReminderFragment.this.serviceReminder.updateReminder(reminder);
                AbstractBaseReminderFragment.this.serviceReminder.updateAlarmManager(reminderlistAdapter.getReminderItems(), getSelectedChild());
                String notifyText = reminder.isActive() ? getString(de.quamerix.bcare.base.R.string.text_reminder_activated) : getString(de.quamerix.bcare.base.R.string.text_reminder_deactivated);
                Toast.makeText(AbstractBaseReminderFragment.this.getActivity(), notifyText, Toast.LENGTH_SHORT).show();
            }
        };

        soundSelectButtonOnClickListener = new SoundSelectButtonOnClickListener();
        // Runs last, after every listener field is set, because initReminder passes them to the
        // adapter and wires the buttons.
        initReminder();
    }

    @Override
    public void onResume() {
        super.onResume();

        // needed for enable/disable the content in case of missing access permission
        AccessibilityManager accessibilityManager = new AccessibilityManager(getActivity());
        // The baseReminderDisabled view is shown when access is not full and made invisible
        // otherwise. It is checked on every resume so a permission change made outside the app is
        // picked up.
        if (!accessibilityManager.isFullAccessible()) {
            getActivity().findViewById(R.id.baseReminderDisabled).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.baseReminderDisabled).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wires the list, the buttons and the checkbox and restores which view is visible. It is
     * called from onActivityCreated and again after every child change. It looks up views through
     * getActivity(), so the fragment's views must already be attached.
     */
    private void initReminder() {

        // lazy loading of the adapter
        if (null == reminderlistAdapter) {
            // Items are loaded only when the adapter is created. A retained adapter keeps its
            // items, which avoids reloading on every recreation.
            reminderlistAdapter = getAlarmListAdapter(onReminderClickedListener, reminderActivatedListener);
            reminderlistAdapter.setReminderItems(getReminderItems(hideOldEntries));
            reminderList.setAdapter(reminderlistAdapter);
        }

        // After a configuration change the retained adapter exists but the RecyclerView is new and
        // has no adapter, so it is attached here.
        if (reminderList.getAdapter() == null) {
            reminderList.setAdapter(reminderlistAdapter);
        }

        // delete button
        View deleteButton = getActivity().findViewById(R.id.baseReminderButtonDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion waits for confirmation. The dialog calls deleteReminder on this
                // fragment when confirmed.
                DeleteTaskAlarmYesNoDialog yesNoDialog = new DeleteTaskAlarmYesNoDialog();
                yesNoDialog.setTitleResourceId(de.quamerix.bcare.base.R.string.dialog_attention_title);
                yesNoDialog.setMessage(de.quamerix.bcare.base.R.string.dialog_delete_task_alarm);
                yesNoDialog.show(AbstractBaseReminderFragment.this);
            }
        });

        // save button
        View saveButton = getActivity().findViewById(R.id.baseReminderButtonSave);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Saves whatever reminder the data view currently shows. Its return value is only
                // used by the unsaved-changes dialog.
                AbstractBaseReminderFragment.this.saveOrUpdate(AbstractBaseReminderFragment.this.currentShownReminder);
            }
        });

        // switch showing the reminders
        final CheckBox checkBoxHideOldEntries = getActivity().findViewById(R.id.baseReminderCheckboxHideOldEntries);
        checkBoxHideOldEntries.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The checkbox state is passed straight as the argument, and the adapter's items
                // are replaced with the result, so toggling reloads from the subclass each time.
                List<Reminder> list = getReminderItems(checked);
                reminderlistAdapter.setReminderItems(list);

                // The empty layout and the list swap visibility so exactly one of them is shown
                // for the new result.
                if (list.isEmpty()) {
                    getActivity().findViewById(R.id.baseReminderNoEntriesLayout).setVisibility(View.VISIBLE);
                    getActivity().findViewById(R.id.baseReminderList).setVisibility(View.GONE);
                } else {
                    getActivity().findViewById(R.id.baseReminderNoEntriesLayout).setVisibility(View.GONE);
                    getActivity().findViewById(R.id.baseReminderList).setVisibility(View.VISIBLE);
                }
            }
        });

        View headerHideEntriesLayout = getActivity().findViewById(R.id.baseReminderHeaderHideOldEntriesLayout);
        headerHideEntriesLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap on the header row toggles the checkbox, which in turn fires the reload
                // listener above.
                checkBoxHideOldEntries.setChecked(!(checkBoxHideOldEntries.isChecked()));
            }
        });

        this.dataViewInitialized = false;

        // Restores the screen without animation. After recreation with an open reminder, the data
        // view is shown directly and the list and add button are hidden, so no slide animation
        // replays.
        if (this.currentShownReminder != null) {
            getActivity().findViewById(R.id.baseReminderDataLayout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.baseReminderBaseListLayout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.baseReminderAddFAB).setVisibility(View.GONE);
            showAlarmDataView(false);
        } else {
            getActivity().findViewById(R.id.baseReminderDataLayout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.baseReminderBaseListLayout).setVisibility(View.VISIBLE);
        }

        // This check uses the adapter's current items, which for a retained adapter are the items
        // from before recreation.
        if (reminderlistAdapter.getReminderItems().isEmpty()) {
            getActivity().findViewById(R.id.baseReminderNoEntriesLayout).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.baseReminderList).setVisibility(View.GONE);
        } else  {
            getActivity().findViewById(R.id.baseReminderNoEntriesLayout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.baseReminderList).setVisibility(View.VISIBLE);
        }

        CheckBox checkBox = getActivity().findViewById(R.id.baseReminderCheckboxHideOldEntries);
        // setChecked fires the change listener only when the state actually differs. In that case
        // the list reloads with the saved filter.
        checkBox.setChecked(hideOldEntries);

        this.onInitReminder();
    }

    /**
     * Builds the data view once if needed, sets the save button state and lets the subclass fill
     * the view. showAnimation is false when restoring, because the visibilities were already set.
     */
    private void showAlarmDataView(boolean showAnimation) {

        if (!this.dataViewInitialized) {
            initAlarmDataView();
            this.dataViewInitialized = true;
        }

        // A saved reminder (id above zero) starts with save disabled until something changes. A
        // new one (id zero or less) can be saved straight away, even if unchanged.
        if (this.currentShownReminder.getId() > 0) {
            setCurrentShownReminderHasChanged(false);
        } else {
            setCurrentShownReminderHasChanged(true);
        }

        this.showAlarmDataView();

        if (!showAnimation) {
            return;
        }

        // The animation receives the reminder so subclasses can build reminder-specific animators
        // and start hooks.
        this.animations.playShowReminderDataAnimations(this.currentShownReminder);
    }

    /**
     * The animation captures its views at creation, so clearing currentShownReminder right after
     * is fine. From here on, up navigation is no longer delegated to this fragment.
     */
    private void hideReminderDataView() {
        this.animations.playHideReminderDataAnimations();
        this.currentShownReminder = null;
        onHideReminderDataView();
    }

    protected abstract int getReminderDataLayoutId();

    protected abstract AbstractBaseReminderAdapter<Reminder> getAlarmListAdapter(AbstractBaseReminderAdapter.OnReminderClickedListener<Reminder> onReminderClickedListener, AbstractBaseReminderAdapter.ReminderActivatedListener<Reminder> reminderActivatedListener);

    protected abstract AbstractServiceReminder<Reminder,?> getServiceReminder();

    protected abstract AbstractBaseReminderAnimations<Reminder> getReminderAnimations();

    protected abstract void initAlarmDataView();

    protected abstract void onInitReminder();

    protected abstract void showAlarmDataView();

    protected void onHideReminderDataView() {
    }

    protected abstract void prepareForSaveOrUpdate(Reminder reminder);

    protected abstract Reminder createNewReminder(int id);

    protected abstract List<Reminder> getReminderItems(boolean withOldEntries);

    protected abstract boolean isInputDataValid();

    protected abstract void setSoundData(String soundUri, String soundTitle);

    /**
     * The enabled state of the save button doubles as the unsaved-changes flag, which
     * doUpNavigation reads.
     */
    protected void setCurrentShownReminderHasChanged(boolean hasChanged) {
        getActivity().findViewById(R.id.baseReminderButtonSave).setEnabled(hasChanged);
    }

    protected SoundSelectButtonOnClickListener getSoundSelectButtonOnClickListener() {
        return soundSelectButtonOnClickListener;
    }

    /**
     * Handles only the result of the sound picker (request code 1004). It ignores any result other
     * than RESULT_OK. It also needs currentShownReminder to be non-null, because the picker is
     * opened from the data view.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (Activity.RESULT_OK != resultCode) {
            return;
        }

        if (1004 == requestCode) {

            Uri soundUri = intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null URI or an empty path takes the else branch below and clears the sound data
            // with empty strings.
            String soundPath = (null != soundUri ? soundUri.getPath() : null);

            if ((StringUtils.isNotEmpty(soundPath))) {

                // If the picked sound's path equals the stored one, nothing changes, and the save
                // button is left as it is.
                if (this.currentShownReminder.getSoundUri() != null && this.currentShownReminder.getSoundUri().equals(soundUri.getPath()) ) {
                    return;
                }

                ContentResolver resolver = getActivity().getContentResolver();

                if (soundUri.getPath().contains("audio")) {

                    Cursor cursor = null;
                    try {
                        // Asks for the title, restricted to rows flagged as ringtone, music, alarm
                        // or notification; each of the four placeholders is bound to "1".
                        cursor = resolver.query(soundUri, new String[]{MediaStore.Audio.Media.TITLE}, MediaStore.Audio.Media.IS_RINGTONE+"=? or "+
                                        MediaStore.Audio.Media.IS_MUSIC+"=? or "+MediaStore.Audio.Media.IS_ALARM+"=? or "+MediaStore.Audio.Media.IS_NOTIFICATION+" = ?"
                                , new String[]{"1","1","1","1"}, null);

                        // The first row with a non-empty title wins, and the method returns at
                        // once. If no row has a title, the sound data stays unchanged.
                        while (cursor.moveToNext()) {
                            String soundTitle = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));

                            if (StringUtils.isNotEmpty(soundTitle)) {
                                setSoundData(soundUri.getPath(), soundTitle);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // Query failures are logged and swallowed, so the sound stays as it was.
                        Log.w("BCARE", "Couldn't set the sound for the reminder!", e);
                    } finally {
                        // The cursor is closed on every path, including the early return after a
                        // title is found.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } else {
                setSoundData("","");
            }
        }
    }

    @Override
    public boolean isDelegateUpNavigation() {
        // While a reminder is open, up navigation is delegated here so it can close the data view
        // instead of leaving the screen.
        return (this.currentShownReminder != null);
    }

    @Override
    public boolean isAnimationRunning() {

        // Checks the most recent show or hide animator set. Before any animation has played, set
        // is null and this returns false.
        return (null != this.animations && null != this.animations.set && this.animations.set.isRunning());
    }

    @Override
    public void doUpNavigation(boolean activateDrawerButton) {

        if (this.currentShownReminder != null) {

            // Any one of three signs of unsaved state asks the user first: the reminder's changed
            // flag, an unsaved id of zero or less, or an enabled save button.
            if (this.currentShownReminder.isChanged() || this.currentShownReminder.getId() <= 0 || getActivity().findViewById(R.id.baseReminderButtonSave).isEnabled()) {
                UnsavedReminderDialog dialog = new UnsavedReminderDialog();
                dialog.show(AbstractBaseReminderFragment.this);
            } else {

                if (this.currentShownReminder != null) {
                    this.hideReminderDataView();
                } else {
                    super.doUpNavigation(activateDrawerButton);
                }
            }
        } else {
            super.doUpNavigation(activateDrawerButton);
        }
    }

    /**
     * Returns true only if the input passed validation and the service stored the reminder.
     * Invalid input returns false without a toast and without touching alarms.
     */
    public boolean saveOrUpdate(Reminder reminder) {

        boolean success = false;

        if (isInputDataValid()) {
            // The alarm is keyed by the stored values (a checkup by its name), so it is removed
            // before they change.
            serviceReminder.removeAlarmsFromAlarmManager(Collections.singletonList(reminder));
            // Runs after the old alarm is removed, so the subclass can copy the data view's values
            // into the reminder before it is stored.
            this.prepareForSaveOrUpdate(reminder);
            // An id of zero or less means the reminder has never been stored, so it is inserted
            // rather than updated.
            if (reminder.getId() <= 0) {

                if (serviceReminder.saveReminder(reminder) != null) {
                    reminder.setChanged(false);

                    // The adapter's items are copied into a new list with the new reminder
                    // appended, then handed back to the adapter. The saved reminder appears
                    // without a reload.
                    List<Reminder> reminderList = new ArrayList<>();

                    for ( Reminder b : reminderlistAdapter.getReminderItems()) {
                        reminderList.add(b);
                    }

                    reminderList.add(reminder);
                    reminderlistAdapter.setReminderItems(reminderList);

                    // The list may have been empty before this save, so it is forced visible and
                    // the empty layout is hidden.
                    this.reminderList.setVisibility(View.VISIBLE);
                    reminderNoEntriesLayout.setVisibility(View.GONE);

                    success = true;
                }

            } else {
                if (serviceReminder.updateReminder(reminder)) {
                    reminder.setChanged(false);
                    // The updated reminder is already in the list by reference, so a refresh is
                    // enough.
                    reminderlistAdapter.notifyDataSetChanged();
                    success = true;
                }
            }

            if (success) {
                setCurrentShownReminderHasChanged(false);
                // Alarms are re-registered for every listed reminder, which includes the one just
                // saved.
                serviceReminder.updateAlarmManager(reminderlistAdapter.getReminderItems(),getSelectedChild());
            } else {
                Toast.makeText(getActivity(), de.quamerix.bcare.base.R.string.error_save_failed, Toast.LENGTH_LONG).show();
            }
        }

        return success;
    }

    /**
     * Deletes only a stored reminder (id above zero). For a new, unsaved reminder it just closes
     * the data view. The view is hidden in every case, which also clears currentShownReminder.
     */
    public void deleteReminder() {

        if (currentShownReminder != null && currentShownReminder.getId() > 0) {
            if (this.serviceReminder.delete(this.currentShownReminder.getId())) {

                // Works on a copy of the adapter's items, then swaps the copy back in without the
                // deleted reminder.
                List<Reminder> reminderList = new ArrayList<>();

                for ( Reminder t : reminderlistAdapter.getReminderItems()) {
                    reminderList.add(t);
                }

                reminderList.remove(this.currentShownReminder);
                reminderlistAdapter.setReminderItems(reminderList);
                // The deleted reminder is no longer in the list, so its own alarm is removed first.
                this.serviceReminder.removeAlarmsFromAlarmManager(Collections.singletonList(this.currentShownReminder));
                // Runs after the removal above, so the deleted reminder gets no alarm again. Must
                // also run before hideReminderDataView, which clears currentShownReminder.
                this.serviceReminder.updateAlarmManager(reminderlistAdapter.getReminderItems(), getSelectedChild());

                if (reminderlistAdapter.getReminderItems().isEmpty()) {
                    this.reminderList.setVisibility(View.GONE);
                    reminderNoEntriesLayout.setVisibility(View.VISIBLE);
                }
                Toast.makeText(getActivity(), de.quamerix.bcare.base.R.string.text_reminder_task_deleted, Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(getActivity(), de.quamerix.bcare.base.R.string.error_delete_failed, Toast.LENGTH_LONG).show();
            }
        }
        // Runs after the alarm calls, because it sets currentShownReminder to null.
        hideReminderDataView();
    }

    /**
     * Closes any open reminder, then drops the adapter so initReminder builds a new one with the
     * new child's reminders. Unsaved edits to the open reminder are discarded without asking.
     */
    @Override
    public void updateChildSelectionChanged(Child selectedChild) {

        if (currentShownReminder != null) {
            hideReminderDataView();
        }

        reminderlistAdapter = null;
        currentShownReminder = null;
        this.initReminder();
    }

    @Override
    public void onPause() {
        super.onPause();

        CheckBox checkBox = getActivity().findViewById(R.id.baseReminderCheckboxHideOldEntries);
        // Keeps the checkbox state so initReminder can restore it when the views are rebuilt.
        this.hideOldEntries = checkBox.isChecked();
    }

    @Override
    protected int getToolbarTitleResourceId() {

        return R.string.menu_task_reminders;
    }

    @Override
    public int getToolbarColorResourceId() {
        return R.color.color_toolbar;
    }

    @Override
    protected int getStatusBarColorResourceId() {
        return R.color.color_toolbar;
    }

    /**
     * Returns a random negative id that marks a reminder as unsaved. nextInt(999999999) gives 0 to
     * 999999998, and the loop rerolls 0 and 1. For example, a draw of 42 returns -42, so results
     * range from -999999998 to -2.
     */
    private int getNextReminderId() {

        Random random = new Random();
        int id = random.nextInt(999999999);

        while (id <= 1) {

            id = random.nextInt(999999999);
        }

        return id * (-1);
    }

    /**
     * Opens the system ringtone picker. The result comes back to onActivityResult with request
     * code 1004.
     */
    protected class SoundSelectButtonOnClickListener implements View.OnClickListener {

        /**
         * The stored media path of the current sound, set by subclasses through setSoundUri. It is
         * used only to preselect that sound in the picker.
         */
        private String soundUri;

        protected void setSoundUri(String soundUri) {
            this.soundUri = soundUri;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // The flags are combined with a bitwise OR so the picker lists ringtones, notification
            // sounds and alarm sounds together.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE | RingtoneManager.TYPE_NOTIFICATION | RingtoneManager.TYPE_ALARM);
            // The current sound is preselected only when one is set. With no sound set, the picker
            // opens with no preselection. Only the media path is stored, so the URI is rebuilt.
            if (StringUtils.isNotEmpty(this.soundUri)) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse("content://media" + soundUri));
            }
            AbstractBaseReminderFragment.this.startActivityForResult(intent, 1004);
        }
    }

    /**
     * Builds and plays the slide between the list and the data view, the add button's scale
     * animation, and the extra animators a subclass adds. Each play call replaces set with a fresh
     * AnimatorSet, which isAnimationRunning inspects.
     */
    public static abstract class AbstractBaseReminderAnimations<Reminder extends BaseReminder> {

        protected final int ANIMATION_DURATION;
        protected final int ANIMATION_DURATION_SHORT;
        protected final Toolbar toolbar;
        protected final AbstractBaseReminderFragment<Reminder> fragment;

        private AnimatorSet set;

        public AbstractBaseReminderAnimations(AbstractBaseReminderFragment<Reminder> fragment, Toolbar toolbar) {
            this.fragment = fragment;
            this.toolbar = toolbar;
            // Both durations come from the platform's medium and short animation time settings.
            ANIMATION_DURATION = fragment.getResources().getInteger(android.R.integer.config_mediumAnimTime);
            ANIMATION_DURATION_SHORT = fragment.getResources().getInteger(android.R.integer.config_shortAnimTime);
        }

        /**
         * Slides the data view in from the right while the list slides out to the left. For
         * example, if the main layout's right edge is at 1080 px, the data view moves from 1080 to
         * 0 and the list from 0 to -1080. The accelerate interpolator set on the AnimatorSet is
         * passed to every child animation.
         */
        public void playShowReminderDataAnimations(Reminder t) {

            this.set = new AnimatorSet();
            this.set.setInterpolator(new AccelerateInterpolator());

            AnimatorSet.Builder builder;

            View mainLayout = fragment.getActivity().findViewById(R.id.baseReminderMainLayout);
            final View baseListLayout = fragment.getActivity().findViewById(R.id.baseReminderBaseListLayout);
            final View reminderMainDataLayout = fragment.getActivity().findViewById(R.id.baseReminderDataLayout);

            Rect rect = new Rect();
            mainLayout.getGlobalVisibleRect(rect);

            Rect baseListRect = new Rect();
            baseListLayout.getGlobalVisibleRect(baseListRect);

            Animator horizontalMoveData = ObjectAnimator.ofFloat(reminderMainDataLayout, "translationX", rect.right, 0);
            horizontalMoveData.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The data view is made visible only when the slide starts, so it is not seen
                    // at its rest position before moving.
                    reminderMainDataLayout.setVisibility(View.VISIBLE);

                    onStartShowReminderDataAnimations(t);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The list is hidden only after it has slid fully off-screen.
                    baseListLayout.setVisibility(View.INVISIBLE);
                }
            });
            builder = this.set.play(horizontalMoveData.setDuration(ANIMATION_DURATION));

            Animator horizontalMoveBaseList = ObjectAnimator.ofFloat(baseListLayout, "translationX", 0, -rect.right).setDuration(ANIMATION_DURATION);

            builder.with(horizontalMoveBaseList);

            List<AnimatorData> reminderDataList = getShowReminderDataAnimatorList(t);

            for (AnimatorData data : reminderDataList) {

                // WITH runs alongside the slide. BEFORE goes through builder.after, which makes
                // the subclass animator finish before the slide starts. Any other value goes
                // through builder.before, so it starts after the slide ends.
                if (data.getAnimationTime() == AnimatorData.EAnimationTime.WITH) {
                    builder.with(data.getAnimator());
                } else if (data.getAnimationTime() == AnimatorData.EAnimationTime.BEFORE) {
                    builder.after(data.getAnimator());
                } else {
                    builder.before(data.getAnimator());
                }
            }

            List<Animator> globalAnimators = this.getHideAnimatorForFAB();

            // animating the animations from sub-classes and the animations for the global part
            for (Animator globalAnimator : globalAnimators) {
                builder.with(globalAnimator);
            }
            this.set.start();
        }

        /**
         * Shrinks the add button to nothing on both axes in half the medium duration. Clicks are
         * disabled at the start, and the button is made invisible at the end.
         */
        protected List<Animator> getHideAnimatorForFAB() {
            List<Animator> result = new ArrayList<>();

            final View fabButton = fragment.getActivity().findViewById(R.id.baseReminderAddFAB);
            Rect rect = new Rect();
            Point globalOffset = new Point();
            fabButton.getGlobalVisibleRect(rect, globalOffset);
            rect.offset(0,  -globalOffset.y);

            Animator yTranslate = ObjectAnimator.ofFloat(fabButton, View.SCALE_Y, 1, 0).setDuration(ANIMATION_DURATION/2);
            yTranslate.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    fabButton.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fabButton.setVisibility(View.INVISIBLE);
                }
            });
            result.add(yTranslate);

            Animator xTranslate = ObjectAnimator.ofFloat(fabButton, View.SCALE_X, 1, 0).setDuration(ANIMATION_DURATION/2);
            result.add(xTranslate);

            return result;
        }

        /**
         * Mirrors the show animation: the data view slides out to the right edge while the list
         * slides back from the left, and the add button grows back.
         */
        public void playHideReminderDataAnimations() {

            this.set = new AnimatorSet();
            this.set.setInterpolator(new AccelerateInterpolator());

            AnimatorSet.Builder builder;

            View mainLayout = fragment.getActivity().findViewById(R.id.baseReminderMainLayout);
            final View baseListLayout = fragment.getActivity().findViewById(R.id.baseReminderBaseListLayout);
            final View reminderMainDataLayout = fragment.getActivity().findViewById(R.id.baseReminderDataLayout);

            Rect rect = new Rect();
            mainLayout.getGlobalVisibleRect(rect);

            Rect baseListRect = new Rect();
            baseListLayout.getGlobalVisibleRect(baseListRect);

            Animator horizontalMoveData = ObjectAnimator.ofFloat(reminderMainDataLayout, "translationX", 0, rect.right);
            horizontalMoveData.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    // The list is made visible before it starts sliding in, because the show
                    // animation left it invisible.
                    baseListLayout.setVisibility(View.VISIBLE);

                    onStartHideReminderDataAnimations();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    reminderMainDataLayout.setVisibility(View.INVISIBLE);
                    // The add button becomes clickable again only here, at the end, after the show
                    // animation disabled it.
                    fragment.getActivity().findViewById(R.id.baseReminderAddFAB).setClickable(true);

                    onEndHideReminderDataAnimations();
                }
            });
            builder = this.set.play(horizontalMoveData.setDuration(ANIMATION_DURATION));

            Animator horizontalMoveBaseList = ObjectAnimator.ofFloat(baseListLayout, "translationX", -rect.right, 0).setDuration(ANIMATION_DURATION);
            builder.with(horizontalMoveBaseList);

            List<AnimatorData> reminderDataList = getHideReminderDataAnimatorList();

            for (AnimatorData data : reminderDataList) {

                if (data.getAnimationTime() == AnimatorData.EAnimationTime.WITH) {
                    builder.with(data.getAnimator());
                } else if (data.getAnimationTime() == AnimatorData.EAnimationTime.BEFORE) {
                    builder.after(data.getAnimator());
                } else {
                    builder.before(data.getAnimator());
                }
            }

            List<Animator> globalAnimators = this.getShowAnimatorForFAB();

            // animating the animations from sub-classes and the animations for the global part
            for (Animator globalAnimator : globalAnimators) {
                builder.with(globalAnimator);
            }

            this.set.start();
        }

        /**
         * Grows the add button from zero scale on both axes. It is made visible at the start of
         * the animation.
         */
        protected List<Animator> getShowAnimatorForFAB() {
            List<Animator> result = new ArrayList<>();

            final View fabButton = fragment.getActivity().findViewById(R.id.baseReminderAddFAB);

            Rect rect = new Rect();
            Point globalOffset = new Point();
            fabButton.getGlobalVisibleRect(rect, globalOffset);
            rect.offset(0, -globalOffset.y);

            Animator yTranslate = ObjectAnimator.ofFloat(fabButton, View.SCALE_Y, 0, 1).setDuration(ANIMATION_DURATION/2);
            yTranslate.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    fabButton.setVisibility(View.VISIBLE);
                }
            });
            result.add(yTranslate);

            Animator xTranslate = ObjectAnimator.ofFloat(fabButton, View.SCALE_X, 0, 1).setDuration(ANIMATION_DURATION/2);
            result.add(xTranslate);

            return result;
        }

        protected abstract List<AnimatorData> getShowReminderDataAnimatorList(Reminder t);

        protected abstract List<AnimatorData> getHideReminderDataAnimatorList();

        protected void onEndShowReminderDataAnimations(Reminder t) {
        }

        protected void onStartShowReminderDataAnimations(Reminder t) {
        }

        protected void onEndHideReminderDataAnimations() {
        }

        protected void onStartHideReminderDataAnimations() {
        }
    }

    /**
     * Asks about unsaved changes when navigating up from the data view.
     */
    public static class UnsavedReminderDialog extends AbstractYesNoDialog {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            this.setTitleResourceId(R.string.dialog_attention_title);
            this.setMessage(R.string.dialog_unsaved_changes);

            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Fragment f = UnsavedReminderDialog.this.getTargetFragment();

                    if (f instanceof AbstractBaseReminderFragment) {
                        AbstractBaseReminderFragment fragment = (AbstractBaseReminderFragment) f;
                        // The data view closes only if saving succeeded. With invalid input or a
                        // failed save it stays open, so the user can correct it.
                        if (fragment.saveOrUpdate(fragment.currentShownReminder)) {
                            fragment.hideReminderDataView();
                        }
                    }
                    dialog.dismiss();
                }
            };
        }

        @Override
        protected View.OnClickListener getCancelButtonOnClickListener(final Dialog dialog) {

            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Fragment f = UnsavedReminderDialog.this.getTargetFragment();

                    if (f instanceof AbstractBaseReminderFragment) {
                        ((AbstractBaseReminderFragment)f).hideReminderDataView();
                    }
                    dialog.dismiss();
                }
            };
        }
    }

    /**
     * Confirms deletion of the reminder shown in the data view.
     */
    public static class DeleteTaskAlarmYesNoDialog extends AbstractYesNoDialog {

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Fragment f = DeleteTaskAlarmYesNoDialog.this.getTargetFragment();

                    if (f instanceof AbstractBaseReminderFragment) {
                        ((AbstractBaseReminderFragment)f).deleteReminder();
                    }
                    dialog.dismiss();
                }
            };
        }
    }
}
