package de.quamerix.bcare.activities.fragments.settings;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.quamerix.bcare.activities.adapters.ImportFileSelectionAdapter;
import de.quamerix.bcare.activities.asynctasks.AbstractAsyncWaitDialogTask;
import de.quamerix.bcare.activities.asynctasks.AsyncTaskRecoveryData;
import de.quamerix.bcare.activities.fragments.AbstractBaseFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.MessageDialog;
import de.quamerix.bcare.dialogs.WaitDialog;
import de.quamerix.bcare.services.ServiceBackup;
import de.quamerix.bcare.utils.AccessibilityManager;

/**
 * Fragment to show backup/import settings page.
 */
public class SettingsBackupFragment extends AbstractBaseFragment implements AbstractAsyncWaitDialogTask.OnTaskFinishedCallback<AsyncTaskRecoveryData.TaskResult> {

    /**
     * Asynctask to backup all database data.
     */
    private class AsyncTaskBackupData extends AbstractAsyncWaitDialogTask<Void, Boolean> {

		/**
		 * Backup database data task.
		 * 
		 * @param dialog wait dialog reference to hide dialog after export.
		 */
		public AsyncTaskBackupData(WaitDialog dialog) {
			// The callback may run after the fragment is detached. A success then sets exported,
			// and the toast is deferred to onResume.
			super(dialog, new AbstractAsyncWaitDialogTask.OnTaskFinishedCallback<Boolean>() {

				@Override
				public void finished(Boolean success) {
					// export finished
		            if(success) {
		            	if(isAdded()) {
		            		Toast.makeText(getActivity(), R.string.text_backup_successful, Toast.LENGTH_LONG).show();
		                	// update file list
		                	updateFilelist();
		            	} else {
		            		// Read and cleared in onResume.
		            		exported = true;
		            	}
		            } else {
		                // show error dialog
		                MessageDialog errorDialog = new MessageDialog();
		                errorDialog.setTitleResourceId(R.string.dialog_title_error);
		                errorDialog.setMessage(R.string.dialog_exporting_error);
		                showDialog(errorDialog);
		            }
				}
				
			});
		}

		@Override
		protected Boolean doInBackground(Void... params) {
            return new ServiceBackup(getActivity()).exportData(false);
		}
    }

    /**
     * Asynctask to import or recover database data.
     */
    private class RecoveryImportAsyncTask extends AsyncTaskRecoveryData {
    	
    	/**
    	 * Recovery import task.
    	 * 
    	 * @param fragment fragment to show task result.
    	 * @param dialog wait dialog reference to hide dialog after import.
         * @param callback callback to call on finish.
    	 */
		public RecoveryImportAsyncTask(Fragment fragment, WaitDialog dialog, AbstractAsyncWaitDialogTask.OnTaskFinishedCallback<AsyncTaskRecoveryData.TaskResult> callback) {
    		super(fragment, dialog, callback);
    		this.fragment = fragment;
    	}
    }
    
    private RecyclerView fileList;
    private ImportFileSelectionAdapter fileSelectionAdapter;
    
