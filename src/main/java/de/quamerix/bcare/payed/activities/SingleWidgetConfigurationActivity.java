/*
 * Activity that only inflates the single-task widget configuration layout; it offers no child
 * selection fragment.
 */
package de.quamerix.bcare.payed.activities;

import android.os.Bundle;

import de.quamerix.bcare.R;
import de.quamerix.bcare.activities.AbstractBaseActivity;
import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionFragment;

public class SingleWidgetConfigurationActivity extends AbstractBaseActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_widget_single_configuration);
    }

    @Override
    protected AbstractBaseChildSelectionFragment getChildSelectionBaseFragment() {
        // Returning null means this screen supplies no base child selection fragment.
        return null;
    }
}
