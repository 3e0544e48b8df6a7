package de.quamerix.bcare.payed.activities;

import de.quamerix.bcare.activities.fragments.settings.SettingsAboutFragment;
import de.quamerix.bcare.payed.activities.fragments.settings.SettingsCommonFragment;

/**
 * The settings activity of the payed app: the common settings add the widget refresh interval,
 * and the about page links to the app's store entry.
 */
public class SettingsActivity extends de.quamerix.bcare.activities.SettingsActivity {

    @Override
    protected SettingsCommonFragment getCommonSettingsFragment() {
        return new SettingsCommonFragment();
    }

    @Override
    protected SettingsAboutFragment getSettingsAboutFragment() {
        return new SettingsAboutFragment(MainActivity.MARKET_APP_URL, MainActivity.MARKET_WEBSITE_URL);
    }
}
