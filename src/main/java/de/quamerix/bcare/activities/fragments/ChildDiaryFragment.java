/*
 * Shows one child's diary entries for a chosen week or month, and an editor for a single day's
 * height, weight, note, events and images. The list and the editor swap places through animations,
 * and a non-null currentChildDiaryDay means a day is open for editing. The toolbar arrows, swipes,
 * the period date picker and the week/month toggles all end in onNewDateSelected. That method
 * recomputes mPeriodStart and mPeriodEnd and reloads entries through ServiceChildDiary. Edits come
 * back from static dialog classes through their target fragment; they mark the day changed and
 * enable Save, and saveOrUpdate persists the day and refreshes the list. Images arrive from the
 * camera or gallery through request codes, can pass through a crop screen, and are attached as
 * FileData, while removed files wait in filesForDelete for the next update.
 */
package de.quamerix.bcare.activities.fragments;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.getbase.floatingactionbutton.AddFloatingActionButton;

import de.quamerix.bcare.activities.adapters.childdiary.ChildDiaryDayEventTypeAdapter;
import de.quamerix.bcare.activities.adapters.childdiary.ChildDiaryListAdapter;
import de.quamerix.bcare.activities.constants.EFileType;
import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.activities.fragments.image.BaseImageView;
import de.quamerix.bcare.activities.fragments.statistics.model.ToggleButtonData;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractDatePickerFragmentDialog;
import de.quamerix.bcare.dialogs.AbstractYesNoDialog;
import de.quamerix.bcare.dialogs.input.DecimalInputDialog;
import de.quamerix.bcare.dialogs.input.IMinMaxInputFilter;
import de.quamerix.bcare.dialogs.input.MinMaxDoubleInputFilter;
import de.quamerix.bcare.dialogs.input.TextInputDialog;
import de.quamerix.bcare.listeners.OnSwipeTouchListener;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.ChildDiaryDay;
import de.quamerix.bcare.model.ChildDiaryDayEvent;
import de.quamerix.bcare.model.files.FileData;
import de.quamerix.bcare.model.files.Image;
import de.quamerix.bcare.services.ServiceChildDiary;
import de.quamerix.bcare.services.ServiceImages;
import de.quamerix.bcare.services.daos.DaoFiles;
import de.quamerix.bcare.services.navigation.NavigationParameter;
import de.quamerix.bcare.services.navigation.NavigationService;
import de.quamerix.bcare.services.navigation.NavigationTo;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;
import de.quamerix.bcare.utils.PermissionsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * The fragment is retained across configuration changes, so its fields keep the loaded period, the
 * open day and the adapters, and onActivityCreated and onResume bind them to the newly inflated
 * views. Most handlers reach views through getActivity().findViewById, so they expect the fragment
 * to be attached.
 */
public class ChildDiaryFragment extends AbstractBaseChildSelectionFragment {

    /**
     * Name of the empty temporary file handed to the camera app as its output target. tmpDiaryFile
     * keeps the created file from the camera launch until onActivityResult and addImageToDiaryDay
     * use it, and addImageToDiaryDay sets it back to null.
     */
    private static final String CAMERA_TMP_IMAGE_FILE = "diary_day_tmp_image_file.jpg";
    private File tmpDiaryFile;

    /**
     * Toolbar camera button. It is only visible while a day is open: the show animation fades it
     * in and the hide animation fades it out and sets it to GONE.
     */
    private ImageSwitcher takeDiaryPicture;
    /**
     * Kept in a field so getToolbarButtonTakePictureOnclickListener can hand the same listener to
     * other callers.
     */
    private View.OnClickListener toolbarButtonTakePictureOnClickListener;

    private TextView selectedDateTextView;
    private ImageButton previousButton;
    private ImageButton nextButton;

    private RecyclerView childDiaryListView;
    private ChildDiaryListAdapter childDiaryListAdapter;
    /**
     * Event type catalogue, loaded once per retained instance and shared by reference with the
     * event picker adapter. addEventTypeToChildDiaryDay and deleteEventType change this list and
     * the stored types together.
     */
    private List<ChildDiaryDayEvent> eventTypes;
    private ChildDiaryDayDataAdapter childDiaryDayDataAdapter;
    private ChildDiaryAnimations animations;

    private ServiceImages serviceImages;
    private ServiceChildDiary serviceChildDiary;
    /**
     * MONTH is the default period. onResume switches to WEEK only for a moment on first load, so
     * that mLastSelectedWeekPeriodStart gets seeded.
     */
    private ETimeUnit selectedTimeUnit = ETimeUnit.MONTH;
    /**
     * Entry being edited. It is null while the list is shown and non-null while the editor is
     * open. An id of zero or less marks an entry that has not been saved yet; new entries get a
     * random negative id.
     */
    private ChildDiaryDay currentChildDiaryDay;
    /**
     * Files removed from the open day. They are passed to updateChildDiaryDay on the next update
     * of a saved entry, and the list is cleared after a successful update or when the editor
     * closes.
     */
    private final List<FileData> filesForDelete = new ArrayList<>();
    private BaseImageView baseImageView;
    /**
     * Zoom and pan state of the full-screen image viewer, captured in onPause and handed back when
     * showImageView reopens an existing viewer.
     */
    private ImageViewState imageViewState = null;
    /**
     * Diary day id taken from the launching intent. A value above zero makes the first onResume
     * open that entry directly.
     */
    private int passedChildDiaryDayId = 0; // parameter passed to activity per intent

    /**
     * Millisecond start of the first day of the shown period, at midnight. Zero means nothing has
     * been loaded yet, which onResume uses to detect the first load.
     */
    private long mPeriodStart;
    /**
     * Last millisecond (23:59:59.999) of the period's last day, so the range
     * mPeriodStart..mPeriodEnd covers whole days.
     */
    private long mPeriodEnd;
    /**
     * Start of the most recent week computed by calculateStartPeriod in WEEK mode. The toggle
     * listener uses it to return to that week when switching units.
     */
    private long mLastSelectedWeekPeriodStart;

    private boolean eventTypesLoaded = false;
    /**
     * Reset to false in onActivityCreated and onResume so the next showChildDiaryDataView binds
     * the adapter to the current RecyclerView instance.
     */
    private boolean isChildDiaryDataViewInitialized = false;
    /**
     * Cleared when the editor slides in and set again when it has slid out, so list taps during or
     * after the transition cannot replace the open day.
     */
    private boolean isChildDiaryDayListSelectionEnabled = true;
    /**
     * Set when the open day's date is moved. hideChildDiaryDataView then loads the period that
     * contains the new date.
     */
    private boolean diaryDayDateChanged = false;
    /**
     * Becomes true at the end of onResume. Until then the toggle listener only updates the unit
     * and colours, so setting up the toggle state does not trigger reloads.
     */
    private boolean listenerActivated = false;

    /**
     * Enum to specify from where a media file will be loaded, from gallery or camera.
     */
    public enum EDiaryMediaType {
        GALLERY, CAMERA
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps this fragment instance across activity recreation, which is why the state fields
        // are still valid when onActivityCreated runs again.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_child_diary, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both services are recreated on each activity creation so they refer to the current
        // activity or fragment.
        serviceChildDiary = new ServiceChildDiary(getActivity());
        serviceImages = new ServiceImages(this);

        // ChildDiaryDays list
        if (childDiaryListAdapter == null) {
            // Created only once per retained instance, so the loaded entries survive rotation. A
            // row tap edits a new ChildDiaryDay built from the clicked entry, and saveOrUpdate
            // later puts the saved object into the list.
            childDiaryListAdapter = new ChildDiaryListAdapter(getActivity(), new ChildDiaryListAdapter.OnDiaryDayClickedListener() {
                @Override
                public void onItemClicked(ChildDiaryDay childDiaryDay) {

                    // Ignored while the editor is open or sliding in, so a late tap cannot switch
                    // the edited day.
                    if (isChildDiaryDayListSelectionEnabled) {
                        currentChildDiaryDay = new ChildDiaryDay(childDiaryDay);
                        showChildDiaryDataView(true);
                    }
                }
            });
        }

        // The RecyclerView is new after each recreation, so it is configured again and handed the
        // existing adapter.
        childDiaryListView = getActivity().findViewById(R.id.childDiaryList);
        childDiaryListView.setHasFixedSize(true);
        childDiaryListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        childDiaryListView.setAdapter(childDiaryListAdapter);

        // toggle buttons for time period selection
        ToggleButton buttonWeek = getActivity().findViewById(R.id.childDiarySelectionButtonWeek);
        ToggleButton buttonMonth = getActivity().findViewById(R.id.childDiarySelectionButtonMonth);

        // One listener serves both toggles so it can keep exactly one of them checked and
        // translate the checked one into selectedTimeUnit.
        ToggleButtonOnCheckedChangeListener listener = new ToggleButtonOnCheckedChangeListener(buttonMonth, buttonWeek);
        buttonMonth.setOnCheckedChangeListener(listener);
        buttonWeek.setOnCheckedChangeListener(listener);

        // FAB: add new diary entry
        AddFloatingActionButton fab = getActivity().findViewById(R.id.childDiaryAddFAB);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Picks the date for a new entry. When today lies outside the shown period and
                // fewer than 7 entries are loaded, the last 7 days of the period are scanned
                // backwards. Each free day overwrites selectedDate, so the earliest free day wins.
                // Example: if the period ends on the 31st and only the 31st and 29th have entries,
                // the scan checks the 31st to the 25th and picks the 25th. In every other case the
                // entry gets today.
                Calendar today = Calendar.getInstance();
                Calendar selectedDate = null;

                // when there are less than 7 entries set date to last selected period week
                if (childDiaryListAdapter.getChildDiaryDays().size() < 7
                        && (today.getTimeInMillis() < mPeriodStart || today.getTimeInMillis() > mPeriodEnd)) {

                    // Scanning starts at the period's last day at midnight. Days are compared only
                    // by DAY_OF_YEAR, not by year.
                    Calendar cal = DateTimeUtils.getCalendarForDatePart(mPeriodEnd);
                    Set<Integer> dayOfYear = new HashSet<>();

                    for (ChildDiaryDay diaryDay : childDiaryListAdapter.getChildDiaryDays()) {
                        dayOfYear.add(diaryDay.getDate().get(Calendar.DAY_OF_YEAR));
                    }

                    for (int i = 0; i < 7; i++) {

                        if (!dayOfYear.contains(cal.get(Calendar.DAY_OF_YEAR))) {
                            selectedDate = DateTimeUtils.getCalendar(cal);
                        }

                        // The step back happens before the birthday test, so a day earlier than
                        // the birthday is never chosen; the scan stops as soon as it would reach
                        // one.
                        cal.add(Calendar.DAY_OF_YEAR, -1);

                        if (cal.getTimeInMillis() < getSelectedChild().getBirthday().getTimeInMillis()) {
                            break;
                        }
                    }
                }

                // Also reached when today is inside the shown period or the period already has 7
                // or more entries.
                if (selectedDate == null) {
                    selectedDate = today;
                }

                currentChildDiaryDay = new ChildDiaryDay(getSelectedChild().getId(), selectedDate);

