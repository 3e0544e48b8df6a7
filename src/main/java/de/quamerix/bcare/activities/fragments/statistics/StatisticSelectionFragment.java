/*
 * Shows a grid of tiles, each opening one statistics screen for the selected child. onCreateView
 * inflates the layout, and onActivityCreated attaches click listeners once the views can be found
 * through the activity. onResume resizes the rows and tiles after a layout pass so their height
 * matches the measured width of the common tile. Each click reads the selected child at that
 * moment and passes its id to the navigation builder, so the fragment keeps no child state of its
 * own.
 */
package de.quamerix.bcare.activities.fragments.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.services.navigation.NavigationParameter;
import de.quamerix.bcare.services.navigation.NavigationService;
import de.quamerix.bcare.services.navigation.NavigationTo;

/**
 * This fragment provides buttons to navigate to different statistics
 */
public class StatisticSelectionFragment extends AbstractBaseChildSelectionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Retaining the instance keeps this fragment object across configuration changes, while
        // its view is inflated anew each time.
        this.setRetainInstance(true);
        // attachToRoot is false because the fragment's container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_statistic_selection, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        this.setRetainInstance(true);

        // Listeners are attached here rather than in onCreateView because the lookup goes through
        // the activity, which finds these ids only after the fragment's view has been added to it.
        this.initButtons(this.getActivity());
    }

    @Override
    public void onResume() {

        super.onResume();

        // A listener is registered on every resume; each removes itself after the pass that
        // resizes the tiles, so resumes do not pile up listeners once layout has run.
        View firstRow = this.getView().findViewById(R.id.statisticChoiceLayoutRow1);
        ViewTreeObserver observer = firstRow.getViewTreeObserver();

        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The express tile serves as a check that the fragment still has its full view
                // when the pass fires; if the view is gone or lacks that tile, nothing is resized
                // and the listener stays for the next pass.
                if (StatisticSelectionFragment.this.getView() != null && StatisticSelectionFragment.this.getView().findViewById(R.id.statisticChoiceLayoutExpress) != null) {
                    // The width of the common tile becomes the height of every row, making the
                    // tiles square; for a 300 px wide tile each row is set to 300 px tall.
                    int newSize = StatisticSelectionFragment.this.getView().findViewById(R.id.statisticChoiceLayoutCommon).getWidth();

                    View firstRow = StatisticSelectionFragment.this.getView().findViewById(R.id.statisticChoiceLayoutRow1);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstRow.getLayoutParams();

                    // A new params object keeps the row's width but replaces its height, dropping
                    // any margins or weight the layout file gave it.
                    LinearLayout.LayoutParams changedParams = new LinearLayout.LayoutParams(params.width, newSize);

                    firstRow.setLayoutParams(changedParams);

                    // Removed before the remaining changes, so the layout passes they cause do not
                    // run this block again.
                    firstRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // 16 dp converted to pixels; at a density of 2.0 this is 32 px, the gap
                    // between rows and between tiles in a row.
                    int defaultMargin = (int) (16 * StatisticSelectionFragment.this.getActivity().getResources().getDisplayMetrics().density);

                    View secondRow = StatisticSelectionFragment.this.getView().findViewById(R.id.statisticChoiceLayoutRow2);
                    LinearLayout.LayoutParams secondParams = (LinearLayout.LayoutParams) secondRow.getLayoutParams();
                    LinearLayout.LayoutParams changedSecondParams = new LinearLayout.LayoutParams(secondParams.width, newSize);
                    changedSecondParams.topMargin = defaultMargin;
                    secondRow.setLayoutParams(changedSecondParams);

                    // Row three receives the very same params object as row two, so both get the
                    // same height and top margin, and a later change to that object would affect
                    // both rows.
                    StatisticSelectionFragment.this.getView().findViewById(R.id.statisticChoiceLayoutRow3).setLayoutParams(changedSecondParams);

                    View forthButton = StatisticSelectionFragment.this.getView().findViewById(R.id.statisticChoiceLayoutPlay);
                    // The play tile is sized newSize on both axes with weight 1, so it shares its
                    // row's remaining space with its sibling.
                    LinearLayout.LayoutParams forthParams = new LinearLayout.LayoutParams(newSize, newSize);
                    forthParams.weight = 1;
                    forthButton.setLayoutParams(forthParams);

                    View fifthButton = StatisticSelectionFragment.this.getView().findViewById(R.id.statisticChoiceLayoutTemperature);
                    LinearLayout.LayoutParams fifthParams = new LinearLayout.LayoutParams(newSize, newSize);
                    fifthParams.weight = 1;
                    // Only the second tile in the row gets a left margin, giving one gap between
                    // the two tiles.
                    fifthParams.leftMargin = defaultMargin;
                    fifthButton.setLayoutParams(fifthParams);

                    View sixthButton = StatisticSelectionFragment.this.getView().findViewById(R.id.statisticChoiceLayoutPlaceholder1);

                    // The placeholder tile is optional in the layout; when present it shares the
                    // temperature tile's params object, margin included.
                    if (sixthButton != null) {
                        sixthButton.setLayoutParams(fifthParams);
                    }
                }
            }
        });
    }

    @Override
    protected int getToolbarTitleResourceId() {
        return R.string.menu_statictics;
    }

    @Override
    public int getToolbarColorResourceId() {
        return R.color.color_statistic;
    }

    @Override
    protected int getStatusBarColorResourceId() {
        return R.color.color_statusbar_statistic;
    }

    @Override
    public boolean isDelegateUpNavigation() {
        return false;
    }

    @Override
    public boolean isAnimationRunning() {
        return false;
    }

    /**
     * Nothing needs refreshing on a child change, since every click listener asks for the selected
     * child only when it fires.
     */
    @Override
    public void updateChildSelectionChanged(Child child) {
    }

    /**
     * Each of the eight tiles gets a listener that opens one statistics target with the selected
     * child's id as a parameter; all these ids must be present in the activity's view tree when
     * this runs.
     */
    private void initButtons(Activity activity) {

        activity.findViewById(R.id.statisticChoiceLayoutCommon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NavigationService.navigateFrom(StatisticSelectionFragment.this).to(NavigationTo.commonStatistics()).add(NavigationParameter.childId(StatisticSelectionFragment.this.getSelectedChild().getId())).go();
            }
        });

        activity.findViewById(R.id.statisticChoiceLayoutGrowth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NavigationService.navigateFrom(StatisticSelectionFragment.this).to(NavigationTo.percentileStatistics()).add(NavigationParameter.childId(StatisticSelectionFragment.this.getSelectedChild().getId())).go();
            }
        });

        activity.findViewById(R.id.statisticChoiceLayoutEat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationService.navigateFrom(StatisticSelectionFragment.this).to(NavigationTo.eatStatistics()).add(NavigationParameter.childId(StatisticSelectionFragment.this.getSelectedChild().getId())).go();
            }
        });

        activity.findViewById(R.id.statisticChoiceLayoutExpress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NavigationService.navigateFrom(StatisticSelectionFragment.this).to(NavigationTo.expressStatistics()).add(NavigationParameter.childId(StatisticSelectionFragment.this.getSelectedChild().getId())).go();
            }
        });

        activity.findViewById(R.id.statisticChoiceLayoutChangeDiaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NavigationService.navigateFrom(StatisticSelectionFragment.this).to(NavigationTo.hygieneStatistics()).add(NavigationParameter.childId(StatisticSelectionFragment.this.getSelectedChild().getId())).go();
            }
        });

        activity.findViewById(R.id.statisticChoiceLayoutHealth).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The health tile opens the sleep statistics target.
                NavigationService.navigateFrom(StatisticSelectionFragment.this).to(NavigationTo.sleepStatistics()).add(NavigationParameter.childId(StatisticSelectionFragment.this.getSelectedChild().getId())).go();
            }
        });

        activity.findViewById(R.id.statisticChoiceLayoutPlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NavigationService.navigateFrom(StatisticSelectionFragment.this).to(NavigationTo.playStatistics()).add(NavigationParameter.childId(StatisticSelectionFragment.this.getSelectedChild().getId())).go();
            }
        });

        activity.findViewById(R.id.statisticChoiceLayoutTemperature).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                NavigationService.navigateFrom(StatisticSelectionFragment.this).to(NavigationTo.temperatureStatistics()).add(NavigationParameter.childId(StatisticSelectionFragment.this.getSelectedChild().getId())).go();
            }
        });
    }
}