    /**
     * true if an export/import finished while the fragment was not added.
     */
    private boolean exported = false;
    /**
     * Same deferral as exported, for imports finished while not added.
     */
    private boolean imported = false;
    /**
     * true if the deferred import was a recovery.
     */
    private boolean importedRecovery = false;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Retaining the instance keeps this object across activity recreation. The
		// exported/imported flags and the async tasks then refer to the same fragment.
		this.setRetainInstance(true);
		return inflater.inflate(R.layout.fragment_settings_backup, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        initViews(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume so files written while paused are listed. It depends on the adapter
		// created in initViews.
		updateFilelist();
		
		// show backup disabled view if not fully accessible
        AccessibilityManager accessibilityManager = new AccessibilityManager(getActivity());
        // INVISIBLE keeps the space the view takes in the layout, unlike the GONE used for the
        // file list.
        if(!accessibilityManager.isFullAccessible()) {
            getActivity().findViewById(R.id.settingsBackupDisabled).setVisibility(View.VISIBLE);
        } else {
            getActivity().findViewById(R.id.settingsBackupDisabled).setVisibility(View.INVISIBLE);
        }
        
    	// If both flags are set, both toasts show.
    	if(this.exported) {
            Toast.makeText(getActivity(), R.string.text_backup_successful, Toast.LENGTH_LONG).show();
            this.exported = false;
    	}
    	if(this.imported) {
            Toast.makeText(getActivity(), this.importedRecovery ? R.string.text_recovery_successful : R.string.text_import_successful, Toast.LENGTH_LONG).show();
            this.imported = false;
    	}
	}

	/**
	 * Updates list of available import files.
	 */
	public void updateFilelist() {
		ServiceBackup serviceBackup = new ServiceBackup(getActivity());
		this.fileSelectionAdapter.setFiles(serviceBackup.getImportFileList());
        
		// An empty list swaps the RecyclerView for the no-files layout.
		if(this.fileSelectionAdapter.getItemCount() == 0) {
	        getActivity().findViewById(R.id.settingsBackupImportFileList).setVisibility(View.GONE);
	        getActivity().findViewById(R.id.settingsBackupNoFilesFoundLayout).setVisibility(View.VISIBLE);	
		} else {
	        getActivity().findViewById(R.id.settingsBackupImportFileList).setVisibility(View.VISIBLE);
	        getActivity().findViewById(R.id.settingsBackupNoFilesFoundLayout).setVisibility(View.GONE);
		}
	}

	/**
	 * Starts import.
	 * 
	 * @param fileName file name to import. 
	 * @param recovery true if you want to rollback lastly imported data.
	 */
	public void startImport(String fileName, boolean recovery) {
    	// show a wait dialog
    	WaitDialog waitDialog = new WaitDialog();
    	waitDialog.setTextResourceId(recovery ? R.string.dialog_recovery : R.string.dialog_importing);
    	// DATA_RECOVERY_EXECUTED is written below before the task starts, so it stays true even if
    	// the import fails.
    	waitDialog.show(this);
    	// save info that recovery import is possible
    	PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit().putBoolean("DATA_RECOVERY_EXECUTED", true).commit();
    	// import/recover data
    	new RecoveryImportAsyncTask(this, waitDialog, this).execute(new AsyncTaskRecoveryData.ImportTaskData(fileName, recovery));
	}
	
	/**
	 * Called from onActivityCreated, so each new view gets a new adapter and new listeners.
	 */
	private void initViews(Activity activity) {
        // register OnClickMethod.
        Button exportButton = (Button) activity.findViewById(R.id.settingsBackupButtonExport);
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show a wait dialog
                WaitDialog waitDialog = new WaitDialog();
                waitDialog.setTextResourceId(R.string.dialog_exporting);
                waitDialog.show(SettingsBackupFragment.this);
                // backup data
                new AsyncTaskBackupData(waitDialog).execute();
            }
        });
        
        this.fileSelectionAdapter = new ImportFileSelectionAdapter(this, true, true);
        
        this.fileList = (RecyclerView) activity.findViewById(R.id.settingsBackupImportFileList);
        // Tells the RecyclerView that changes to the items never change its own size.
        this.fileList.setHasFixedSize(true);
        this.fileList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.fileList.setAdapter(this.fileSelectionAdapter);

        TextView readme = (TextView) getActivity().findViewById(R.id.settingsBackupNoFilesFoundText);
        // The resource text is rendered as HTML markup.
        readme.setText(Html.fromHtml(String.format(getString(R.string.text_first_action_no_import_data_found_text))));
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.settings_text_categorie_backup_title;
	}

	/**
	 * Receives the import/recovery result. The toast text depends on isRecovery, and the deferral
	 * mirrors the export callback but uses imported.
	 */
	@Override
	public void finished(AsyncTaskRecoveryData.TaskResult result) {
        // show error dialog if occured
        if(result.isSucess()) {
        	// show message
        	if(isAdded()) {
            	// show message
                Toast.makeText(getActivity(), result.getImportTaskData().isRecovery() ? R.string.text_recovery_successful : R.string.text_import_successful, Toast.LENGTH_LONG).show();
            	
                // update file list
            	updateFilelist();
        	} else {
        		// Read and cleared in onResume, which shows the import or recovery message.
        		importedRecovery = result.getImportTaskData().isRecovery();
        		imported = true;
        	}
        } else {
            // show error dialog
            MessageDialog errorDialog = new MessageDialog();
            errorDialog.setTitleResourceId(R.string.dialog_title_error);
            errorDialog.setMessage(R.string.dialog_importing_error);
            showDialog(errorDialog);
        }
	}

	@Override
	protected boolean isShowImpressumButton() {
		return false;
	}
}
