/*
 * Lets the user choose which data categories to export for the selected child, run the export in
 * the background and see the export files already created. onActivityCreated builds the
 * ServiceExport, loads the stored selection and wires the buttons and the list; onResume refreshes
 * the list. The fragment is retained and an export can finish while it is paused. For that case,
 * the paused flag holds dialogs back in savedDialog, and the exported flag defers the success
 * toast until onResume. ExportDataSelectionDialog, when dismissed, reloads dataToExport from
 * ServiceExport into its target ExportFragment.
 */
package de.quamerix.bcare.activities.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.adapters.ExportDataSelectionAdapter;
import de.quamerix.bcare.activities.adapters.ExportedDataAdapter;
import de.quamerix.bcare.activities.asynctasks.AbstractAsyncWaitDialogTask;
import de.quamerix.bcare.activities.constants.EExportData;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractBaseConfirmationDialog;
import de.quamerix.bcare.dialogs.AbstractDialog;
import de.quamerix.bcare.dialogs.MessageDialog;
import de.quamerix.bcare.dialogs.WaitDialog;
import de.quamerix.bcare.model.Child;
import de.quamerix.bcare.model.ExportData;
import de.quamerix.bcare.services.ServiceExport;

import java.util.ArrayList;
import java.util.List;

public class ExportFragment extends AbstractBaseChildSelectionFragment
{

    /**
     * Created in onActivityCreated; every list refresh and export goes through it, so none of them
     * may run before that.
     */
    private ServiceExport serviceExport;
    /**
     * Categories chosen for export, reloaded after the selection dialog closes and read by the
     * background export.
     */
    private List<EExportData> dataToExport = new ArrayList<>();
    private RecyclerView exportedDatalistView;
    private ExportedDataAdapter exportedDataAdapter;

