package de.quamerix.bcare.activities.fragments.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.quamerix.bcare.activities.fragments.AbstractBaseFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.input.MinMaxIntegerInputFilter;
import de.quamerix.bcare.utils.GuiViewUtils;
import de.quamerix.bcare.utils.LanguageHelper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * Fragment implementation of settings common view.
 */
public class SettingsCommonFragment extends AbstractBaseFragment {

    /**
     * Default shared preferences. It is assigned in onActivityCreated, and the click handlers and
     * onPause read it, so they rely on that call having run first.
     */
    protected SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = null;

        fragmentView = inflater.inflate(R.layout.fragment_settings_common, container, false);

        return fragmentView;
    }

    /**
     * Restores each setting from the default shared preferences and wires handlers that store
     * changes. Each initial setChecked or setSelection comes before its listener is registered, so
     * restoring a value does not write it back.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get shared preferences
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // get crop image settings
        final CheckBox enableCrop = (CheckBox) getActivity().findViewById(R.id.commonSettingsEnableCrop);
        enableCrop.setChecked(sharedPreferences.getBoolean("USER_SETTING_IMAGE_CROP_ENABLED", true));
        // The whole row toggles the box, so a tap anywhere on it changes and stores the setting.
        getActivity().findViewById(R.id.commonSettingsEnableCropLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableCrop.setChecked(!enableCrop.isChecked());
                setEnableCropImage(enableCrop.isChecked());
            }
        });
        enableCrop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setEnableCropImage(isChecked);
            }
        });

        // get show last diary settings
        final CheckBox showLastDiary = (CheckBox) getActivity().findViewById(R.id.commonSettingsShowLastDiaryEntry);
        showLastDiary.setChecked(sharedPreferences.getBoolean("USER_SETTING_SHOW_LAST_DIARY_ENTRY", true));
        getActivity().findViewById(R.id.commonSettingsShowLastDiaryEntryLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLastDiary.setChecked(!showLastDiary.isChecked());
                setShowLastDiaryEntry(showLastDiary.isChecked());
            }
        });
        showLastDiary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setShowLastDiaryEntry(isChecked);
            }
        });

        // get widget update time setting
        EditText widgetUpdateTime = (EditText) getActivity().findViewById(R.id.commonSettingsWidgetUpdateTime);
        // 15 is used when nothing is stored. onPause passes the same default, so both places must
        // change together.
        widgetUpdateTime.setText(String.valueOf(sharedPreferences.getInt("USER_SETTING_WIDGET_UPDATE_TIME", 15)));
        // Typing is limited to integers between 1 and 1440. The value is saved only in onPause.
        widgetUpdateTime.setFilters(new InputFilter[] { new MinMaxIntegerInputFilter(1, 1440) });

        // set widget update time
        TextView widgetUpdateTimeText = (TextView) getActivity().findViewById(R.id.commonSettingsWidgetUpdateText);
        widgetUpdateTimeText.setText(GuiViewUtils.fromHtml(R.string.settings_text_widget_update_time, getActivity()));

        // get isTimeSpinnerUsed from shared preferences
        View spinnerLayout = getActivity().findViewById(R.id.commonSettingsUseTimeSpinnerLayout);
        final CheckBox isTimeSpinnerUsed = (CheckBox) getActivity().findViewById(R.id.commonSettingsUseTimeSpinner);
        isTimeSpinnerUsed.setChecked(sharedPreferences.getBoolean("IS_TIME_SPINNER_USED", false));

        // set layout click listener
        spinnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTimeSpinnerUsed.setChecked(!isTimeSpinnerUsed.isChecked());
                setIsTimeSpinnerUsed(isTimeSpinnerUsed.isChecked());
            }
        });

        // set checked changed listener
        isTimeSpinnerUsed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setIsTimeSpinnerUsed(isChecked);
            }
        });

        // load language spinner
        {
            final Spinner languageSpinner = (Spinner) getActivity().findViewById(R.id.commonSettingsShowLanguageSpinner);
            final LanguageSpinner languageSpinnerAdapter = new LanguageSpinner();
            languageSpinner.setAdapter(new LanguageSpinner());

            // set current language as default value
            String currentLanguageLocale = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("CURRENT_LANGUAGE", "");
            // An empty locale stands for the system default entry, which already sits at position
            // 0, so no selection is needed.
            if (!currentLanguageLocale.isEmpty()) {
                final int position = languageSpinnerAdapter.getPosition(currentLanguageLocale);
                if (position >= 0) {
                    languageSpinner.setSelection(position);
                }
            }

            // set listener
            languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                /**
                 * The first selection callback is ignored.
                 */
                private boolean firstSelect = true;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A spinner reports its initial selection once after layout. Without this
                    // flag, opening the screen would store the language and restart the activity.
                    if (!firstSelect) {
                        LanguageHelper.LanguageData data = (LanguageHelper.LanguageData) languageSpinnerAdapter.getItem(position);

                        // set language global variable and in preferences
                        String language = data.getLocale();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putString("CURRENT_LANGUAGE", language).apply();
                        LanguageHelper.updateLanguage(language, getActivity());

                        // ask widgets to update
                        Intent appWidgetUpdateIntent = new Intent("android.appwidget.action.APPWIDGET_UPDATE");
                        getActivity().sendBroadcast(appWidgetUpdateIntent);

                        // restart activity
                        Intent restartActivityIntent = getActivity().getIntent();
                        getActivity().finish();
                        startActivity(restartActivityIntent);
                    }

                    firstSelect = false;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // do nothing here
                }
            });
        }
    }

    /**
     * The update time has no change listener, so the typed text is stored only when the fragment
     * pauses. Input that cannot be stored leaves the previous value in place.
     */
    @Override
    public void onPause() {
        super.onPause();

        // set widget update time
        EditText widgetUpdateTime = (EditText) getActivity().findViewById(R.id.commonSettingsWidgetUpdateTime);
        updateSharedPreferencesValue(widgetUpdateTime.getText().toString(), 15, "USER_SETTING_WIDGET_UPDATE_TIME");

    }

    /**
     * Set integer value to shared preferences. Value must be at least 1 and differ from the stored value, otherwise nothing is
     * stored.
     *
     * @param newValue        New time value.
     * @param defaultValue    Default value.
     * @param preferencesName The name to access preferences value.
     */
    private void updateSharedPreferencesValue(String newValue, int defaultValue, String preferencesName) {
        int currentValue = sharedPreferences.getInt(preferencesName, defaultValue);
        // Examples with 15 stored: "" and "abc" store nothing, "15" is skipped as unchanged, "0"
        // is below 1 and "30" is stored. "2.5" passes isNumber but makes Integer.valueOf throw, so
        // it is only logged.
        if (StringUtils.isNotEmpty(newValue) && NumberUtils.isNumber(newValue)) {

            try {
                int value = Integer.valueOf(newValue);
                if (value != currentValue && value >= 1) {
                    sharedPreferences.edit().putInt(preferencesName, value).apply();
                }

            } catch (NumberFormatException ex) {
                Log.w("BCARE", "Couldn't get an integer from value \"" + newValue + "\"!", ex);
            }
        }
    }

    /**
     * Enable or disable crop of images.
     *
     * @param enableCrop If true image will be crop, if false image will not be crop.
     */
    private void setEnableCropImage(boolean enableCrop) {
        // commit writes before returning, as in the other two checkbox setters, unlike the apply
        // calls used elsewhere.
        sharedPreferences.edit().putBoolean("USER_SETTING_IMAGE_CROP_ENABLED", enableCrop).commit();
    }

    /**
     * Set value which defines if last entry of diary will be shown.
     *
     * @param show If true last entry of diary will be shown, else not.
     */
    private void setShowLastDiaryEntry(boolean show) {
        sharedPreferences.edit().putBoolean("USER_SETTING_SHOW_LAST_DIARY_ENTRY", show).commit();
    }

    /**
     * Set preferences isTimeSpinnerUsed.
     *
     * @param enable If true spinner will be used, if false spinner will not be used.
     */
    private void setIsTimeSpinnerUsed(boolean enable) {
        sharedPreferences.edit().putBoolean("IS_TIME_SPINNER_USED", enable).commit();
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.settings_text_categorie_general_title;
    }

    @Override
    protected boolean isShowImpressumButton() {
        return false;
    }

    /**
     * Spinner implementation to show languages.
     */
    public class LanguageSpinner extends BaseAdapter {

        /**
         * Position 0 is always the system default entry with an empty locale. The remaining
         * entries follow in the order LanguageHelper returns them.
         */
        private final List<LanguageHelper.LanguageData> languages;

        public LanguageSpinner() {
            languages = LanguageHelper.getLanguages(getActivity());
            // Because this entry is first, the fallback of 0 in getPosition selects the system
            // default.
            languages.add(0, new LanguageHelper.LanguageData(getString(R.string.text_language_system_default), ""));
        }

        /**
         * Get position for given locale.
         *
         * @param locale The language locale to find.
         * @return Returns the position of the given locale or 0 if not found.
         */
        public int getPosition(String locale) {
            // 0 is returned both for the system default and for an unknown locale, so callers
            // cannot tell the two apart. A negative result never occurs.
            int returnPosition = 0;
            for (int position = 0; position < languages.size(); ++position) {
                if (languages.get(position).getLocale().equals(locale)) {
                    returnPosition = position;
                    break;
                }
            }

            return returnPosition;
        }

        @Override
        public Object getItem(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id, -1, so ids cannot tell items apart.
            return -1;
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView text = null;
            LanguageHelper.LanguageData data = null;

            // Reuses a recycled row when the spinner passes one.
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.spinner_row_text_only, parent, false);
            }

            data = languages.get(position);
            text = (TextView) convertView.findViewById(R.id.spinnerRowTextOnlyTextView);
            text.setLines(1);
            text.setText(data.getName());

            return convertView;
        }

        /**
         * Get view at defined position.
         *
         * @param position    The position of view to get.
         * @param convertView The view to use or null.
         * @param parent      The parent.
         * @return Returns the view to display.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView text = null;
            LanguageHelper.LanguageData data = null;

            data = languages.get(position);
            // Only TextViews are created below, so a recycled view from this adapter can be cast
            // directly.
            if (convertView != null) {
                text = (TextView) convertView;
            }

            if (text == null) {
                text = new TextView(getActivity());
                text.setEllipsize(TextUtils.TruncateAt.END);
                text.setLines(1);
                text.setTextSize(16f);
            }

            text.setText(data.getName());

            return text;
        }
    }
}
