/*
 * Shows the temperature statistic as a tab activity with one page, the temperature fragment, and
 * hides the sliding tab strip after the base setup. The page label and the toolbar title come from
 * the same string resource.
 */
package de.quamerix.bcare.activities.statistics;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import de.quamerix.bcare.activities.FragmentPageData;
import de.quamerix.bcare.activities.fragments.statistics.AbstractBaseStatisticFragment;
import de.quamerix.bcare.activities.fragments.statistics.health.TemperatureStatisticFragment;
import de.quamerix.bcare.base.R;

public class TemperatureStatisticActivity extends BaseStatisticTabActivity {

    @Override
    protected void initAfterSetContentView(Bundle savedInstanceState) {
        super.initAfterSetContentView(savedInstanceState);
        findViewById(R.id.toolbarSlidingTabs).setVisibility(View.GONE);
    }

    @Override
    protected SparseArray<FragmentPageData<? extends AbstractBaseStatisticFragment>> getFragments() {
        SparseArray<FragmentPageData<? extends AbstractBaseStatisticFragment>> fragments = new SparseArray<>();

        // Key 0 is the only page, so the tab strip hidden above would have nothing to switch
        // between.
        fragments.put(0, new FragmentPageData<>(TemperatureStatisticFragment.class, getString(R.string.text_medicine_temperature)));
        return fragments;
    }

    @Override
    protected int getToolbarTitleResourceId() {
        return R.string.text_medicine_temperature;
    }

    @Override
    protected AbstractActivityViewHandler getActivityViewHandler(Bundle savedInstanceState) {
        return new TabActivityViewHandler(this, true, savedInstanceState);
    }
}
