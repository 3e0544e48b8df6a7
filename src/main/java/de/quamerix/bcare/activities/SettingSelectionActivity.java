/*
 * Shows the settings selection layout, and returns null from getChildSelectionBaseFragment to
 * report that it has no child selection fragment.
 */
package de.quamerix.bcare.activities;

import android.os.Bundle;

import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionFragment;
import de.quamerix.bcare.base.R;

/**
 * Shows the selection of settings.
 */
public class SettingSelectionActivity extends AbstractBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_selection);
    }

    @Override
    protected AbstractBaseChildSelectionFragment getChildSelectionBaseFragment()
    {
        return null;
    }
}
