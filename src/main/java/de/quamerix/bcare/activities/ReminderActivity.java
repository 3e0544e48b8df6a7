/*
 * Hosts one reminder fragment chosen by the reminder type passed as an int extra: CHECKUP_REMINDER
 * gets a CheckupReminderFragment, and every other type a TaskReminderFragment. The fragment is
 * tagged "FRAGMENT_" plus the enum name. getChildSelectionBaseFragment uses the same tag to hand
 * the fragment to the base activity when it is a child selection fragment.
 */
package de.quamerix.bcare.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.quamerix.bcare.activities.constants.EReminderType;
import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionFragment;
import de.quamerix.bcare.activities.fragments.reminder.AbstractBaseReminderFragment;
import de.quamerix.bcare.activities.fragments.reminder.CheckupReminderFragment;
import de.quamerix.bcare.activities.fragments.reminder.TaskReminderFragment;
import de.quamerix.bcare.base.R;

/**
 * Shows alarm values on screen
 */
public class ReminderActivity extends AbstractBaseActivity
{
    public static final String FRAGMENT_PREFIX_TAG = "FRAGMENT_";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm);

        AbstractBaseReminderFragment fragment;
        // getExtras() returns null for an intent without extras, so the launching intent must
        // carry the alarm type extra.
        int intExtra = getIntent().getExtras().getInt("de.quamerix.bcare.activities.constants.alarm_type");
        EReminderType ereminderType = EReminderType.getType(intExtra);
        String fragmentTag = FRAGMENT_PREFIX_TAG + ereminderType.name();

        // check if fragment already exist
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment is added only when none with this tag exists, so after a recreation the
        // fragment restored by the FragmentManager is kept instead of being duplicated.
        if(fragmentManager.findFragmentByTag(fragmentTag) == null) {

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            switch(ereminderType) {
                // initialize general task dialog fragment
                case TASK_REMINDER:
                    fragment = new TaskReminderFragment();
                    break;

                // initialize checkup data fragment
                case CHECKUP_REMINDER:
                    fragment = new CheckupReminderFragment();
                    break;
                // Any other type also shows the general task reminder.
                default:
                    fragment = new TaskReminderFragment();
            }
            transaction.add(R.id.fragment_alarms, fragment, fragmentTag);
            transaction.commit();
        }
    }

    @Override
    protected AbstractBaseChildSelectionFragment getChildSelectionBaseFragment()
    {
        // get type of activity
        int intExtra = getIntent().getExtras().getInt("de.quamerix.bcare.activities.constants.alarm_type");
        // The tag is rebuilt from the intent exactly as in onCreate, so lookups find the fragment
        // added there.
        EReminderType ereminderType = EReminderType.getType(intExtra);
        Fragment fragment =
                getSupportFragmentManager().findFragmentByTag(FRAGMENT_PREFIX_TAG + ereminderType.name());
        // Returns null when no fragment carries the tag or when it is not a child selection
        // fragment.
        if(fragment instanceof AbstractBaseChildSelectionFragment) {
            return (AbstractBaseChildSelectionFragment) fragment;
        }
        else return null;
    }
}
