/*
 * Diary screen whose layout embeds the diary fragment. That fragment is returned as the
 * child-selection fragment the base activity works with.
 */
package de.quamerix.bcare.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.fragments.ChildDiaryFragment;
import de.quamerix.bcare.base.R;

public class ChildDiaryActivity extends AbstractBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_diary);
    }

    @Override
    protected ChildDiaryFragment getChildSelectionBaseFragment()
    {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_child_diary);
        // Gives null before setContentView has added the fragment, or when the layout holds a
        // different fragment type.
        return fragment instanceof ChildDiaryFragment ? (ChildDiaryFragment)fragment : null;
    }
}
