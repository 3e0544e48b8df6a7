/*
 * Shows the statistic selection screen by inflating its layout when created, and gives the base
 * activity no child selection fragment.
 */
package de.quamerix.bcare.activities;

import android.os.Bundle;

import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionFragment;
import de.quamerix.bcare.base.R;

/**
 * The activity for showing statistic selection items.
 */
public class StatisticSelectionActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity's onCreate must run first, because Android throws an exception if an
        // activity skips super.onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_selection);
    }

    @Override
    protected AbstractBaseChildSelectionFragment getChildSelectionBaseFragment() {
        return null; // no child selection fragment
    }
}
