/*
 * Supplies the licenses settings screen: it inflates a fixed layout and answers the base
 * fragment's title and impressum-button queries, reading or storing no preferences.
 */
package de.quamerix.bcare.activities.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.quamerix.bcare.activities.fragments.AbstractBaseFragment;
import de.quamerix.bcare.base.R;

/**
 * Fragment implementation of settings licenses view. Show licenses used in this application.
 */
public class SettingsLicensesFragment extends AbstractBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = null;

        fragmentView = inflater.inflate(R.layout.fragment_settings_licenses, container, false);

        return fragmentView;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.settings_text_categorie_licenses_title;
    }

    @Override
    protected boolean isShowImpressumButton() {
        // False is returned here, as on the other settings screens in this package.
        return false;
    }
}
