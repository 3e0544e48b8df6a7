/*
 * Lists backup files in a RecyclerView, one row per ImportFileData, each row with recovery, import
 * and delete buttons. The constructor flags decide once, when each row holder is built, whether
 * that row gets an import or delete listener; setFiles replaces the list and rebinds every row.
 * Because rows are recycled, each holder keeps its own listeners, and onBindViewHolder writes the
 * bound file's path into them, so a click always acts on the file the row currently shows. Import
 * and recovery clicks open confirmation dialogs whose confirm buttons call
 * SettingsBackupFragment.startImport, with a recovery flag of false for import and true for
 * recovery; delete confirmation removes the file from disk.
 */
package de.quamerix.bcare.activities.adapters;

import android.app.Dialog;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.fragments.FirstStartFragment;
import de.quamerix.bcare.activities.fragments.settings.SettingsBackupFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractYesNoDialog;
import de.quamerix.bcare.model.ImportFileData;
import de.quamerix.bcare.utils.AccessibilityManager;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ImportFileSelectionAdapter extends RecyclerView.Adapter<ImportFileSelectionAdapter.ViewHolder> {

    private final Fragment fragment;
    private final String fileText;
    private final String fileSizePostfix;
    private final String autoSave;
    /**
     * Private copy filled by setFiles, so later changes to the caller's list are not seen until
     * setFiles is called again.
     */
    private final List<ImportFileData> files = new ArrayList<>();
    private final boolean deleteEnabled;
    private final boolean importEnabled;

    /**
     * Stays empty unless the device uses 24-hour time; the constructor then sets it with a leading
     * space.
     */
    protected String timePostfix = "";

    /**
     * Cached license state, read only in updateAccessibility; the click listeners and the disabled
     * overlay read these fields instead of asking AccessibilityManager again.
     */
    private boolean isFullVersion = false;
    private boolean isFullAccessible = false;

    public ImportFileSelectionAdapter(final Fragment fragment, final boolean deleteEnabled, final boolean importEnabled) {

        this.fragment = fragment;
        this.deleteEnabled = deleteEnabled;
        this.importEnabled = importEnabled;

        // Runs before the string lookups; both it and getString use the fragment's activity, so
        // the fragment must be attached when the adapter is built.
        this.updateAccessibility();

        this.fileText = fragment.getString(R.string.settings_text_import_file_selection_file);
        this.fileSizePostfix = fragment.getString(R.string.settings_text_import_file_selection_MB);
        this.autoSave = "(" + fragment.getString(R.string.text_backup_auto_save) + ")";

        if (DateFormat.is24HourFormat(fragment.getActivity())) {
            this.timePostfix = " " + fragment.getString(R.string.text_time_postfix);
        }
    }

    /**
     * Refreshes only the two cached flags and does not notify the RecyclerView, so rows already
     * bound keep their old overlay until they are bound again.
     */
    public void updateAccessibility() {

        AccessibilityManager accessibilityManager = new AccessibilityManager(this.fragment.getActivity());

        this.isFullVersion = accessibilityManager.isFullVersion();
        this.isFullAccessible = accessibilityManager.isFullAccessible();
    }

    /**
     * A null list clears the adapter, leaving zero rows; a full rebind follows in both cases.
     */
    public void setFiles(List<ImportFileData> files) {

        this.files.clear();

        if (files != null) {
            this.files.addAll(files);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {

        return files.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        ImportFileData file = files.get(position);

        // A full path containing "AUTO_BACKUP" adds the auto-save label; the number is position +
        // 1, so it follows list order rather than the file, e.g. the third row reads "<fileText>
        // 3".
        if (file.getFullPath().contains("AUTO_BACKUP")) {
            holder.fileCountText.setText(this.fileText + " " + (position + 1) + " " + this.autoSave);
        } else {
            holder.fileCountText.setText(this.fileText + " " + (position + 1));
        }

        Calendar datetime = DateTimeUtils.getCalendar(file.getTimestamp());
        // Builds "weekday, date time" from the short weekday name in the default locale; because
        // timePostfix already starts with a space, a 24-hour device gets two spaces before the
        // postfix, and other devices get one trailing space.
        String dateTimeString = datetime.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.getDefault());

        dateTimeString += ", " + DateTimeUtils.getShortDate(datetime);
        dateTimeString += " " + DateTimeUtils.getTime(datetime);
        dateTimeString += " " + this.timePostfix;

        holder.dateText.setText(dateTimeString);

        // The size is divided by one million and printed without rounding: 2,500,000 shows "2.5",
        // 1,234,567 shows "1.234567"; anything under 1000 shows "< 0.001".
        if (file.getSize() >= 1000L) {
            holder.sizeText.setText((String.valueOf(Double.valueOf(file.getSize()) / 1000000) + " " + this.fileSizePostfix));
        } else {
            holder.sizeText.setText("< " +  String.valueOf(0.001) + " " + this.fileSizePostfix);
        }

        // Visibility is set in both branches because a recycled row may have shown a corrupt file
        // last time. With importEnabled false the import button stays hidden, since its holder hid
        // it and has no listener.
        if(!file.isCorrupt()) {
            holder.fileErrorText.setVisibility(View.GONE);
            holder.recoveryButton.setVisibility(View.VISIBLE);
            holder.recoveryButtonOnClickedListener.setFullFilePath(file.getFullPath());

            if(this.importEnabled) {
                holder.importButtonOnClickedListener.setFullFilePath(file.getFullPath());
                holder.importButton.setVisibility(View.VISIBLE);
            }

        } else {
            holder.fileErrorText.setVisibility(View.VISIBLE);
            holder.recoveryButton.setVisibility(View.GONE);
            holder.importButton.setVisibility(View.GONE);
        }

        // The delete listener exists only when deleteEnabled, so the path is stored only then; the
        // delete button stays visible for corrupt files too.
        if(this.deleteEnabled) {
            holder.deleteBackupFileButtonOnClickedListener.setFullFilePath(file.getFullPath());
        }

        // The overlay appears only when the app is not the full version but is fully accessible;
        // in every other case it is hidden.
        if(!this.isFullVersion) {
            holder.disabledView.setVisibility(this.isFullAccessible ? View.VISIBLE : View.GONE);
        } else {
            holder.disabledView.setVisibility(View.GONE);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_row_import_file_selection, viewGroup, false);

        return new ViewHolder(rowView);
    }

    /**
     * Every row reports the same id, -1, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int position) {
        return -1;
    }

    /**
     * Non-static so it can read the adapter's importEnabled and deleteEnabled while building; the
     * import and delete listeners stay null when their flag is false, which is why
     * onBindViewHolder checks the same flags before setting paths.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private final Button importButton;
        private final Button recoveryButton;
        private final Button deleteBackupFileButton;

        private final OnRecoveryClickedListener recoveryButtonOnClickedListener;
        private OnImportClickedListener importButtonOnClickedListener;
        private OnDeleteBackupFileClickedListener deleteBackupFileButtonOnClickedListener;

        private final TextView dateText;
        private final TextView sizeText;
        private final TextView fileCountText;
        private final TextView fileErrorText;

        private final View disabledView;

        public ViewHolder(View rowView) {
            super(rowView);

            this.fileCountText = (TextView) rowView.findViewById(R.id.importFileSelectionFileCount);
            this.fileErrorText = (TextView) rowView.findViewById(R.id.importFileSelectionFileError);
            this.dateText = (TextView) rowView.findViewById(R.id.importFileSelectionDate);
            this.sizeText = (TextView) rowView.findViewById(R.id.importFileSelectionSize);

            this.disabledView = rowView.findViewById(R.id.importFileSelectionDisabled);

            this.importButton = (Button) rowView.findViewById(R.id.importFileSelectionButtonImport);

            if (importEnabled) {
                this.importButtonOnClickedListener = new OnImportClickedListener();
                this.importButton.setOnClickListener(this.importButtonOnClickedListener);
            } else {
                this.importButton.setVisibility(View.GONE);
            }

            this.recoveryButton = (Button) rowView.findViewById(R.id.importFileSelectionButtonRecovery);

            this.recoveryButtonOnClickedListener = new OnRecoveryClickedListener();
            this.recoveryButton.setOnClickListener(recoveryButtonOnClickedListener);

            this.deleteBackupFileButton = (Button) rowView.findViewById(R.id.importFileSelectionButtonDeleteBackupFile);

            if (deleteEnabled) {
                this.deleteBackupFileButtonOnClickedListener = new OnDeleteBackupFileClickedListener();
                this.deleteBackupFileButton.setOnClickListener(this.deleteBackupFileButtonOnClickedListener);
            } else {
                this.deleteBackupFileButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the path of the row's current file, replaced on each bind; clicks do nothing unless
     * the full version flag is set.
     */
    private class OnImportClickedListener implements View.OnClickListener {

        private String fullFilePath;

        public void setFullFilePath(String fullFilePath) {
            this.fullFilePath = fullFilePath;
        }

        @Override
        public void onClick(View v) {

            if (isFullVersion) {

                ImportYesNoDialog dialog = new ImportYesNoDialog();

                dialog.setTitleResourceId(R.string.dialog_attention_title);
                dialog.setMessage(R.string.dialog_import_note);
                dialog.setZipFilePathMessage(this.fullFilePath);

                dialog.show(fragment);
            }
        }
    }

    private class OnRecoveryClickedListener implements View.OnClickListener {

        private String fullFilePath;

        public void setFullFilePath(String fullFilePath) {
            this.fullFilePath = fullFilePath;
        }

        @Override
        public void onClick(View v) {

            if (isFullVersion) {

                // The first-start screen starts a recovery import directly, skipping the
                // confirmation dialog.
                if (fragment instanceof FirstStartFragment) {

                    ((FirstStartFragment) fragment).startImport(this.fullFilePath, true);

                } else {

                    RecoveryYesNoDialog dialog = new RecoveryYesNoDialog();

                    dialog.setTitleResourceId(R.string.dialog_attention_title);
                    dialog.setMessage(R.string.dialog_recovery_note);
                    dialog.setZipFilePathMessage(this.fullFilePath);

                    dialog.show(fragment);
                }
            }
        }
    }

    /**
     * Unlike import and recovery, deletion is not gated on the full version flag.
     */
    private class OnDeleteBackupFileClickedListener implements View.OnClickListener {

        private String fullFilePath;

        public void setFullFilePath(String fullFilePath) {
            this.fullFilePath = fullFilePath;
        }

        @Override
        public void onClick(View v) {

            DeleteImportFileYesNoDialog dialog = new DeleteImportFileYesNoDialog();

            dialog.setTitleResourceId(R.string.dialog_attention_title);
            dialog.setMessage(R.string.dialog_delete_import_file);
            dialog.setFilePathMessage(this.fullFilePath);

            dialog.show(fragment);
        }
    }

    /**
     * Static, so it keeps no reference to the adapter; the file path travels in its bundle under
     * FULL_FILE_PATH. Its confirm click starts an import with the recovery flag true, but only
     * when the target fragment is a SettingsBackupFragment and the path is present; otherwise the
     * click does nothing and the dialog stays open.
     */
    public static class RecoveryYesNoDialog extends AbstractYesNoDialog {

        /**
         * The same key string is used by all three dialogs; each one reads only its own bundle, so
         * they cannot clash.
         */
        protected static final String FULL_FILE_PATH = "de.quamerix.bcare.dialogs.FULL_FILE_PATH";

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Fragment detailFragment = getTargetFragment();

                    if (detailFragment instanceof SettingsBackupFragment && getArguments() != null
                            && getArguments().containsKey(FULL_FILE_PATH)) {

                        ((SettingsBackupFragment) detailFragment).startImport(getArguments().getString(FULL_FILE_PATH), true);
                        // Dismissal happens only after startImport was called, never on the no-op
                        // path.
                        dismiss();
                    }
                }
            };
        }

        public void setZipFilePathMessage(String path) {
            // Stores the path under the key that the confirm handler later looks up through
            // getArguments.
            super.getBundle().putString(FULL_FILE_PATH, path);
        }
    }

    /**
     * Same flow as RecoveryYesNoDialog, except that startImport receives false as its flag.
     */
    public static class ImportYesNoDialog extends AbstractYesNoDialog {

        protected static final String FULL_FILE_PATH = "de.quamerix.bcare.dialogs.FULL_FILE_PATH";

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Fragment detailFragment = getTargetFragment();

                    if (detailFragment instanceof SettingsBackupFragment && getArguments() != null
                            && getArguments().containsKey(FULL_FILE_PATH)) {

                        ((SettingsBackupFragment) detailFragment).startImport(getArguments().getString(FULL_FILE_PATH), false);
                        dismiss();
                    }
                }
            };
        }

        public void setZipFilePathMessage(String path) {
            super.getBundle().putString(FULL_FILE_PATH, path);
        }
    }

    /**
     * Deletes the file named by FULL_FILE_PATH when the user confirms.
     */
    public static class DeleteImportFileYesNoDialog extends AbstractYesNoDialog {

        protected static final String FULL_FILE_PATH = "de.quamerix.bcare.dialogs.FULL_FILE_PATH";

        @Override
        protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

            return new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (getArguments() != null && getArguments().containsKey(FULL_FILE_PATH)) {

                        File file = new File(getArguments().getString(FULL_FILE_PATH));
                        // File.delete returns false when the file cannot be removed; in that case
                        // nothing is shown and the dialog stays open.
                        boolean deleted = file.delete();

                        if (deleted) {

                            // The toast and the list refresh happen only for a
                            // SettingsBackupFragment target, but the dialog is dismissed after any
                            // successful delete.
                            if (getTargetFragment() instanceof SettingsBackupFragment) {

                                Toast.makeText(getActivity(), R.string.text_import_file_deleted, Toast.LENGTH_LONG).show();
                                ((SettingsBackupFragment) getTargetFragment()).updateFilelist();
                            }

                            dialog.dismiss();
                        }
                    }
                }
            };
        }

        public void setFilePathMessage(String path) {
            super.getBundle().putString(FULL_FILE_PATH, path);
        }
    }
}
