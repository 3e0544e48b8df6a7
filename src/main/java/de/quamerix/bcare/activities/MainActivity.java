/*
 * Acts as the app's start screen: on creation it seeds preference defaults (selected child and
 * measurement units), asks for storage write permission, shows either a first-start fragment or
 * the main selection fragment, and writes installation files on a background thread when the
 * stored marker is not "1.20.1". Subclasses supply purchasing, license querying and the rating
 * dialog through three abstract hooks. On each resume it rebuilds the shown fragment after a data
 * recovery, recreates itself when the stored language changed, may open the rating dialog, and
 * runs the trial-period checks. The default shared preferences are the state shared by the
 * activity, its two nested dialogs and the side-menu builder, and the dialogs call back into the
 * activity through getActivity().
 */
package de.quamerix.bcare.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.quamerix.bcare.activities.fragments.FirstStartFragment;
import de.quamerix.bcare.activities.fragments.MainSelectionFragment;
import de.quamerix.bcare.activities.fragments.settings.SettingsUnitsFragment;
import de.quamerix.bcare.activities.menu.DrawerMenuDefinition;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.MessageDialog;
import de.quamerix.bcare.intentservices.AlarmDisableService;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.services.ServiceChild;
import de.quamerix.bcare.utils.AccessibilityManager;
import de.quamerix.bcare.utils.BCareLicenseChecker;
import de.quamerix.bcare.utils.InstallationFileWriter;
import de.quamerix.bcare.utils.LanguageHelper;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.LocalDateTime;

/**
 * Shows the main screen of the app that contains all tasks.
 */
public abstract class MainActivity extends AppCompatActivity
{
    /** application tag */
    public static final String APP_TAG = "BCARE";

    /** tag prefix for fragment */
    public static final String FRAGMENT_PREFIX_TAG_MAIN_SELECTION = "FRAGMENT_PREFIX_TAG_MAIN_SELECTION";

    /** tag prefix for fragment */
    public static final String FRAGMENT_PREFIX_TAG_WELCOME= "FRAGMENT_PREFIX_TAG_WELCOME";

    /** component for manage users accessibilities */
    protected AccessibilityManager accessibilityManager;

    /** license checker */
    private BCareLicenseChecker licenseChecker;

    /** contains the current selected language */
    private String lastSelectedLanguage = "";


