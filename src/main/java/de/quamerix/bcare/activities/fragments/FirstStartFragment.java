/*
 * Runs the first-start screen, which lets the user either create a new child or restore data from
 * a backup file. onActivityCreated wires the two buttons, registers the full-version receiver and
 * creates the backup service and file-list adapter. onResume shows the recovery option only when
 * backups exist and the full version is active, and restores whichever of the two layouts was
 * showing. showBackupView and hideBackupList switch between the main layout and the recovery list,
 * mostly through the sliding animations in FirstStartAnimations. startImport runs the recovery
 * task, and finished either navigates to the main activity or sets importFinished so onResume
 * navigates later.
 */
package de.quamerix.bcare.activities.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.adapters.ImportFileSelectionAdapter;
import de.quamerix.bcare.activities.asynctasks.AbstractAsyncWaitDialogTask;
import de.quamerix.bcare.activities.asynctasks.AsyncTaskRecoveryData;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.MessageDialog;
import de.quamerix.bcare.dialogs.WaitDialog;
import de.quamerix.bcare.model.ImportFileData;
import de.quamerix.bcare.services.ServiceBackup;
import de.quamerix.bcare.services.navigation.NavigationService;
import de.quamerix.bcare.services.navigation.NavigationTo;
import de.quamerix.bcare.utils.AccessibilityManager;

import java.util.List;

/**
 * First start screen fragment. Handles UI actions.
 *
 *
 */
