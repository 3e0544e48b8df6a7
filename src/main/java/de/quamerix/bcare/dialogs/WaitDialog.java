/*
 * Non-cancelable progress dialog with an optional message and progress colour. Callers store a
 * string resource id and a colour resource id through the setters. onCreateDialog reads them from
 * the arguments, builds a plain Dialog from the wait layout and blocks both touch-outside and
 * back-key dismissal. If saving state fails, the dialog dismisses itself.
 */
package de.quamerix.bcare.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.widgets.progress.MaterialProgressBar;

public class WaitDialog extends AbstractDialog {

    /**
     * A value of 0, which getInt also returns for a missing key, keeps the layout's default text
     * or colour.
     */
    protected static final String TEXT_RESOURCE_ID  = "de.quamerix.bcare.dialogs.TEXT_RESOURCE_ID";
    protected static final String COLOR_RESOURCE_ID = "de.quamerix.bcare.dialogs.COLOR_RESOURCE_ID";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // prevents cancel dialog by fragment recreation (on configuration change, for example)
        setRetainInstance(true);

        // The view is inflated with a null root and attachToRoot false because it is handed to the
        // Dialog as its content view below.
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @SuppressLint("InflateParams")
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.dialog_fragment_wait, null, false);

        Dialog dialog = new Dialog(getActivity(), R.style.BCareDialog);
        // Together with setCancelable, neither a touch outside nor the back key cancels; only an
        // explicit dismiss closes the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(layout);

        // set message text
        if(getArguments().getInt(TEXT_RESOURCE_ID) != 0) {

            TextView textView = (TextView) dialog.findViewById(R.id.waitDialogMessageText);
            textView.setText(getArguments().getInt(TEXT_RESOURCE_ID));
        }

        if(getArguments().getInt(COLOR_RESOURCE_ID) != 0) {
            MaterialProgressBar progressBar = (MaterialProgressBar) dialog.findViewById(R.id.waitDialogProgress);
            progressBar.setColor(getArguments().getInt(COLOR_RESOURCE_ID));
        }

        // code to avoid back button clicks
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                // disable back button [<-]
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        try {
            // An IllegalStateException from saving is logged and followed by a dismiss; if that
            // dismiss also fails, its error is only logged.
            super.onSaveInstanceState(outState);
        } catch (IllegalStateException ex) {
            Log.e("BCARE", "Couldn't save instance state of \"WaitDialog\" state", ex);

            try {
                this.dismiss();
            } catch (Exception exe) {
                Log.e("BCARE", "Couldn't dismiss dialog after \"onSaveInstanceState\" failed!", exe);
            }
        }
    }

    public void setTextResourceId(int messageId) {
        this.getBundle().putInt(TEXT_RESOURCE_ID, messageId);
    }

    public void setColorResourceId(int colorId) {
        this.getBundle().putInt(COLOR_RESOURCE_ID, colorId);
    }
}