    /**
     * On Android N (API 24) and later the base context is wrapped by LanguageHelper.updateLanguage
     * before it is attached, so resources resolve in the chosen language. Older versions attach
     * the context unchanged and get the language applied at the end of onCreate instead.
     */
    @Override
    protected void attachBaseContext(Context base)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LanguageHelper.updateLanguage(base));
        }
        else {
            super.attachBaseContext(base);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every persistent flag of this activity lives in the default shared preferences. The
        // children list read here decides both the default selected child and which fragment is
        // shown.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final List<Child> children = new ServiceChild(this).getChildren();

        //create access controller
        accessibilityManager = new AccessibilityManager(this);

        // The license checker is created only once per instance. It must exist before
        // updateShownFragment below, which calls licenseChecker.validLicense().
        queryForFullVersionLicense();
        if(licenseChecker == null) {
            licenseChecker = new BCareLicenseChecker(this);
        }

        // set current selected child, if no one already seleted and if children exist
        if(children.size() > 0 && sharedPreferences.getInt("LAST_SELECTED_CHILD_ID", -1) <= 0) {
            // A missing id (-1) or any stored id <= 0 counts as no selection, so the first child
            // returned by ServiceChild becomes selected. Example: children with ids [5, 9] and
            // nothing stored give LAST_SELECTED_CHILD_ID = 5. commit() writes synchronously.
            sharedPreferences.edit().putInt("LAST_SELECTED_CHILD_ID", children.get(0).getId()).commit();
        }

        //set default units if not already setted
        int unitHeightType = sharedPreferences.getInt("USER_SETTING_UNIT_HEIGHT_TYPE", -1);
        int unitWeightType = sharedPreferences.getInt("USER_SETTING_UNIT_WEIGHT_TYPE", -1);
        int unitVolumeType = sharedPreferences.getInt("USER_SETTING_UNIT_VOLUME_TYPE", -1);
        int unitTemperatureType = sharedPreferences.getInt("USER_SETTING_UNIT_TEMPERATURE_TYPE", -1);
        // Only keys that are missing (-1) or <= 0 get a default, and keys already set are kept.
        // Example: height already stored as METRIC on a US system language keeps METRIC, while the
        // other three unset keys become US.
        if(unitHeightType <= 0 || unitWeightType <= 0 ||unitVolumeType <= 0 || unitTemperatureType <= 0) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // USA or other countries
            if (LanguageHelper.isUSSystemLanguage(this)) {

                // A US system language gives every unset unit the US type; any other language
                // gives METRIC in the else branch.
                if (unitHeightType <= 0) {
                    editor.putInt("USER_SETTING_UNIT_HEIGHT_TYPE", SettingsUnitsFragment.EUnitType.US.getId());
                }
                if (unitWeightType <= 0) {
                    editor.putInt("USER_SETTING_UNIT_WEIGHT_TYPE", SettingsUnitsFragment.EUnitType.US.getId());
                }
                if (unitVolumeType <= 0) {
                    editor.putInt("USER_SETTING_UNIT_VOLUME_TYPE", SettingsUnitsFragment.EUnitType.US.getId());
                }
                if (unitTemperatureType <= 0) {
                    editor.putInt("USER_SETTING_UNIT_TEMPERATURE_TYPE", SettingsUnitsFragment.EUnitType.US.getId());
                }
            }
            else {
                if (unitHeightType <= 0) {
                    editor.putInt("USER_SETTING_UNIT_HEIGHT_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
                }
                if (unitWeightType <= 0) {
                    editor.putInt("USER_SETTING_UNIT_WEIGHT_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
                }
                if (unitVolumeType <= 0) {
                    editor.putInt("USER_SETTING_UNIT_VOLUME_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
                }
                if (unitTemperatureType <= 0) {
                    editor.putInt("USER_SETTING_UNIT_TEMPERATURE_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
                }
            }
            // One commit writes all defaults together. When all four keys are already set, the
            // outer check fails and nothing is written.
            editor.commit();
        }

        // request for permissions
        requestForPermissions();

        // show fragment for selecting main menu entries or first
        updateShownFragment(!children.isEmpty());

        // The marker holds the version for which installation files were last written
        // successfully. Any other value, including the empty default, triggers a new write.
        final String INSTALLATION_FILES = "INSTALLATION_FILES_CREATED";
        String installationFilesCreateForVersion = sharedPreferences.getString(INSTALLATION_FILES, "");
        if(installationFilesCreateForVersion.isEmpty() || !installationFilesCreateForVersion.equals("1.20.1")) {

            // application has new version but writing files needed
            Thread runnable = new Thread(new Runnable() {
                @Override public void run() {

                    // The files are written off the UI thread. The marker is stored only when
                    // createFiles reports success, so a failed write is tried again on the next
                    // onCreate.
                    boolean success =  InstallationFileWriter.createFiles(MainActivity.this);
                    if(success) {
                        sharedPreferences.edit().putString(INSTALLATION_FILES, "1.20.1").apply();
                    }
                }
            });
            // The thread is started but not joined, so onCreate finishes while the files may still
            // be written.
            runnable.start();
        }

        // Below API 24 the language is applied here, because attachBaseContext attached the
        // context unchanged on those versions.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageHelper.updateLanguage(MainActivity.this);
        }
        // The value is remembered so that onResume can detect a language change stored elsewhere
        // and recreate the activity.
        lastSelectedLanguage = sharedPreferences.getString("CURRENT_LANGUAGE", "");
    }

    /**
     * Execute some requests about permissions used from app.
     */
    private void requestForPermissions()
    {
        // request for sd-card write permission
        SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(this);
        // Permission is requested only while it is not granted and ASK_FOR_WRITE_PERMISSION is
        // still true (its default). Request code 100 is matched again in
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED
                && sharedPreferences.getBoolean("ASK_FOR_WRITE_PERMISSION", true)) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    /**
     * Any answer to request 100, grant or denial, sets ASK_FOR_WRITE_PERMISSION to false, so
     * requestForPermissions stops asking on later starts. A cancelled request delivers an empty
     * grantResults array and leaves the flag untouched, so the question comes back on the next
     * start. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(this);
        switch (requestCode) {
            case 100: {
                // If request is cancelled, the result arrays are empty.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                if (grantResults.length > 0) {
                    // user answered the request, don't ask again
                    editor.putBoolean("ASK_FOR_WRITE_PERMISSION", false).apply();
                }
            }
        }
    }

    /** starts buying the full version */
    protected abstract void buyFullVersion();

    /** query for a full version license */
    protected abstract void queryForFullVersionLicense();

    /** open dialog for asking to rating application */
    protected abstract void openAppRatingDialog();

    /**
     * Checks if app was not bought as full version:
     * - checks if test time (2 weeks) already ended, then disables alarms and asks for buying the full version
     * - checks if test time (2 weeks) will end soon, then shows a hint once
     * - checks if application starts for the first time, then shows a hint about the test period
     */
    protected void checkForFullVersion()
    {
        // if not full version checks for buy hint or not possible to use already
        if(!accessibilityManager.isFullVersion()) {

            // The number of days left picks one branch. A value <= 0 is the ended case (while the
            // ended flag is unset), 2 or less is the will-end-soon case, and anything else is the
            // first-start case. Once the ended flag is set, a value <= 0 falls through to the
            // will-end branch. That branch shows its hint only if TEST_PERIOD_WILL_END is still
            // false.
            final long daysLeft = accessibilityManager.getDaysLeft();

            // test version ended
            if(daysLeft <= 0 && !accessibilityManager.isTestPeriodAlreadyEnded()) {

                // write flag to disable alarm but not send buy hints again
                accessibilityManager.setTestPeriodAlreadyEnded();
                // The ended flag is written before the disable service starts and the dialog
                // shows, so the first branch runs only once.
                startService(new Intent(this, AlarmDisableService.class));

                // PurchaseDialog relabels the cancel button as the buy action, so choosing to buy
                // goes through its cancel listener.
                PurchaseDialog purchaseDialog = new PurchaseDialog();
                purchaseDialog.setTitleResourceId(R.string.dialog_attention_title);
                purchaseDialog.setMessage(R.string.dialog_test_period_end);
                purchaseDialog.show(this);
            }
            // test version will end soon
            else if(daysLeft <= 2) {

                // check if user already seen this message
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
                // The TEST_PERIOD_WILL_END flag makes this hint appear at most once. It is written
                // with apply() before the dialog opens.
                if(!preferences.getBoolean("TEST_PERIOD_WILL_END", false)) {

                    // write flag to not show hint periody
                    preferences.edit().putBoolean("TEST_PERIOD_WILL_END", true).apply();

                    // show message hint
                    MessageDialog messageDialog = new MessageDialog();
                    messageDialog.setTitleResourceId(R.string.dialog_title_hint);
                    messageDialog.setMessage(R.string.dialog_test_period_will_end);
                    messageDialog.show(this);
                }
            }
            // test version starts for the first time
            else if(accessibilityManager.isFirstStart()) {

                // The first-start flag is cleared before the dialog shows, so the hint is not
                // repeated on the next resume.
                accessibilityManager.setIsFirstStart(false);

                MessageDialog messageDialog = new MessageDialog();
                messageDialog.setTitleResourceId(R.string.dialog_title_hint);
                // The "{1}" placeholder in the resource text is replaced with 14, the trial length
                // in days given in the method comment.
                messageDialog.setMessage(getString(R.string.dialog_first_start_free_version).replace("{1}", String.valueOf(
                        14)));
                messageDialog.show(this);
            }
        }
    }

    /**
     * Dialog shows some information to application and ask for buying the full version.
     */
     public static class PurchaseDialog extends MessageDialog
     {
         /**
          * The button labels are swapped: the cancel button reads "buy" and the confirmation
          * button reads "no thanks". The listeners stay bound to the button ids, so the cancel
          * listener below is the one that starts the purchase.
          */
         @Override
         protected void initializeDialogContentView(final Dialog dialog)
         {
             Button cancelButton = (Button) dialog.findViewById(R.id.dialogButtonCancel);
             cancelButton.setText(R.string.button_buy);

             Button confirmButton = (Button) dialog.findViewById(R.id.dialogButtonConfirmation);
             confirmButton.setText(R.string.button_no_thanks);
         }

         @Override
         protected View.OnClickListener getCancelButtonOnClickListener(final Dialog dialog)
         {
             View.OnClickListener onClickListener = null;

             // buyFullVersion is reached only through a MainActivity host, so with any other host
             // no listener is built and null is returned.
             if(getActivity() instanceof MainActivity) {
                 onClickListener = new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         ((MainActivity) getActivity()).buyFullVersion();
                         // The dialog is dismissed after the purchase flow has been started.
                         dialog.dismiss();
                     }
                 };
             }
             return onClickListener;
         }
    }


    /** provide necessary data for side menu of the activity */
    public List<DrawerMenuDefinition.MenuItem> getSideMenuItems()
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String DO_NOT_SHOW_RATE_MENU = "DO_NOT_SHOW_RATE_MENU_ITEM";
        // The rating item is added only when the user has not opted out and CREATED_ACTIVITIES is
        // at least 15. Example: 14 created activities leave the callback null, and 15 create it.
        // onResume uses the same two conditions for the automatic rating dialog.
        boolean showAppRating =
                !sharedPreferences.getBoolean(DO_NOT_SHOW_RATE_MENU , false)
                && sharedPreferences.getInt("CREATED_ACTIVITIES", 0) >= 15;

        DrawerMenuDefinition.MenuItemCallback callback = null;
        if(showAppRating) {
            callback = new DrawerMenuDefinition.MenuItemCallback() {
                @Override public void performMenuItemClicked() {
                    MainActivity.this.openAppRatingDialog();
                }
            };
        }
        List<DrawerMenuDefinition.MenuItem> menuItems = DrawerMenuDefinition.getSideMenuItems(this, callback);

        if(!accessibilityManager.isFullVersion()) {

            // upgrade to full version
            DrawerMenuDefinition.MenuItem upgradeToFull = new DrawerMenuDefinition.MenuItem(
                    getString(R.string.menu_upgrade_to_full), R.drawable.ic_shopping_cart_black_48dp,
                    new PerformBuyFullVersion());

            // The upgrade entry is inserted at index 6 of the list from DrawerMenuDefinition,
            // shifting later items down. The list must therefore be modifiable and hold at least
            // six items.
            menuItems.add(6, upgradeToFull);
        }

        return menuItems;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // DATA_RECOVERY_EXECUTED is set outside this activity. When it is set, the children are
        // read again and the fragment matching the restored data is shown. The flag is then reset
        // with commit(), so this runs once per recovery.
        if(preferences.getBoolean("DATA_RECOVERY_EXECUTED", false)) {

            final List<Child> children = new ServiceChild(this).getChildren();

            updateShownFragment(!children.isEmpty());

            // reset flag
            preferences.edit().putBoolean("DATA_RECOVERY_EXECUTED", false).commit();
        }

        // A stored language that differs from the one seen in onCreate triggers recreate(). The
        // field is updated first, and the new instance reads the stored value again in onCreate.
        if(!preferences.getString("CURRENT_LANGUAGE", "").equals(lastSelectedLanguage)) {

            // set new current language and recreate activity
            lastSelectedLanguage = preferences.getString("CURRENT_LANGUAGE", "");
            recreate();
        }

        // check if user limit (15 created activities) reached for the app rating run
        final String DO_NOT_SHOW_RATE_MENU = "DO_NOT_SHOW_RATE_MENU_ITEM";
        if(!preferences.getBoolean(DO_NOT_SHOW_RATE_MENU , false)
                && preferences.getInt("CREATED_ACTIVITIES", 0) >= 15) {

            LocalDateTime currentDateTime = LocalDateTime.fromCalendarFields(Calendar.getInstance());
            // A default of 0 means "not now" was never clicked, so the 12-hour gap below always
            // holds.
            long lastLaterDateTime = preferences.getLong("NOT_NOW_RATE_DIALOG_CLICK_TIME", 0);

            // check difference between last click on not-now location and current (half a day)
            if (currentDateTime.toDate().getTime() - lastLaterDateTime > 43200000L) {
                // The window is built from today's date: after 07:59 and before 20:00 local time.
                // Example: a resume at 21:15 opens nothing, even if more than 43,200,000 ms (12 h
                // × 3,600,000 ms) have passed since the last "not now" click.
                LocalDateTime start = LocalDateTime.now().withHourOfDay(7).withMinuteOfHour(59);
                LocalDateTime end = LocalDateTime.now().withHourOfDay(20).withMinuteOfHour(0);

                // check if time in correct interval for showing the dialog
                if (currentDateTime.isAfter(start) && currentDateTime.isBefore(end)) {
                    openAppRatingDialog();
                }
            }
        }

        // The trial checks run on every resume after the rating check, so a rating dialog and a
        // trial dialog may both open in the same resume.
        checkForFullVersion();
    }

    /**
     * Dialog shows information about the app and ask for rating.
     */
    public static class AppRatingDialog extends MessageDialog
    {
        /** bundle parameter key for storing the android market url */
        private static final String MARKET_APP_URL = "de.quamerix.bcare.dialogs.MARKET_APP_URL";

        /** bundle parameter key for storing the android market web-site url */
        private static final String MARKET_WEBSITE_URL = "de.quamerix.bcare.dialogs.MARKET_WEBSITE_URL";

        /**
         * The confirmation button opens the store ("ok") and the cancel button opts out for good
         * ("no thanks"). The middle-button listener below only postpones the dialog.
         */
        @Override
        protected void initializeDialogContentView(final Dialog dialog)
        {
            // set texts on buttons
            Button okButton = (Button) dialog.findViewById(R.id.dialogButtonConfirmation);
            okButton.setText(R.string.button_ok);
            Button cancelButton = (Button) dialog.findViewById(R.id.dialogButtonCancel);
            cancelButton.setText(R.string.button_no_thanks);
        }

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog)
        {

            return new View.OnClickListener() {
                @Override public void onClick(View view) {

                    // get app market urls from bundle
                    String marketAppUrl = "";
                    // Both URL prefixes come from the fragment arguments filled by setMarketAppUrl
                    // and setMarketWebsiteUrl, and a missing key leaves a prefix empty. When both
                    // are empty the click does nothing and the dialog stays open.
                    if(getArguments().containsKey(AppRatingDialog.MARKET_APP_URL)) {
                        marketAppUrl = getArguments().getString(AppRatingDialog.MARKET_APP_URL);
                    }
                    String marketWebsiteUrl = "";
                    if(getArguments().containsKey(AppRatingDialog.MARKET_WEBSITE_URL)) {
                        marketWebsiteUrl = getArguments().getString(AppRatingDialog.MARKET_WEBSITE_URL);
                    }
                    if(StringUtils.isNotEmpty(marketAppUrl) || StringUtils.isNotEmpty(marketWebsiteUrl)) {

                        // try app url or website
                        boolean wasTryConversionFailed = false;
                        Intent intent = null;
                        try {
                            // Each stored URL is a prefix, and the app's package name is appended
                            // to it.
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(marketAppUrl + getActivity().getPackageName()));
                        }
                        catch(ActivityNotFoundException e) {
                            wasTryConversionFailed = true;
                        }
                        // try website url
                        if(wasTryConversionFailed  && StringUtils.isNotEmpty(marketWebsiteUrl)) {
                            intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(marketWebsiteUrl + getActivity().getPackageName()));
                        }

                        // start intent if initialized
                        if(intent != null) {
                            // The opt-out is stored before the store opens, which hides the rating
                            // menu item and stops the automatic dialog in onResume.
                            // updateMainSelectionFragment then refreshes the side menu and tiles
                            // so the item disappears at once.
                            PreferenceManager.getDefaultSharedPreferences(getActivity())
                                    .edit().putBoolean("DO_NOT_SHOW_RATE_MENU_ITEM", true).commit();
                            if(getActivity() instanceof de.quamerix.bcare.activities.MainActivity) {
                                ((MainActivity)getActivity()).updateMainSelectionFragment();
                            }
                            // The flags open the store in a separate task and leave no history
                            // entry for it.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                    | Intent.FLAG_ACTIVITY_NO_HISTORY
                                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            // The package name is captured before dismiss(), so the fallback below
                            // does not need getActivity() again.
                            String packageName = getActivity().getPackageName();
                            dialog.dismiss();
                            try {
                                // When no app can handle the market URL, startActivity throws
                                // ActivityNotFoundException. In that case the website URL, if one
                                // is set, is opened with the same flags.
                                startActivity(intent);
                            }
                            catch(ActivityNotFoundException e) {
                                // no market app available, fall back to website
                                if(StringUtils.isNotEmpty(marketWebsiteUrl)) {
                                    Intent websiteIntent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(marketWebsiteUrl + packageName));
                                    websiteIntent.addFlags(intent.getFlags());
                                    startActivity(websiteIntent);
                                }
                            }
                        }
                        else {
                            // With no intent built, the dialog is only closed, and the opt-out
                            // flag stays unset.
                            dialog.dismiss();
                        }
                    }
                }
            };
        }

        @Override
        protected View.OnClickListener getMiddleButtonOnClickListener(final Dialog dialog)
        {
            return new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // Stores the click time in milliseconds. onResume then suppresses the
                    // automatic dialog for the next 12 hours, without opting out.
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit().putLong("NOT_NOW_RATE_DIALOG_CLICK_TIME",
                            Calendar.getInstance().getTimeInMillis()).apply();
                    dialog.dismiss();
                }
            };
        }

        @Override
        protected View.OnClickListener getCancelButtonOnClickListener(final Dialog dialog)
        {
            return new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // "No thanks" is a permanent opt-out that uses the same flag as a completed
                    // rating, after which the main menu is refreshed.
                    PreferenceManager.getDefaultSharedPreferences(getActivity())
                            .edit().putBoolean("DO_NOT_SHOW_RATE_MENU_ITEM", true).commit();
                    if(getActivity() instanceof de.quamerix.bcare.activities.MainActivity) {
                        ((MainActivity)getActivity()).updateMainSelectionFragment();
                    }
                    dialog.dismiss();
                }
            };
        }

        /**
         * Set android market url for resolving of an activity.
         */
        public void setMarketAppUrl(String urlString)
        {
            // The prefix is stored under MARKET_APP_URL in the bundle from getBundle. The
            // confirmation listener reads the same key back through getArguments().
            getBundle().putString(MARKET_APP_URL, urlString);
        }

        /**
         * Set android market web-site for resolving of an activity.
         */
        public void setMarketWebsiteUrl(String urlString)
        {
            // The prefix is stored under MARKET_WEBSITE_URL. It is used when the market URL is
            // empty and as the fallback when no app handles the market intent.
            getBundle().putString(MARKET_WEBSITE_URL, urlString);
        }
    }

    /**
     * Shows main selection menu by first start when no child exist in database.
     * Otherwise shows fragment with menu entries as main menu.
     *
     * @param isChildExist true if one or more children exist, false if no child exist
     */
    protected void updateShownFragment(boolean isChildExist)
    {
        // Without a valid license no fragment is added or removed, so the container stays as it
        // is.
        if(licenseChecker.validLicense()) {

            FragmentManager fragmentManager = getSupportFragmentManager();
            // The wanted tag and the tag to remove are chosen from the child check. Example:
            // isChildExist true adds a MainSelectionFragment if none is tagged yet and removes any
            // welcome fragment.
            String foundFragmentTag = isChildExist ? FRAGMENT_PREFIX_TAG_MAIN_SELECTION : FRAGMENT_PREFIX_TAG_WELCOME;
            String otherFragmentTag = foundFragmentTag.equals(FRAGMENT_PREFIX_TAG_MAIN_SELECTION) ?
                    FRAGMENT_PREFIX_TAG_WELCOME : FRAGMENT_PREFIX_TAG_MAIN_SELECTION;

            FragmentTransaction transaction = null;
            Fragment fragment = fragmentManager.findFragmentByTag(foundFragmentTag);
            // A fragment already present under the wanted tag is reused. If it is a
            // MainSelectionFragment, only its profile image is refreshed.
            if (fragment == null) {
                transaction = fragmentManager.beginTransaction();
                fragment = isChildExist ? new MainSelectionFragment() : new FirstStartFragment();
                transaction.add(R.id.fragment_main_selection, fragment, foundFragmentTag);
            }
            else {
                if(fragment instanceof MainSelectionFragment) {
                    MainSelectionFragment mainSelectionFragment = (MainSelectionFragment) fragment;
                    mainSelectionFragment.updateProfileImage();
                }
            }

            Fragment oldFragment = fragmentManager.findFragmentByTag(otherFragmentTag);
            if (oldFragment != null) {
                // The transaction is created lazily, so when there is nothing to add or remove no
                // transaction is begun or committed.
                if(transaction == null) {
                    transaction = fragmentManager.beginTransaction();
                }
                transaction.remove(oldFragment);
            }
            if (transaction != null) {
                transaction.commit();
            }
        }
    }

    /** refresh main menu */
    protected void updateMainSelectionFragment()
    {
        // The refresh happens only when a MainSelectionFragment is currently attached under its
        // tag; otherwise nothing changes.
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_PREFIX_TAG_MAIN_SELECTION);
        if(fragment instanceof MainSelectionFragment) {
            MainSelectionFragment mainSelectionFragment = (MainSelectionFragment) fragment;
            mainSelectionFragment.updateSideMenuAndTiles();
        }
    }

    @Override
    public void onBackPressed()
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(FRAGMENT_PREFIX_TAG_WELCOME);
        // The welcome fragment handles back first, and a true result from doUpNavigation consumes
        // the press. The cast relies on updateShownFragment tagging only FirstStartFragment
        // instances with the welcome tag. With no welcome fragment, the default back handling
        // runs.
        if (fragment == null || !((FirstStartFragment) fragment).doUpNavigation()) {
            super.onBackPressed();
        }
    }

    /**
     * Menu item definition class for buying the full version of the app.
     */
    private class PerformBuyFullVersion implements DrawerMenuDefinition.MenuItemCallback
    {
        @Override
        public void performMenuItemClicked() {
            buyFullVersion();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // For request code 1008 the children are read again and the matching fragment is shown.
        // Example: if children now exist where none did, the welcome fragment is replaced by the
        // main selection fragment.
        if(requestCode == 1008) {

            List<Child> children = new ServiceChild(this).getChildren();
            updateShownFragment(!children.isEmpty());
        }
    }

    /**
     * The SIM country is used when it has two letters. Otherwise non-CDMA phones fall back to the
     * network country, and everything else counts as not US. The matching value is compared
     * ignoring case with Locale.US.getCountry(), which is "US".
     */
    private boolean isUSUserCountry()
    {
        boolean isUserInUS;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = tm.getSimCountryIso();
        if (simCountry != null && simCountry.length() == 2) { // check if SIM country iso is available
            isUserInUS = simCountry.equalsIgnoreCase(Locale.US.getCountry());
        }
        else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {//check if network country is available but no CDMA device
            String networkCountry = tm.getNetworkCountryIso();
            if (networkCountry != null && networkCountry.length() == 2) {
                isUserInUS = networkCountry.equalsIgnoreCase(Locale.US.getCountry());
            }
            else {
                isUserInUS = false; //network country not available, so country cannot be retrieved here
            }
        }
        else {
            isUserInUS = false; //sim country not available on CDMA device
        }

        return isUserInUS;
    }
}
