package de.quamerix.bcare.activities;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionFragment;
import de.quamerix.bcare.activities.fragments.settings.SettingsAboutFragment;
import de.quamerix.bcare.activities.fragments.settings.SettingsActivitiesFragment;
import de.quamerix.bcare.activities.fragments.settings.SettingsBackupFragment;
import de.quamerix.bcare.activities.fragments.settings.SettingsCommonFragment;
import de.quamerix.bcare.activities.fragments.settings.SettingsLicensesFragment;
import de.quamerix.bcare.activities.fragments.settings.SettingsUnitsFragment;
import de.quamerix.bcare.base.R;

/**
 * The activity for all settings.
 * <p/>
 * It provides a view which is used for setting all possible options
 * for the application.
 */
public class SettingsActivity extends AbstractBaseActivity {

    /**
     * The fragments tag prefix for finding them again.
     */
    public static final String FRAGMENT_PREFIX_TAG = "FRAGMENT_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // get type and fragment tag
        Bundle extras = getIntent().getExtras();
        // The intent must carry extras with one of the ESettingsType ids. getType returns null for
        // any other id, and type.name() on the next line then throws a NullPointerException.
        ESettingsType type = ESettingsType.getType(extras.getInt("de.quamerix.bcare.activities.constants.settings_type"));
        // Each settings type gets its own tag, for example "FRAGMENT_BACKUP", so the fragment can
        // be found again after the activity is recreated.
        String fragmentTag = FRAGMENT_PREFIX_TAG + type.name();

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

        // After recreation the fragment manager restores the earlier fragment under the same tag.
        // Adding one only when none is found keeps a second copy out of the container.
        if (fragment == null) {

            FragmentTransaction ft = fragmentManager.beginTransaction();

            switch (type) {
                case COMMON:
                    // The common and about fragments come from overridable factory methods, so
                    // subclasses can substitute their own versions.
                    fragment = getCommonSettingsFragment();
                    break;
                case ACTIVITIES:
                    fragment = new SettingsActivitiesFragment();
                    break;
                case UNITS:
                    fragment = new SettingsUnitsFragment();
                    break;
                case BACKUP:
                    fragment = new SettingsBackupFragment();
                    break;
                case ABOUT:
                    fragment = getSettingsAboutFragment();
                    break;
                case LICENSES:
                    fragment = new SettingsLicensesFragment();
                    break;
                default:
                    fragment = getCommonSettingsFragment();
                    break;
            }

            ft.add(R.id.fragment_settings, fragment, fragmentTag);
            ft.commit();
        }
    }

    /**
     * Factory method for settings common fragment.
     * Can be overridden by sub classes to create another version of the fragment.
     *
     * @return an instance of {@code SettingsCommonFragment}
     */
    protected SettingsCommonFragment getCommonSettingsFragment() {
        return new SettingsCommonFragment();
    }

    /**
     * Factory method for settings about fragment.
     * Can be overridden by sub classes to create another version of the fragment.
     *
     * @return an instance of {@code SettingsAboutFragment}
     */
    protected SettingsAboutFragment getSettingsAboutFragment() {
        return new SettingsAboutFragment("", "");
    }

    @Override
    protected AbstractBaseChildSelectionFragment getChildSelectionBaseFragment() {
        return null; // no child fragment
    }

    /**
     * The settings types available in the application.
     */
    public enum ESettingsType {

        /**
         * Common settings are displayed.
         */
        COMMON(1),

        /**
         * Backup options are displayed.
         */
        BACKUP(2),

        /**
         * About data is displayed.
         */
        ABOUT(3),

        /**
         * Licenses data is displayed.
         */
        LICENSES(4),

        /**
         * Units settings are displayed.
         */
        UNITS(5),

        /**
         * Activity settings are displayed.
         */
        ACTIVITIES(6);

        /**
         * Maps each numeric id to its constant. It is filled once in the static block below and
         * read by getType.
         */
        private static SparseArray<ESettingsType> types = new SparseArray<ESettingsType>();
        private int id;

        static {
            for (ESettingsType type : values()) {
                // A second constant with an already used id would make getType ambiguous, so
                // initialising the enum fails instead.
                if (types.get(type.id) != null) {
                    throw new IllegalArgumentException("Id for ETaskType already set for " + type + "!");
                }
                types.put(type.id, type);
            }
        }

        /**
         * Constructor of the ESettingsType enumeration.
         *
         * @param id the id of the settings type
         */
        private ESettingsType(int id) {
            this.id = id;
        }

        /**
         * For getting the id of the settings type.
         *
         * @return the id of the settings type
         */
        public int getId() {
            return id;
        }

        /**
         * For getting the settings type for the given id.
         *
         * @param id the id to retrieve the settings type for
         * @return the settings type for the given id
         */
        public static ESettingsType getType(int id) {
            return types.get(id);
        }
    }
}
