/*
 * Restores app data from a backup file in the background while a wait dialog is shown. The task
 * takes the first ImportTaskData and may first export the current data through ServiceBackup. It
 * then imports from the given path and hands a TaskResult to the callback, holding both the input
 * and a success flag. Callers build an ImportTaskData, pass it to execute, and read the TaskResult
 * in the callback.
 */
package de.quamerix.bcare.activities.asynctasks;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.dialogs.WaitDialog;
import de.quamerix.bcare.services.ServiceBackup;

public class AsyncTaskRecoveryData extends AbstractAsyncWaitDialogTask<AsyncTaskRecoveryData.ImportTaskData, AsyncTaskRecoveryData.TaskResult>
{
    protected Fragment fragment;
    
    public AsyncTaskRecoveryData(Fragment fragment, WaitDialog waitDialog, OnTaskFinishedCallback<TaskResult> onTaskFinishedCallback)
    {
        super(waitDialog, onTaskFinishedCallback);
        this.fragment = fragment;
    }

    @Override
    protected TaskResult doInBackground(ImportTaskData... taskData)
    {
        TaskResult result = new TaskResult();
        // ServiceBackup is built from the fragment's activity, so the fragment has to be attached
        // to an activity when the task runs.
        ServiceBackup backupService = new ServiceBackup(fragment.getActivity());
        
        // Only the first argument is read; calling execute with no arguments makes this index
        // throw.
        result.importTaskData = taskData[0];
        
        // With exportBefore false the import runs at once. Otherwise it runs only if the export
        // returns true, so a failed export leaves success at its default false and nothing is
        // imported.
        if (!result.importTaskData.exportBefore || backupService.exportData(result.importTaskData.exportBefore)) {
            result.success = backupService.importData(result.importTaskData.path, result.importTaskData.recovery);
        }

        return result;
    }
    
    public static class TaskResult
    {
        ImportTaskData importTaskData;
        boolean success;

        public ImportTaskData getImportTaskData()
        {
            return importTaskData;
        }

        public boolean isSucess()
        {
            return success;
        }
    };
    
    public static class ImportTaskData 
    {
        String path;
        /**
         * Defaults to true, so the two-argument constructor always exports before importing.
         */
        boolean exportBefore = true;
        boolean recovery;
        
        public ImportTaskData(String path, boolean recovery)
        {
            this.path = path;
            this.recovery = recovery;
        }
        
        public ImportTaskData(String path, boolean recovery, boolean exportBefore)
        {
            this.path = path;
            this.recovery = recovery;
            this.exportBefore = exportBefore;
        }

        public boolean isRecovery()
        {
            return recovery;
        }
    }
}
