/*
 * Shows past export files as rows, each with a weekday, date and time stamp, the labels of the
 * data types it contains, a zip flag, and buttons to share or delete the file. setExportDataList
 * replaces the rows, and onBindViewHolder writes each file's path into the two listeners owned by
 * the holder, so the buttons act on the row currently shown. Sharing builds a FileProvider content
 * URI and opens a send chooser. Deleting opens DeleteExportDataYesNoDialog, which keeps the path
 * in its argument bundle and deletes the file on confirmation; if its target fragment is an
 * ExportFragment, it also shows a toast and asks that fragment to reload its list.
 */
package de.quamerix.bcare.activities.adapters;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.constants.EExportData;
import de.quamerix.bcare.activities.fragments.ExportFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractYesNoDialog;
import de.quamerix.bcare.model.ExportData;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Custom RecyclerView Adapter (implements ViewHolder Pattern) to display exported data.
 *
 */
public class ExportedDataAdapter extends RecyclerView.Adapter<ExportedDataAdapter.ViewHolder> {

    /**
     * Localized label for each export type, filled once in the constructor and used to spell out a
     * file's contents.
     */
    private Map<EExportData, String> exportedDataStrings = new HashMap<EExportData, String>();
    private final List<ExportData> exportDataList = new ArrayList<ExportData>();
    private final Fragment fragment;
    /**
     * Stays empty unless the device uses 24-hour format; in that case it holds a space followed by
     * the text_time_postfix string.
     */
    protected String timePostfix = "";

    /**
     * Constructor, fill internal values.
     *
     * @param fragment the calling fragment
     */
    public ExportedDataAdapter(Fragment fragment) {

        this.fragment = fragment;

        // Chosen once per adapter, so a format change while the adapter exists is not picked up.
        if (DateFormat.is24HourFormat(fragment.getActivity())) {
            timePostfix = " " + fragment.getString(R.string.text_time_postfix);
        }

        for (EExportData ed : EExportData.values()) {
            exportedDataStrings.put(ed, fragment.getString(ed.getResourceId()));
        }
    }

    /**
     * Set the data elements of the adapter.
     *
     * @param exportDataList list of data elements
     */
    public void setExportDataList(List<ExportData> exportDataList) {

        this.exportDataList.clear();

        // A null list is treated like an empty one: rows are cleared and the list rebinds empty.
        if (exportDataList != null) {
            this.exportDataList.addAll(exportDataList);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return exportDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.list_row_export_data, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ExportData ed = exportDataList.get(position);
        Calendar calendar = DateTimeUtils.getCalendar(ed.getTime());
        // The result takes the form "Mon, <short date> <time> <postfix>", where the weekday is the
        // short name in the default locale.
        String date = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault()) + ", "
                + DateTimeUtils.getShortDate(calendar) + " " + DateTimeUtils.getTime(calendar) + " " + timePostfix;

        holder.exportDate.setText(date);

        StringBuilder builder = new StringBuilder();
        // Labels are appended in the order getExportedData returns them, with nothing between
        // them.
        for (EExportData exportData : ed.getExportedData()) {
            builder.append(exportedDataStrings.get(exportData));
        }
        holder.exportData.setText(builder.toString());
        holder.isZipFile.setChecked(ed.isZipFile());
        // Both listeners are created once per holder and reused, so setting the path on every bind
        // points them at the file of the row now shown.
        holder.deleteExportButtonOnClickedListener.setFullFilePath(ed.getFullPath());
        holder.shareExportButtonOnClickedListener.setFullFilePath(ed.getFullPath());
    }

    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Implementation of RecyclerView viewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView exportDate;
        private final TextView exportData;
        private final CheckBox isZipFile;
        private final Button shareButton;
        private final Button deleteButton;

        private OnDeleteExportDataClickedListener deleteExportButtonOnClickedListener;
        private OnShareDataClickedListener shareExportButtonOnClickedListener;

