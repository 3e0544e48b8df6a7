/*
 * Describes where a navigation goes. Each subclass fixes either an activity class or an intent
 * action with an optional type, category or data URI, and instances collect NavigationParameters
 * to send along. Static factories create one fresh instance per call, and
 * NavigationService.Navigation.to links that instance to its Navigation. After linking, go and
 * navigation() delegate back to that Navigation. Navigation.go reads the protected getters to
 * decide which Intent constructor to use and what to add to the Intent.
 */
package de.quamerix.bcare.services.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import de.quamerix.bcare.activities.ChildDiaryActivity;
import de.quamerix.bcare.activities.ChildrenActivity;
import de.quamerix.bcare.activities.CropImageActivity;
import de.quamerix.bcare.activities.DatenschutzActivity;
import de.quamerix.bcare.activities.ExportActivity;
import de.quamerix.bcare.activities.HistoryActivity;
import de.quamerix.bcare.activities.InfoActivity;
import de.quamerix.bcare.activities.MainActivity;
import de.quamerix.bcare.activities.ReminderActivity;
import de.quamerix.bcare.activities.SettingSelectionActivity;
import de.quamerix.bcare.activities.SettingsActivity;
import de.quamerix.bcare.activities.StatisticSelectionActivity;
import de.quamerix.bcare.activities.TaskMainActivity;
import de.quamerix.bcare.activities.statistics.CommonStatisticActivity;
import de.quamerix.bcare.activities.statistics.EatStatisticActivity;
import de.quamerix.bcare.activities.statistics.ExpressStatisticActivity;
import de.quamerix.bcare.activities.statistics.HealthStatisticActivity;
import de.quamerix.bcare.activities.statistics.HygieneStatisticActivity;
import de.quamerix.bcare.activities.statistics.PercentileStatisticActivity;
import de.quamerix.bcare.activities.statistics.PlayStatisticActivity;
import de.quamerix.bcare.activities.statistics.SingleStatisticActivity;
import de.quamerix.bcare.activities.statistics.TemperatureStatisticActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter ties a destination to an activity type only at compile time; at run time go
 * uses clazz, which is null for action-based destinations.
 */
public abstract class NavigationTo <Destination extends Activity> {

    private final Class<Destination> clazz;

    /**
     * Set only by Navigation.to; go and navigation() depend on it having been set.
     */
    private NavigationService.Navigation navigation;

    private Uri destinationUri = null;
    private String action = null;
    private String type = null;
    private String category = null;

    /**
     * Kept in insertion order, and go merges the bundles in that order, so a later parameter with
     * the same key replaces an earlier one.
     */
    private final List<NavigationParameter<?>> parameters = new ArrayList<>(); // NOSONAR

    /**
     * Class-based destination: action, type, category and URI stay null, so go builds an explicit
     * Intent for the class.
     */
    public NavigationTo(final Class<Destination> destinationClass) {
        this.clazz = destinationClass;
    }

    /**
     * Action plus data URI; because clazz is null, go builds the Intent from the action and the
     * URI.
     */
    public NavigationTo(final String action,
                        final Uri destinationUri) {
        this.clazz = null;
        this.action = action;
        this.destinationUri = destinationUri;
    }

    /**
     * Action with MIME type and category; go applies the type and category only when they are
     * non-empty.
     */
    public NavigationTo(final String action,
                        final String type,
                        final String category) {
        this.clazz = null;
        this.action = action;
        this.type = type;
        this.category = category;
    }

    protected void setNavigation(final NavigationService.Navigation navigation) {
        this.navigation = navigation;
    }

    protected Class<Destination> getDestinationClass() {
        return this.clazz;
    }

    protected Uri getDestinationUri() {
        return this.destinationUri;
    }

    protected String getAction() {
        return this.action;
    }

    protected String getType() {
        return this.type;
    }

    protected String getCategory() {
        return this.category;
    }

    /**
     * Delegates to the linked Navigation, so flags or a request code set on it before this call
     * are applied.
     */
    public void go() {
        this.navigation.go();
    }

