/*
 * A single-button message dialog: the confirmation button reads OK and cancel is hidden. Closing
 * it can optionally finish the hosting activity with a result code stored in the arguments.
 */
package de.quamerix.bcare.dialogs;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import de.quamerix.bcare.base.R;

public class MessageDialog extends AbstractBaseConfirmationDialog
{
    private static final String FINISH_ACTIVITY_ON_CLOSE = "de.quamerix.bcare.dialogs.FINISH_ACTIVITY_ON_CLOSE";

    protected static final String FINISH_ACTIVITY_RESULT = "de.quamerix.bcare.dialogs.FINISH_ACTIVITY_RESULT";

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.dialog_fragment_message_content;
    }

    @Override
    protected void initializeDialogContentView(Dialog dialog)
    {
        Button confirmationButton = (Button) dialog.findViewById(R.id.dialogButtonConfirmation);
        confirmationButton.setText(R.string.button_ok);
        View cancelButton = dialog.findViewById(R.id.dialogButtonCancel);
        // Hidden here because the base class still attaches its default cancel listener to this
        // button.
        cancelButton.setVisibility(View.INVISIBLE);
    }

    @Override
    protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses first, then finishes the activity when asked; a result of 0 means none
                // was set, so setResult is skipped.
                dialog.dismiss();

                if (getArguments().getBoolean(FINISH_ACTIVITY_ON_CLOSE))
                {
                    int result = getArguments().getInt(FINISH_ACTIVITY_RESULT);

                    if (result != 0)
                    {
                        getActivity().setResult(result);
                    }

                    getActivity().finish();
                }
            }
        };
    }

    /**
     * The two setters keep the flags consistent: turning finishing off clears the result, and a
     * nonzero result turns finishing on. The calls cannot loop. setFinishActivityResult(5) calls
     * setFinishActivityOnClose(true), which stops there, and setFinishActivityOnClose(false) calls
     * setFinishActivityResult(0), which also stops.
     */
    public void setFinishActivityOnClose(boolean finishActivity)
    {
        getBundle().putBoolean(FINISH_ACTIVITY_ON_CLOSE, finishActivity);

        if (finishActivity == false)
        {
            setFinishActivityResult(0);
        }
    }

    public void setFinishActivityResult(int result)
    {
        getBundle().putInt(FINISH_ACTIVITY_RESULT, result);

        if (result != 0)
        {
            setFinishActivityOnClose(true);
        }
    }
}
