/*
 * Asks for a temperature with decimal scale 1 and shows the unit GuiViewUtils reports. The upper
 * limit comes from the unit system saved in the default preferences, and the confirmed value is
 * handed to the target fragment if it is a HealthFragment.
 */
package de.quamerix.bcare.dialogs.input;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.fragments.settings.SettingsUnitsFragment;
import de.quamerix.bcare.activities.fragments.tasks.HealthFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.GuiViewUtils;

/**
 * Temperature input dialog.
 */
public class TemperatureInputDialog extends DecimalInputDialog {

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitle() {
        return R.string.text_medicine_temperature;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getNumberUnitName() {
        return GuiViewUtils.getTemperatureUnit(getActivity());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IMinMaxInputFilter getMinMaxInputFilter() {
        // Accepts 0 up to 50 Celsius, in the unit GuiViewUtils reports: 122 Fahrenheit or 323 Kelvin.
        int unit = PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt("USER_SETTING_UNIT_TEMPERATURE_TYPE", SettingsUnitsFragment.EUnitType.METRIC.getId());
        // The id is read with METRIC as its default, so an unset preference caps the entry at 50.
        // A stored US id caps it at 122, so 98.6 passes and 130 is rejected, and any other id
        // falls through to 323. The minimum is 0 in every case.
        return new MinMaxDoubleInputFilter(unit == SettingsUnitsFragment.EUnitType.METRIC.getId() ? 50
                : unit == SettingsUnitsFragment.EUnitType.US.getId() ? 122 : 323);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {
        return new DecimalInputDialogOkButtonOnClickListener() {

            @Override
            public boolean onClick(final double temperature) {

                final Fragment fragment;

                fragment = getTargetFragment();
                if (fragment instanceof HealthFragment) {
                    ((HealthFragment) fragment).setTemperature(temperature);
                }

                // Always returns true; when the target is null or is another kind of fragment, the
                // temperature is not stored anywhere.
                return true;
            }
        };
    }

    @Override
    protected int getDecimalScale() {
        return 1;
    }
}