                // Gives the unsaved entry a random negative id. nextInt(999999999) returns 0 to
                // 999999998, and negating gives 0 to -999999998. The inner loop repeats only for
                // 0, so ids fall between -1 and -999999998. A negative id is what
                // showChildDiaryDataView, saveOrUpdate and doUpNavigation treat as not yet
                // persisted.
                Random random = new Random();
                int id;

                retry:
                while (true) {

                    // Reset to 0 so the inner loop draws at least once on every retry.
                    id = 0;

                    while (id >= 0) {
                        id = random.nextInt(999999999) * -1; // random must be negative (temp id)
                    }

                    // A clash with a listed id restarts the outer loop through the retry label and
                    // draws a new number.
                    for (ChildDiaryDay childDiaryDay : childDiaryListAdapter.getChildDiaryDays()) {

                        if (childDiaryDay.getId() == id) {
                            continue retry; // don't use an id which exists (probability is low)
                        }
                    }

                    currentChildDiaryDay.setId(id);
                    break;
                }

                // Slides the editor in. Save starts enabled because the new id is negative.
                showChildDiaryDataView(true);
            }
        });

        // Button save for updated child diary day
        final Button saveButton = getActivity().findViewById(R.id.childDiaryDayDataButtonSave);
        // After a successful save the button stays disabled until an edit calls
        // setCurrentShownChildDiaryDayHasChanged with true.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (saveOrUpdate()) {
                    saveButton.setEnabled(false);
                }
            }
        });

        // Button delete for an existing child diary day
        View deleteButton = getActivity().findViewById(R.id.childDiaryDayDataButtonDelete);
        // Deletion goes through a yes/no dialog. Its confirm button reaches this fragment through
        // getTargetFragment and calls deleteChildDiaryDay.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DeleteChildDiaryEntryYesNoDialog dialog = new DeleteChildDiaryEntryYesNoDialog();
                dialog.setTitleResourceId(R.string.dialog_attention_title);
                dialog.setMessage(R.string.dialog_delete_child_diary_entry);
                dialog.show(ChildDiaryFragment.this);
            }
        });

        // Reading the catalogue only once keeps the same list instance that the event picker
        // adapter holds.
        if (!eventTypesLoaded) {
            eventTypes = serviceChildDiary.getEventTypes();
            eventTypesLoaded = true;
        }

        // check if there is a child diary day id placed in intent
        Bundle extras = getActivity().getIntent().getExtras();

        // The entry to open is looked up and shown in onResume, once the period has been loaded.
        if (extras != null && extras.containsKey("de.quamerix.bcare.activities.constants.child_diary_day_id")) {
            passedChildDiaryDayId = extras.getInt("de.quamerix.bcare.activities.constants.child_diary_day_id");
        }

        // Forces showChildDiaryDataView below to rebind the editor's RecyclerView, which is new
        // after recreation.
        isChildDiaryDataViewInitialized = false;

        // show currently hidden layouts (e.g. after screen orientation changed)
        if (currentChildDiaryDay != null) {
            showChildDiaryDataView(false);
        } else {
            getActivity().findViewById(R.id.childDiaryDayDataLayout).setVisibility(View.GONE);
            takeDiaryPicture.setVisibility(View.GONE);
            getActivity().findViewById(R.id.childDiaryBaseListLayout).setVisibility(View.VISIBLE);
            fab.setVisibility(View.VISIBLE);

            if (childDiaryListAdapter.getItemCount() > 0) {
                getActivity().findViewById(R.id.childDiaryList).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.childDiaryNoEntriesLayout).setVisibility(View.GONE);

            } else {
                getActivity().findViewById(R.id.childDiaryNoEntriesLayout).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.childDiaryList).setVisibility(View.GONE);
            }
        }

        // Recreated with the new activity. The durations come from resources and the animated
        // views are looked up again on each play.
        animations = new ChildDiaryAnimations();

        // Swipe left moves to the next period and swipe right to the previous one, only while the
        // matching toolbar button is shown.
        OnSwipeTouchListener onSwipeTouchListener = new OnSwipeTouchListener(getActivity()) {

            @Override
            public void onSwipeLeft() {

                if (nextButton.getVisibility() == View.VISIBLE) {
                    setNextDate();
                }
            }

            @Override
            public void onSwipeRight() {

                if (previousButton.getVisibility() == View.VISIBLE) {
                    setPreviousDate();
                }
            }
        };

        // Attached to both the main layout and the list, so a swipe works whether it starts on a
        // row or on the empty area.
        getActivity().findViewById(R.id.childDiaryMainLayout).setOnTouchListener(onSwipeTouchListener);
        getActivity().findViewById(R.id.childDiaryList).setOnTouchListener(onSwipeTouchListener);
    }

    /**
     * @see AbstractBaseChildSelectionFragment#setToolbarBehaviour(Toolbar)
     */
    @Override
    protected void setToolbarBehaviour(Toolbar toolbar) {
        // The camera button is set up here, so it exists before onActivityCreated changes its
        // visibility.
        super.setToolbarBehaviour(toolbar);

        takeDiaryPicture = toolbar.findViewById(R.id.toolbarButtonCustomAction);
        GuiViewUtils.initializeImageSwitcher(takeDiaryPicture, getActivity(), true);
        takeDiaryPicture.setImageResource(R.drawable.selector_toolbar_camera_button);

        if (takeDiaryPicture != null) {

            toolbarButtonTakePictureOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The camera needs storage access for the temp file as well as camera
                    // permission. If the write check returns false the click ends there. Without
                    // camera permission, a request is made with code 101 instead of opening the
                    // camera.
                    if (!PermissionsManager.lookupAndRequestForWritePermissions(getActivity())) {
                        return;
                    }

                    if (ContextCompat.checkSelfPermission(ChildDiaryFragment.this.getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        selectNewDiaryFile(EDiaryMediaType.CAMERA);

                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 101);
                    }
                }
            };
            takeDiaryPicture.setOnClickListener(toolbarButtonTakePictureOnClickListener);
        }

        // Previous and next both go through onNewDateSelected, the same path the swipe handlers
        // use.
        previousButton = toolbar.findViewById(R.id.childDiaryButtonPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unused")
            @Override
            public void onClick(View view) {

                setPreviousDate();
            }
        });

        selectedDateTextView = toolbar.findViewById(R.id.childDiaryDate);
        selectedDateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts at the shown period's first day and is limited to the child's birthday
                // and now. The picked date reaches onNewDateSelected without a forced load.
                PeriodSelectionDatePicker datePicker = new PeriodSelectionDatePicker();
                datePicker.setDefaultDate(DateTimeUtils.getCalendar(mPeriodStart));
                datePicker.setMinimumDate(getSelectedChild().getBirthday().getTimeInMillis());
                datePicker.setMaximumDate(Calendar.getInstance().getTimeInMillis());
                datePicker.show(ChildDiaryFragment.this);
            }
        });

        nextButton = toolbar.findViewById(R.id.childDiaryButtonNext);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("unused")
            @Override
            public void onClick(View view) {

                setNextDate();
            }
        });
    }

    /**
     * The day before the period start always lies in the previous week or month, and
     * calculateStartPeriod snaps it to that period's start. Example in MONTH mode: the 1st minus
     * one day is the last day of the previous month, which becomes that month's 1st.
     */
    private void setPreviousDate() {

        Calendar newDate = Calendar.getInstance();
        newDate.setTimeInMillis(mPeriodStart);
        newDate.add(Calendar.DAY_OF_MONTH, -1);
        onNewDateSelected(newDate);
    }

    /**
     * mPeriodEnd plus one day lands in the next period; the 23:59:59.999 time is dropped when
     * calculateStartPeriod takes the date part.
     */
    private void setNextDate() {

        Calendar newDate = Calendar.getInstance();
        newDate.setTimeInMillis(mPeriodEnd);
        newDate.add(Calendar.DAY_OF_MONTH, 1);
        onNewDateSelected(newDate);
    }

    public View.OnClickListener getToolbarButtonTakePictureOnclickListener() {
        return toolbarButtonTakePictureOnClickListener;
    }

    /**
     * Opens the editor for currentChildDiaryDay. The adapter is built the first time, the day is
     * bound, and the picker offers only event types the day does not already have. Save starts
     * enabled only for unsaved entries (id zero or less), so a new entry can be saved without
     * edits. With animation false, all visibilities and the title are set at once, as used when
     * restoring after rotation or from the intent.
     */
    private void showChildDiaryDataView(boolean animation) {

        if (!isChildDiaryDataViewInitialized) {
            initChildDiaryDataView();
            isChildDiaryDataViewInitialized = true;
        }

        childDiaryDayDataAdapter.setChildDiaryDay(currentChildDiaryDay);
        childDiaryDayDataAdapter.eventTypeAdapter.setChildDiaryDayEvents(getFilteredEventTypes());
        getActivity().findViewById(R.id.childDiaryDayDataButtonSave).setEnabled(currentChildDiaryDay.getId() <= 0);

        if (animation) {
            animations.playShowChildDataAnimations(currentChildDiaryDay);

        } else {

            getActivity().findViewById(R.id.childDiaryDayDataLayout).setVisibility(View.VISIBLE);
            takeDiaryPicture.setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.childDiaryBaseListLayout).setVisibility(View.GONE);
            getActivity().findViewById(R.id.childDiaryAddFAB).setVisibility(View.GONE);
            setToolbarTitle(currentChildDiaryDay.getDate().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) + ", " + DateTimeUtils.getShortDate(currentChildDiaryDay.getDate()));
            getToolbar().findViewById(R.id.toolbarExtensionLayout).setVisibility(View.GONE);
        }

        // The toolbar child image is made unclickable while a day is being edited;
        // hideChildDiaryDataView makes it clickable again.
        getToolbar().findViewById(R.id.toolbarChildImage).setClickable(false);
    }

    /**
     * Closes the editor. It updates the list/placeholder visibility, reloads the period of a moved
     * entry, animates back, and discards the open day, pending file deletions and the image
     * viewer. The order matters: onNewDateSelected reads currentChildDiaryDay, so it runs before
     * the field is set to null.
     */
    private void hideChildDiaryDataView() {

        if (childDiaryListAdapter.getChildDiaryDays().isEmpty()) {
            getActivity().findViewById(R.id.childDiaryList).setVisibility(View.GONE);
            getActivity().findViewById(R.id.childDiaryNoEntriesLayout).setVisibility(View.VISIBLE);

        } else {
            getActivity().findViewById(R.id.childDiaryList).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.childDiaryNoEntriesLayout).setVisibility(View.GONE);
        }

        // After a date change the list switches to the period containing the entry's new date, so
        // the moved entry appears where it now belongs.
        if (diaryDayDateChanged) {
            onNewDateSelected(currentChildDiaryDay.getDate());
            diaryDayDateChanged = false;
        }

        animations.playHideChildDataAnimations();
        // Empties the event picker and image strip. The day itself is dropped just below.
        childDiaryDayDataAdapter.clear();

        currentChildDiaryDay = null;
        filesForDelete.clear();

        baseImageView = null;
        getToolbar().findViewById(R.id.toolbarChildImage).setClickable(true);

        // Runs every time the editor closes, whether the day was saved, discarded or deleted.
        DaoFiles.deleteAllTmpFiles(getActivity());
    }

    /**
     * The adapter is created once and holds the shared eventTypes list. The RecyclerView wiring is
     * redone on every call because a recreated activity has a new view.
     */
    private void initChildDiaryDataView() {

        if (childDiaryDayDataAdapter == null) {
            childDiaryDayDataAdapter = new ChildDiaryDayDataAdapter(eventTypes);
        }

        RecyclerView childDiaryDataDayListView = getActivity().findViewById(R.id.childDiaryDataDayView);
        childDiaryDataDayListView.setHasFixedSize(true);
        childDiaryDataDayListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        childDiaryDataDayListView.setAdapter(childDiaryDayDataAdapter);
    }

    /**
     * Builds a new list of catalogue entries the open day lacks. The contains test relies on
     * ChildDiaryDayEvent's equality. Both eventTypes and currentChildDiaryDay must be set.
     */
    private List<ChildDiaryDayEvent> getFilteredEventTypes() {

        List<ChildDiaryDayEvent> eventTypeList = new ArrayList<>();

        for (ChildDiaryDayEvent event : eventTypes) {

            if (!currentChildDiaryDay.getDiaryDayEvents().contains(event)) {
                eventTypeList.add(event);
            }
        }

        return eventTypeList;
    }

    @Override
    public void onResume() {
        super.onResume();

        // mPeriodStart is still 0 only on the first resume of this instance.
        if (mPeriodStart == 0) {

            // initial load
            Calendar today = Calendar.getInstance();
            // The WEEK pass only seeds mLastSelectedWeekPeriodStart with the start of this week
            // and its result is ignored. The fragment then returns to MONTH and loads the current
            // month with a forced load.
            selectedTimeUnit = ETimeUnit.WEEK;
            calculateStartPeriod(today);
            selectedTimeUnit = ETimeUnit.MONTH;

            onNewDateSelected(today, true);

            // Opens the entry named in the intent. It is looked for in the loaded month first,
            // then in the database. The list then jumps to the entry's month with a forced load,
            // and the entry is taken from that fresh list so the editor gets the fully loaded copy
            // with its files.
            if (passedChildDiaryDayId > 0) {

                ChildDiaryDay diaryDay = null;

                for (ChildDiaryDay day : childDiaryListAdapter.getChildDiaryDays()) {

                    if (day.getId() == passedChildDiaryDayId) {
                        diaryDay = day;
                        passedChildDiaryDayId = -1;
                        break;
                    }
                }

                if (diaryDay == null) {
                    diaryDay = serviceChildDiary.getChildDiaryDayEntry(passedChildDiaryDayId);
                }

                if (diaryDay != null) {
                    onNewDateSelected(diaryDay.getDate(), true);

                    // The loaded period holds the full entry, with its files.
                    for (ChildDiaryDay day : childDiaryListAdapter.getChildDiaryDays()) {
                        if (day.getId() == diaryDay.getId()) {
                            diaryDay = day;
                        }
                    }

                    currentChildDiaryDay = new ChildDiaryDay(diaryDay);
                    showChildDiaryDataView(false);
                }
            }

        } else {
            // Later resumes reload the shown period. A month is always reloaded; a week with an
            // unchanged start is not, because forceLoad is false.
            onNewDateSelected(DateTimeUtils.getCalendar(mPeriodStart), false);
        }

        // The RecyclerView may be new after the pause, so the next show rebinds it. Enabling the
        // toggle listener last keeps the initial toggle setup from triggering loads.
        isChildDiaryDataViewInitialized = false;
        listenerActivated = true;
    }

    /**
     * Plain navigation: reload only when the period moves or the unit is MONTH.
     */
    private void onNewDateSelected(Calendar date) {
        onNewDateSelected(date, false);
    }

    /**
     * Single entry point for changing the period. It snaps the date to its period, computes the
     * end, refreshes the label and arrows, then reloads when needed. Example in WEEK mode: picking
     * another day of the same week leaves mPeriodStart unchanged, so nothing is reloaded unless
     * forceLoad is true.
     */
    private void onNewDateSelected(Calendar date, boolean forceLoad) {

        // Kept so a week change can be detected after mPeriodStart is overwritten.
        long oldStartDate = mPeriodStart;

        mPeriodStart = calculateStartPeriod(date);
        mPeriodEnd = calculateEndPeriod(mPeriodStart);

        updateTimePeriodText();
        updateTimePeriodSelectionButtons();

        // monthly periods are always reloaded
        boolean loadNecessary = selectedTimeUnit == ETimeUnit.MONTH ? true : forceLoad;

        if (oldStartDate != mPeriodStart || loadNecessary) {
            loadChildDiary();
        }
    }

    /**
     * Returns the period start for a date at midnight. In WEEK mode it steps back day by day to
     * the calendar's first day of the week; for example, a Wednesday steps back two days when
     * weeks start on Monday, and that result is also stored in mLastSelectedWeekPeriodStart. In
     * MONTH mode the day becomes the 1st.
     */
    private long calculateStartPeriod(Calendar periodStart) {

        periodStart = DateTimeUtils.getCalendarForDatePart(periodStart.getTimeInMillis());
        long timeInMillis;

        if (selectedTimeUnit == ETimeUnit.WEEK) {

            int firstDayOfWeek = periodStart.getFirstDayOfWeek();

            while (periodStart.get(Calendar.DAY_OF_WEEK) != firstDayOfWeek) {
                periodStart.add(Calendar.DAY_OF_MONTH, -1);
            }

            timeInMillis = periodStart.getTimeInMillis();
            mLastSelectedWeekPeriodStart = timeInMillis;

        } else {
            periodStart.set(Calendar.DAY_OF_MONTH, 1);
            timeInMillis = periodStart.getTimeInMillis();
        }

        return timeInMillis;
    }

    /**
     * Returns the inclusive end of the period that begins at startTime. A week ends 6 days later;
     * a month ends on its actual last day (28 to 31, from getActualMaximum). The time is then
     * pushed to 23:59:59.999 so entries on the last day fall inside the range.
     */
    private long calculateEndPeriod(long startTime) {

        Calendar endPeriod = DateTimeUtils.getCalendar(startTime);

        if (selectedTimeUnit == ETimeUnit.WEEK) {
            endPeriod.add(Calendar.DAY_OF_MONTH, 6);

        } else {
            endPeriod.set(Calendar.DAY_OF_MONTH, endPeriod.getActualMaximum(Calendar.DAY_OF_MONTH));
        }

        endPeriod.set(Calendar.HOUR_OF_DAY, 23);
        endPeriod.set(Calendar.MINUTE, 59);
        endPeriod.set(Calendar.SECOND, 59);
        endPeriod.set(Calendar.MILLISECOND, 999);

        return endPeriod.getTimeInMillis();
    }

    /**
     * A week is shown as a from/to text built by replacing the {0} and {1} placeholders in a
     * string resource with the start and end dates. A month is shown as its localized full name
     * followed by the year.
     */
    private void updateTimePeriodText() {

        Calendar c = DateTimeUtils.getCalendar(mPeriodStart);
        String periodString;

        if (selectedTimeUnit == ETimeUnit.WEEK) {

            String dateFormat = getString(R.string.statistic_text_date_from_to);
            periodString = dateFormat.replace("{0}", DateTimeUtils.getShortDate(c));

            // The same calendar object is reused for the end date, so the start has to be
            // formatted before this point.
            c.setTimeInMillis(mPeriodEnd);
            periodString = periodString.replace("{1}", DateTimeUtils.getShortDate(c));

        } else {
            String month = c.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
            periodString = month + " " + c.get(Calendar.YEAR);
        }

        selectedDateTextView.setText(periodString);
    }

    /**
     * Hides an arrow instead of disabling it, which also blocks the matching swipe, since the
     * swipe handlers check visibility. Next is hidden when the period start falls in the current
     * week or month of the current year. Previous is hidden when the period end falls in the
     * birthday's week or month and its year is not after the birthday's year.
     */
    private void updateTimePeriodSelectionButtons() {

        int dateField = selectedTimeUnit == ETimeUnit.WEEK ? Calendar.WEEK_OF_YEAR : Calendar.MONTH;

        Calendar selectedDate = DateTimeUtils.getCalendar(mPeriodStart);
        Calendar currentDate = Calendar.getInstance();

        boolean disable = selectedDate.get(dateField) == currentDate.get(dateField)
                && (selectedDate.get(Calendar.YEAR) == currentDate.get(Calendar.YEAR));

        if (disable) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        // The previous-arrow test uses the period end, so a period that only partly starts before
        // the birthday still counts as the first one.
        selectedDate.setTimeInMillis(mPeriodEnd);
        Calendar birthday = DateTimeUtils.getCalendar(getSelectedChild().getBirthday().getTimeInMillis());

        disable = (selectedDate.get(dateField) == birthday.get(dateField)
                && selectedDate.get(Calendar.YEAR) <= birthday.get(Calendar.YEAR));

        if (disable) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the selected child's entries whose dates fall between mPeriodStart and mPeriodEnd. An
     * empty result clears the adapter and shows the no-entries layout in place of the list.
     */
    private void loadChildDiary() {

        List<ChildDiaryDay> diaryDays = serviceChildDiary.getChildDiaryDayEntries(getSelectedChild().getId(), mPeriodStart, mPeriodEnd);

        if (diaryDays.isEmpty()) {
            childDiaryListAdapter.clear();
            getActivity().findViewById(R.id.childDiaryList).setVisibility(View.GONE);
            getActivity().findViewById(R.id.childDiaryNoEntriesLayout).setVisibility(View.VISIBLE);

        } else {
            childDiaryListAdapter.setChildDiaryDays(diaryDays);
            getActivity().findViewById(R.id.childDiaryList).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.childDiaryNoEntriesLayout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // we remember the state of the SubsamplingScaleImageView to restore it later on (e.g. orientation change)
        if (baseImageView != null) {
            // Saved here because the viewer is rebuilt after a configuration change, and
            // showImageView passes the state back to it.
            imageViewState = baseImageView.getSubsamplingScaleImageView().getState();
        }
    }

    /**
     * Sets the date of current displayed diary day.
     *
     * @param date date to set for current displayed diary day
     */
    @SuppressWarnings({"ConstantConditions", "unused"})
    private void setChildDiaryDayDate(Calendar date) {

        if (currentChildDiaryDay.getDate().equals(date)) {
            return;
        }

        int childDiaryId = getExistingChildDiaryId(date);

        if (childDiaryId <= 0) {
            currentChildDiaryDay.setDate(date);
            currentChildDiaryDay.setChanged(true);
            setCurrentShownChildDiaryDayHasChanged(true, true);
            diaryDayDateChanged = true;

        } else {
            Toast.makeText(getActivity(), R.string.dialog_child_diary_new_entry_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the weight of current displayed diary day.
     *
     * @param weight weight to set for current displayed diary day
     */
    private void setChildDiaryDayWeight(double weight) {

        if (currentChildDiaryDay.getWeight() != weight) {
            currentChildDiaryDay.setWeight(weight);
            currentChildDiaryDay.setChanged(true);
            setCurrentShownChildDiaryDayHasChanged(true, true);
        }
    }

    /**
     * Sets the height of current displayed diary day.
     *
     * @param height height to set for current displayed diary day
     */
    private void setChildDiaryDayHeight(double height) {

        if (currentChildDiaryDay.getHeight() != height) {
            currentChildDiaryDay.setHeight(height);
            currentChildDiaryDay.setChanged(true);
            setCurrentShownChildDiaryDayHasChanged(true, true);
        }
    }

    /**
     * Sets the note of current displayed diary day.
     *
     * @param note note to set for current displayed diary day
     */
    protected void setChildDiaryDayNote(String note) {

        if (StringUtils.isEmpty(currentChildDiaryDay.getNote())
                || !currentChildDiaryDay.getNote().equals(note)) {

            currentChildDiaryDay.setNote(note);
            currentChildDiaryDay.setChanged(true);
            setCurrentShownChildDiaryDayHasChanged(true, true);
        }
    }

    /**
     * Persists currently edited and displayed child diary entry. If entry is already
     * persisted it will be updated. Otherwise the new entry will be persisted in to the database.
     *
     * @return true if if current displayed diary day was saved successfully or false if an error
     * occurred.
     */
    public boolean saveOrUpdate() {

        synchronized (serviceChildDiary) {

            boolean saveSuccessful;
            int childDiaryId = getExistingChildDiaryId(currentChildDiaryDay.getDate());

            if (childDiaryId <= 0) {

                int currentChildDiaryDayId = currentChildDiaryDay.getId();
                List<ChildDiaryDay> updatedDiaryDays = new ArrayList<>();

                // Positive ids belong to stored entries, while the random temporary ids from the
                // FAB are negative.
                if (currentChildDiaryDayId > 0) {

                    // Pending file removals go along with the update and are forgotten only once
                    // the update succeeded.
                    saveSuccessful = serviceChildDiary.updateChildDiaryDay(currentChildDiaryDay, filesForDelete);

                    if (saveSuccessful) {
                        filesForDelete.clear();

                        updatedDiaryDays.addAll(childDiaryListAdapter.getChildDiaryDays());

                        for (ChildDiaryDay day : updatedDiaryDays) {

                            if (day.getId() == currentChildDiaryDayId) {
                                updatedDiaryDays.remove(day);
                                break;
                            }
                        }

                        updatedDiaryDays.add(currentChildDiaryDay);
                    }

                } else {

                    // The insert path does not pass filesForDelete; files removed from an unsaved
                    // day are only dropped from the day object.
                    saveSuccessful = serviceChildDiary.saveChildDiaryDay(currentChildDiaryDay);

                    if (saveSuccessful) {

                        // Only the insert path clears the changed flag here.
                        currentChildDiaryDay.setChanged(false);

                        updatedDiaryDays.addAll(childDiaryListAdapter.getChildDiaryDays());
                        updatedDiaryDays.add(currentChildDiaryDay);
                        childDiaryListAdapter.setChildDiaryDays(updatedDiaryDays);
                    }
                }

                if (saveSuccessful) {
                    childDiaryListAdapter.setChildDiaryDays(updatedDiaryDays);
                }

                // continue editing on a fresh copy of the current entry
                currentChildDiaryDay = new ChildDiaryDay(currentChildDiaryDay);
                childDiaryDayDataAdapter.setChildDiaryDay(currentChildDiaryDay);
                childDiaryDayDataAdapter.eventTypeAdapter.setChildDiaryDayEvents(getFilteredEventTypes());

                // After a failure the edits remain in the editor and Save stays as it was, so the
                // user can try again.
                if (!saveSuccessful) {
                    Toast.makeText(getActivity(), R.string.error_save_failed, Toast.LENGTH_LONG).show();

                } else {
                    setCurrentShownChildDiaryDayHasChanged(false, false);
                }

            } else {
                saveSuccessful = false;
                Toast.makeText(getActivity(), R.string.dialog_child_diary_new_entry_error, Toast.LENGTH_LONG).show();
            }

            return saveSuccessful;
        }
    }

    /**
     * Sets a child diary identifying attribute changed status.
     *
     * @param existing           flag with true to indicate the child diary has changed.
     * @param notifyDataHaveUsed flag with true to notify the data provider that the underlying data
     *                           has been changed.
     */
    protected void setCurrentShownChildDiaryDayHasChanged(boolean existing, boolean notifyDataHaveUsed) {

        if (notifyDataHaveUsed) {
            childDiaryDayDataAdapter.notifyDataSetChanged();
        }

        getActivity().findViewById(R.id.childDiaryDayDataButtonSave).setEnabled(existing);
    }

    /**
     * Returns the id of another entry for the same child on the same date, or 0 if there is none.
     * The open day's own id never counts. Dates match only when their milliseconds are equal,
     * which is why DiaryDaySelectionDatePicker sets the time to midnight. Entries outside the
     * loaded period are checked in the database.
     */
    private int getExistingChildDiaryId(Calendar date) {

        int exist = 0;

        for (ChildDiaryDay childDiaryDay : childDiaryListAdapter.getChildDiaryDays()) {

            if (currentChildDiaryDay.getId() != childDiaryDay.getId() &&
                    childDiaryDay.getDate().getTimeInMillis() == date.getTimeInMillis()) {

                exist = childDiaryDay.getId();
                break;
            }
        }

        if (exist == 0) { // maybe it exists in database (e.g. not loaded to current displayed list)

            int existingDiaryDayId = serviceChildDiary.getDiaryDayId(getSelectedChild().getId(), date);

            // A positive database id is needed, so a missing entry, reported as zero or less,
            // leaves the result at 0.
            if (existingDiaryDayId > 0 && currentChildDiaryDay.getId() != existingDiaryDayId) {
                exist = existingDiaryDayId;
            }
        }

        return exist;
    }

    @Override
    public boolean isDelegateUpNavigation() {
        // Up is taken over while the image viewer is open or a day is being edited.
        return isImageViewOpen() || currentChildDiaryDay != null;
    }

    /**
     * Handles up navigation from the innermost level outwards: it closes the image viewer first,
     * then closes the editor, and otherwise passes to the base behaviour. An edited or never-saved
     * day asks about unsaved changes instead of closing. Nothing happens while an editor animation
     * runs, but an open event popup is dismissed in every case.
     */
    @Override
    public void doUpNavigation(boolean animation) {

        if (!isAnimationRunning()) {

            if (isImageViewOpen()) {
                closeImageView();

            } else if (currentChildDiaryDay != null) {

                if (currentChildDiaryDay.isChanged() || currentChildDiaryDay.getId() <= 0) {
                    UnsavedChildDiaryDayDialog unsavedChangesDialog = new UnsavedChildDiaryDayDialog();
                    unsavedChangesDialog.show(this);

                } else {
                    hideChildDiaryDataView();
                }
            } else {
                super.doUpNavigation(animation);
            }
        }

        // close an open event selection popup
        if (childDiaryDayDataAdapter != null) {
            childDiaryDayDataAdapter.closePopupWindow();
        }
    }

    /**
     * Only a stored entry (positive id) is deleted from the database and removed from the list,
     * with a toast either way. An unsaved entry is simply discarded. The editor is always closed
     * afterwards.
     */
    private void deleteChildDiaryDay() {

        if (currentChildDiaryDay != null && currentChildDiaryDay.getId() > 0) {

            if (serviceChildDiary.deleteChildDiaryEntry(currentChildDiaryDay)) {

                List<ChildDiaryDay> updatedDiaryDays = new ArrayList<>();

                for (ChildDiaryDay childDiaryDay : childDiaryListAdapter.getChildDiaryDays()) {

                    if (childDiaryDay.getId() != currentChildDiaryDay.getId()) {
                        updatedDiaryDays.add(childDiaryDay);
                    }
                }

                childDiaryListAdapter.setChildDiaryDays(updatedDiaryDays);
                Toast.makeText(getActivity(), R.string.text_child_diary_entry_deleted, Toast.LENGTH_LONG).show();

            } else {
                Toast.makeText(getActivity(), R.string.error_delete_failed, Toast.LENGTH_LONG).show();
            }
        }

        hideChildDiaryDataView();
    }

    /**
     * Adds an event name to the open day. Empty names and names the day already has, compared
     * ignoring case, are skipped. The event gets a negative temporary id. The shared type
     * catalogue is then updated, and finally the adapter is told about the insert and Save is
     * enabled.
     */
    private void addEventTypeToChildDiaryDay(String eventName) {

        if (StringUtils.isNotEmpty(eventName)) {

            boolean alreadyExist = false;

            for (ChildDiaryDayEvent existingEvent : currentChildDiaryDay.getDiaryDayEvents()) {

                if (existingEvent.getName().equalsIgnoreCase(eventName)) {
                    alreadyExist = true;
                    break;
                }
            }

            if (!alreadyExist) {

                ChildDiaryDayEvent event = new ChildDiaryDayEvent(eventName);
                Random random = new Random();
                int id;

                retry:
                while (true) {

                    id = 0;

                    // Draws until the value is at least 2, so ids range from 2 to 999999998 and,
                    // once negated, from -2 to -999999998.
                    while (id <= 1) {
                        id = random.nextInt(999999999); // random must be positive at first
                    }

                    // The check compares against the negated value, since that is the form stored
                    // on the event.
                    for (ChildDiaryDayEvent evt : currentChildDiaryDay.getDiaryDayEvents()) {

                        if (evt.getId() == id * -1) {
                            continue retry; // don't use an id which exists (probability is low)
                        }
                    }

                    event.setId(id * -1); // setting negative (temp id) id
                    break;
                }

                // Compares names exactly, case included. The flag stays true only when no
                // catalogue entry has this name. In that case the name is added to the catalogue
                // and stored through the service; otherwise the matching type is removed from the
                // picker, because the day now has it.
                boolean eventTypeAlreadyExists = true;

                for (ChildDiaryDayEvent type : eventTypes) {

                    if (type.getName().equals(eventName)) {
                        eventTypeAlreadyExists = false;
                        break;
                    }
                }

                if (eventTypeAlreadyExists) {
                    eventTypes.add(new ChildDiaryDayEvent(eventName));
                    serviceChildDiary.addDairyDayEvent(eventName);

                } else {
                    childDiaryDayDataAdapter.eventTypeAdapter.removeEvent(event);
                }

                currentChildDiaryDay.addChildDiaryDayEvent(event);
                // The adapter is told before Save is enabled, and notifyDataSetChanged is not
                // needed because only one row was inserted.
                childDiaryDayDataAdapter.newEventAdded();
                setCurrentShownChildDiaryDayHasChanged(true, false);
            }
        }
    }

    /**
     * Removes an event from the open day by name. removeChildDiaryDayEvent returns the removed
     * index, or a negative value if nothing was removed. The editor row sits one position lower
     * because of the header, and the picker is rebuilt so the removed name can be picked again.
     */
    private void deleteEventFromChildDiaryDay(String eventName) {

        if (currentChildDiaryDay == null) {
            return;
        }

        int position = currentChildDiaryDay.removeChildDiaryDayEvent(eventName);

        if (position >= 0) {
            childDiaryDayDataAdapter.removeEvent(position);
            childDiaryDayDataAdapter.eventTypeAdapter.setChildDiaryDayEvents(getFilteredEventTypes());
            setCurrentShownChildDiaryDayHasChanged(true, false);
        }
    }

    /**
     * Removes an event type from the catalogue, the picker and storage, matching names ignoring
     * case. The loop stops right after the first match, so at most one type is removed per call.
     */
    private void deleteEventType(ChildDiaryDayEvent event) {

        for (ChildDiaryDayEvent type : eventTypes) {

            if (type.getName().equalsIgnoreCase(event.getName())) {
                eventTypes.remove(type);
                childDiaryDayDataAdapter.eventTypeAdapter.removeEvent(type);
                serviceChildDiary.deleteDairyDayEvent(event.getName());
                break;
            }
        }
    }

    /**
     * Invoked when deletion of a child diary file was requested.
     *
     * @param imageId id of media file to delete
     */
    public void deleteChildDiaryFile(int imageId) {

        FileData fileData = null;

        for (FileData image : currentChildDiaryDay.getFiles()) {

            // Unsaved images all have the same id, so the one shown is taken.
            if (image.getId() == imageId && (imageId > 0 || image == baseImageView.getLastSelectedImage())) {
                fileData = image;
                break;
            }
        }

        if (fileData != null) {

            currentChildDiaryDay.removeFile(fileData);
            childDiaryDayDataAdapter.imageListAdapter.removeImage(fileData);

            filesForDelete.add(fileData);
            setCurrentShownChildDiaryDayHasChanged(true, false);

            closeImageView();
        }
    }

    /**
     * Invoked when showing the child diary day media listed in diary data view was requested.
     *
     * @param currentChildDiaryDay currently shown child diary day
     * @param imageData            media file to show
     * @param diaryView            the list view where the media files were listed inside diary day data view
     */
    public void showImageView(ChildDiaryDay currentChildDiaryDay, FileData imageData, ImageView diaryView) {

        if (currentChildDiaryDay == null || imageData == null) {
            return;
        }

        if (baseImageView == null) {
            baseImageView = new BaseImageView(this);
            baseImageView.showImageView(currentChildDiaryDay, imageData, diaryView);

        } else {
            baseImageView.showImageView(imageViewState);
        }
    }

    /**
     * Closes the previously opened full screen view for media file.
     */
    public void closeImageView() {

        // Clearing the field is what isImageViewOpen and doUpNavigation read as closed.
        if (baseImageView != null) {
            baseImageView.closeImageView();
            baseImageView = null;
        }
    }

    /**
     * Indicates whether the full screen view for media file is open.
     */
    public boolean isImageViewOpen() {
        return baseImageView != null;
    }

    /**
     * Picks a new date for the open day. HOUR, which is the 12-hour field, is zeroed together with
     * AM_PM set to AM, which gives midnight. That matches the exact-millisecond comparisons in
     * getExistingChildDiaryId.
     */
    @SuppressWarnings("unused")
    public static class DiaryDaySelectionDatePicker extends AbstractDatePickerFragmentDialog {

        @Override
        public void onDateSet(Calendar date) {

            Fragment fragment = getTargetFragment();

            if (fragment instanceof ChildDiaryFragment) {

                date.set(Calendar.HOUR, 0);
                date.set(Calendar.MINUTE, 0);
                date.set(Calendar.SECOND, 0);
                date.set(Calendar.MILLISECOND, 0);
                date.set(Calendar.AM_PM, Calendar.AM);

                ((ChildDiaryFragment) fragment).setChildDiaryDayDate(date);
            }
        }
    }

    /**
     * Height editor. The unit label comes from GuiViewUtils and input passes a
     * MinMaxDoubleInputFilter built with 180. Confirming sends the value to the target
     * ChildDiaryFragment and always returns true.
     */
    @SuppressWarnings("unused")
    public static class HeightNumberInputDialog extends DecimalInputDialog {

        @Override
        protected int getTitle() {
            return R.string.text_height;
        }

        @Override
        protected String getNumberUnitName() {
            return GuiViewUtils.getHeightUnitForCm(getActivity());
        }

        @Override
        protected IMinMaxInputFilter getMinMaxInputFilter() {
            return new MinMaxDoubleInputFilter(180);
        }

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new DecimalInputDialogOkButtonOnClickListener() {

                @Override
                public boolean onClick(double value) {

                    Fragment fragment = getTargetFragment();

                    if (fragment instanceof ChildDiaryFragment) {
                        ((ChildDiaryFragment) fragment).setChildDiaryDayHeight(value);
                    }

                    return true;
                }
            };
        }
    }

    /**
     * Weight editor. It allows 3 decimal places and uses a MinMaxDoubleInputFilter built with 50.
     * Confirming forwards the value to setChildDiaryDayWeight on the target fragment.
     */
    @SuppressWarnings("unused")
    public static class WeightNumberInputDialog extends DecimalInputDialog {

        @Override
        protected int getTitle() {
            return R.string.text_weight;
        }

        @Override
        protected String getNumberUnitName() {
            return GuiViewUtils.getWeightUnitForKg(getActivity());
        }

        @Override
        protected int getDecimalScale() {
            return 3;
        }

        @Override
        protected IMinMaxInputFilter getMinMaxInputFilter() {
            return new MinMaxDoubleInputFilter(50);
        }

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new DecimalInputDialogOkButtonOnClickListener() {

                @Override
                public boolean onClick(double value) {

                    Fragment fragment = getTargetFragment();

                    if (fragment instanceof ChildDiaryFragment) {
                        ((ChildDiaryFragment) fragment).setChildDiaryDayWeight(value);
                    }

                    return true;
                }
            };
        }
    }

    /**
     * Multi-line note editor. Confirming passes the entered text to setChildDiaryDayNote, which
     * decides whether it counts as a change.
     */
    @SuppressWarnings("unused")
    public static class NoteInputDialog extends TextInputDialog {

        @Override
        protected int getTitle() {
            return R.string.dialog_title_note;
        }

        @Override
        protected boolean isMultiLineDialog() {
            return true;
        }

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new TextInputDialogOkButtonOnClickListener() {

                @Override
                protected boolean onClick(String input) {

                    Fragment fragment = getTargetFragment();

                    if (fragment instanceof ChildDiaryFragment) {
                        ((ChildDiaryFragment) fragment).setChildDiaryDayNote(input);
                    }

                    return true;
                }
            };
        }
    }

    /**
     * The title and message are set by the caller before show. The confirm button deletes through
     * the target fragment and always dismisses.
     */
    @SuppressWarnings("unused")
    public static class DeleteChildDiaryEntryYesNoDialog extends AbstractYesNoDialog {

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Fragment fragment = getTargetFragment();

                    if (fragment instanceof ChildDiaryFragment) {
                        ((ChildDiaryFragment) fragment).deleteChildDiaryDay();
                    }

                    dialog.dismiss();
                }
            };
        }
    }

    /**
     * Shown when leaving an edited or unsaved day. Yes saves, and closes the editor only if the
     * save worked; after a failed save the editor stays open with the error toast from
     * saveOrUpdate. No discards the changes and closes the editor.
     */
    @SuppressWarnings("unused")
    public static class UnsavedChildDiaryDayDialog extends AbstractYesNoDialog {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            setTitleResourceId(R.string.dialog_attention_title);
            setMessage(R.string.dialog_unsaved_changes);
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Fragment fragment = getTargetFragment();

                    if (fragment instanceof ChildDiaryFragment) {

                        if (((ChildDiaryFragment) fragment).saveOrUpdate()) {
                            ((ChildDiaryFragment) fragment).hideChildDiaryDataView();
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
                public void onClick(View view) {

                    Fragment fragment = getTargetFragment();

                    if (fragment instanceof ChildDiaryFragment) {
                        ((ChildDiaryFragment) fragment).hideChildDiaryDataView();
                    }

                    dialog.dismiss();
                }
            };
        }
    }

    /**
     * Picked date is forwarded to onNewDateSelected of the target fragment without a forced load.
     */
    public static class PeriodSelectionDatePicker extends AbstractDatePickerFragmentDialog {

        @Override
        public void onDateSet(Calendar date) {

            Fragment fragment = getTargetFragment();

            if (fragment instanceof ChildDiaryFragment) {
                ((ChildDiaryFragment) fragment).onNewDateSelected(date, false);
            }
        }
    }

    /**
     * Opens the gallery with request code 1001, or the camera with request code 1002. For the
     * camera, an empty temp file is created first and its file URI is passed as the output target.
     * If creating it throws an IOException, this is only logged and nothing is opened.
     */
    private void selectNewDiaryFile(EDiaryMediaType mediaType) {

        switch (mediaType) {

            case GALLERY:
                NavigationService.navigateFrom(this).withRequestCode(1001).to(NavigationTo.gallery()).go();
                break;

            case CAMERA:
                try {
                    tmpDiaryFile = DaoFiles.saveTmpFile(null, getActivity(), CAMERA_TMP_IMAGE_FILE);

                    if (tmpDiaryFile != null) {
                        NavigationService.navigateFrom(this)
                                .withRequestCode(1002)
                                .to(NavigationTo.camera())
                                .add(NavigationParameter.tmpFileUri(Uri.fromFile(tmpDiaryFile)))
                                .go();
                    }

                } catch (IOException e) {
                    Log.e("BCARE", "Error while creating temp file. Modify image is enabled.", e);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Handles results from the gallery (1001), the camera (1002) and the crop screen (1006). Any
     * result except RESULT_CANCELED is processed. When cropping is enabled, which is the default
     * if the preference is unset, camera and gallery images go to the crop screen and the crop
     * result comes back as 1006. When it is disabled, the image is copied or moved under a new
     * name into the temp folder, rotated according to its EXIF data, and attached directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode != Activity.RESULT_CANCELED) {

            // 1001: image from gallery, 1002: image from camera, 1006: cropped image
            if (requestCode == 1002 || requestCode == 1001) {

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

                try {
                    if (prefs.getBoolean("USER_SETTING_IMAGE_CROP_ENABLED", true)) {

                        if (Log.isLoggable("BCARE", Log.INFO)) {
                            Log.i("BCARE", "Modify picture is enabled. Starting modify activity.");
                        }

                        if (requestCode == 1002 && tmpDiaryFile != null) {
                            // The crop screen cannot read the EXIF orientation of a content URI.
                            ServiceImages.rotateBitmapIfNeeded(tmpDiaryFile, getActivity());
                            startCropImage(Uri.fromFile(tmpDiaryFile));

                        } else if (requestCode == 1001) {
                            // Gallery images are cropped straight from the returned content URI,
                            // without a local copy.
                            startCropImage(intent.getData());
                        }

                    } else {

                        if (Log.isLoggable("BCARE", Log.INFO)) {
                            Log.i("BCARE", "Add image without cropping.");
                        }

                        // A fresh file name is created for each image without cropping.
                        String fileName = DaoFiles.createImageFileName();
                        String tmpFolder = DaoFiles.getTmpFolder(getActivity());

                        // The camera file is rotated in place, then moved into the temp folder
                        // under the new name. The image is attached from its new location only if
                        // the move succeeded.
                        if (requestCode == 1002) {

                                ServiceImages.rotateBitmapIfNeeded(tmpDiaryFile, getActivity());
                                boolean saved = DaoFiles.moveTmpFileToDestination(getActivity(), tmpDiaryFile.getName(), fileName, tmpFolder, false);

                                if (saved) {
                                    File file = new File(tmpFolder, fileName);
                                    addImageToDiaryDay(file);
                                }

                        } else {

                            // Gallery content is streamed into a new temp file under the fresh
                            // name, then rotated and attached.
                            File tmpFile = DaoFiles.saveTmpFile(getActivity().getContentResolver().openInputStream(intent.getData()), getActivity(), fileName);

                            if (tmpFile != null) {
                                ServiceImages.rotateBitmapIfNeeded(tmpFile, getActivity());
                                addImageToDiaryDay(tmpFile);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure on these paths is only logged. No image is attached and no toast
                    // is shown.
                    Log.e("BCARE", "Error while creating temp file. Crop image is enabled.", e);
                }

            } else if (requestCode == 1006
                    && intent.getExtras() != null
                    && intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null) {

                // The crop screen reports its output as a Uri in MediaStore.EXTRA_OUTPUT, and its
                // path is read as a local file.
                File imageFile = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
                addImageToDiaryDay(imageFile);
            }
        }
    }

    /**
     * Hands the image to the crop screen with request code 1006, a fresh output file name, and
     * this screen's toolbar and status bar colours.
     */
    private void startCropImage(Uri photoUri) {

        NavigationService.navigateFrom(ChildDiaryFragment.this)
                .withRequestCode(1006)
                .to(NavigationTo.cropImage())
                .add(NavigationParameter.fileUri(photoUri))
                .add(NavigationParameter.cropImageName(DaoFiles.createImageFileName()))
                .add(NavigationParameter.cropImageToolbarColor(getToolbarColorResourceId()))
                .add(NavigationParameter.cropImageStatusbarColor(getStatusBarColorResourceId()))
                .go();
    }

    /**
     * Attaches an image file to the open day. It needs an open day and an existing file. The
     * bitmap header gives the width and height, and the FileData carries only the file name and
     * size. The image goes to the front of the strip and Save is enabled. The camera temp file is
     * then deleted, and tmpDiaryFile is cleared whenever a file was passed. Every failure path
     * ends with an error toast.
     */
    private void addImageToDiaryDay(File file) {

        boolean saveImageSuccess = false;

        if (file != null) {

            if (currentChildDiaryDay != null && file.exists()) {

                try {
                    BitmapFactory.Options imageOptions = ServiceImages.getBitmapOptions(file);

                    if (imageOptions != null) {
                        saveImageSuccess = true;

                        FileData fileData = new FileData(EFileType.IMAGE);
                        fileData.setFileName(file.getName());
                        fileData.setHeight(imageOptions.outHeight);
                        fileData.setWidth(imageOptions.outWidth);

                        currentChildDiaryDay.addFileData(fileData);
                        childDiaryDayDataAdapter.imageListAdapter.addNewImage(fileData);
                        setCurrentShownChildDiaryDayHasChanged(true, false);

                        // After an attachment, the camera's own temp file is no longer needed. A
                        // failed delete is only logged.
                        if (tmpDiaryFile != null && !tmpDiaryFile.delete()) {
                            if (Log.isLoggable("BCARE", Log.WARN)) {
                                Log.w("BCARE", "Couldn't delete tmp file " + tmpDiaryFile.getAbsolutePath() + "!");
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.e("BCARE", "Couldn't load image options from file \"" + file.getAbsolutePath() + "\".", e);
                    Toast.makeText(getActivity(), R.string.error_image_could_not_be_saved, Toast.LENGTH_LONG).show();
                }
            }

            tmpDiaryFile = null;
        }

        if (!saveImageSuccess) {
            Toast.makeText(getActivity(), R.string.error_image_could_not_be_saved, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected boolean isTakeDiaryPictureButtonUsed() {
        return false;
    }

    @Override
    protected int getToolbarExtensionLayoutId() {
        return R.layout.toolbar_child_selection_extension_child_diary;
    }

    @Override
    protected int getStatusBarColorResourceId() {
        return R.color.color_statusbar_diary;
    }

    @Override
    public int getToolbarColorResourceId() {
        return R.color.color_dairy;
    }

    @Override
    public int getToolbarTitleResourceId() {
        return R.string.text_child_diary_title;
    }

    /**
     * True while the last show or hide AnimatorSet is running; doUpNavigation uses it to ignore
     * presses during a transition.
     */
    @Override
    public boolean isAnimationRunning() {
        return animations != null && animations.set != null && animations.set.isRunning();
    }

    /**
     * Reacts to another child being selected. If the new child was born after the shown period's
     * start, the view jumps to today's period with a forced load. Otherwise only the arrows are
     * refreshed, because they depend on the birthday. The entries are then loaded again for the
     * new child.
     */
    @Override
    public void updateChildSelectionChanged(Child child) {

        if (getSelectedChild().getBirthday().getTimeInMillis() > mPeriodStart) {
            onNewDateSelected(Calendar.getInstance(), true);

        } else {
            updateTimePeriodSelectionButtons();
        }

        loadChildDiary();
    }

    /**
     * Editor rows for one day. Position 0 is the header with the date, height, weight and
     * new-event controls. Positions 1 to n are the day's n events, and position n+1 is the bottom
     * row with the note and images. Example with 3 events: header 0, events 1 to 3, bottom 4, and
     * getItemCount returns 5.
     */
    private class ChildDiaryDayDataAdapter extends RecyclerView.Adapter<ChildDiaryDayDataAdapter.ViewHolder> {

        private final int VIEW_TYPE_HEADER = 1;
        private final int VIEW_TYPE_EVENT = 2;
        private final int VIEW_TYPE_BOTTOM = 3;

        private final Locale locale;
        private final DisplayMetrics displayMetrics;
        private final ChildDiaryDayEventTypeAdapter eventTypeAdapter;
        private final ChildDiaryDayDataImageListAdapter imageListAdapter;

        private PopupWindow popupWindow;
        private ChildDiaryDay childDiaryDay;

        /**
         * Picking a type in the popup adds it to the day and closes the popup. The delete button
         * on a type removes it from the catalogue for all days.
         */
        public ChildDiaryDayDataAdapter(List<ChildDiaryDayEvent> events) {

            this.locale = Locale.getDefault();
            this.displayMetrics = getResources().getDisplayMetrics();
            this.eventTypeAdapter = new ChildDiaryDayEventTypeAdapter(events,
                    new ChildDiaryDayEventTypeAdapter.OnEventClickedListener() {

                        @Override
                        public void onItemClicked(ChildDiaryDayEvent selectedItem) {
                            addEventTypeToChildDiaryDay(selectedItem.getName());
                            popupWindow.dismiss();
                        }
                    },
                    new ChildDiaryDayEventTypeAdapter.OnEventDeleteButtonClickedListener() {

                        @Override
                        public void onItemClicked(ChildDiaryDayEvent selectedItem) {
                            deleteEventType(selectedItem);
                        }
                    });
            this.imageListAdapter = new ChildDiaryDayDataImageListAdapter();
        }

        @Override
        public int getItemCount() {
            // Needs setChildDiaryDay to have been called with a non-null day before the
            // RecyclerView asks for the count.
            return childDiaryDay.getDiaryDayEvents().size() + 2;
        }

        /**
         * Also hands the day's files to the image strip, then rebinds every row.
         */
        public void setChildDiaryDay(ChildDiaryDay childDiaryDay) {

            this.childDiaryDay = childDiaryDay;

            if (this.childDiaryDay != null) {
                this.imageListAdapter.setImages(childDiaryDay.getFiles());
            }

            notifyDataSetChanged();
        }

        /**
         * Takes the event's index in the day's list; adding 1 skips the header row.
         */
        public void removeEvent(int position) {
            notifyItemRemoved(position + 1);
        }

        /**
         * Called after the event was appended. Example: with 3 events, the new one is at index 2,
         * which is adapter position 3, and the bottom row moves to 4.
         */
        public void newEventAdded() {
            notifyItemInserted(childDiaryDay.getDiaryDayEvents().size());
        }

        /**
         * Any position past the last event is the bottom row, so an empty day yields header 0 and
         * bottom 1.
         */
        @Override
        public int getItemViewType(int position) {

            if (position == 0) {
                return VIEW_TYPE_HEADER;

            } else if (position > childDiaryDay.getDiaryDayEvents().size()) {
                return VIEW_TYPE_BOTTOM;

            } else {
                return VIEW_TYPE_EVENT;
            }
        }

        @Override
        public long getItemId(int position) {
            return -1;
        }

        /**
         * Dismisses the most recently created popup; each tap on the select button creates a new
         * one.
         */
        private void closePopupWindow() {

            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }

        /**
         * Fills a row from childDiaryDay. The header shows the date as weekday plus short date and
         * uses the same text as its title for stored days, or the new-entry text for unsaved ones.
         * Height and weight are left blank when they are 0. The bottom row shows the note or an
         * empty text, and event rows show the event at index position - 1.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            String weekday = childDiaryDay.getDate().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
            String height;
            String weight;

            int type = getItemViewType(position);

            if (type == VIEW_TYPE_HEADER) {

                holder.date.setText(weekday + ", " + DateTimeUtils.getShortDate(childDiaryDay.getDate()));

                if (childDiaryDay.getId() > 0) {
                    holder.headerTitle.setText(weekday + ", " + DateTimeUtils.getShortDate(childDiaryDay.getDate()));

                } else {
                    holder.headerTitle.setText(R.string.text_new_entry);
                }

                if (childDiaryDay.getHeight() != 0) {
                    height = childDiaryDay.getHeight() + " " + GuiViewUtils.getHeightUnitForCm(getActivity());
                    holder.heightTextView.setText(height);

                } else {
                    holder.heightTextView.setText("");
                }

                if (childDiaryDay.getWeight() != 0) {
                    weight = childDiaryDay.getWeight() + " " + GuiViewUtils.getWeightUnitForKg(getActivity());
                    holder.weightTextView.setText(weight);

                } else {
                    holder.weightTextView.setText("");
                }

                // The new-event input is emptied on every header rebind, so a half-typed name is
                // lost when the rows are refreshed.
                holder.newEventName.setText("");

            } else if (type == VIEW_TYPE_BOTTOM) {

                if (StringUtils.isNotEmpty(childDiaryDay.getNote())) {
                    holder.comment.setText(childDiaryDay.getNote());

                } else {
                    holder.comment.setText("");
                }

            } else {

                List<ChildDiaryDayEvent> events = childDiaryDay.getDiaryDayEvents();

                if (events.size() >= position - 1) {
                    holder.eventName.setText(events.get(position - 1).getName());
                }
            }
        }

        /**
         * Each row type uses its own layout, and ViewHolder attaches only that type's listeners.
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            ViewHolder viewHolder;

            if (viewType == VIEW_TYPE_HEADER) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_child_diary_day_data_header, parent, false);
                viewHolder = new ViewHolder(view, viewType);

            } else if (viewType == VIEW_TYPE_BOTTOM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_child_diary_day_data_bottom, parent, false);
                viewHolder = new ViewHolder(view, viewType);

            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_child_diary_day_data_event, parent, false);
                viewHolder = new ViewHolder(view, viewType);
            }

            return viewHolder;
        }

        private void clear() {

            eventTypeAdapter.clear();
            imageListAdapter.clear();
        }

        /**
         * Only the views for its row type are looked up; the other fields stay null.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView headerTitle;
            private EditText date;
            private EditText heightTextView;
            private EditText weightTextView;
            private EditText newEventName;
            private ImageButton selectEventButton;
            private ImageButton addEventButton;

            private EditText comment;
            private RecyclerView imagesView;
            private View addNewImageView;

            private TextView eventName;
            private ImageButton deleteEventButton;

            @SuppressWarnings("unused")
            public ViewHolder(View view, int parentViewType) {
                super(view);

                if (parentViewType == VIEW_TYPE_HEADER) {

                    headerTitle = view.findViewById(R.id.childDiaryDayDataHeaderText);

                    // Opens a date picker limited to the child's birthday and now, defaulting to
                    // the open day's date. The result goes through setChildDiaryDayDate, which
                    // rejects dates already used by another entry.
                    date = view.findViewById(R.id.childDiaryDayDataDayDate);
                    date.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            DiaryDaySelectionDatePicker datePicker = new DiaryDaySelectionDatePicker();
                            datePicker.setDefaultDate(currentChildDiaryDay.getDate());
                            datePicker.setMinimumDate(getSelectedChild().getBirthday().getTimeInMillis());
                            datePicker.setMaximumDate(Calendar.getInstance().getTimeInMillis());
                            datePicker.show(ChildDiaryFragment.this);
                        }
                    });

                    heightTextView = view.findViewById(R.id.childDiaryDayDataHeight);
                    heightTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            HeightNumberInputDialog dialog = new HeightNumberInputDialog();
                            // Each dialog starts from the open day's current value and writes back
                            // through the target fragment.
                            dialog.setCurrentValue(currentChildDiaryDay.getHeight());
                            dialog.show(ChildDiaryFragment.this);
                        }
                    });

                    weightTextView = view.findViewById(R.id.childDiaryDayDataWeight);
                    weightTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            WeightNumberInputDialog dialog = new WeightNumberInputDialog();
                            dialog.setCurrentValue(currentChildDiaryDay.getWeight());
                            dialog.show(ChildDiaryFragment.this);
                        }
                    });

                    // The typed name goes through the same path as a picked type, and the field is
                    // emptied afterwards.
                    newEventName = view.findViewById(R.id.childDiaryDayDataEventNewEventName);
                    addEventButton = view.findViewById(R.id.childDiaryDayDataEventsAddButton);
                    addEventButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addEventTypeToChildDiaryDay(newEventName.getText().toString());
                            newEventName.setText("");
                        }
                    });

                    selectEventButton = view.findViewById(R.id.childDiaryDayDataEventsSelectButton);
                    selectEventButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // The popup is as wide as the name field and is placed to the left of
                            // and above the select button. x = button x - (width - 5dp) and y =
                            // button y - (popup height - half the button height). Example: a
                            // button at x 600 with a 400 px field and 5dp = 10 px gives x 210.
                            int width = newEventName.getMeasuredWidth();

                            popupWindow = GuiViewUtils.createChildDiaryEventsSelectionPopup(
                                    eventTypeAdapter, width, getActivity());

                            int[] location = new int[2];
                            selectEventButton.getLocationOnScreen(location);
                            int xPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, displayMetrics);
                            popupWindow.showAtLocation(selectEventButton, Gravity.NO_GRAVITY, location[0] - (width - xPadding), location[1] - (popupWindow.getHeight() - selectEventButton.getHeight() / 2));
                        }
                    });

                } else if (parentViewType == VIEW_TYPE_BOTTOM) {

                    // Opens the multi-line note dialog, pre-filled with the current note or an
                    // empty string when there is none.
                    comment = view.findViewById(R.id.childDiaryDayDataComment);
                    comment.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            NoteInputDialog dialog = new NoteInputDialog();
                            dialog.setCurrentValue(currentChildDiaryDay.getNote() != null ? currentChildDiaryDay.getNote() : "");
                            dialog.show(ChildDiaryFragment.this);
                        }
                    });

                    // Horizontal strip that shares the adapter's single imageListAdapter, so a
                    // rebound bottom row shows the same image list.
                    imagesView = view.findViewById(R.id.childDiaryDayDataMediaList);
                    imagesView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                    imagesView.setAdapter(imageListAdapter);

                    addNewImageView = view.findViewById(R.id.childDiaryDayDataAddImageLayout);
                    // Adding from the gallery needs storage permission first; if the check returns
                    // false, nothing opens.
                    addNewImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (PermissionsManager.lookupAndRequestForWritePermissions(getActivity())) {
                                selectNewDiaryFile(EDiaryMediaType.GALLERY);
                            }
                        }
                    });

                } else {

                    // The row's displayed name identifies the event to remove, so the name must
                    // match how the day stores it.
                    eventName = view.findViewById(R.id.childDiaryDayDataEvent);
                    deleteEventButton = view.findViewById(R.id.childDiaryDayDataEventDeleteButton);
                    deleteEventButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteEventFromChildDiaryDay(eventName.getText().toString());
                        }
                    });
                }
            }
        }
    }

    /**
     * Image strip in which image rows alternate with spacer rows. Even positions show the image at
     * index position / 2 and odd positions are spacers. n images give 2n - 1 rows; example: 3
     * images use positions 0, 2 and 4 for images and 1 and 3 for spacers.
     */
    private class ChildDiaryDayDataImageListAdapter extends RecyclerView.Adapter<ChildDiaryDayDataImageListAdapter.ViewHolder> {

        private final int VIEW_TYPE_IMAGE = 1;
        private final int VIEW_TYPE_SPACE = 2;

        private final List<FileData> images = new ArrayList<>();
        private final float density;
        private final int imageDimensions;

        public ChildDiaryDayDataImageListAdapter() {

            this.density = getResources().getDisplayMetrics().density;
            // 60dp converted to pixels, used as the square preview size.
            this.imageDimensions = (int) (density * 60);
        }

        /**
         * Copies the files into its own list and sorts them using FileData's own ordering.
         */
        public void setImages(List<FileData> files) {

            this.images.clear();

            if (files != null) {

                for (FileData image : files) {
                    images.add(image);
                }

                Collections.sort(this.images);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemViewType(int position) {

            if (position % 2 == 0) {
                return VIEW_TYPE_IMAGE;

            } else {
                return VIEW_TYPE_SPACE;
            }
        }

        @Override
        public int getItemCount() {
            // images separated by spaces
            return this.images.isEmpty() ? 0 : this.images.size() * 2 - 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The whole strip is rebound because removing an image also removes a spacer.
         */
        public void removeImage(FileData image) {

            this.images.remove(image);
            notifyDataSetChanged();
        }

        /**
         * The new image goes first. Example: with no previous images one row is inserted; with 2
         * previous images, 2 rows are inserted at the top, the new image and a spacer after it.
         */
        public void addNewImage(FileData image) {

            this.images.add(0, image);
            // A second or later image also adds a spacer row after it.
            notifyItemRangeInserted(0, this.images.size() > 1 ? 2 : 1);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            if (position % 2 == 0) {

                // Both branches give position / 2, the image's index.
                int imagePosition = position == 0 ? 0 : position / 2;
                FileData image = this.images.get(imagePosition);

                // The preview uses the file's id and name at the fixed 60dp square size;
                // serviceImages.loadPreviewBitmap puts it into the row's view.
                Image previewImage = new Image(image.getId(), image.getFileName(), density);
                previewImage.setWidth(imageDimensions);
                previewImage.setHeight(imageDimensions);
                serviceImages.loadPreviewBitmap(previewImage, holder.imageView, true);

                // Holders are reused, so each bind points the click listener at this row's file.
                holder.imageOnClickListener.fileData = image;
                holder.imageView.setVisibility(View.VISIBLE);
                holder.space.setVisibility(View.GONE);

            } else {
                holder.space.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                // Clears any picture left from a previous binding of this recycled holder.
                holder.imageView.setImageBitmap(null);
            }
        }

        @Override
        public ChildDiaryDayDataImageListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_row_child_diary_day_data_image, parent, false);
            return new ChildDiaryDayDataImageListAdapter.ViewHolder(view);
        }

        public void clear() {

            this.images.clear();
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * One mutable listener per holder, so onBindViewHolder only has to swap its fileData.
             */
            private final ImageOnClickListener imageOnClickListener = new ImageOnClickListener();
            private final ImageView imageView;
            private final Space space;

            public ViewHolder(View view) {
                super(view);

                imageView = view.findViewById(R.id.childDiaryDayDataImage);
                imageView.setOnClickListener(imageOnClickListener);
                space = view.findViewById(R.id.childDiaryDayDataImageSpace);
            }

            ///////////////////////////////////////////////////////////////////////////////////////
            // Inner Classes
            ///////////////////////////////////////////////////////////////////////////////////////

            class ImageOnClickListener implements View.OnClickListener {

                FileData fileData;

                @Override
                public void onClick(View view) {
                    // Opens the viewer for the file bound to this row, using the current open day.
                    showImageView(currentChildDiaryDay, fileData, imageView);
                }
            }
        }
    }

    /**
     * Builds the slide animations that swap the list and the editor. set keeps the last started
     * AnimatorSet for isAnimationRunning. The durations come from the platform's medium and short
     * animation times.
     */
    private class ChildDiaryAnimations {

        protected final int ANIMATION_DURATION;
        protected final int ANIMATION_DURATION_SHORT;
        private AnimatorSet set;

        /**
         * Height of the toolbar extension, measured the first time the editor opens and reused to
         * reopen it. The hide animation falls back to 41dp if nothing was measured.
         */
        private int toolbarExtensionHeight;

        public ChildDiaryAnimations() {
            this.ANIMATION_DURATION = getResources().getInteger(android.R.integer.config_mediumAnimTime);
            this.ANIMATION_DURATION_SHORT = getResources().getInteger(android.R.integer.config_shortAnimTime);
        }

        /**
         * Slides the editor in. The toolbar extension first collapses to 0 height. Then the editor
         * moves in from the list's right edge while the list moves out to the left by the same
         * amount; for example, with rect.right 1080 the editor goes from 1080 to 0 and the list
         * from 0 to -1080. The FAB shrinks and the camera button fades in at the same time.
         */
        public void playShowChildDataAnimations(ChildDiaryDay day) {

            // new diary entry textview has no relation to current displayed day
            final String newTitle = day.getId() < 1 ? getString(R.string.text_new_entry)
                    : (day.getDate().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) + ", "
                    + DateTimeUtils.getShortDate(day.getDate()));

            set = new AnimatorSet();
            set.setInterpolator(new AccelerateInterpolator());

            final View baseListLayout = getActivity().findViewById(R.id.childDiaryBaseListLayout);
            final View dayDataLayout = getActivity().findViewById(R.id.childDiaryDayDataLayout);
            final Rect rect = new Rect();
            baseListLayout.getGlobalVisibleRect(rect);

            final View toolbarExtenstionLayout = getToolbar().findViewById(R.id.toolbarExtensionLayout);

            if (toolbarExtensionHeight <= 0) {
                toolbarExtensionHeight = toolbarExtenstionLayout.getMeasuredHeight();
            }

            ValueAnimator closeToolbarExtension = ValueAnimator.ofInt(toolbarExtensionHeight, 0);
            closeToolbarExtension.setDuration(ANIMATION_DURATION_SHORT);
            closeToolbarExtension.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();

                    ViewGroup.LayoutParams layoutParams = toolbarExtenstionLayout.getLayoutParams();
                    layoutParams.height = val;
                    toolbarExtenstionLayout.setLayoutParams(layoutParams);
                }
            });

            Animator slideInChildDayAnimation = ObjectAnimator.ofFloat(dayDataLayout, "translationX", rect.right, 0f);
            slideInChildDayAnimation.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    setToolbarTitle(newTitle);
                    dayDataLayout.setVisibility(View.VISIBLE);
                    // From here on, list taps are ignored until the hide animation has finished.
                    isChildDiaryDayListSelectionEnabled = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The list becomes INVISIBLE, not GONE, so it keeps its layout for the slide
                    // back.
                    baseListLayout.setVisibility(View.INVISIBLE);
                    toolbarExtenstionLayout.setVisibility(View.GONE);
                }
            });
            slideInChildDayAnimation.setDuration(ANIMATION_DURATION);

            AnimatorSet.Builder setBuilder = set.play(slideInChildDayAnimation);
            // The list slide runs together with the editor slide, and both start after the toolbar
            // extension has collapsed. The FAB and camera-button animators are added to the same
            // group.
            setBuilder.with(ObjectAnimator.ofFloat(baseListLayout, "translationX", 0f, -rect.right).setDuration(ANIMATION_DURATION)).after(closeToolbarExtension);

            for (Animator animator : getHideAnimatorForFAB()) {
                setBuilder.with(animator);
            }

            setBuilder.with(getShowAnimatorForAddImageButton());

            set.start();
        }

        /**
         * Scales the FAB to 0 on both axes in half the duration. It becomes unclickable at the
         * start and INVISIBLE at the end; the hide animation makes it clickable again.
         */
        private List<Animator> getHideAnimatorForFAB() {

            List<Animator> animators = new ArrayList<>();

            final View view = getActivity().findViewById(R.id.childDiaryAddFAB);
            final Rect rect = new Rect();
            Point p = new Point();
            view.getGlobalVisibleRect(rect, p);
            rect.offset(0, -p.y);

            // ...:: scale down (y) ::...
            Animator fabScaleTo0Y = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1, 0).setDuration(ANIMATION_DURATION / 2);
            fabScaleTo0Y.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animator) {
                    view.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
            animators.add(fabScaleTo0Y);

            // ...:: scale down (x) ::...
            Animator fabScaleTo0X = ObjectAnimator.ofFloat(view, View.SCALE_X, 1, 0).setDuration(ANIMATION_DURATION / 2);
            animators.add(fabScaleTo0X);

            return animators;
        }

        /**
         * Fades the camera button out. It stops accepting clicks at once and is set to GONE when
         * the fade ends.
         */
        private Animator getHideAnimatorForAddImageButton() {

            Animator hideAnimator = ObjectAnimator.ofFloat(takeDiaryPicture, View.ALPHA, 1f, 0f).setDuration(ANIMATION_DURATION);
            hideAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    takeDiaryPicture.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    takeDiaryPicture.setVisibility(View.GONE);
                }
            });

            return hideAnimator;
        }

        /**
         * Reverses the show animation. The title and the list come back at the start, and the
         * editor slides right while the list slides in from the left. The toolbar extension
         * reopens from 0 to its stored height after that. When the slide ends the editor is
         * INVISIBLE, list taps work again and the FAB is clickable.
         */
        public void playHideChildDataAnimations() {

            set = new AnimatorSet();
            set.setInterpolator(new AccelerateInterpolator());

            final View baseListLayout = getActivity().findViewById(R.id.childDiaryBaseListLayout);
            final View dayDataLayout = getActivity().findViewById(R.id.childDiaryDayDataLayout);
            final Rect rect = new Rect();
            dayDataLayout.getGlobalVisibleRect(rect);

            final View toolbarExtenstionLayout = getToolbar().findViewById(R.id.toolbarExtensionLayout);

            if (toolbarExtensionHeight <= 0) {
                toolbarExtensionHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 41, getResources().getDisplayMetrics());
            }

            // Starting from height 0 makes the extension grow from nothing even if it was restored
            // without the show animation.
            ViewGroup.LayoutParams layoutParams = toolbarExtenstionLayout.getLayoutParams();
            layoutParams.height = 0;
            toolbarExtenstionLayout.setLayoutParams(layoutParams);

            ValueAnimator openToolbarExtension = ValueAnimator.ofInt(0, toolbarExtensionHeight);
            openToolbarExtension.setDuration(ANIMATION_DURATION_SHORT);
            openToolbarExtension.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int val = (Integer) animation.getAnimatedValue();

                    ViewGroup.LayoutParams layoutParams = toolbarExtenstionLayout.getLayoutParams();
                    layoutParams.height = val;
                    toolbarExtenstionLayout.setLayoutParams(layoutParams);
                }
            });

            Animator slideOutDayAnimation = ObjectAnimator.ofFloat(dayDataLayout, "translationX", 0f, rect.right);
            slideOutDayAnimation.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    setToolbarTitle(getString(R.string.text_child_diary_title));
                    toolbarExtenstionLayout.setVisibility(View.VISIBLE);
                    baseListLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    dayDataLayout.setVisibility(View.INVISIBLE);
                    isChildDiaryDayListSelectionEnabled = true;
                    getActivity().findViewById(R.id.childDiaryAddFAB).setClickable(true);
                }
            });
            slideOutDayAnimation.setDuration(ANIMATION_DURATION);

            AnimatorSet.Builder setBuilder = set.play(slideOutDayAnimation);
            // before() makes the extension open only after the slides have finished.
            setBuilder.with(ObjectAnimator.ofFloat(baseListLayout, "translationX", -rect.right, 0f).setDuration(ANIMATION_DURATION)).before(openToolbarExtension);

            for (Animator animator : getShowAnimatorForFAB()) {
                setBuilder.with(animator);
            }

            setBuilder.with(getHideAnimatorForAddImageButton());

            set.start();
        }

        /**
         * Scales the FAB back to 1 on both axes in half the duration and makes it visible as the
         * animation starts.
         */
        private List<Animator> getShowAnimatorForFAB() {

            List<Animator> animators = new ArrayList<>();

            final View view = getActivity().findViewById(R.id.childDiaryAddFAB);
            final Rect rect = new Rect();
            Point p = new Point();
            view.getGlobalVisibleRect(rect, p);
            rect.offset(0, -p.y);

            // ...:: scale up (y) ::...
            Animator fabScaleTo1Y = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0, 1).setDuration(ANIMATION_DURATION / 2);
            fabScaleTo1Y.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            animators.add(fabScaleTo1Y);

            // ...:: scale up (x) ::...
            Animator fabScaleTo1X = ObjectAnimator.ofFloat(view, View.SCALE_X, 0, 1).setDuration(ANIMATION_DURATION / 2);
            animators.add(fabScaleTo1X);

            return animators;
        }

        /**
         * Fades the camera button in. It is visible from the start but only clickable once the
         * fade ends.
         */
        private Animator getShowAnimatorForAddImageButton() {

            Animator showAnimator = ObjectAnimator.ofFloat(takeDiaryPicture, View.ALPHA, 0f, 1f).setDuration(ANIMATION_DURATION);
            showAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {
                    takeDiaryPicture.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    takeDiaryPicture.setClickable(true);
                }
            });

            return showAnimator;
        }
    }

    /**
     * Makes the month and week toggles behave as a pair in which exactly one stays checked, and
     * switches the period unit. Checking one unchecks the other. That triggers this listener again
     * with false, which does nothing because the other button is now checked.
     */
    private class ToggleButtonOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        private final List<ToggleButtonData> toggleButtonDataArray = new ArrayList<>();

        public ToggleButtonOnCheckedChangeListener(
                ToggleButton buttonMonth, ToggleButton buttonWeek) {

            toggleButtonDataArray.add(new ToggleButtonData(buttonMonth, ETimeUnit.MONTH));
            toggleButtonDataArray.add(new ToggleButtonData(buttonWeek, ETimeUnit.WEEK));
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            boolean otherButtonIsChecked = false;

            if (!isChecked) {

                for (ToggleButtonData toggleButtonData : toggleButtonDataArray) {

                    if (toggleButtonData.getToggleButton() != buttonView && toggleButtonData.getToggleButton().isChecked()) {
                        otherButtonIsChecked = true;
                        break;
                    }
                }

                // uncheck is not allowed. ensure one button is checked.
                if (!otherButtonIsChecked) {
                    // Refuses to leave both unchecked by re-checking the button, which calls this
                    // listener again with true.
                    buttonView.setChecked(true);
                }

            } else {

                for (ToggleButtonData toggleButtonData : toggleButtonDataArray) {

                    if (toggleButtonData.getToggleButton() != buttonView) {
                        toggleButtonData.getToggleButton().setChecked(false);
                        // Colour shows the state: the unchecked button uses the diary colour and
                        // the checked one white.
                        toggleButtonData.getToggleButton().setTextColor(getResources().getColor(R.color.color_dairy));

                    } else {

                        selectedTimeUnit = toggleButtonData.getTimeUnit();
                        toggleButtonData.getToggleButton().setTextColor(getResources().getColor(R.color.color_white));


                        // Both the last week's start and the current period start are compared by
                        // year and month to pick the date the new unit starts from.
                        Calendar lastWeekStart = DateTimeUtils.getCalendar(mLastSelectedWeekPeriodStart);
                        Calendar periodStart = DateTimeUtils.getCalendar(mPeriodStart);

                        // Reloads only once onResume has finished, so toggle changes made during
                        // setup do not load anything.
                        if (listenerActivated) {

                            // use the last selected week only if it lies in the currently selected month
                            if (lastWeekStart.get(Calendar.YEAR) != periodStart.get(Calendar.YEAR) || lastWeekStart.get(Calendar.MONTH) != periodStart.get(Calendar.MONTH)) {
                                // Example when switching to week from a month: if the last chosen
                                // week lies in another month, the week containing the month's 1st
                                // is shown; otherwise that last week is shown again. Both calls
                                // force a load.
                                onNewDateSelected(periodStart, true);

                            } else {
                                onNewDateSelected(lastWeekStart, true);
                            }
                        }
                    }
                }
            }
        }
    }
}
