/*
 * Base activity that applies the app language and routes the back button through a child-selection
 * fragment supplied by subclasses, which may be null. On API 24 and later the language is applied
 * to the context in attachBaseContext; earlier versions update the activity itself in onCreate.
 */
package de.quamerix.bcare.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionFragment;
import de.quamerix.bcare.utils.LanguageHelper;

public abstract class AbstractBaseActivity extends AppCompatActivity {

    public static final String VALUE = "YOUR_LICENSE_KEY_PART";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            LanguageHelper.updateLanguage(this);
        }
    }

    @Override
    public void onBackPressed() {
        // delegate is false only when a fragment exists and wants to handle up navigation.
        // Otherwise the system back runs, but not while the fragment reports a running animation,
        // so presses during an animation are dropped.
        boolean delegate = !(getChildSelectionBaseFragment() != null && getChildSelectionBaseFragment().isDelegateUpNavigation());

        if (!delegate) {
            getChildSelectionBaseFragment().doUpNavigation(true);
        } else if (getChildSelectionBaseFragment() == null || !getChildSelectionBaseFragment().isAnimationRunning()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.attachBaseContext(LanguageHelper.updateLanguage(base).getBaseContext());
        } else{
            super.attachBaseContext(base);
        }
    }

    protected abstract AbstractBaseChildSelectionFragment getChildSelectionBaseFragment();
}
