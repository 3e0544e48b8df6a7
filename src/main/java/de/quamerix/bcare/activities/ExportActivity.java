/*
 * Export screen built on the base activity. It shows the export layout and has no child-selection
 * fragment.
 */
package de.quamerix.bcare.activities;

import android.os.Bundle;

import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionFragment;
import de.quamerix.bcare.base.R;

public class ExportActivity extends AbstractBaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
    }

    @Override
    protected AbstractBaseChildSelectionFragment getChildSelectionBaseFragment()
    {
        // Null tells the base activity that this screen has no fragment to receive child
        // selection.
        return null;
    }   
}
