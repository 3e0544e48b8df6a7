/*
 * Lets the user pick units for volume, height, weight and temperature, and a diaper size type,
 * each as a radio group backed by one int key in the default SharedPreferences. onActivityCreated
 * reads each stored id, checks the matching button, and only then installs a listener that writes
 * the id of the newly checked button with apply(). Because the initial check runs before the
 * listener exists, opening the screen writes nothing. EUnitType supplies the ids stored for units,
 * and the temperature group reuses them: METRIC for Celsius, US for Fahrenheit and IMPERIAL for
 * Kelvin.
 */
package de.quamerix.bcare.activities.fragments.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import de.quamerix.bcare.activities.fragments.AbstractBaseFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.DiaperSizesMappings;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment implementation of settings units view.
 */
public class SettingsUnitsFragment extends AbstractBaseFragment {

    /**
     * Assigned in onActivityCreated; each radio listener checks it for null before writing.
     */
    private SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = null;

        // The layout is not attached here; later lookups go through getActivity().findViewById,
        // which finds these views only after this view has joined the activity's hierarchy, as it
        // has by onActivityCreated.
        fragmentView = inflater.inflate(R.layout.fragment_settings_units, container, false);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get shared preferences
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // -----------------------------------------------------------------------------------
        // set volume units settings
        // -----------------------------------------------------------------------------------
        {
            RadioButton metricVolume = (RadioButton) getActivity().findViewById(R.id.unitSettingsVolumeRadioMl);
            // Labels are built at runtime by joining two unit string resources with a slash, so
            // they follow the current language.
            metricVolume.setText(getString(R.string.text_amount_unit_l) + "/" + getString(R.string.text_amount_unit_ml));

            RadioButton imperialVolume = (RadioButton) getActivity().findViewById(R.id.unitSettingsVolumeRadioOz);
            // The imperial and US buttons share both unit strings and differ only in the bracketed
            // suffix.
            imperialVolume.setText(getString(R.string.text_amount_unit_fl_quart) + "/" + getString(R.string.text_amount_unit_fl_oz) + " (" + getString(R.string.text_unit_imperial) + ")");

            RadioButton usVolume = (RadioButton) getActivity().findViewById(R.id.unitSettingsVolumeRadioOzUs);
            usVolume.setText(getString(R.string.text_amount_unit_fl_quart) + "/" + getString(R.string.text_amount_unit_fl_oz) + " (" + getString(R.string.text_unit_us) + ")");

            // A missing key defaults to METRIC's id, 1.
            int volumeType = sharedPreferences.getInt("USER_SETTING_UNIT_VOLUME_TYPE", EUnitType.METRIC.getId());
            if (volumeType == EUnitType.METRIC.getId()) {
                metricVolume.setChecked(true);

            } else if (volumeType == EUnitType.IMPERIAL.getId()) {
                imperialVolume.setChecked(true);

            } else {
                usVolume.setChecked(true);
            }

            // Set after the initial check, so that setChecked call does not trigger a redundant
            // write.
            RadioGroup volumeGroup = (RadioGroup) getActivity().findViewById(R.id.unitSettingsVolumeRadioGroup);
            volumeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (sharedPreferences != null) {
                        if (checkedId == R.id.unitSettingsVolumeRadioMl) {
                            sharedPreferences.edit().putInt("USER_SETTING_UNIT_VOLUME_TYPE", EUnitType.METRIC.getId()).apply();

                        } else if (checkedId == R.id.unitSettingsVolumeRadioOz) {
                            sharedPreferences.edit().putInt("USER_SETTING_UNIT_VOLUME_TYPE", EUnitType.IMPERIAL.getId()).apply();

                        } else {
                            sharedPreferences.edit().putInt("USER_SETTING_UNIT_VOLUME_TYPE", EUnitType.US.getId()).apply();
                        }
                    }
                }
            });
        }

        // -----------------------------------------------------------------------------------
        // set height units settings
        // -----------------------------------------------------------------------------------
        {
            // Height has only two buttons, so any value other than 1, including 3, checks the inch
            // button.
            int heightType = sharedPreferences.getInt("USER_SETTING_UNIT_HEIGHT_TYPE", EUnitType.METRIC.getId());
            if (heightType == EUnitType.METRIC.getId()) {
                ((RadioButton) getActivity().findViewById(R.id.unitSettingsHeightRadioCm)).setChecked(true);
            } else {
                ((RadioButton) getActivity().findViewById(R.id.unitSettingsHeightRadioInch)).setChecked(true);
            }

            RadioGroup heightGroup = (RadioGroup) getActivity().findViewById(R.id.unitSettingsHeightRadioGroup);
            heightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (sharedPreferences != null) {
                        if (checkedId == R.id.unitSettingsHeightRadioCm) {
                            sharedPreferences.edit().putInt("USER_SETTING_UNIT_HEIGHT_TYPE", EUnitType.METRIC.getId()).apply();

                        } else {
                            sharedPreferences.edit().putInt("USER_SETTING_UNIT_HEIGHT_TYPE", EUnitType.IMPERIAL.getId()).apply();
                        }
                    }
                }
            });

        }

        // -----------------------------------------------------------------------------------
        // set weight units settings
        // -----------------------------------------------------------------------------------
        {
            RadioButton metricWeight = (RadioButton) getActivity().findViewById(R.id.unitSettingsWeightRadioG);
            metricWeight.setText(getString(R.string.text_amount_unit_kg) + "/" + getString(R.string.text_amount_unit_g));

            RadioButton imperialWeight = (RadioButton) getActivity().findViewById(R.id.unitSettingsWeightRadioPounds);
            imperialWeight.setText(getString(R.string.text_amount_unit_lbs) + "/" + getString(R.string.text_amount_unit_oz));

            // As with height, any stored value other than METRIC (1) shows the pounds button.
            int weightType = sharedPreferences.getInt("USER_SETTING_UNIT_WEIGHT_TYPE", EUnitType.METRIC.getId());
            if (weightType == EUnitType.METRIC.getId()) {
                metricWeight.setChecked(true);

            } else {
                imperialWeight.setChecked(true);
            }

            RadioGroup weightGroup = (RadioGroup) getActivity().findViewById(R.id.unitSettingsWeightRadioGroup);
            weightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (sharedPreferences != null) {
                        if (checkedId == R.id.unitSettingsWeightRadioG) {
                            sharedPreferences.edit().putInt("USER_SETTING_UNIT_WEIGHT_TYPE", EUnitType.METRIC.getId()).apply();

                        } else {
                            sharedPreferences.edit().putInt("USER_SETTING_UNIT_WEIGHT_TYPE", EUnitType.IMPERIAL.getId()).apply();
                        }
                    }
                }
            });
        }


        // -----------------------------------------------------------------------------------
        // set temperature units settings
        // -----------------------------------------------------------------------------------
        {
            RadioButton celsiusTemperature = (RadioButton) getActivity().findViewById(R.id.unitSettingsTemperatureRadioCelsius);
            celsiusTemperature.setText(getString(R.string.settings_text_temperature_celsius) + " (" + getString(R.string.text_medicine_celsius) + ")");

            RadioButton fahrenheitTemperature = (RadioButton) getActivity().findViewById(R.id.unitSettingsTemperatureRadioFahrenheit);
            fahrenheitTemperature.setText(getString(R.string.settings_text_temperature_fahrenheit) + " (" + getString(R.string.text_medicine_fahrenheit) + ")");

            RadioButton kelvinTemperature = (RadioButton) getActivity().findViewById(R.id.unitSettingsTemperatureRadioKelvin);
            kelvinTemperature.setText(getString(R.string.settings_text_temperature_kelvin) + " (" + getString(R.string.text_medicine_kelvin) + ")");

            // The mapping read here must match the listener below: 1 checks Celsius, 3 checks
            // Fahrenheit, and any other value, including 2, checks Kelvin.
            int temperatureType = sharedPreferences.getInt("USER_SETTING_UNIT_TEMPERATURE_TYPE", EUnitType.METRIC.getId());
            if (temperatureType == EUnitType.METRIC.getId()) {
                celsiusTemperature.setChecked(true);

            } else if (temperatureType == EUnitType.US.getId()) {
                fahrenheitTemperature.setChecked(true);
            } else {
                kelvinTemperature.setChecked(true);

            }

            RadioGroup temperatureGroup = (RadioGroup) getActivity().findViewById(R.id.unitSettingsTemperatureRadioGroup);
            temperatureGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (sharedPreferences != null) {
                        if (checkedId == R.id.unitSettingsTemperatureRadioCelsius) {
                            sharedPreferences.edit().putInt("USER_SETTING_UNIT_TEMPERATURE_TYPE", EUnitType.METRIC.getId()).apply();

                        } else if (checkedId == R.id.unitSettingsTemperatureRadioFahrenheit) {
                            // Fahrenheit is stored as US's id (3), and Kelvin in the else branch
                            // as IMPERIAL's id (2).
                            sharedPreferences.edit().putInt("USER_SETTING_UNIT_TEMPERATURE_TYPE", EUnitType.US.getId()).apply();

                        } else {
                            sharedPreferences.edit().putInt("USER_SETTING_UNIT_TEMPERATURE_TYPE", EUnitType.IMPERIAL.getId()).apply();
                        }
                    }
                }
            });
        }

        // -----------------------------------------------------------------------------------
        // set diaper size units settings
        // -----------------------------------------------------------------------------------
        {
            RadioButton germanSizeTypes = (RadioButton) getActivity().findViewById(R.id.unitSettingsDiaperSizeTypesRadioGerman);
            // Builds a comma-separated label from the mapping values; for values "A" and "B" it
            // yields "A, B".
            String sizesTypeValues = "";
            for (String typeValue : DiaperSizesMappings.getGermanValues()) {
                // The separator is added only once the accumulated text is non-empty, so none
                // precedes the first value; if the first value is empty, the next one also gets no
                // separator.
                if (StringUtils.isNotEmpty(sizesTypeValues)) {
                    sizesTypeValues += ", ";
                }

                sizesTypeValues += typeValue;
            }
            germanSizeTypes.setText(sizesTypeValues);

            RadioButton defaultSizeTypes = (RadioButton) getActivity().findViewById(R.id.unitSettingsDiaperSizeTypesRadioDefault);
            // Reset before building the second label from the default values.
            sizesTypeValues = "";
            for (String typeValue : DiaperSizesMappings.getDefaultValues()) {
                if (StringUtils.isNotEmpty(sizesTypeValues)) {
                    sizesTypeValues += ", ";
                }

                sizesTypeValues += typeValue;
            }
            defaultSizeTypes.setText(sizesTypeValues);

            // get diaper sizes type from settings, without a stored type the German sizes are used in Germany
            int diaperSizesType = sharedPreferences.getInt("DIAPER_SIZES_TYPE", -1);
            // Two-letter country code of the default locale, e.g. "DE".
            String locale = Locale.getDefault().getCountry();
            // A stored German id always checks German; with no stored id, a "DE" country also
            // checks German; any other stored id, even in Germany, checks the default button.
            if (diaperSizesType == DiaperSizesMappings.EDiaperSizesTypes.GERMAN.getTypeId() || (diaperSizesType == -1 && locale.equals("DE"))) {
                germanSizeTypes.setChecked(true);
            } else {
                defaultSizeTypes.setChecked(true);
            }

            // Because this listener is attached after the initial check, -1 stays stored until the
            // user changes the choice, so the locale fallback above keeps applying.
            RadioGroup diaperSizeTypeGroup = (RadioGroup) getActivity().findViewById(R.id.unitSettingsDiaperSizeTypesRadioGroup);
            diaperSizeTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (sharedPreferences != null) {
                        if (checkedId == R.id.unitSettingsDiaperSizeTypesRadioDefault) {
                            sharedPreferences.edit().putInt("DIAPER_SIZES_TYPE", DiaperSizesMappings.EDiaperSizesTypes.DEFAULT.getTypeId()).apply();
                        } else {
                            sharedPreferences.edit().putInt("DIAPER_SIZES_TYPE", DiaperSizesMappings.EDiaperSizesTypes.GERMAN.getTypeId()).apply();
                        }
                    }
                }
            });

        }
    }

    @Override
    protected int getTitleResourceId() {
        // Title resource shown by the base fragment for this screen.
        return R.string.settings_text_categorie_units_title;
    }

    @Override
    protected boolean isShowImpressumButton() {
        // False is returned here, as on the other settings screens in this package.
        return false;
    }

    /**
     * Define different units.
     */
    public enum EUnitType {
        /**
         * These ids are what the preferences hold; renumbering them would change how already saved
         * values are read.
         */
        METRIC(1),
        IMPERIAL(2),
        US(3);

        private int unitId;

        /**
         * Each constant keeps its fixed id from the constructor argument.
         */
        private EUnitType(int id) {
            unitId = id;
        }

        /**
         * Get the id of unit.
         *
         * @return Returns the id of unit.
         */
        public int getId() {
            // Returns the id written to and compared against the unit preference keys.
            return unitId;
        }
    }
}
