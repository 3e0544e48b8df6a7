/*
 * Manages a screen that lists children and, on a list tap or the add button, slides in a form to
 * create, edit or delete one child, with an optional photo from camera or gallery and optional
 * checkup reminders. onActivityCreated builds the list and opens either the list or the form.
 * showChildData fills the form from currentShownChild and checkupData, and hideChildData clears
 * that state and slides back to the list. Photos make a round trip through onActivityResult: a
 * camera or gallery result first goes to a 2:1 crop screen, and the cropped file becomes
 * currentChildTmpImage. saveOrUpdateChild validates the form, stores the child through
 * ServiceChild and then creates reminders. The static nested dialogs call back into the fragment
 * through their target fragment or by looking it up by id.
 */
package de.quamerix.bcare.activities.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageSwitcher;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.adapters.ChildrenAdapter;
import de.quamerix.bcare.activities.adapters.spinner.CountrySpinnerAdapter;
import de.quamerix.bcare.activities.adapters.spinner.TimeUnitSpinnerAdapter;
import de.quamerix.bcare.activities.asynctasks.AbstractAsyncWaitDialogTask;
import de.quamerix.bcare.activities.constants.EFileType;
import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractDatePickerFragmentDialog;
import de.quamerix.bcare.dialogs.AbstractTimePickerFragmentDialog;
import de.quamerix.bcare.dialogs.AbstractYesNoDialog;
import de.quamerix.bcare.dialogs.MessageDialog;
import de.quamerix.bcare.dialogs.MessageListDialog;
import de.quamerix.bcare.dialogs.WaitDialog;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.files.Image;
import de.quamerix.bcare.model.files.ProfileImageFileData;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.services.ServiceImages;
import de.quamerix.bcare.services.daos.DaoFiles;
import de.quamerix.bcare.services.navigation.NavigationParameter;
import de.quamerix.bcare.services.navigation.NavigationService;
import de.quamerix.bcare.services.navigation.NavigationTo;
import de.quamerix.bcare.services.reminder.ServiceCheckupReminder;
import de.quamerix.bcare.services.reminder.ServiceCheckupReminder.ECheckupReminderCreationStatus;
import de.quamerix.bcare.utils.AccessibilityManager;
import de.quamerix.bcare.utils.DateTimeUtils;
import de.quamerix.bcare.utils.GuiViewUtils;
import de.quamerix.bcare.utils.PermissionsManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class ChildrenFragment extends AbstractBaseFragment {

    private static final String TAG = "BCARE";
    /**
     * Intent extra read in onActivityCreated. A positive id opens that child's form at once,
     * without animation. getInt returns 0 when the extra is absent, so the screen then starts with
     * the list.
     */
    private static final String CHILD_ID = "de.quamerix.bcare.activities.constants.child_id";
    /**
     * Boolean intent extra read by isEnableUpNavigation. When the intent lacks it, the value is
     * true.
     */
    private static final String ACTIVITY_ENABLE_UP_NAVIGATION = "de.quamerix.bcare.activities.constants.enable_up_navigation";
    /**
     * Name passed to DaoFiles.saveTmpFile for the photo the camera writes. That photo is later
     * handed to the crop screen.
     */
    private static final String TMP_FILE_CHILD_IMAGE_NAME = "child_image.jpg";
    /**
     * Preference key for the do-not-show-again flag of the general checkup hint.
     * showCheckupReminderHintDialog reads it, and MessageDialog gets the same key for its
     * checkbox.
     */
    private static final String DONT_SHOW_CHECKUP_ALARM_DIALOG = "DONT_SHOW_CHECKUP_ALARM_CREATION_DIALOG";
    /**
     * Set to true in the default shared preferences after every save attempt that passes
     * validation, even when the storage step then fails.
     */
    private static final String SHARED_PREFERENCE_KEY_CHILD_DATA_CHANGED = "CHILD_DATA_CHANGED";
    /**
     * Preference holding the last selected child id. DeleteChildTask rewrites it after a deletion
     * so that it never names a removed child, and uses -1 when no children remain.
     */
    private static final String SHARED_PREFERENCE_KEY_LAST_SELECTED_CHILD_ID = "LAST_SELECTED_CHILD_ID";
    /**
     * Request codes that onActivityResult tells apart. Gallery and camera results both lead to the
     * crop screen, whose result comes back as CAMERA_CROP_IMAGE.
     */
    private static final int REQUEST_CODE_GALLERY = 1001;
    private static final int REQUEST_CODE_CAMERA = 1002;
    private static final int CAMERA_CROP_IMAGE = 1006;

    private RecyclerView childrenListView;
    private ChildrenAdapter childrenListAdapter;
    private ServiceChild serviceChild;
    private ServiceImages serviceImages;
    private ChildrenAnimations childrenAnimations;
    /**
     * Becomes false when the open animation starts and true again only when the close animation
     * ends, so list taps are ignored for as long as the form is visible or moving.
     */
    private boolean isChildrenListSelectionEnabled = true;
    /**
     * True from a camera or gallery result until the crop result or a cancel arrives. While it is
     * set, showChildData leaves the large image untouched so the pending photo is not overwritten.
     */
    private boolean isDuringImageSelection = false;
    private CountrySpinnerAdapter countrySpinnerAdapter;
    private TimeUnitSpinnerAdapter timeUnitSpinnerAdapter;
    /**
     * Recomputed in showChildData for stored children. It selects the checkbox label and decides
     * whether ticking the box first shows the note about re-creating reminders.
     */
    private boolean hasCurrentShownChildCheckupReminders;
    /**
     * Reminder settings of the open form. A null value means a save creates no reminders. A list
     * tap and hideChildData reset it, and with the retained instance it survives recreation so
     * showChildData can restore the form.
     */
    private CheckupData checkupData = null;
    /**
     * Birthday as edited in the form. It starts as the child's stored birthday in showChildData,
     * is changed by setChildBirthday, and is written to the child only by saveOrUpdateChild.
     */
    private Calendar currentChildChangedBirthday = null;
    /**
     * Photo not yet stored with the child, set by the camera button and by the crop result. A
     * successful save hands it to ServiceChild and forgets it, and hideChildData deletes the file
     * if it is still pending.
     */
    private File currentChildTmpImage;
    /**
     * Makes initializeChildDataView run only once for each view hierarchy, so listeners are not
     * attached twice. onActivityCreated resets it because recreated views have no listeners yet.
     */
    private boolean childDataViewInitialized = false;
    /**
     * Child whose form is open, or null while the list is showing. A child that has not been saved
     * yet has an id below 1, and several branches test for that.
     */
    private Child currentShownChild;

    /**
     * Plays the transitions between list and form. The two views slide horizontally against each
     * other while the add button scales away or back. The set that was started last is kept so
     * doUpNavigation can ignore Up while it runs.
     */
    private static class ChildrenAnimations {

        private final ChildrenFragment fragment;

        private AnimatorSet set;

        /**
         * Platform medium animation time in milliseconds. The add button scales in half of it, so
         * it has disappeared or reappeared before the slide ends.
         */
        protected final int ANIMATION_DURATION;

        /**
         * Constructor.
         *
         * @param fragment
         *            {@link ChildrenFragment} the animations belongs to
         */
        public ChildrenAnimations(ChildrenFragment fragment) {

            this.fragment = fragment;

            // Read once from the fragment's resources, so the fragment must be attached when the
            // animations object is created in onActivityCreated.
            ANIMATION_DURATION = fragment.getResources().getInteger(android.R.integer.config_mediumAnimTime);
        }

        /**
         * Slides the form in from the right while the list slides out to the left, and shrinks the
         * add button at the same time. The toolbar title becomes the new-child text for an id
         * below 1, and the child's first name otherwise.
         */
        public void playShowChildDataAnimations(Child child) {

            String newTitle;

            if (child.getId() < 1) {
                newTitle = fragment.getString(R.string.text_title_new_child);
            } else {
                newTitle = child.getFirstname();
            }

            // A new set on every call, assigned to the field that doUpNavigation checks, so only
            // the latest transition blocks Up.
            set = new AnimatorSet();
            set.setInterpolator(new AccelerateInterpolator());

            View view = fragment.getActivity().findViewById(R.id.childrenMainLayout);
            final View childDataLayout = fragment.getActivity().findViewById(R.id.childDataLayout);
            Rect outerRect = new Rect();
            // The right edge of the main layout in screen coordinates is used as the slide
            // distance. For example, with a right edge of 1080 the form moves from x = 1080 to 0
            // and the list moves from 0 to -1080.
            view.getGlobalVisibleRect(outerRect);
            Rect listRect = new Rect();
            fragment.childrenListView.getGlobalVisibleRect(listRect);

            ObjectAnimator openChildDataAnimator = ObjectAnimator.ofFloat(childDataLayout, "translationX",
                    new float[] { outerRect.right, 0 });
            final String tmpNewTitle = newTitle;
            openChildDataAnimator.addListener(new AnimatorListenerAdapter() {

                // Done when the animation starts, so the form is visible while it moves in and
                // further list taps stop at once.
                @Override
                public void onAnimationStart(Animator animation) {

                    fragment.setToolbarTitle(tmpNewTitle);
                    childDataLayout.setVisibility(View.VISIBLE);
                    fragment.isChildrenListSelectionEnabled = false;
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    // The list is hidden only after it has slid fully off screen, so it stays
                    // visible during the movement.
                    fragment.childrenListView.setVisibility(View.INVISIBLE);
                }
            });

            // The list slide and both button scale animators are added with builder.with, so all
            // of them start together with the form slide.
            AnimatorSet.Builder builder = set.play(openChildDataAnimator.setDuration(ANIMATION_DURATION));
            builder.with(ObjectAnimator.ofFloat(fragment.childrenListView, "translationX", new float[] { 0f, -outerRect.right }).setDuration(
                    ANIMATION_DURATION));

            for (Animator animator : getHideAnimatorForFAB()) {
                builder.with(animator);
            }

            set.start();
        }

        /**
         * Builds Y and X scale-down animators for the add button, each lasting half the duration.
         * Only the Y animator has a listener: it disables clicks when it starts and hides the
         * button when it ends.
         */
        private List<Animator> getHideAnimatorForFAB() {

            List<Animator> ret = new ArrayList<>();

            final View fabButton = fragment.getActivity().findViewById(R.id.childAddFAB);
            Rect originalRect = new Rect();
            Point originalPoint = new Point();
            fabButton.getGlobalVisibleRect(originalRect, originalPoint);
            originalRect.offset(0, -originalPoint.y);

            ObjectAnimator gone3 = ObjectAnimator.ofFloat(fabButton, View.SCALE_Y, 1, 0)
                    .setDuration(ANIMATION_DURATION / 2);
            gone3.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    fabButton.setClickable(false);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    fabButton.setVisibility(View.INVISIBLE);
                }
            });
            ret.add(gone3);

            ret.add(ObjectAnimator.ofFloat(fabButton, View.SCALE_X, 1, 0)
                    .setDuration(ANIMATION_DURATION / 2));

            return ret;
        }

        /**
         * Reverses playShowChildDataAnimations. The form slides out to the right, the list slides
         * back from the left and the add button grows again. Title and toolbar image are reset at
         * the start, while list selection and the button's clickability come back only at the end.
         */
        public void playHideChildDataAnimations() {

            set = new AnimatorSet();
            set.setInterpolator(new AccelerateInterpolator());

            View view = fragment.getActivity().findViewById(R.id.childrenMainLayout);
            final View childDataLayout = fragment.getActivity().findViewById(R.id.childDataLayout);
            Rect outerRect = new Rect();
            view.getGlobalVisibleRect(outerRect);
            Rect listRect = new Rect();
            fragment.childrenListView.getGlobalVisibleRect(listRect);

            ObjectAnimator closeChildDataAnimator = ObjectAnimator.ofFloat(childDataLayout, "translationX", new float[] { 0,
                    outerRect.right });
            closeChildDataAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    fragment.setToolbarTitle(fragment.getString(R.string.text_title_children));
                    ImageSwitcher profilFileImage = (ImageSwitcher)fragment.getToolbar().findViewById(R.id.toolbarChildImage);
                    // Clears the toolbar image that setProfilImage or loadChildTmpFileImage put
                    // there for the child.
                    profilFileImage.setImageDrawable(null);

                    fragment.childrenListView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    childDataLayout.setVisibility(View.INVISIBLE);
                    // Re-enabled only after the slide, so a tap during the transition cannot open
                    // another child halfway through.
                    fragment.isChildrenListSelectionEnabled = true;
                    fragment.getActivity().findViewById(R.id.childAddFAB).setClickable(true);
                }
            });

            AnimatorSet.Builder builder = set.play(closeChildDataAnimator.setDuration(ANIMATION_DURATION));
            builder.with(ObjectAnimator.ofFloat(fragment.childrenListView, "translationX", new float[] { -outerRect.right,
                    0f }).setDuration(ANIMATION_DURATION));

            for (Animator animator : getShowAnimatorForFAB()) {
                builder.with(animator);
            }

            set.start();
        }

        /**
         * Mirror of getHideAnimatorForFAB, scaling from 0 to 1 and making the button visible as
         * the Y animator starts. Clickability is restored by the end listener of the close
         * animation, not here.
         */
        private List<Animator> getShowAnimatorForFAB() {

            List<Animator> ret = new ArrayList<>();

            final View fabButton = fragment.getActivity().findViewById(R.id.childAddFAB);
            Rect originalRect = new Rect();
            Point originalPoint = new Point();
            fabButton.getGlobalVisibleRect(originalRect, originalPoint);
            originalRect.offset(0, -originalPoint.y);

            ObjectAnimator sizing1 = ObjectAnimator.ofFloat(fabButton, View.SCALE_Y, 0, 1).setDuration(ANIMATION_DURATION / 2);
            sizing1.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation) {

                    fabButton.setVisibility(View.VISIBLE);
                }
            });
            ret.add(sizing1);

            ret.add(ObjectAnimator.ofFloat(fabButton, View.SCALE_X, 0, 1).setDuration(ANIMATION_DURATION / 2));

            return ret;
        }
    }

    /**
     * Inflates the screen layout. setRetainInstance keeps this fragment object, and with it the
     * adapter, checkupData, currentShownChild and the pending photo, across configuration changes,
     * while its views are rebuilt.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setRetainInstance(true);

        return inflater.inflate(R.layout.fragment_children, container, false);
    }

    /**
     * Sets up the list and the add button and chooses the first screen. The form opens without
     * animation when the intent names a positive child id, when a retained currentShownChild is
     * still set, or when no children exist, in which case a blank child is prepared. Otherwise the
     * list and the add button are shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The views are new after recreation, so the next showChildData must attach the form
        // listeners again.
        childDataViewInitialized = false;
        serviceImages = new ServiceImages(getActivity());
        serviceChild = new ServiceChild(getActivity());
        childrenAnimations = new ChildrenAnimations(this);

        int selectedChildId = 0;
        Bundle bundle = getActivity().getIntent().getExtras();
        if (bundle != null) {
            selectedChildId = bundle.getInt(CHILD_ID);
        }
        if (selectedChildId > 0) {
            currentShownChild = serviceChild.getChild(selectedChildId);
        }

        childrenListView = ((RecyclerView)getActivity().findViewById(R.id.childrenList));
        childrenListView.setHasFixedSize(true);
        childrenListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created only once per retained instance and reused afterwards. Its click handler opens a
        // child only while isChildrenListSelectionEnabled is true.
        if (childrenListAdapter == null) {
            childrenListAdapter = new ChildrenAdapter(getActivity(), new ChildrenAdapter.OnChildClickedListener() {

                @Override
                public void onItemClicked(Child child) {

                    if (isChildrenListSelectionEnabled) {
                        // Reminder settings of a previously shown child are dropped before another
                        // child's form opens.
                        checkupData = null;
                        currentShownChild = child;
                        showChildData(true);
                    }
                }
            });
        }
        // Reloaded on every creation, so the list shows the stored children even when the adapter
        // object is reused.
        childrenListAdapter.setChildren(serviceChild.getChildren());
        childrenListView.setAdapter(childrenListAdapter);

        // With no stored children there is nothing to pick, so the form opens for a new child
        // straight away.
        if (childrenListAdapter.getChildren().isEmpty()) {
            currentShownChild = new Child();
            setToolbarTitle(getString(R.string.text_title_new_child));
        }

        View addButton = getActivity().findViewById(R.id.childAddFAB);

        ImageSwitcher imageSwtcher = (ImageSwitcher) getActivity().findViewById(R.id.fullChildImage);

        GuiViewUtils.initializeImageSwitcher(imageSwtcher, getActivity(), true);

        if (currentShownChild != null) {
            getActivity().findViewById(R.id.childDataLayout).setVisibility(View.VISIBLE);
            // The screen starts in the form state, so nothing is animated and the list and add
            // button are hidden directly.
            showChildData(false);
            childrenListView.setVisibility(View.INVISIBLE);
            addButton.setVisibility(View.INVISIBLE);
        } else {
            getActivity().findViewById(R.id.childDataLayout).setVisibility(View.INVISIBLE);
            childrenListView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
        }

        // Each tap starts a blank Child with an id below 1 and plays the open animation.
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                currentShownChild = new Child();
                showChildData(true);
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();

        // Checked on every resume, so the overlay on the reminder section follows the current
        // state: it is visible when isFullAccessible returns false and gone otherwise.
        AccessibilityManager accessibilityManager = new AccessibilityManager(getActivity());
        if (!accessibilityManager.isFullAccessible()) {
            getActivity().findViewById(R.id.childDataCheckupAlarmsMainLayoutDisabled).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.childDataCheckupAlarmsMainLayoutDisabled).setVisibility(View.GONE);
        }
    }

    @Override
    protected void setToolbarBehavior(Toolbar toolbar) {

        // The toolbar's custom action button has no use on this screen, so it is hidden.
        View customButton = toolbar.findViewById(R.id.toolbarButtonCustomAction);
        customButton.setVisibility(View.GONE);
    }

    /**
     * Loads the stored profile picture of currentShownChild into the toolbar image, scaled by the
     * screen density, and passes the gender flag on. A new ServiceImages is created on each call
     * and replaces the field.
     */
    private void setProfilImage() {

        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);

        String profilImageName = currentShownChild.getProfilImageName();

        ImageSwitcher profilFileImage = (ImageSwitcher)toolbar.findViewById(R.id.toolbarChildImage);

        serviceImages = new ServiceImages(getActivity());
        ProfileImageFileData fileData = new ProfileImageFileData(profilImageName, getResources().getDisplayMetrics().density);
        serviceImages.getProfileBitmap(fileData, profilFileImage, !currentShownChild.isMale());
    }

    /**
     * Fills the form from currentShownChild and checkupData, so currentShownChild must be set. The
     * first call also runs initializeChildDataView, which creates the spinner adapters the country
     * lookup below depends on.
     */
    private void showChildData(boolean showAnimations) {

        if (!childDataViewInitialized) {
            initializeChildDataView();
        }

        if (showAnimations) {
            childrenAnimations.playShowChildDataAnimations(currentShownChild);
        }

        setProfilImage();

        // The edited birthday starts at the stored one, and setChildBirthday compares new picks
        // against this value.
        currentChildChangedBirthday = currentShownChild.getBirthday();

        // While a camera or gallery photo is waiting to be cropped, the large image is not
        // replaced.
        if (!isDuringImageSelection) {

            ImageSwitcher fullChildImage = (ImageSwitcher) getActivity().findViewById(R.id.fullChildImage);

            // Order of precedence: the pending temporary photo, then the stored profile image at
            // screen width by half its height, then a placeholder for the gender. For example, a
            // 1080 pixel wide screen requests a 1080 × 540 image.
            if (currentChildTmpImage != null) {

                loadChildTmpFileImage(currentChildTmpImage);

            } else if (StringUtils.isNotEmpty(currentShownChild.getProfilImageName())) {

                int imageWidth = getResources().getDisplayMetrics().widthPixels;
                int imageHeigth = imageWidth / 2;

                ProfileImageFileData profileImage = new ProfileImageFileData(currentShownChild.getProfilImageName(), imageWidth, imageHeigth);

                // loadBitmap also receives the placeholder resource for the child's gender.
                Drawable imageView = new BitmapDrawable(getResources(), serviceImages.loadBitmap(profileImage, true,
                        currentShownChild.isMale() ? R.drawable.img_no_profil_male : R.drawable.img_no_profil_female));
                fullChildImage.setImageDrawable(imageView);

            } else if (currentShownChild.isMale()) {
                fullChildImage.setImageResource(R.drawable.img_no_profil_male);
            } else {
                fullChildImage.setImageResource(R.drawable.img_no_profil_female);
            }
        }

        ((EditText)getActivity().findViewById(R.id.childDataFirstname)).setText(currentShownChild.getFirstname());
        ((EditText)getActivity().findViewById(R.id.childDataName)).setText(currentShownChild.getName());

        EditText editTextBirthday = (EditText)getActivity().findViewById(R.id.childDataBirthday);
        if (currentShownChild.getBirthday() != null) {
            editTextBirthday.setText(DateTimeUtils.getDate(currentShownChild.getBirthday()));
        } else {
            editTextBirthday.setText("");
        }
        RadioButton female = (RadioButton)getActivity().findViewById(R.id.childDataGenderFemale);
        RadioButton male = (RadioButton)getActivity().findViewById(R.id.childDataGenderMale);
        // The matching button is checked only if it is not already checked. Checking it fires the
        // gender listener, which enables saving, but the last line of this method sets the save
        // button again afterwards.
        if (!currentShownChild.isMale() && !female.isChecked()) {
            female.setChecked(!currentShownChild.isMale());
        } else if (currentShownChild.isMale() && !male.isChecked()) {
            male.setChecked(currentShownChild.isMale());
        }

        // A child with an id below 1 is not stored yet and so has no reminders to look up.
        if (currentShownChild.getId() > 0) {
            hasCurrentShownChildCheckupReminders = !new ServiceCheckupReminder(getActivity()).getCheckupReminders(currentShownChild.getId()).isEmpty();
        } else {
            hasCurrentShownChildCheckupReminders = false;
        }

        getActivity().findViewById(R.id.childDataCheckupAlarmsMainLayout).setVisibility(View.VISIBLE);

        CheckBox createCheckupReminderCheckBox = (CheckBox)getActivity().findViewById(R.id.childDataCheckboxCreateCheckupAlarms);
        // The reminder section opens when checkupData exists or the box is already ticked, and
        // stays collapsed otherwise.
        if (checkupData == null && !createCheckupReminderCheckBox.isChecked()) {
            createCheckupReminderCheckBox.setChecked(false);
            getActivity().findViewById(R.id.childDataCheckupAlarmsDataLayout).setVisibility(View.GONE);
        } else {
            createCheckupReminderCheckBox.setChecked(true);
            getActivity().findViewById(R.id.childDataCheckupAlarmsDataLayout).setVisibility(View.VISIBLE);
        }

        TextView reminderCheckboxText = (TextView) getActivity().findViewById(R.id.childDataCheckboxCreateCheckupAlarmsTextView);
        if (hasCurrentShownChildCheckupReminders) {
            reminderCheckboxText.setText(R.string.text_alarm_recreate_checkup_alarms);
        } else {
            reminderCheckboxText.setText(R.string.text_alarm_create_checkup_alarms);
        }

        Locale country;
        int timeAmount;
        ETimeUnit timeUnit;
        String time;

        // Existing checkupData restores what was entered, for example after recreation. Without it
        // the form shows the spinner entry at the position the adapter reports for the default
        // locale, 4 weeks and 10:00.
        if (checkupData != null) {

            country = checkupData.country;
            timeAmount = checkupData.daysOrWeeks;
            timeUnit = checkupData.timeUnit;
            time = checkupData.time;

        } else {

            int countryPos = countrySpinnerAdapter.getPosition(Locale.getDefault());
            country = (Locale) countrySpinnerAdapter.getItem(countryPos);

            timeUnit = ETimeUnit.WEEK;
            timeAmount = 4;
            time = "10:00";
        }

        Spinner countrySpinner = (Spinner) getActivity().findViewById(R.id.childDataCheckupAlarmsCountrySpinner);
        int country_pos = countrySpinnerAdapter.getPosition(country);
        countrySpinner.setSelection(country_pos);

        ((EditText) getActivity().findViewById(R.id.childDataCheckupAlarmsDaysEditText)).setText(String.valueOf(timeAmount));

        Spinner alarmTimeUnit = (Spinner) getActivity().findViewById(R.id.childDataCheckupAlarmsTimeUnitSpinner);
        alarmTimeUnit.setSelection(timeUnitSpinnerAdapter.getPosition(timeUnit));

        // Goes through setAlarmTimeText so the field shows the device's clock style rather than
        // the raw "HH:mm" string.
        setAlarmTimeText(time);

        final ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.childDataScrollLayout);

        // Posted with a 400 ms delay instead of run at once, so the scroll to the top happens
        // after the view changes above.
        scrollView.postDelayed(new Runnable() {

            @Override
            public void run() {

                scrollView.fullScroll(View.FOCUS_UP);
            }
        }, 400);

        // Set last, so it overrides the enables triggered by setText and setChecked above. A new
        // child (id below 1) can be saved at once, while a stored child needs an edit first.
        getActivity().findViewById(R.id.childrenDataButtonSave).setEnabled(currentShownChild.getId() < 1 ? true : false);
    }

    /**
     * Drops all state of the open form, deletes any pending temporary photo and slides back to the
     * list. If the box was ticked, unticking it runs its listener, which leaves checkupData null
     * as well.
     */
    private void hideChildData() {

        currentShownChild = null;
        checkupData = null;

        if (currentChildTmpImage != null) {
            currentChildTmpImage.delete();
            currentChildTmpImage = null;
        }

        currentChildChangedBirthday = null;

        ((CheckBox) getActivity().findViewById(R.id.childDataCheckboxCreateCheckupAlarms)).setChecked(false);

        childrenAnimations.playHideChildDataAnimations();
    }

    /**
     * Writes an "HH:mm" time into the time field. With a 12-hour device setting the time is
     * rewritten with AM or PM, and text that does not split into two numbers stays as given. With
     * a 24-hour setting a postfix string resource is appended instead.
     */
    private void setAlarmTimeText(String time) {

        String postfix = "";

        if (!DateFormat.is24HourFormat(getActivity())) {

            String[] timeData = time.split(":");
            if (timeData.length == 2 && NumberUtils.isNumber(timeData[0]) && NumberUtils.isNumber(timeData[1])) {

                // The hour and minute are formatted as given, e.g. "14:30" shows "2:30 PM" and
                // "12:05" shows "12:05 PM".
                int hour = Integer.valueOf(timeData[0]);
                int minute = Integer.valueOf(timeData[1]);
                String timeString;

                // Minutes are zero-padded, so 5 becomes "05".
                String minutes = (minute < 10 ? "0" + minute : String.valueOf(minute));

                // Hours 0 to 11 are AM and 0 is shown as 12, so "00:15" becomes "12:15 AM".
                if (hour < 12) {

                    // AM
                    timeString = (hour % 12 == 0 ? 12 : hour % 12) + ":" + minutes + " " + "AM";

                } else {

                    // PM
                    timeString = (hour % 12 == 0 ? 12 : hour % 12) + ":" + minutes + " " + "PM";
                }
                time = timeString;
            }
        } else {
            postfix = " " + getString(R.string.text_time_postfix);
        }

        ((EditText) getActivity().findViewById(R.id.childDataCheckupAlarmsTimeEditText)).setText(time + postfix);
    }

    /**
     * Attaches every listener of the form and creates both spinner adapters. Almost every listener
     * enables the save button, which is how an edit makes the form saveable. It runs once for each
     * view hierarchy, guarded by childDataViewInitialized.
     */
    private void initializeChildDataView() {

        childDataViewInitialized = true;

        // First name and name are both limited to 100 characters by the same filter array.
        InputFilter maxTextLengthFilter = new InputFilter.LengthFilter(100);
        InputFilter[] filters = new InputFilter[1];
        filters[0] = maxTextLengthFilter;

        getActivity().findViewById(R.id.childrenDataButtonSave).setOnClickListener(new SaveOrUpdateOnCLickListener());

        getActivity().findViewById(R.id.childrenDataButtonDelete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DeleteChildYesNoDialog dialog = new DeleteChildYesNoDialog();
                dialog.setTitleResourceId(R.string.dialog_attention_title);
                dialog.setMessage(R.string.dialog_delete_child);
                dialog.show(ChildrenFragment.this);
            }
        });

        EditText firstname = (EditText)getActivity().findViewById(R.id.childDataFirstname);
        firstname.setFilters(filters);
        firstname.addTextChangedListener(new ChildTextWatcher());

        EditText name = (EditText)getActivity().findViewById(R.id.childDataName);
        name.setFilters(filters);
        name.addTextChangedListener(new ChildTextWatcher());

        EditText birthdayEditText = (EditText)getActivity().findViewById(R.id.childDataBirthday);

        // The field cannot take focus, so a tap opens the date picker instead of the keyboard.
        birthdayEditText.setFocusable(false);

        birthdayEditText.setFocusableInTouchMode(false);

        birthdayEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                BirthdayPickerFragmentDialog datePicker = new BirthdayPickerFragmentDialog();
                // The picker starts at the stored birthday rather than an edited one. Without a
                // stored birthday it uses the dialog's own default.
                if (currentShownChild.getBirthday() != null) {
                    datePicker.setDefaultDate(currentShownChild.getBirthday());
                }
                datePicker.show(ChildrenFragment.this);
            }
        });

        RadioGroup gender = (RadioGroup)getActivity().findViewById(R.id.childDataGenderRadioGroup);

        gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // enable update or save of child data
                getActivity().findViewById(R.id.childrenDataButtonSave).setEnabled(true);

                // The placeholder follows the gender only while there is no photo, either pending
                // or stored.
                if (currentChildTmpImage == null && StringUtils.isEmpty(currentShownChild.getProfilImageName())) {

                    if (checkedId == R.id.childDataGenderFemale) {
                        ImageSwitcher noImage = (ImageSwitcher)getActivity().findViewById(R.id.fullChildImage);
                        noImage.setImageResource(R.drawable.img_no_profil_female);
                    } else {
                        ImageSwitcher noImage = (ImageSwitcher)getActivity().findViewById(R.id.fullChildImage);
                        noImage.setImageResource(R.drawable.img_no_profil_male);
                    }
                }
            }
        });

        getActivity().findViewById(R.id.childrenDataImageButtonViewLayout).setVisibility(View.VISIBLE);

        ImageSwitcher fullChildImage = (ImageSwitcher) getActivity().findViewById(R.id.fullChildImage);
        // The image area takes the screen width and half of it as height, matching the 2:1 crop.
        // For example, a 1080 pixel wide screen gives 1080 × 540.
        int imageWidth = getResources().getDisplayMetrics().widthPixels;
        int imageHeigth = imageWidth / 2;
        fullChildImage.setMinimumWidth(imageWidth);
        fullChildImage.setMinimumHeight(imageHeigth);

        getActivity().findViewById(R.id.childrenDataButtonTakePhoto).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Write permission is checked first. The camera permission is requested separately.
                if (PermissionsManager.lookupAndRequestForCameraPermissions(getActivity())) {
                    try {
                        // DaoFiles provides the temporary file, and its file URI goes to the
                        // camera screen as the target. The result returns as REQUEST_CODE_CAMERA.
                        currentChildTmpImage = DaoFiles.saveTmpFile(null, getActivity(), TMP_FILE_CHILD_IMAGE_NAME);
                        NavigationService.navigateFrom(ChildrenFragment.this)
                                .withRequestCode(REQUEST_CODE_CAMERA)
                                .to(NavigationTo.camera())
                                .add(NavigationParameter.tmpFileUri(Uri.fromFile(currentChildTmpImage)))
                                .go();

                    } catch (IOException e) {
                        // If the temporary file cannot be created, no camera screen is opened and
                        // the error is only logged.
                        Log.e(TAG, "Error while creating temp child image file.", e);
                    }
                }
            }
        });

        getActivity().findViewById(R.id.childrenDataButtonAddPhoto).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The gallery opens only with write permission and when the storage state is
                // MEDIA_REMOVED or MEDIA_MOUNTED. In every other state the tap does nothing.
                if (PermissionsManager.lookupAndRequestForWritePermissions(getActivity())) {

                    String status = Environment.getExternalStorageState();
                    if (status.equals(Environment.MEDIA_REMOVED) || status.equals(Environment.MEDIA_MOUNTED)) {
                        NavigationService.navigateFrom(ChildrenFragment.this)
                                .withRequestCode(REQUEST_CODE_GALLERY)
                                .to(NavigationTo.gallery())
                                .go();
                    }
                }
            }
        });

        getActivity().findViewById(R.id.childDataCheckupAlarmsMainLayout).setVisibility(View.VISIBLE);

        // Here used only to list the countries for the country spinner.
        final ServiceCheckupReminder serviceCheckupReminder = new ServiceCheckupReminder(getActivity());

        final CheckBox reminderCheckbox = ((CheckBox) getActivity().findViewById(R.id.childDataCheckboxCreateCheckupAlarms));
        reminderCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Any change of the checkbox starts from fresh defaults: the country the spinner
                // shows, 4 weeks, 10:00. Unchecking sets checkupData to null, so saving creates
                // no reminders.
                checkupData = new CheckupData((Locale) ((Spinner) getActivity().findViewById(R.id.childDataCheckupAlarmsCountrySpinner)).getSelectedItem());

                if (isChecked) {

                    // A stored child that already has reminders first gets the note about
                    // re-creating them. Confirming that note leads to the general hint through
                    // ChildrenFragmentMessageDialog.
                    if (hasCurrentShownChildCheckupReminders) {

                        ChildrenFragmentMessageDialog childAlarmHint = new ChildrenFragmentMessageDialog();
                        childAlarmHint.setTitleResourceId(R.string.dialog_title_hint);
                        childAlarmHint.setMessage(R.string.dialog_checkup_recreate_alarms_note);
                        childAlarmHint.show(ChildrenFragment.this);

                    } else {
                        showCheckupReminderHintDialog();
                    }

                    getActivity().findViewById(R.id.childDataCheckupAlarmsDataLayout).setVisibility(View.VISIBLE);
                    // The form shows the fresh defaults too, not what was entered before unchecking.
                    ((EditText) getActivity().findViewById(R.id.childDataCheckupAlarmsDaysEditText)).setText(String.valueOf(checkupData.daysOrWeeks));
                    ((Spinner) getActivity().findViewById(R.id.childDataCheckupAlarmsTimeUnitSpinner)).setSelection(timeUnitSpinnerAdapter.getPosition(checkupData.timeUnit));
                    setAlarmTimeText(checkupData.time);

                    // Scrolls down after 400 ms so the reminder fields that just opened come into
                    // view.
                    final ScrollView scrollView = (ScrollView) getActivity().findViewById(R.id.childDataScrollLayout);

                    scrollView.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 400);

                } else {

                    checkupData = null;
                    getActivity().findViewById(R.id.childDataCheckupAlarmsDataLayout).setVisibility(View.GONE);
                }

                // Ticking and unticking both count as edits.
                getActivity().findViewById(R.id.childrenDataButtonSave).setEnabled(true);
            }
        });

        // A tap anywhere on the row toggles the checkbox, so it goes through the same change
        // listener.
        getActivity().findViewById(R.id.childDataCheckboxCreateCheckupAlarmsLayout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                reminderCheckbox.setChecked(!reminderCheckbox.isChecked());
            }
        });

        final Spinner countrySpinner = (Spinner) getActivity().findViewById(R.id.childDataCheckupAlarmsCountrySpinner);
        countrySpinnerAdapter = new CountrySpinnerAdapter(this, serviceCheckupReminder.getAllCheckupDateCountries());
        countrySpinner.setAdapter(countrySpinnerAdapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Changes are recorded only while reminders are being set up. With checkupData
                // null, the spinner only shows a value.
                if (checkupData != null) {
                    checkupData.country = (Locale) countrySpinner.getItemAtPosition(position);
                    checkupData.changed = true;
                    getActivity().findViewById(R.id.childrenDataButtonSave).setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        final Spinner alarmTimeUnit = (Spinner) getActivity().findViewById(R.id.childDataCheckupAlarmsTimeUnitSpinner);
        // Built with amount 4 and the units WEEK and DAY, matching the CheckupData defaults. The
        // amount watcher below passes every new amount to setTimeAmount.
        timeUnitSpinnerAdapter = new TimeUnitSpinnerAdapter(this, 4, ETimeUnit.WEEK, ETimeUnit.DAY);
        alarmTimeUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (checkupData != null) {
                    // The item at the selected position, which is the same as the position
                    // argument.
                    checkupData.timeUnit = (ETimeUnit) alarmTimeUnit.getItemAtPosition(alarmTimeUnit.getSelectedItemPosition());
                    checkupData.changed = true;
                    getActivity().findViewById(R.id.childrenDataButtonSave).setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        alarmTimeUnit.setAdapter(timeUnitSpinnerAdapter);

        EditText timeAmoutEditText = (EditText) getActivity().findViewById(R.id.childDataCheckupAlarmsDaysEditText);
        timeAmoutEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {

                // Text that is not a number, including an empty field, is ignored, and the last
                // valid amount is kept.
                if (checkupData != null && NumberUtils.isNumber(s.toString())) {

                    checkupData.daysOrWeeks = Integer.valueOf(s.toString());
                    checkupData.changed = true;
                    timeUnitSpinnerAdapter.setTimeAmount(checkupData.daysOrWeeks);
                    getActivity().findViewById(R.id.childrenDataButtonSave).setEnabled(true);
                }
            }
        });

        EditText timeEditText = (EditText) getActivity().findViewById(R.id.childDataCheckupAlarmsTimeEditText);
        timeEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                TimePickerFragmentDialog datePicker = new TimePickerFragmentDialog();
                // Needs checkupData to be non-null, which is the case while the reminder section
                // is in use. A time like "10:00" presets hour 10 and minute 0, and any other shape
                // presets midnight.
                String[] timeData = checkupData.time.split(":");
                if (timeData.length == 2) {
                    datePicker.setDefaultHour(Integer.valueOf(timeData[0]));
                    datePicker.setDefaultMinute(Integer.valueOf(timeData[1]));
                } else {
                    datePicker.setDefaultHour(0);
                    datePicker.setDefaultMinute(0);
                }
                datePicker.show(ChildrenFragment.this);
            }
        });
    }

    /**
     * Shows the general reminder hint unless its do-not-show-again flag is set in the default
     * shared preferences. MessageDialog gets the preference key so it can store the flag.
     */
    private void showCheckupReminderHintDialog() {

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean doNotShow = sharedPrefs.getBoolean(DONT_SHOW_CHECKUP_ALARM_DIALOG, false);

        if (!doNotShow) {
            MessageDialog checkupReminderHintMessage = new MessageDialog();
            checkupReminderHintMessage.setTitleResourceId(R.string.dialog_title_hint);
            checkupReminderHintMessage.setMessage(R.string.dialog_checkup_create_alarms_note);
            checkupReminderHintMessage.setDoNotShowAgainCheckboxPreferenceName(DONT_SHOW_CHECKUP_ALARM_DIALOG);
            checkupReminderHintMessage.show(ChildrenFragment.this);
        }
    }

    /**
     * Drives the photo round trip: the camera or gallery result goes to the crop screen, and the
     * crop result is shown and marks the form as changed. A cancel at any step only clears
     * isDuringImageSelection.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_CANCELED) {

            switch (requestCode) {

            // A crop result carrying MediaStore.EXTRA_OUTPUT replaces currentChildTmpImage with
            // the cropped file. A result without extras shows an error toast, and extras without
            // that output are ignored.
            case CAMERA_CROP_IMAGE:
                // the cropped image was saved in the tmp file
                if (data.getExtras() != null && data.getParcelableExtra(MediaStore.EXTRA_OUTPUT) != null) {
                    isDuringImageSelection = false;
                    Uri tmpChildCroppedImageUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    currentChildTmpImage = new File(tmpChildCroppedImageUri.getPath());
                    loadChildTmpFileImage(currentChildTmpImage);
                    // enable update or save of new child data
                    getActivity().findViewById(R.id.childrenDataButtonSave).setEnabled(true);
                } else if (data.getExtras() == null) {
                    Toast.makeText(getActivity(), R.string.error_image_could_not_be_saved, Toast.LENGTH_LONG).show();
                }
                break;

            case REQUEST_CODE_CAMERA:
            case REQUEST_CODE_GALLERY:
                // Set before cropping, so a showChildData that runs while the crop screen is open
                // leaves the image area alone.
                isDuringImageSelection = true;
                try {
                    if (Log.isLoggable(TAG, Log.INFO)) {
                        Log.i(TAG, "Starting image crop.");
                    }
                    if (requestCode == REQUEST_CODE_CAMERA && currentChildTmpImage != null) {
                        // The crop screen gets a content URI and cannot read its EXIF
                        // orientation before Android 7, so the photo is turned upright here first.
                        ServiceImages.rotateBitmapIfNeeded(currentChildTmpImage, getActivity());
                        startCropImage(Uri.fromFile(currentChildTmpImage));
                    }
                    // A gallery image is cropped directly from the URI the picker returned.
                    if (requestCode == REQUEST_CODE_GALLERY) {
                        startCropImage(data.getData());
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error while creating temp child image file.", e);
                }
                break;

            // Other request codes only show an error toast when their result carries no extras.
            default:
                if (data.getExtras() == null) {
                    Toast.makeText(getActivity(), R.string.error_image_could_not_be_saved, Toast.LENGTH_LONG).show();
                }
                break;
            }

        } else { // resultCode
            isDuringImageSelection = false;
        }
    }

    /**
     * Opens the crop screen for imageUri with a 2:1 aspect ratio and a new profile image name from
     * DaoFiles. The result comes back as CAMERA_CROP_IMAGE.
     */
    private void startCropImage(Uri imageUri) {

        NavigationService.navigateFrom(this)
                .withRequestCode(CAMERA_CROP_IMAGE)
                .to(NavigationTo.cropImage())
                .add(NavigationParameter.fileUri(imageUri))
                .add(NavigationParameter.aspectX(2))
                .add(NavigationParameter.aspectY(1))
                .add(NavigationParameter.cropImageName(DaoFiles.createProfilImageName()))
                .go();
    }

    /**
     * Shows a temporary photo in two places: at screen width by half its height in the large
     * image, and at 36 × 36 with the density factor in the toolbar. The gender placeholder is used
     * if the bitmap cannot be loaded.
     */
    private void loadChildTmpFileImage(File tmpChildFile) {

        int imageWidth = getResources().getDisplayMetrics().widthPixels;
        int imageHeigth = imageWidth / 2;

        ImageSwitcher imageSwitcher = (ImageSwitcher) getActivity().findViewById(R.id.fullChildImage);

        Image image = new Image(-1, tmpChildFile.getName(), 1.0F);
        image.setWidth(imageWidth);
        image.setHeight(imageHeigth);

        imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), serviceImages.loadBitmap(image, true,
                currentShownChild.isMale() ? R.drawable.img_no_profil_male : R.drawable.img_no_profil_female)));

        Image toolbarImage = new Image(-1, tmpChildFile.getName(), EFileType.IMAGE, getResources().getDisplayMetrics().density);
        toolbarImage.setWidth(36);
        toolbarImage.setHeight(36);

        serviceImages.getProfileBitmap(toolbarImage, (ImageSwitcher) getActivity().findViewById(R.id.toolbarChildImage), !currentShownChild.isMale());
    }

    /**
     * Validates the form, copies it into currentShownChild, then updates or inserts the child
     * through ServiceChild, handles reminders and refreshes the list. Returns false on a
     * validation or storage failure. SaveChildYesNoDialog uses that result to decide whether to
     * leave the form.
     */
    private boolean saveOrUpdateChild() {

        boolean result = true;

        ArrayList<String> errorMessages = new ArrayList<>();

        // childDataName
        String name = GuiViewUtils.getText(R.id.childDataName, getActivity());

        // childDataFirstname
        String firstname = GuiViewUtils.getText(R.id.childDataFirstname, getActivity());

        // A blank first name fails. Otherwise the trimmed name must differ from every other
        // child's first name, ignoring case, so "anna" clashes with a stored "Anna".
        if (StringUtils.isEmpty(firstname) || firstname.trim().isEmpty()) {
            errorMessages.add(getActivity().getString(R.string.text_child_missing_firstname));
        } else {
            firstname = firstname.trim();

            for (Child child : serviceChild.getChildren()) {

                if (child.getId() != currentShownChild.getId() && child.getFirstname().equalsIgnoreCase(firstname)) {
                    errorMessages.add(getActivity().getString(R.string.text_child_firstname_already_in_use));
                    break;
                }
            }
        }

        // currentChildChangedBirthday is the edited value, and null means no birthday has been
        // chosen yet.
        if (currentChildChangedBirthday == null) {
            errorMessages.add(getActivity().getString(R.string.text_child_missing_birthday));
        }

        // All errors are listed in one dialog, and nothing is written to the child or to storage.
        if (!errorMessages.isEmpty()) {

            MessageListDialog missingDataDialog = new MessageListDialog();
            missingDataDialog.setTitleResourceId(R.string.dialog_missing_data);
            missingDataDialog.setListViewMessages(errorMessages);
            missingDataDialog.show(this);

            result = false;

        } else {
            // save || update child data

            int messageResourceStringId = 0;

            // Kept before the setters overwrite it, to work out how far the birthday moved.
            Calendar oldBirthday = currentShownChild.getBirthday();

            // The name is optional. It is stored trimmed, and null is stored as an empty string.
            currentShownChild.setName(StringUtils.isNotEmpty(name) ? name.trim() : "");
            currentShownChild.setFirstname(firstname);
            currentShownChild.setMale(((RadioButton) getActivity().findViewById(R.id.childDataGenderMale)).isChecked());
            currentShownChild.setBirthday(currentChildChangedBirthday);

            boolean goToMainActivity = false;
            if (currentShownChild.getId() > 0) {

                // On success the pending photo now belongs to the stored child and is forgotten,
                // so a later hideChildData does not delete it.
                if (!serviceChild.updateChild(currentShownChild, currentChildTmpImage)) {
                    result = false;
                    Toast.makeText(getActivity(), R.string.error_child_not_saved, Toast.LENGTH_LONG).show();
                } else {
                    currentChildTmpImage = null;
                    messageResourceStringId = R.string.text_child_updated;

                    // child data updated successfully
                    if (checkupData == null && oldBirthday.compareTo(currentShownChild.getBirthday()) != 0) {

                        // birthday changed, update checkup reminders
                        ServiceCheckupReminder serviceCheckupReminder = new ServiceCheckupReminder(getActivity());

                        if (!serviceCheckupReminder.getCheckupReminders(currentShownChild.getId()).isEmpty()) {
                            MessageDialog birthdayHint = new MessageDialog();
                            birthdayHint.setTitleResourceId(R.string.dialog_title_hint);

                            // The boolean result chooses which of two hint texts the dialog shows.
                            if (serviceCheckupReminder.updateCheckupReminder(currentShownChild, currentShownChild.getBirthday().getTimeInMillis() - oldBirthday.getTimeInMillis())) {
                                birthdayHint.setMessage(R.string.dialog_child_birthday_update_checkup_date_in_the_past);
                            } else {
                                birthdayHint.setMessage(R.string.dialog_child_birthday_update);
                            }

                            birthdayHint.show(this);
                        }
                    }
                }
            } else {
                // save new child data
                if (!serviceChild.saveChild(currentShownChild, currentChildTmpImage)) {
                    result = false;
                    Toast.makeText(getActivity(), R.string.error_child_not_saved, Toast.LENGTH_LONG).show();
                } else {

                    currentChildTmpImage = null;
                    messageResourceStringId = R.string.text_child_saved;

                    List<Child> children = serviceChild.getChildren();
                    // A list of exactly one child after the insert means this was the first child.
                    if (children.size() == 1) {
                        // if this is the first child, start main activity
                        goToMainActivity = true;
                    }
                }
            }

            // After a successful store, the fields are rewritten with the trimmed values, and then
            // reminders are created if requested.
            if (result) {

                GuiViewUtils.setText(currentShownChild.getName(), R.id.childDataName, getActivity());
                GuiViewUtils.setText(currentShownChild.getFirstname(), R.id.childDataFirstname, getActivity());

                ECheckupReminderCreationStatus status = ECheckupReminderCreationStatus.SUCCESS;

                if (checkupData != null) {

                    status = createCheckupReminders();

                    // The dialog receives goToMainActivity so that its confirm button can also
                    // open the main activity.
                    if (status == ECheckupReminderCreationStatus.ALARM_IN_THE_PAST) {

                        // one or more checkup dates are in the past, show a hint
                        ChildSaveMessageDialog oldCheckupDateDialog = new ChildSaveMessageDialog();
                        oldCheckupDateDialog.setTitleResourceId(R.string.dialog_attention_title);
                        oldCheckupDateDialog.setMessage(R.string.dialog_checkup_date_in_the_past);
                        oldCheckupDateDialog.setGoToMainActivity(goToMainActivity);
                        oldCheckupDateDialog.show(this);
                    }

                    // Marks the settings as saved, so isCurrentChildDateChanged no longer counts
                    // them as changes.
                    checkupData.changed = false;
                }

                // A reminder error replaces the success toast and skips the navigation to the main
                // activity.
                if (status == ECheckupReminderCreationStatus.ERROR) {
                    Toast.makeText(getActivity(), R.string.text_child_saved_with_alarm_error, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), messageResourceStringId, Toast.LENGTH_LONG).show();
                    if (goToMainActivity) {
                        // start the main activity
                        NavigationService.navigateFrom(ChildrenFragment.this)
                                .setSingleActivity()
                                .to(NavigationTo.mainActivity())
                                .go();
                    }
                }
            }

            // Runs once validation has passed, whether the storage step succeeded or failed.
            getActivity().findViewById(R.id.childrenDataButtonSave).setEnabled(false);

            childrenListAdapter.setChildren(serviceChild.getChildren());

            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
            p.edit().putBoolean(SHARED_PREFERENCE_KEY_CHILD_DATA_CHANGED, true).apply();
        }

        return result;
    }

    /**
     * Turns checkupData into an interval in milliseconds plus a time of day and calls
     * ServiceCheckupReminder with them. The amount is widened to long before multiplying, so 4
     * weeks gives 4 × 604800000 = 2419200000 ms without int overflow.
     */
    private ECheckupReminderCreationStatus createCheckupReminders() {

        long timeAmount;
        long intervalTime;

        if (checkupData.timeUnit == ETimeUnit.DAY) {
            timeAmount = checkupData.daysOrWeeks;
            intervalTime = timeAmount * 24 * 60 * 60 * 1000;
        } else {
            timeAmount = checkupData.daysOrWeeks;
            intervalTime = timeAmount * 7 * 24 * 60 * 60 * 1000;
        }

        // 10:00 is used when the time string does not split into exactly two parts.
        int hour = 10;
        int minute = 0;

        String[] timeData = checkupData.time.split(":");
        if (timeData.length == 2) {
            hour = Integer.valueOf(timeData[0]);
            minute = Integer.valueOf(timeData[1]);
        }

        ServiceCheckupReminder serviceCheckupReminder = new ServiceCheckupReminder(getActivity());
        return serviceCheckupReminder.createCheckupReminder(currentShownChild, checkupData.country, intervalTime, hour, minute);
    }

    @Override
    public void onDestroy() {

        // Deletes every temporary file through DaoFiles. With a retained instance this runs when
        // the activity really ends, not on rotation.
        super.onDestroy();
        DaoFiles.deleteAllTmpFiles(getActivity());
    }

    private void setChildBirthday(Calendar birthdayDate) {

        // Only a date that differs from the shown birthday updates the field and enables save.
        if (birthdayDate != null
                && (currentChildChangedBirthday == null || currentChildChangedBirthday.compareTo(birthdayDate) != 0)) {

            EditText birthdayTextView = (EditText) getActivity().findViewById(R.id.childDataBirthday);
            birthdayTextView.setText(DateTimeUtils.getDate(birthdayDate));
            getActivity().findViewById(R.id.childrenDataButtonSave).setEnabled(true);
            // Only the edited value changes. The child keeps its stored birthday until
            // saveOrUpdateChild runs.
            currentChildChangedBirthday = birthdayDate;
        }
    }

    private void setCheckupAlarmTime(int hour, int minute) {

        // Converts hour and minute to milliseconds since midnight, so 7:05 gives 25500000, and
        // lets DateTimeUtils turn that back into the time string that is shown and stored.
        String time = DateTimeUtils.getHoursAndMinutesFromMilliseconds(hour * 60 * 60 * 1000 + minute * 60 * 1000);

        setAlarmTimeText(time);

        if (checkupData != null) {
            checkupData.time = time;
            checkupData.changed = true;
        }
    }

    /**
     * Passes the picked time to its target fragment and enables saving. The cast requires that
     * target to be a ChildrenFragment.
     */
    public static class TimePickerFragmentDialog extends AbstractTimePickerFragmentDialog {

        @Override
        public void onTimeSet(int hour, int minute) {

            ChildrenFragment fragment = (ChildrenFragment) getTargetFragment();
            fragment.setCheckupAlarmTime(hour, minute);
            fragment.getActivity().findViewById(R.id.childrenDataButtonSave).setEnabled(true);
        }
    }

    /**
     * Passes the picked date to setChildBirthday when the target is a ChildrenFragment, and
     * ignores any other target.
     */
    public static class BirthdayPickerFragmentDialog extends AbstractDatePickerFragmentDialog {

        @Override
        public void onDateSet(Calendar birthday) {

            Fragment fragment = getTargetFragment();
            if (fragment instanceof ChildrenFragment) {
                ((ChildrenFragment)fragment).setChildBirthday(birthday);
            }
        }
    }

    /**
     * Deletes a stored child in the background behind a wait dialog. An unsaved child has nothing
     * stored, so its form just closes, or the activity finishes when the list is empty. Does
     * nothing when no child is shown.
     */
    private void deleteChild() {

        if (currentShownChild != null) {
            if (currentShownChild.getId() > 0) {

                WaitDialog dialog = new WaitDialog();
                dialog.setTextResourceId(R.string.text_deleting);
                dialog.show(this);

                new DeleteChildTask(dialog).execute(currentShownChild.getId());

            } else if (childrenListAdapter.getItemCount() > 0) {
                hideChildData();

            } else {
                // no child data available, close the activity
                getActivity().finish();
            }
        }
    }

    /**
     * Confirms a deletion. On confirm it finds the fragment by the layout id
     * R.id.fragment_children, calls deleteChild and dismisses itself. Cancel only dismisses.
     */
    public static class DeleteChildYesNoDialog extends AbstractYesNoDialog {

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_children);
                    if (fragment instanceof ChildrenFragment) {
                        ((ChildrenFragment)fragment).deleteChild();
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

                    dialog.dismiss();
                }
            };
        }
    }

    /**
     * Asks about unsaved changes when the user goes Up. Confirm saves, and leaves the form only if
     * saving succeeded. Cancel discards the changes and leaves. Leaving finishes the activity when
     * the list is empty and returns to the list otherwise.
     */
    public static class SaveChildYesNoDialog extends AbstractYesNoDialog {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Title and message are set while the dialog is created, so callers only need to show
            // it.
            setTitleResourceId(R.string.dialog_attention_title);
            setMessage(R.string.dialog_unsaved_changes);

            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_children);
                    if (fragment instanceof ChildrenFragment) {

                        ChildrenFragment childrenFragment = (ChildrenFragment) fragment;

                        if (childrenFragment.saveOrUpdateChild()) {

                            // The list is read after saveOrUpdateChild has refreshed it, so a
                            // first child that was just saved counts.
                            if (childrenFragment.childrenListAdapter.getChildren().isEmpty()) {
                                getActivity().finish();
                            } else {
                                childrenFragment.hideChildData();
                            }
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

                    Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_children);
                    if (fragment instanceof ChildrenFragment) {

                        ChildrenFragment childrenFragment = (ChildrenFragment) fragment;

                        if (childrenFragment.childrenListAdapter.getChildren().isEmpty()) {
                            getActivity().finish();
                        } else {
                            childrenFragment.hideChildData();
                        }
                    }

                    dialog.dismiss();
                }
            };
        }
    }

    /**
     * Note about re-creating existing reminders. Confirming it leads to the general checkup hint,
     * which its preference flag may suppress.
     */
    public static class ChildrenFragmentMessageDialog extends MessageDialog {

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialogSelf) {

            return new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    Fragment targetFragment = getTargetFragment();
                    if (targetFragment instanceof ChildrenFragment) {
                        ((ChildrenFragment)targetFragment).showCheckupReminderHintDialog();
                    }

                    dialogSelf.dismiss();
                }
            };
        }
    }

    /**
     * Message dialog that, on confirm, opens the main activity as a single activity when its
     * arguments set GO_TO_MAINACTIVITY to true.
     */
    public static class ChildSaveMessageDialog extends MessageDialog {

        protected static final String GO_TO_MAINACTIVITY = "de.quamerix.bcare.dialogs.GO_TO_MAINACTIVITY";

        @Override
        public View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    dialog.dismiss();

                    if (getArguments() != null && getArguments().getBoolean(GO_TO_MAINACTIVITY)) {
                        // start the main activity
                        NavigationService.navigateFrom(getTargetFragment())
                                .setSingleActivity()
                                .to(NavigationTo.mainActivity())
                                .go();
                    }
                }
            };
        }

        /**
         * Stored in the bundle from getBundle and read back through getArguments when the user
         * confirms.
         */
        public void setGoToMainActivity(boolean goToMainActivity) {

            getBundle().putBoolean(GO_TO_MAINACTIVITY, goToMainActivity);
        }
    }

    private class SaveOrUpdateOnCLickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            saveOrUpdateChild();
        }
    }

    /**
     * Attached to the first name and name fields. Any text change, including setText calls from
     * showChildData, enables saving.
     */
    private class ChildTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void afterTextChanged(Editable s) {

            // enable the save button after each changed character
            getActivity().findViewById(R.id.childrenDataButtonSave).setEnabled(true);
        }
    }

    /**
     * Reminder form state, created with the defaults 4 weeks at 10:00. changed starts as true, so
     * a freshly ticked box counts as unsaved until a save clears it.
     */
    private static class CheckupData {

        private Locale country;
        private ETimeUnit timeUnit;
        private String time = "";
        /**
         * Counts days or weeks depending on timeUnit, and createCheckupReminders multiplies it to
         * milliseconds.
         */
        private int daysOrWeeks;
        private boolean changed = true;

        public CheckupData(Locale country) {

            this.country = country;
            this.timeUnit = ETimeUnit.WEEK;
            this.time = "10:00";
            this.daysOrWeeks = 4;
        }
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.text_title_children;
    }

    /**
     * Every item is reported as handled by returning true, but only Home starts navigation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            doUpNavigation();
        }

        return true;
    }

    /**
     * Ignored while a transition is running. With the form open, changed data brings up
     * SaveChildYesNoDialog, a stored child returns to the list, and an unsaved one goes through
     * deleteChild. With the list showing, standard Up navigation applies: it recreates the task
     * stack when needed, or finishes the activity when there is no parent.
     */
    public void doUpNavigation() {

        if (   childrenAnimations == null
            || childrenAnimations.set == null
            || !childrenAnimations.set.isRunning()) {

            if (currentShownChild != null) {

                if (isCurrentChildDateChanged()) {

                    SaveChildYesNoDialog missingDataDialog = new SaveChildYesNoDialog();
                    missingDataDialog.show(this);

                } else {
                    if (currentShownChild.getId() > 0) {
                        hideChildData();
                    } else {
                        deleteChild();
                    }
                }

            } else {
                Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
                if (upIntent != null) {
                    if (NavUtils.shouldUpRecreateTask(getActivity(), upIntent)) {
                        TaskStackBuilder.create(getActivity())
                                .addNextIntentWithParentStack(upIntent)
                                .startActivities();
                    } else {
                        NavUtils.navigateUpTo(getActivity(), upIntent);
                    }
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Check if the child data fields has been changed after the child data screen was shown.
     *
     * @return <code>true</code> if something has been changed or <code>false</code> if the data has been saved.
     */
    private boolean isCurrentChildDateChanged() {

        String oldName = currentShownChild.getName() == null ? "" : currentShownChild.getName();
        String newName = GuiViewUtils.getText(R.id.childDataName, getActivity());
        String newFirstname = GuiViewUtils.getText(R.id.childDataFirstname, getActivity());
        boolean genderMale = ((RadioButton) getActivity().findViewById(R.id.childDataGenderMale)).isChecked();

        // Unchanged means all of these hold: the same first name and name ignoring case, an
        // unedited birthday, the same gender, no pending photo, and reminder settings either
        // absent or saved. So changing "Anna" to "ANNA" counts as unchanged.
        if (   (currentShownChild == null || currentShownChild.getFirstname().equalsIgnoreCase(newFirstname))
            && oldName.equalsIgnoreCase(newName)
            && (currentChildChangedBirthday == null || currentChildChangedBirthday.equals(currentShownChild.getBirthday()))
            && currentShownChild.isMale() == genderMale
            && currentChildTmpImage == null
            && (checkupData == null || !checkupData.changed)) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean isEnableUpNavigation() {

        // Defaults to true when the intent lacks the extra.
        return getActivity().getIntent().getBooleanExtra(ACTIVITY_ENABLE_UP_NAVIGATION, true);
    }

    /**
     * Deletes the child in doInBackground and returns the remaining children, or null if the
     * deletion failed. The callback then shows a toast and either returns to the refreshed list or
     * finishes the activity when no children remain.
     */
    public class DeleteChildTask extends AbstractAsyncWaitDialogTask<Integer, List<Child>> {

        public DeleteChildTask(WaitDialog dialog) {

            super(dialog, new AbstractAsyncWaitDialogTask.OnTaskFinishedCallback<List<Child>>() {

                @Override
                public void finished(List<Child> result) {

                    if (result != null) {
                        Toast.makeText(getActivity(), R.string.text_child_deleted, Toast.LENGTH_LONG).show();

                        if (!result.isEmpty()) {
                            childrenListAdapter.setChildren(result);
                            hideChildData();
                        } else {
                            // if no more child are available, close the activity
                            getActivity().finish();
                        }

                    } else {
                        Toast.makeText(getActivity(), R.string.error_delete_failed, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        @Override
        protected List<Child> doInBackground(Integer... childIds) {

            List<Child> result = null;

            // Only the first id passed to execute is used.
            if (serviceChild.deleteChild(childIds[0])) {
                result = serviceChild.getChildren();

                SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Keeps LAST_SELECTED_CHILD_ID pointing at an existing child. It stays unchanged
                // if that child still exists and is otherwise set to the first remaining child's
                // id. It becomes -1 when no children remain.
                if (!result.isEmpty()) {

                    // if the last selected child no longer exists, select the first child of the list
                    int lastSelectedChildId = p.getInt(SHARED_PREFERENCE_KEY_LAST_SELECTED_CHILD_ID, -1);
                    boolean found = false;
                    if (lastSelectedChildId > 0) {
                        for (Child child : result) {
                            if (child.getId() == lastSelectedChildId) {
                                found = true;
                                break;
                            }
                        }
                    }
                    if (!found) {
                        p.edit().putInt(SHARED_PREFERENCE_KEY_LAST_SELECTED_CHILD_ID, result.get(0).getId()).apply();
                    }

                } else {
                    p.edit().putInt(SHARED_PREFERENCE_KEY_LAST_SELECTED_CHILD_ID, -1).apply();
                }
            }

            return result;
        }
    }
}
