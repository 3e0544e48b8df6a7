/*
 * Lists every EExportData option as a checkbox row and keeps the ticked options in shared
 * preferences. Each option is identified by its numeric id as a string: exportData holds these ids
 * in enum order, and exportedDataStrings maps each id to its localized label. The constructor
 * seeds selectedExportData from the stored set, defaulting to every id when nothing is stored.
 * After that, the checkbox listener updates the set and addSelectedData writes a copy back after
 * each change.
 */
package de.quamerix.bcare.activities.adapters;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.constants.EExportData;
import de.quamerix.bcare.activities.constants.SharedPreferenceConstants;
import de.quamerix.bcare.base.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Custom RecyclerView Adapter (implements ViewHolder Pattern) to display selectable data.
 *
 */
public class ExportDataSelectionAdapter extends RecyclerView.Adapter<ExportDataSelectionAdapter.ViewHolder> {

    /**
     * Option id as a string, mapped to the label resolved from the option's resource id.
     */
    private Map<String, String> exportedDataStrings = new HashMap<String, String>();
    /**
     * Row order is the declaration order of EExportData; position N shows the Nth option.
     */
    private List<String> exportData = new ArrayList<String>();
    private Set<String> selectedExportData = new HashSet<String>();
    private final Fragment fragment;
    protected String timePostfix = "";

    /**
     * Constructor, fill internal values.
     *
     * @param fragment the calling fragment
     */
    public ExportDataSelectionAdapter(Fragment fragment) {

        this.fragment = fragment;

        for (EExportData ed : EExportData.values()) {
            exportedDataStrings.put(String.valueOf(ed.getId()), fragment.getString(ed.getResourceId()));
            exportData.add(String.valueOf(ed.getId()));
        }

        // When nothing is stored under the key, the default is the keySet of exportedDataStrings,
        // so all options start ticked.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
        Set<String> dataItems = sharedPreferences
                .getStringSet("SELECTED_EXPORT_DATA", exportedDataStrings.keySet());

        // Copied so that ticking does not touch the set returned by the preferences.
        for (String item : dataItems) {
            selectedExportData.add(item);
        }
    }

    @Override
    public int getItemCount() {
        return exportData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_row_export_data_selection, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        int dataId = Integer.valueOf(exportData.get(position));
        int type = 0;

        if (dataId >= 100) {
            type = dataId % 100;
        }
        // Label and tick state are both looked up by the string id at this position.
        holder.checkBox.setText(exportedDataStrings.get(exportData.get(position)));
        holder.checkBox.setChecked(selectedExportData.contains(exportData.get(position)));
    }

    /**
     * Stores a new HashSet instead of selectedExportData itself, because SharedPreferences must
     * not keep a set that later ticks would keep changing.
     */
    private void addSelectedData() {

        // Applied in the background: every tick, and every bind that flips a recycled checkbox,
        // stores the set.
        PreferenceManager.getDefaultSharedPreferences(fragment.getActivity()).edit()
                .putStringSet(SharedPreferenceConstants.SELECTED_EXPORT_DATA, new HashSet<String>(selectedExportData)).apply();
    }

    /**
     * Implementation of RecyclerView viewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final CheckBox checkBox;
        private final View checkBoxView;

        /**
         * Constructor fill widgets an listeners on data row.
         *
         * @param v The row view inflated from list_row_export_data_selection
         */
        public ViewHolder(View v) {

            super(v);

            checkBoxView = v.findViewById(R.id.exportRowDataSelectionCheckBoxLayout);
            // A tap anywhere on the row layout toggles the checkbox, which fires the change
            // listener, so row taps and direct ticks go through the same update.
            checkBoxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            });
            // One listener is created per holder; it reads the holder's position when it fires, so
            // it follows whichever item the holder is bound to.
            checkBox = (CheckBox) v.findViewById(R.id.exportRowDataSelectionCheckBox);
            checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener());
        }

        private class OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                // Binding a row sets its stored state, which leaves the selection as it is.
                if (isChecked) {
                    // getLayoutPosition selects the id of the item this row currently shows;
                    // adding an id already present or removing one that is absent leaves the set
                    // unchanged.
                    selectedExportData.add(exportData.get(getLayoutPosition()));
                } else {
                    selectedExportData.remove(exportData.get(getLayoutPosition()));
                }
                addSelectedData();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }
}
