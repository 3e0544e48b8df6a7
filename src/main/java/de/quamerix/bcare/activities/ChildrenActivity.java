/*
 * Children list screen that resolves resources through LanguageHelper and hands the back key to
 * its embedded ChildrenFragment.
 */
package de.quamerix.bcare.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.quamerix.bcare.activities.fragments.ChildrenFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.LanguageHelper;

public class ChildrenActivity extends AppCompatActivity
{
    @Override
    protected void attachBaseContext(Context base)
    {
        super.attachBaseContext(LanguageHelper.updateLanguage(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_children);
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is never called, so back only moves up within the fragment. If the
        // fragment is missing, back does nothing.
        ChildrenFragment fragment = (ChildrenFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_children);
        
        if(fragment != null)
        {
            fragment.doUpNavigation();
        }
    }   
}
