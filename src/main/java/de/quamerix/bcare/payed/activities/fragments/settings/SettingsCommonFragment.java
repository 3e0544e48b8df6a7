/*
 * Adds a widget refresh interval to the shared common settings screen. On creation it shows the
 * widget section, loads the stored interval in minutes into an input with a bounds filter, and
 * fills the section's help text. On pause it has SingleWidgetProvider re-arm its refresh alarm, so
 * a changed interval takes effect.
 */
package de.quamerix.bcare.payed.activities.fragments.settings;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.quamerix.bcare.R;
import de.quamerix.bcare.dialogs.input.MinMaxIntegerInputFilter;
import de.quamerix.bcare.payed.widget.provider.SingleWidgetProvider;
import de.quamerix.bcare.utils.GuiViewUtils;

public class SettingsCommonFragment extends de.quamerix.bcare.activities.fragments.settings.SettingsCommonFragment
{
    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        
        final View widgetUpdateLayout = this.getActivity().findViewById(R.id.commonSettingsWidgetUpdateLayout);
        widgetUpdateLayout.setVisibility(View.VISIBLE);
        
        EditText widgetUpdateInput = (EditText) this.getActivity().findViewById(R.id.commonSettingsWidgetUpdateTime);
        // SingleWidgetProvider reads the same key with the same default of 15 when it schedules
        // its alarm.
        widgetUpdateInput.setText(String.valueOf(this.sharedPreferences.getInt("USER_SETTING_WIDGET_UPDATE_TIME", 15)));
        InputFilter[] timeFilter = new InputFilter[1];
        // The bounds are 1 and 1440, which is 24 × 60, so they span one minute to one day.
        timeFilter[0] = new MinMaxIntegerInputFilter(1, 1440);
        widgetUpdateInput.setFilters(timeFilter);
        
        TextView tmp = (TextView) this.getActivity().findViewById(R.id.commonSettingsWidgetUpdateText);
        tmp.setText(GuiViewUtils.fromHtml(R.string.settings_text_widget_update_time, this.getActivity()));
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        SingleWidgetProvider.updateAlarmManager(this.getActivity());
    }
}
