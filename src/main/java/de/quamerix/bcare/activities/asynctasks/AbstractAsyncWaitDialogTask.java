/*
 * Runs background work behind a wait dialog: a subclass supplies doInBackground, and once it
 * completes on the main thread the dialog, if one was given, is dismissed and the result is passed
 * to the callback. When the task is cancelled the dialog is dismissed, but the callback is not
 * called.
 */
package de.quamerix.bcare.activities.asynctasks;

import android.os.AsyncTask;

import de.quamerix.bcare.dialogs.WaitDialog;

public abstract class AbstractAsyncWaitDialogTask<Params, Result> extends AsyncTask<Params, Void, Result>
{

    public interface OnTaskFinishedCallback<Result>
    {
        void finished(Result result);
    }
    
    /**
     * Required: onPostExecute calls it without a null check, so a null callback throws a
     * NullPointerException there, after the dialog is already gone.
     */
    private final OnTaskFinishedCallback<Result> callback;
    /**
     * May be null, in which case the task runs without any dialog to dismiss.
     */
    private final WaitDialog                     waitDialog;

    public AbstractAsyncWaitDialogTask(WaitDialog waitDialog, OnTaskFinishedCallback<Result> callback)
    {
        this.callback = callback;
        this.waitDialog = waitDialog;
    }

    @Override
    protected void onPostExecute(Result result)
    {
        if (waitDialog != null)
        {
            waitDialog.dismiss();
        }
        callback.finished(result);
    }

    /**
     * AsyncTask skips onPostExecute after cancel(), so these hooks are the only place the dialog
     * is closed on that path.
     */
    @Override
    protected void onCancelled()
    {
        super.onCancelled();

        if (waitDialog != null)
        {
            waitDialog.dismiss();
        }
    }

    @Override
    protected void onCancelled(Result result)
    {
        super.onCancelled(result);

        if (waitDialog != null)
        {
            waitDialog.dismiss();
        }
    }
}