    /**
     * Gives back the linked Navigation so flags or a request code can still be set after choosing
     * the destination, for example to(x).add(p).navigation().withRequestCode(1).go().
     */
    public NavigationService.Navigation navigation() {
        return this.navigation;
    }

    /**
     * Null arguments are ignored, so a factory such as runningTaskId(null) can be passed in
     * without a check; returns this for chaining.
     */
    public NavigationTo<Destination> add(final NavigationParameter<?> navigationParameter) {
        if (navigationParameter != null) {
            parameters.add(navigationParameter);
        }
        return this;
    }

    /**
     * Returns the live list rather than a copy; Navigation.go only iterates over it.
     */
    protected List<NavigationParameter<?>> getParameters() {
        return parameters;
    }

    /**
     * Each factory returns a new, unlinked instance, which has to go through Navigation.to before
     * go can be called on it.
     */
    public static NavigationToMainActivity mainActivity() { // NOSONAR
        return new NavigationToMainActivity();
    }

    public static NavigationToChild childActivity() { // NOSONAR
        return new NavigationToChild();
    }

    public static NavigationToMainTask mainTaskActivity() { // NOSONAR
        return new NavigationToMainTask();
    }

    public static NavigationMainStatisticActivity mainStatisticActivity() {
        return new NavigationMainStatisticActivity();
    }

    public static NavigationHistoryActivity historyActivity() {
        return new NavigationHistoryActivity();
    }

    public static NavigationChildDiary childDiaryActivity() {
        return new NavigationChildDiary();
    }

    public static NavigationCropImage cropImage() {
        return new NavigationCropImage();
    }

    public static NavigationGallery gallery() {
        return new NavigationGallery();
    }

    public static NavigationCamera camera() {
        return new NavigationCamera();
    }

    public static NavigationExport export() {
        return new NavigationExport();
    }

    public static NavigationSettingSelection settingSelection() {
        return new NavigationSettingSelection();
    }

    public static NavigationSettings settings() {
        return new NavigationSettings();
    }

    public static NavigationAlarms alarms() {
        return new NavigationAlarms();
    }

    public static NavigationCommonStatistic commonStatistics() {
        return new NavigationCommonStatistic();
    }

    public static NavigationPercentileStatistic percentileStatistics() {
        return new NavigationPercentileStatistic();
    }

    public static NavigationEatStatistic eatStatistics() {
        return new NavigationEatStatistic();
    }

    public static NavigationExpressStatistic expressStatistics() {
        return new NavigationExpressStatistic();
    }

    public static NavigationHygieneStatistic hygieneStatistics() {
        return new NavigationHygieneStatistic();
    }

    public static NavigationSleepStatistic sleepStatistics() {
        return new NavigationSleepStatistic();
    }

    public static NavigationPlayStatistic playStatistics() {
        return new NavigationPlayStatistic();
    }

    public static NavigationTemperatureStatistic temperatureStatistics() {
        return new NavigationTemperatureStatistic();
    }

    public static NavigationSingleStatistic singleStatistic() {
        return new NavigationSingleStatistic();
    }

    public static NavigationImpressum impressum() {
        return new NavigationImpressum();
    }

    public static NavigationDatenschutz datenschutz() {
        return new NavigationDatenschutz();
    }

    /**
     * MainActivity is only the default target; Navigation.go may start a class named in shared
     * preferences instead.
     */
    public static class NavigationToMainActivity extends NavigationTo<MainActivity> {

        public NavigationToMainActivity() {
            super(MainActivity.class);
        }
    }

    public static class NavigationToChild extends NavigationTo<ChildrenActivity> {

        public NavigationToChild() {
            super(ChildrenActivity.class);
        }
    }

    public static class NavigationToMainTask extends NavigationTo<TaskMainActivity> {

        public NavigationToMainTask() {
            super(TaskMainActivity.class);
        }
    }

    public static class NavigationMainStatisticActivity extends NavigationTo<StatisticSelectionActivity> {

        public NavigationMainStatisticActivity() {
            super(StatisticSelectionActivity.class);
        }
    }

    public static class NavigationHistoryActivity extends NavigationTo<HistoryActivity> {

        public NavigationHistoryActivity() {
            super(HistoryActivity.class);
        }
    }

