package de.quamerix.bcare.payed.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import androidx.fragment.app.FragmentManager;

import de.quamerix.bcare.activities.fragments.FirstStartFragment;
import de.quamerix.bcare.activities.fragments.MainSelectionFragment;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.services.ServiceChild;

import static de.quamerix.bcare.activities.MainActivity.FRAGMENT_PREFIX_TAG_MAIN_SELECTION;
import static de.quamerix.bcare.activities.MainActivity.FRAGMENT_PREFIX_TAG_WELCOME;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private FragmentManager launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller.get().getSupportFragmentManager();
    }

    @Test
    public void emptyDatabaseShowsWelcomeScreen() {
        FragmentManager fragments = launch();
        assertTrue(fragments.findFragmentByTag(FRAGMENT_PREFIX_TAG_WELCOME) instanceof FirstStartFragment);
        assertNull(fragments.findFragmentByTag(FRAGMENT_PREFIX_TAG_MAIN_SELECTION));
    }

    @Test
    public void storedChildShowsMainMenu() {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.MONTH, -3);
        assertTrue(new ServiceChild(RuntimeEnvironment.getApplication())
                .saveChild(new Child("Miller", "Anna", birthday, false), null));

        FragmentManager fragments = launch();
        assertTrue(fragments.findFragmentByTag(FRAGMENT_PREFIX_TAG_MAIN_SELECTION) instanceof MainSelectionFragment);
        assertNull(fragments.findFragmentByTag(FRAGMENT_PREFIX_TAG_WELCOME));
    }
}