public class FirstStartFragment extends AbstractBaseFragment
        implements AbstractAsyncWaitDialogTask.OnTaskFinishedCallback<AsyncTaskRecoveryData.TaskResult> {

    /**
     * Indicates if the backup view was already initialized.
     */
    private boolean backupViewInitialized = false;

    /**
     * Indicates if list of external existing data backups is shown.
     */
    private boolean backupListShown = false;

    /**
     * Indicates if the import was finished before the fragment referenced an activity.
     */
    private boolean importFinished = false;

    /** Data backup service. */
    private ServiceBackup serviceBackup;

    /** Adapter for the import files list. */
    private ImportFileSelectionAdapter fileSelectionAdapter;

    /** List of available backup files.  */
    private List<ImportFileData> importFiles;

    /** Wait dialog. */
    private WaitDialog waitDialog;

    /** Wait dialog async task. */
    private FirstStartImportDataLoadTask asyncTaskImportData = null;

    /** Accessibility layer. */
    private AccessibilityManager accessibilityManager;

    /** Object that contains animations for this fragment. */
    private FirstStartAnimations animations;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The instance is retained across configuration changes, so asyncTaskImportData,
        // importFinished and backupListShown survive activity recreation and onResume can pick up
        // a running or finished import.
        setRetainInstance(true);
        return inflater.inflate(R.layout.fragment_first_start, container, false);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        accessibilityManager = new AccessibilityManager(getActivity());
        // The action string must equal the one checked in FullVersionCheckReceiver.onReceive; the
        // receiver registered here is unregistered again in onDestroy.
        IntentFilter iF = new IntentFilter("de.quamerix.bcare.intent_full_version_check");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(fullVersionCheckReceiver, iF);

        animations = new FirstStartAnimations();
        serviceBackup = new ServiceBackup(getActivity());
        Button button = (Button) getActivity().findViewById(R.id.firstStartButtonNewChild);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                NavigationService.navigateFrom(FirstStartFragment.this).to(NavigationTo.childActivity()).go();
            }
        });

        button = (Button) getActivity().findViewById(R.id.firstStartButtonRecovery);
        button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                FirstStartFragment.this.showBackupView(true);
            }
        });

        // Loaded here so that importFiles is non-null before onResume calls isEmpty on it;
        // updateFilelist reloads it on each resume.
        importFiles = serviceBackup.getImportFileList();

        // Because the instance is retained, a later onActivityCreated after recreation reuses the
        // existing adapter and keeps its state.
        if (fileSelectionAdapter == null) {
            fileSelectionAdapter = new ImportFileSelectionAdapter(this, false, false);
        }

        // make impressum toolbar button grey
        ImageButton impressumButton = (ImageButton) getToolbar().findViewById(R.id.toolbarButtonImpressum);
        // Guarded because findViewById returns null when the toolbar layout has no such button.
        if (impressumButton != null) {
            impressumButton.setImageResource(R.drawable.selector_toolbar_impressum_button_grey);
        }
    }

    @Override public void onResume() {
        super.onResume();

        // show the wait dialog again if the import is still running
        if (asyncTaskImportData != null && asyncTaskImportData.getStatus() == AsyncTask.Status.RUNNING) {
            waitDialog = new WaitDialog();
            waitDialog.setTextResourceId(R.string.dialog_recovery);
            waitDialog.show(this);
        }

        // importFinished is set only by finished() when the import succeeded while no activity was
        // attached; the toast and navigation deferred then are done here.
        if (importFinished) {
            Toast.makeText(getActivity(), R.string.text_recovery_successful, Toast.LENGTH_LONG).show();
            NavigationService.navigateFrom(this).setSingleActivity().to(NavigationTo.mainActivity()).go();
        } else {
            fileSelectionAdapter.updateAccessibility();
            updateFilelist();

            View textDoNext = getActivity().findViewById(R.id.firstStartWhatDoNextText);
            View textOr = getActivity().findViewById(R.id.firstStartSelectOrText);
            View buttonRecovery = getActivity().findViewById(R.id.firstStartButtonRecovery);

            // The recovery texts and button need at least one backup file and the full version;
            // otherwise they are INVISIBLE, keeping their layout space so the receiver can later
            // fade them in.
            if (!importFiles.isEmpty() && accessibilityManager.isFullVersion()) {
                textDoNext.setVisibility(View.VISIBLE);
                textOr.setVisibility(View.VISIBLE);
                buttonRecovery.setVisibility(View.VISIBLE);
            } else {
                textDoNext.setVisibility(View.INVISIBLE);
                textOr.setVisibility(View.INVISIBLE);
                buttonRecovery.setVisibility(View.INVISIBLE);
            }

            // Restores the list state without animation, e.g. after recreation while the list was
            // open.
            if (backupListShown) {
                showBackupView(false);
            } else {
                getActivity().findViewById(R.id.firstStartMainLayout).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.firstStartRecoveryListLayout).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override public void onPause() {
        super.onPause();
        // Reverts the title colour that showBackupView switched to the default button text colour.
        changeToolbarTitleColor(R.color.color_white);

        // The dialog must not outlive the paused screen; onResume shows a fresh one if the task is
        // still running.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(fullVersionCheckReceiver);
    }

    /**
     * Shows a list of available external existing data backups.
     *
     * @param animated - if true animations are played
     */
    private void showBackupView(boolean animated) {
        // The RecyclerView is set up lazily, on the first time the list is shown.
        if (!backupViewInitialized) {
            initBackupView();
        }

        changeToolbarTitleColor(R.color.color_button_text_default);

        // The animated path comes from the recovery button; the direct path, used by onResume,
        // sets the same final visibilities and action bar state that the animation listeners would
        // set.
        if (animated) {
            animations.playShowReminderDataAnimations();
        }else {
            getActivity().findViewById(R.id.firstStartMainLayout).setVisibility(View.INVISIBLE);
            getActivity().findViewById(R.id.firstStartRecoveryListLayout).setVisibility(View.VISIBLE);
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_grey600_24dp);
            setToolbarTitle(getString(R.string.text_recovery));
        }

        // Read by onResume, onOptionsItemSelected and doUpNavigation to decide whether the list is
        // open.
        backupListShown = true;
    }

    /**
     * Hides the list of available external existing data backups.
     */
    private void hideBackupList() {
        // Hiding is always animated, and the flag is cleared at once, before the animation ends.
        animations.playHideReminderDataAnimations();
        backupListShown = false;
    }

    /**
     * Initializes view that holds file list of available external existing data backups.
     */
    private void initBackupView() {
        // Set first so this method runs at most once per fragment instance.
        backupViewInitialized = true;
        RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.firstStartRecoveryList);
        // Tells RecyclerView that changes to the adapter's content do not change the
        // RecyclerView's own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(fileSelectionAdapter);
    }

    private void changeToolbarTitleColor(int colorId) {
        // A TextSwitcher alternates between its child TextViews, so each child is recoloured to
        // make whichever one shows next use the same colour.
        TextSwitcher switcher = (TextSwitcher) getToolbar().findViewById(R.id.toolbarTitle);
        TextView title;

        for (int i = 0; i < switcher.getChildCount(); i++) {
            title = (TextView) switcher.getChildAt(i);
            title.setTextColor(getResources().getColor(colorId));
        }
    }

    /**
     * Re-reads the backup files from the service and hands the new list to the adapter.
     */
    public void updateFilelist() {
        importFiles = serviceBackup.getImportFileList();
        fileSelectionAdapter.setFiles(importFiles);
    }

    /**
     * Shows the wait dialog, records in the preferences that a recovery ran, then starts the
     * import task in the background.
     */
    public void startImport(String filename, boolean importChildrenData) {
        waitDialog = new WaitDialog();
        waitDialog.setTextResourceId(R.string.dialog_recovery);
        waitDialog.show(this);

        // indicated that the data recovery was executed
        PreferenceManager.getDefaultSharedPreferences(getActivity()).
                edit().putBoolean("DATA_RECOVERY_EXECUTED", true).commit();

        // This fragment is passed both as the task's host and as its finish callback, so the
        // result arrives in finished().
        asyncTaskImportData = new FirstStartImportDataLoadTask(this, waitDialog, this);
        asyncTaskImportData.execute(new AsyncTaskRecoveryData.ImportTaskData(filename, importChildrenData, false));
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is acted on only while the backup list is open; true is returned for every
        // item, so the selection is always reported as handled.
        if (item.getItemId() == android.R.id.home && backupListShown) {
            hideBackupList();
        }
        return true;
    }

    /**
     * Returns true when up navigation was used to close the backup list; false leaves it to the
     * caller.
     */
    public boolean doUpNavigation() {
        if (backupListShown) {
            hideBackupList();
            return true;
        }
        return false;
    }

    /**
     * Returns 0 instead of a string resource; the title is set directly with setToolbarTitle when
     * the list opens and is cleared when it closes.
     */
    @Override protected int getTitleResourceId() {
        return 0;
    }

    @Override protected int getStatusBarColorResourceId() {
        return R.color.color_statusbar_welcome;
    }

    @Override protected int getToolbarColorResourceId() {
        return R.color.color_white;
    }

    /**
     * Up navigation is off on this screen; the home-as-up arrow is turned on only while the backup
     * list is shown.
     */
    @Override protected boolean isEnableUpNavigation() {
        return false;
    }

    @Override protected boolean isShowImpressumButton() {
        return true;
    }
    /**
     * When the broadcast reports the full version, the recovery texts and button fade in; a false
     * flag leaves them as they are.
     */
    public class FullVersionCheckReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("de.quamerix.bcare.intent_full_version_check")) {
                if (intent.getExtras().getBoolean("de.quamerix.bcare.intent_is_full_version")) {
                    long duration = getResources().getInteger(android.R.integer.config_mediumAnimTime);

                    // show recovery button after fullVersionCheck
                    View textDoNext = getActivity().findViewById(R.id.firstStartWhatDoNextText);
                    // Alpha is set to 0 before making each view VISIBLE so it does not briefly
                    // appear fully opaque before the fade starts.
                    textDoNext.setAlpha(0f);
                    textDoNext.setVisibility(View.VISIBLE);

                    View textOr = getActivity().findViewById(R.id.firstStartSelectOrText);
                    textOr.setAlpha(0f);
                    textOr.setVisibility(View.VISIBLE);

                    View buttonRecovery = getActivity().findViewById(R.id.firstStartButtonRecovery);
                    buttonRecovery.setAlpha(0f);
                    buttonRecovery.setVisibility(View.VISIBLE);

                    ObjectAnimator objectAnimatorText1 = ObjectAnimator.ofFloat(textDoNext, View.ALPHA, 0f, 1f);
                    objectAnimatorText1.setDuration(duration);

                    ObjectAnimator objectAnimatorText2 = ObjectAnimator.ofFloat(textOr, View.ALPHA, 0f, 1f);
                    objectAnimatorText2.setDuration(duration);

                    ObjectAnimator objectAnimatorResumeRecover = ObjectAnimator.ofFloat(buttonRecovery, View.ALPHA, 0f, 1f);
                    objectAnimatorResumeRecover.setDuration(duration);

                    AnimatorSet animatorSet = new AnimatorSet();
                    // with() makes all three fades start together and run for the same duration.
                    animatorSet.play(objectAnimatorText1).with(objectAnimatorText2).with(objectAnimatorResumeRecover);
                    animatorSet.setInterpolator(new LinearInterpolator());
                    animatorSet.start();
                }
            }
        }
    }

    /**
     * Its field initializers call getResources, so it may only be created while the fragment is
     * attached, which is why onActivityCreated creates it.
     */
    private class FirstStartAnimations {

        /**
         * Both durations are read once from system resources when the object is constructed.
         */
        protected final int ANIMATION_DURATION = getResources().getInteger(android.R.integer.config_mediumAnimTime);
        protected final int ANIMATION_DURATION_SHORT = getResources().getInteger(android.R.integer.config_shortAnimTime);

        /**
         * Plays animation to show an external exiting data backup.
         *
         * @see #backupViewInitialized
         * @see #backupListShown
         */
        private void playShowReminderDataAnimations() {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator());

            // main layout
            View mainLayout = getActivity().findViewById(R.id.firstStartMainLayout);

            // recovery data list
            View recoveryList = getActivity().findViewById(R.id.firstStartRecoveryListLayout);

            // recovery list shadow
            View recoveryListShadow = getActivity().findViewById(R.id.firstStartRecoveryListLayoutShadowView);

            // get bounds of main layout
            Rect bounds = new Rect();
            // bounds.right is used as the slide distance; if the main layout is visible from x 0
            // to 1080, the list starts at translationX 1080, off to the right, and the main layout
            // ends at -1080.
            mainLayout.getGlobalVisibleRect(bounds);

            // move recovery list in from the right
            final AnimatorSet.Builder animatorSetBuilder;
            // The start listener makes the list and shadow visible and puts the back arrow and
            // recovery title in the action bar; the end listener hides the main layout once it has
            // slid out.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(recoveryList, "translationX", bounds.right, 0f);
            objectAnimator.addListener(new AnimatorListenerAdapter() {

                @Override public void onAnimationStart(Animator animation) {
                    recoveryList.setVisibility(View.VISIBLE);

                    recoveryListShadow.setVisibility(View.VISIBLE);
                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    activity.getSupportActionBar().setHomeButtonEnabled(true);
                    activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_grey600_24dp);
                    setToolbarTitle(getString(R.string.text_recovery));
                }

                @Override public void onAnimationEnd(Animator animation) {
                    mainLayout.setVisibility(View.INVISIBLE);
                }
            });

            // The list slide is the anchor that the other two animations are ordered against.
            animatorSetBuilder = animatorSet.play(objectAnimator.setDuration(ANIMATION_DURATION));

            // move main layout left and out of screen
            animatorSetBuilder.with(ObjectAnimator.
                    ofFloat(mainLayout, "translationX", 0f, -bounds.right).setDuration(ANIMATION_DURATION));

            // show shadow view
            animatorSetBuilder.before(ObjectAnimator.
                    ofFloat(recoveryListShadow, View.ALPHA, 0f, 1f).setDuration(ANIMATION_DURATION_SHORT));

            animatorSet.start();
        }

        /**
         * Plays animation to hide external exiting data backup.
         *
         * @see #backupViewInitialized
         * @see #backupListShown
         */
        private void playHideReminderDataAnimations() {
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new AccelerateInterpolator());

            // main layout
            View mainLayout = getActivity().findViewById(R.id.firstStartMainLayout);

            // recovery data layout
            View recoveryList = getActivity().findViewById(R.id.firstStartRecoveryListLayout);

            // recovery list shadow
            View recoveryListShadow = getActivity().findViewById(R.id.firstStartRecoveryListLayoutShadowView);

            // get bounds of main layout
            Rect rect = new Rect();
            // The same right edge gives the slide distance in the reverse direction.
            mainLayout.getGlobalVisibleRect(rect);

            // move layout left to right
            final AnimatorSet.Builder animatorSetBuilder;
            // The list slides from 0 back out to the right edge while the main layout returns from
            // -rect.right to 0.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(recoveryList, "translationX", 0f, rect.right);
            objectAnimator.addListener(new AnimatorListenerAdapter() {

                // The main layout is made visible at the start so it can be seen sliding back in.
                @Override public void onAnimationStart(Animator animation) {
                    mainLayout.setVisibility(View.VISIBLE);
                    setToolbarTitle("");
                }

                // Only after the slide ends are the list and shadow hidden and the back arrow
                // turned off again.
                @Override public void onAnimationEnd(Animator animation) {
                    recoveryList.setVisibility(View.INVISIBLE);
                    recoveryListShadow.setVisibility(View.INVISIBLE);

                    AppCompatActivity activity = (AppCompatActivity) getActivity();
                    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    activity.getSupportActionBar().setHomeButtonEnabled(false);
                }
            });

            animatorSetBuilder = animatorSet.play(objectAnimator.setDuration(ANIMATION_DURATION));

            // move main layout from the left back in
            animatorSetBuilder.with(ObjectAnimator.ofFloat(mainLayout, "translationX", -rect.right, 0f).setDuration(ANIMATION_DURATION));

            // hide shadow layout
            animatorSetBuilder.after(ObjectAnimator.ofFloat(recoveryListShadow, View.ALPHA, 1f, 0f).setDuration(ANIMATION_DURATION_SHORT));

            animatorSet.start();
        }
    }

    /**
     * Runs when the recovery task ends.
     */
    @Override public void finished(AsyncTaskRecoveryData.TaskResult result) {
        if (result.isSucess()) {
            // A null activity means the fragment is detached, for example during recreation; the
            // flag makes onResume show the toast and navigate instead.
            if (getActivity() != null) {
                Toast.makeText(getActivity(), R.string.text_recovery_successful, Toast.LENGTH_LONG).show();
                NavigationService.navigateFrom(this).setSingleActivity().to(NavigationTo.mainActivity()).go();
            } else {
                importFinished = true;
            }
        } else {
            // On failure an error dialog is shown and importFinished stays false, so the user
            // stays on this screen.
            MessageDialog messageDialog = new MessageDialog();
            messageDialog.setTitleResourceId(R.string.dialog_title_error);
            messageDialog.setMessage(R.string.dialog_importing_error);
            showDialog(messageDialog);
        }
    }

    /**
     * Static nested subclass that passes the fragment, wait dialog and callback through to the
     * AsyncTaskRecoveryData constructor.
     */
    private static class FirstStartImportDataLoadTask extends AsyncTaskRecoveryData {
        private Fragment fragment;

        public FirstStartImportDataLoadTask(Fragment fragment, WaitDialog waitDialog,
                AbstractAsyncWaitDialogTask.OnTaskFinishedCallback<AsyncTaskRecoveryData.TaskResult> listener) {
            super(fragment, waitDialog, listener);
            this.fragment = fragment;
        }
    }

    /** Custom receiver for full version check event. */
    FullVersionCheckReceiver fullVersionCheckReceiver = new FullVersionCheckReceiver();
}