    /**
     * Starts as true, so a dialog requested before the first onResume is held rather than shown.
     */
    private boolean paused = true;
    /**
     * Set when an export succeeds while the fragment is not added, so onResume can show the
     * success toast later.
     */
    private boolean exported = false;
    /**
     * Holds the one dialog waiting for onResume; a later request while paused replaces it.
     */
    private AbstractDialog savedDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Retaining keeps the flags, savedDialog and service across activity recreation, so a
        // running export's callback still reaches this instance.
        setRetainInstance(true);
        final View view = inflater.inflate(R.layout.fragment_export, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        serviceExport = new ServiceExport(getActivity());
        dataToExport = serviceExport.getSelectedExportData(getActivity());
        initViews();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        paused = false;

        if (savedDialog != null)
        {
            // paused is already false here, so showDialog shows the dialog and clears savedDialog.
            showDialog(savedDialog);
        }

        // Refreshes in case export files were created or removed while the fragment was away.
        updateExportDataList();

        if (exported)
        {
            Toast.makeText(getActivity(), R.string.text_export_successful, Toast.LENGTH_LONG).show();
            // Reset so the toast appears only once per export.
            exported = false;
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        paused = true;
    }

    /**
     * The export reads the selected child only when it runs, so a selection change needs no update
     * here.
     */
    @Override
    public void updateChildSelectionChanged(Child selectedChild)
    {

    }

    public void showDialog(AbstractDialog dialog)
    {
        if (!paused)
        {
            dialog.show(this);
            savedDialog = null;
        }
        else
        {
            // keep the dialog until the fragment is resumed
            savedDialog = dialog;
        }
    }

    private void initViews()
    {

        // create export
        Button exportButtonCreateExportData = (Button) getActivity().findViewById(R.id.exportButtonCreateExportData);

        exportButtonCreateExportData.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                final WaitDialog waitDialog = new WaitDialog();
                waitDialog.setTextResourceId(R.string.dialog_exporting);
                waitDialog.show(ExportFragment.this);

                // Each press starts a new export task; its callback reports success or failure.
                new AsyncTaskExportData(waitDialog).execute();
            }
        });

        // select data for export
        Button exportButtonDataSelection = (Button) getActivity().findViewById(R.id.exportButtonDataSelection);

        exportButtonDataSelection.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ExportDataSelectionDialog dialog = new ExportDataSelectionDialog();
                dialog.setTitleResourceId(R.string.set_export_select_data);
                dialog.show(ExportFragment.this);
            }
        });

        // create export file listview
        exportedDatalistView = (RecyclerView) getActivity().findViewById(R.id.exportFileList);
        exportedDataAdapter = new ExportedDataAdapter(ExportFragment.this);
        exportedDatalistView.setAdapter(exportedDataAdapter);
    }

    public void updateExportDataList()
    {
        // get exported data list
        final List<ExportData> exportedData = serviceExport.getExportedDataList();

        // With no export files the list is hidden and the empty-state text is shown; the adapter
        // keeps its previous data in that case.
        if (exportedData.isEmpty())
        {
            exportedDatalistView.setVisibility(View.GONE);
            getActivity().findViewById(R.id.exportNoExportDataText).setVisibility(View.VISIBLE);
        }
        else
        {
            exportedDataAdapter.setExportDataList(exportedData);
            exportedDatalistView.setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.exportNoExportDataText).setVisibility(View.GONE);
        }
    }

    @Override
    public int getToolbarColorResourceId()
    {
        return R.color.color_toolbar;
    }

    @Override
    protected int getStatusBarColorResourceId()
    {
        return R.color.color_statusbar;
    }

    @Override
    protected boolean isEnableUpNavigation()
    {
        return true;
    }

    @Override
    public boolean isAnimationRunning()
    {
        return false;
    }

    @Override
    public boolean isDelegateUpNavigation()
    {
        return false;
    }

    @Override
    protected int getToolbarTitleResourceId()
    {
        return R.string.menu_export;
    }

    private class AsyncTaskExportData extends AbstractAsyncWaitDialogTask<Void, Boolean>
    {
        public AsyncTaskExportData(WaitDialog waitDialog)
        {
            super(waitDialog, new AbstractAsyncWaitDialogTask.OnTaskFinishedCallback<Boolean>()
            {
                @Override
                public void finished(final Boolean result)
                {
                    if (result)
                    {
                        // isAdded is false when the export finishes while the fragment is
                        // detached; the flag then defers the toast to onResume, which also
                        // refreshes the list.
                        if (isAdded())
                        {
                            Toast.makeText(getActivity(), R.string.text_export_successful, Toast.LENGTH_LONG).show();
                            updateExportDataList();
                        }
                        else
                        {
                            exported = true;
                        }
                    }
                    else
                    {
                        // show error dialog if export data could not be created
                        final MessageDialog errorDialog = new MessageDialog();
                        errorDialog.setTitleResourceId(R.string.dialog_title_error);
                        errorDialog.setMessage(R.string.dialog_export_error_export);
                        // Routed through showDialog so the error is held back while the fragment
                        // is paused.
                        showDialog(errorDialog);
                    }
                }
            });
        }

        @Override
        protected Boolean doInBackground(final Void... params)
        {
            // The selected child and the current selection are read when the task runs, not when
            // the button was pressed.
            return serviceExport.createExportData(getSelectedChild(), dataToExport);
        }
    }

    public static class ExportDataSelectionDialog extends AbstractBaseConfirmationDialog
    {
        @Override
        protected int getLayoutResourceId()
        {
            return R.layout.dialog_fragment_export_data_selection;
        }

        @Override
        protected void initializeDialogContentView(Dialog dialog)
        {
            // Ticking stores the selection at once, so only OK is shown.
            ((Button) dialog.findViewById(R.id.dialogButtonConfirmation)).setText(R.string.button_ok);
            dialog.findViewById(R.id.dialogButtonCancel).setVisibility(View.INVISIBLE);
            ((RecyclerView) dialog.findViewById(R.id.exportDataSelectionList)).setAdapter(new ExportDataSelectionAdapter(this));
        }

        @Override
        public void onDismiss(DialogInterface dialog)
        {
            super.onDismiss(dialog);

            // The reload is skipped when the dialog has no ExportFragment as its target.
            if (getTargetFragment() instanceof ExportFragment)
            {
                ExportFragment fragment = (ExportFragment) getTargetFragment();
                // Reloads the selection from the service, so the next export uses the ticked
                // categories.
                fragment.dataToExport = fragment.serviceExport.getSelectedExportData(fragment.getActivity());
            }
        }
    }
}