        /**
         * Constructor fill widgets an listeners on data row.
         *
         * @param v The row view inflated from list_row_export_data
         */
        public ViewHolder(View v) {

            super(v);

            exportDate = (TextView) v.findViewById(R.id.exportRowDataDateText);
            exportData = (TextView) v.findViewById(R.id.exportRowDataExportedDataText);
            isZipFile = (CheckBox) v.findViewById(R.id.exportRowDataIsZipFile);
            shareButton = (Button) v.findViewById(R.id.exportRowDataButtonShare);
            shareExportButtonOnClickedListener = new OnShareDataClickedListener();
            shareButton.setOnClickListener(shareExportButtonOnClickedListener);

            deleteButton = (Button) v.findViewById(R.id.exportRowDataButtonDelete);
            deleteExportButtonOnClickedListener = new OnDeleteExportDataClickedListener();
            deleteButton.setOnClickListener(deleteExportButtonOnClickedListener);
        }
    }

    private class OnShareDataClickedListener implements View.OnClickListener {

        private String fullFilePath;

        public void setFullFilePath(String fullFilePath) {
            this.fullFilePath = fullFilePath;
        }

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/csv");
            // The authority is the package name plus ".provider"; getUriForFile needs a
            // FileProvider declared with that authority whose paths cover the file, otherwise it
            // throws IllegalArgumentException.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(fragment.getActivity(),
                    fragment.getActivity().getApplicationContext().getPackageName() + ".provider", new File(fullFilePath)));
            // Grants the receiving app read access to the content URI, since it cannot open the
            // file path directly.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fragment.startActivity(Intent.createChooser(intent, fragment.getString(R.string.set_export_share)));
        }
    }

    private class OnDeleteExportDataClickedListener implements View.OnClickListener {

        private String fullFilePath;

        public void setFullFilePath(String fullFilePath) {
            this.fullFilePath = fullFilePath;
        }

        @Override
        public void onClick(View view) {

            // The path reaches the dialog through its argument bundle via setFilePathMessage, so
            // the confirmation handler reads it back from getArguments.
            DeleteExportDataYesNoDialog dialog = new DeleteExportDataYesNoDialog();
            dialog.setTitleResourceId(R.string.dialog_attention_title);
            dialog.setMessage(R.string.dialog_delete_export_data);
            dialog.setFilePathMessage(fullFilePath);

            dialog.show(fragment);
        }
    }

    public static class DeleteExportDataYesNoDialog extends AbstractYesNoDialog {

        /**
         * Bundle key under which the path of the file to delete is stored.
         */
        protected static final String FULL_FILE_PATH = "de.quamerix.bcare.dialogs.FULL_FILE_PATH";

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Without a path in the arguments, confirming does nothing and the dialog
                    // stays open.
                    if (getArguments() != null
                            && getArguments().containsKey(FULL_FILE_PATH)) {

                        File exportedFile = new File(getArguments().getString(FULL_FILE_PATH));
                        // The dialog is dismissed only when delete returns true; if deletion
                        // fails, no toast is shown and the dialog remains open.
                        if (exportedFile.delete()) {

                            // The toast and the list reload happen only when the target is an
                            // ExportFragment; for any other target, the file is still deleted and
                            // the dialog closes without feedback.
                            if (getTargetFragment() instanceof ExportFragment) {
                                Toast.makeText(
                                        getActivity(), R.string.text_export_data_deleted, Toast.LENGTH_LONG).show();
                                ((ExportFragment) getTargetFragment()).updateExportDataList();
                            }

                            dialog.dismiss();
                        }
                    }
                }
            };
        }

        /**
         * Puts the path into the bundle returned by getBundle, under the key the confirmation
         * handler looks up.
         */
        public void setFilePathMessage(String filePath) {
            Bundle bundle = getBundle();
            bundle.putString(FULL_FILE_PATH, filePath);
        }
    }
}