    public static class NavigationChildDiary extends NavigationTo<ChildDiaryActivity> {

        public NavigationChildDiary() {
            super(ChildDiaryActivity.class);
        }
    }

    public static class NavigationCropImage extends NavigationTo<CropImageActivity> {

        public NavigationCropImage() {
            super(CropImageActivity.class);
        }
    }

    public static class NavigationGallery extends NavigationTo<DummyActivity> {

        public NavigationGallery() {
            super(Intent.ACTION_GET_CONTENT, "image/*", "android.intent.category.OPENABLE");
        }
    }

    /**
     * Built with the image-capture action and an empty type and category, which go skips, so only
     * the action and any EXTRA_OUTPUT parameter reach the camera app.
     */
    public static class NavigationCamera extends NavigationTo<DummyActivity> {

        public NavigationCamera() {
            super("android.media.action.IMAGE_CAPTURE", "", "");
        }
    }

    public static class NavigationExport extends NavigationTo<ExportActivity> {

        public NavigationExport() {
            super(ExportActivity.class);
        }
    }

    public static class NavigationSettingSelection extends NavigationTo<SettingSelectionActivity> {

        public NavigationSettingSelection() {
            super(SettingSelectionActivity.class);
        }
    }

    /**
     * As with the main activity, Navigation.go may swap the started class for one named in shared
     * preferences.
     */
    public static class NavigationSettings extends NavigationTo<SettingsActivity> {

        public NavigationSettings() {
            super(SettingsActivity.class);
        }
    }

    public static class NavigationAlarms extends NavigationTo<ReminderActivity> {

        public NavigationAlarms() {
            super(ReminderActivity.class);
        }
    }

    public static class NavigationCommonStatistic extends NavigationTo<CommonStatisticActivity> {

        public NavigationCommonStatistic() {
            super(CommonStatisticActivity.class);
        }
    }

    public static class NavigationPercentileStatistic extends NavigationTo<PercentileStatisticActivity> {

        public NavigationPercentileStatistic() {
            super(PercentileStatisticActivity.class);
        }
    }

    public static class NavigationEatStatistic extends NavigationTo<EatStatisticActivity> {

        public NavigationEatStatistic() {
            super(EatStatisticActivity.class);
        }
    }

    public static class NavigationExpressStatistic extends NavigationTo<ExpressStatisticActivity> {

        public NavigationExpressStatistic() {
            super(ExpressStatisticActivity.class);
        }
    }

    public static class NavigationHygieneStatistic extends NavigationTo<HygieneStatisticActivity> {

        public NavigationHygieneStatistic() {
            super(HygieneStatisticActivity.class);
        }
    }

    /**
     * Returned by sleepStatistics and opens HealthStatisticActivity.
     */
    public static class NavigationSleepStatistic extends NavigationTo<HealthStatisticActivity> {

        public NavigationSleepStatistic() {
            super(HealthStatisticActivity.class);
        }
    }

    public static class NavigationPlayStatistic extends NavigationTo<PlayStatisticActivity> {

        public NavigationPlayStatistic() {
            super(PlayStatisticActivity.class);
        }
    }

    public static class NavigationTemperatureStatistic extends NavigationTo<TemperatureStatisticActivity> {

        public NavigationTemperatureStatistic() {
            super(TemperatureStatisticActivity.class);
        }
    }

    public static class NavigationSingleStatistic extends NavigationTo<SingleStatisticActivity> {

        public NavigationSingleStatistic() {
            super(SingleStatisticActivity.class);
        }
    }

    public static class NavigationImpressum extends NavigationTo<InfoActivity> {

        public NavigationImpressum() {
            super(InfoActivity.class);
        }
    }

    public static class NavigationDatenschutz extends NavigationTo<DatenschutzActivity> {

        public NavigationDatenschutz() {
            super(DatenschutzActivity.class);
        }
    }

    public static class NavigationTaskAlarm extends NavigationTo<ReminderActivity> {

        public NavigationTaskAlarm() {
            super(ReminderActivity.class);
        }
    }

    /**
     * Used only as a type argument for action-based destinations; it is never started, because
     * those destinations pass null as clazz.
     */
    private static class DummyActivity extends Activity {}
}
