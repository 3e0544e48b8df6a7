/*
 * Runs navigation as a fluent builder. navigateFrom wraps the calling activity or fragment in a
 * Navigation, and to attaches a NavigationTo that describes the destination and its parameters.
 * Optional calls then add intent flags or a request code, and go builds and fires the Intent.
 * Navigation and its NavigationTo point at each other, so go can be called on either one. For
 * MainActivity and SettingsActivity, the class actually started can be replaced by a class name
 * stored in default shared preferences.
 */
package de.quamerix.bcare.services.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import de.quamerix.bcare.activities.MainActivity;
import de.quamerix.bcare.activities.SettingsActivity;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

public class NavigationService {

    public static Navigation navigateFrom(final FragmentActivity activity) {
        return new Navigation(activity);
    }

    public static Navigation navigateFrom(final Fragment fragment) {
        return new Navigation(fragment);
    }

    public static class Navigation { // NOSONAR

        private NavigationTo<? extends Activity> mNavigationTo; // NOSONAR
        private Integer mRequestCode; // NOSONAR

        private final Activity activity;
        private Fragment fragment;
        /**
         * Stays null until the first addFlag, so go leaves the Intent's flags untouched when no
         * flag method was called.
         */
        private Integer flags;

        /**
         * The fragment has to be attached here, because the activity captured now is what go uses
         * to build the Intent and the FileProvider URIs.
         */
        public Navigation(final Fragment fragment) {
            this.fragment = fragment;
            activity = fragment.getActivity();
        }

        public Navigation(final Activity activity) {
            this.activity = activity;
        }

        /**
         * Returns the argument's own type so destination-specific methods stay callable, and links
         * the destination back to this Navigation so its own go works.
         */
        public <T extends NavigationTo<? extends Activity>> T to(@NonNull final T navigationTo) {
            mNavigationTo = navigationTo;
            navigationTo.setNavigation(this);
            return navigationTo;
        }

        /**
         * Flags from different calls are ORed together; clearingBackStack followed by
         * setSingleActivity yields CLEAR_TOP | SINGLE_TOP | NEW_TASK | CLEAR_TASK.
         */
        public Navigation clearingBackStack() {
            addFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            addFlag(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return this;
        }

        public Navigation setSingleActivity() {
            this.addFlag(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.addFlag(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            return this;
        }

        /**
         * When set, go uses startActivityForResult, so the result comes back to whichever fragment
         * or activity started the navigation.
         */
        public Navigation withRequestCode(final int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        /**
         * Precondition: to must have been called first, since every branch reads mNavigationTo.
         */
        public void go() {

            final Intent i;
            // An explicit class wins over a URI, and a URI wins over a bare action; the
            // NavigationTo constructors set either a class or an action, never both.
            if (mNavigationTo.getDestinationClass() != null) {

                Class<?> destinationClass = mNavigationTo.getDestinationClass();
                if (mNavigationTo.getDestinationClass().equals(MainActivity.class)) {
                    destinationClass = getMainActivity(activity);
                } else if (mNavigationTo.getDestinationClass().equals(SettingsActivity.class)) {
                    destinationClass = getSettingsActivity(activity);
                }

                i = new Intent(activity, destinationClass);
            } else if (mNavigationTo.getDestinationUri() != null) {
                i = new Intent(mNavigationTo.getAction(), mNavigationTo.getDestinationUri());
            } else {
                i = new Intent(mNavigationTo.getAction());
            }

            // setFlags replaces all flags, so it runs before the parameter loop; the grant flags
            // added there with addFlags therefore survive.
            if (flags != null) {
                i.setFlags(flags);
            }

            // Empty strings are skipped, which is how the camera destination, built with an empty
            // type and category, ends up with only its action.
            if (StringUtils.isNotEmpty(mNavigationTo.getType())) {
                i.setType(mNavigationTo.getType());
            }

            if (StringUtils.isNotEmpty(mNavigationTo.getCategory())) {
                i.addCategory(mNavigationTo.getCategory());
            }

            for (NavigationParameter param : mNavigationTo.getParameters()) {
                // The key is compared as a literal and has to stay equal to the one
                // NavigationParameter.fileUri uses; otherwise the URI would fall through to the
                // else branch as an ordinary extra.
                if (param.getKey().equals("de.quamerix.bcare.activities.constants.file_uri")) {

                    final File file = new File(((Uri)param.getValue()).getPath());

                    // content URIs (e.g. from the gallery) are used as they are
                    if ("content".equals(((Uri) param.getValue()).getScheme())) {
                        i.setData((Uri)param.getValue());
                    } else {
                        // Other schemes are treated as a local file path and wrapped in a content
                        // URI using the authority of the package name plus ".provider".
                        final Uri fileUri = FileProvider.getUriForFile(
                                activity,
                                activity.getApplicationContext().getPackageName() + ".provider",
                                file);
                        i.setData(fileUri);
                    }
                } else if (param.getKey().equals(MediaStore.EXTRA_OUTPUT)) {
                    final Bundle bundle = new Bundle(1);
                    bundle.putParcelable(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                            activity,
                            activity.getApplicationContext().getPackageName() + ".provider",
                            new File(((Uri) param.getValue()).getPath())));

                    i.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    i.putExtras(bundle);
                } else {
                    i.putExtras(param.getBundle());
                }
            }
            // Only a missing handler is caught; it is logged with the action and the navigation is
            // skipped, while other exceptions propagate.
            try {
                if (fragment != null) {
                    if (mRequestCode != null) {
                        fragment.startActivityForResult(i, mRequestCode);
                    } else {
                        fragment.startActivity(i);
                    }
                } else {
                    if (mRequestCode != null) {
                        activity.startActivityForResult(i, mRequestCode);
                    } else {
                        activity.startActivity(i);
                    }
                }
            } catch (ActivityNotFoundException e) {
                Log.e("BCARE", "Error during navigate to " + i.getAction() + ".", e);
            }
        }

        private void addFlag(final int flag) {
            if (flags == null) {
                flags = flag;
            } else {
                flags |= flag;
            }
        }
    }

    /**
     * Falls back to MainActivity when the preference is absent or names a class that cannot be
     * loaded.
     */
    public static Class<?> getMainActivity(final Context context) {
        Class<?> target = MainActivity.class;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("MAIN_ACTIVITY_CLASS")) {
            try {
                target = Class.forName(prefs.getString("MAIN_ACTIVITY_CLASS", ""));
            } catch (ClassNotFoundException e) {
                Log.e("BCARE", "Couldn't load passed class " + prefs.getString("MAIN_ACTIVITY_CLASS", ""), e);
            }
        }
        return target;
    }

    /**
     * Same lookup as getMainActivity, with its own preference key and SettingsActivity as the
     * fallback.
     */
    public static Class<?> getSettingsActivity(final Context context) {
        Class<?> target = SettingsActivity.class;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (prefs.contains("SETTINGS_ACTIVITY_CLASS")) {
            try {
                target = Class.forName(prefs.getString("SETTINGS_ACTIVITY_CLASS", ""));
            } catch (ClassNotFoundException e) {
                Log.e("BCARE", "Couldn't load passed class " + prefs.getString("SETTINGS_ACTIVITY_CLASS", ""), e);
            }
        }
        return target;
    }
}
