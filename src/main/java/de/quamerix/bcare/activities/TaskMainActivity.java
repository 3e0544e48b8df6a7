package de.quamerix.bcare.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.activities.fragments.tasks.AbstractBaseTaskFragment;
import de.quamerix.bcare.activities.fragments.tasks.EatFragment;
import de.quamerix.bcare.activities.fragments.tasks.ExpressBreastMilkFragment;
import de.quamerix.bcare.activities.fragments.tasks.HealthFragment;
import de.quamerix.bcare.activities.fragments.tasks.HygieneFragment;
import de.quamerix.bcare.activities.fragments.tasks.PlayFragment;
import de.quamerix.bcare.base.R;

/**
 * The activity for adding tasks. Dependent on the selection the
 * corresponding fragment is displayed.
 */
public class TaskMainActivity extends AbstractBaseActivity {

    /**
     * The fragments tag prefix for finding them again.
     */
    public static final String FRAGMENT_PREFIX_TAG = "FRAGMENT_";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_task);

        // A fragment restored after recreation is found by its tag and reused. A new one is added
        // only when none exists.
        updateFragment();
    }

    /**
     * Updates the fragment. The fragment will be displayed in dependency of the task type.
     * If the fragment already exists, never will be created a new one.
     */
    private void updateFragment() {

        Bundle extras = getIntent().getExtras();
        // The same rule as in the settings activity applies: an unknown task type id gives null,
        // and type.name() then throws.
        ETaskType type = ETaskType.getType(extras.getInt("de.quamerix.bcare.activities.constants.task_type"));
        String fragmentTag = FRAGMENT_PREFIX_TAG + type.name();

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

        // attach fragment if it doesn't exists
        if (fragment == null) {

            FragmentTransaction ft = fragmentManager.beginTransaction();

            switch (type) {
                case EAT:
                    fragment = new EatFragment();
                    break;
                case EXPRESS_BREAST_MILK:
                    fragment = new ExpressBreastMilkFragment();
                    break;
                case HYGIENE:
                    fragment = new HygieneFragment();
                    break;
                case HEALTH:
                    fragment = new HealthFragment();
                    break;
                case PLAY:
                    fragment = new PlayFragment();
                    break;
                default:
                    fragment = new EatFragment();
                    break;
            }

            ft.add(R.id.fragment_base_task, fragment, fragmentTag);
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {

        // Back goes to the task fragment only when it asks to handle up navigation and no
        // animation is running. Otherwise the activity's normal back handling runs.
        boolean doFinish = true;

        // tell the current fragment that the back button was pressed
        if (getChildSelectionBaseFragment() != null && !getChildSelectionBaseFragment().isAnimationRunning()) {

            AbstractBaseTaskFragment<?, ?> fragment = getChildSelectionBaseFragment();

            // check if the current fragment wants to handle the up navigation itself
            if (fragment.isDelegateUpNavigation()) {
                getChildSelectionBaseFragment().doUpNavigation(true);
                doFinish = false;
            }
        }

        // do normal onBackPressed action
        if (doFinish) {
            super.onBackPressed();
        }
    }

    @Override
    protected AbstractBaseTaskFragment<?, ?> getChildSelectionBaseFragment() {

        // The fragment is looked up by the intent's task type on every call, not cached. This
        // gives null before it is attached or when the tag holds another fragment class.
        Bundle extras = getIntent().getExtras();
        ETaskType type = ETaskType.getType(extras.getInt("de.quamerix.bcare.activities.constants.task_type"));
        String fragmentTag = FRAGMENT_PREFIX_TAG + type.name();

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);

        if (fragment instanceof AbstractBaseTaskFragment) {
            return (AbstractBaseTaskFragment) fragment;
        } else {
            return null;
        }
    }
}
