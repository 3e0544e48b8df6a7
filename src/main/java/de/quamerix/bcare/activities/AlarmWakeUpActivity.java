/*
 * Plain screen that shows the alarm wake-up layout and resolves resources through the context from
 * LanguageHelper. On back, it recreates the main activity with its parent stack before finishing
 * itself, so the user lands in the app instead of leaving it.
 */
package de.quamerix.bcare.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.TaskStackBuilder;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.services.navigation.NavigationService;
import de.quamerix.bcare.utils.LanguageHelper;

public class AlarmWakeUpActivity extends AppCompatActivity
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
        setContentView(R.layout.activity_alarm_wakeup);
    }

    @Override
    public void onBackPressed()
    {
        Class<?> mainActivity = NavigationService.getMainActivity(this);
        
        TaskStackBuilder builder = TaskStackBuilder.create(this);
        // The main activity's declared parent activities come first, so back from the main screen
        // follows that hierarchy.
        builder.addParentStack(mainActivity);
        builder.addNextIntent(new Intent(this, mainActivity));
        builder.startActivities();
        
        // Runs after startActivities, so the new stack is already started when this activity
        // finishes.
        super.onBackPressed();
    }
}
