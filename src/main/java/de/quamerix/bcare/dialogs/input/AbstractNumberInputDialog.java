/*
 * Base for dialogs that ask for one number. Subclasses supply the title, an optional unit label
 * and an input filter. initializeDialogContentView wires these into the number layout and keeps
 * the EditText, so subclasses and InputDialogOkButtonOnClickListener can read the entry. The OK
 * listener dismisses only when the subclass's check accepts the text.
 */
package de.quamerix.bcare.dialogs.input;

import android.app.Dialog;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractBaseConfirmationDialog;

public abstract class AbstractNumberInputDialog extends AbstractBaseConfirmationDialog {

    /**
     * Null until initializeDialogContentView has run.
     */
    private EditText editText;

    @Override
    protected void customizeDialogBehaviour(Dialog dialog) {

        // Requests the soft keyboard whenever the dialog window gets focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    protected void initializeDialogContentView(Dialog dialog) {

        this.setTitleResourceId(getTitle());

        this.editText = (EditText) dialog.findViewById(R.id.dialogNumberEditTextValue);

        TextView textView = (TextView) dialog.findViewById(R.id.dialogNumberInputPostFix);
        textView.setText(getNumberUnitName());

        IMinMaxInputFilter inputFilter = getMinMaxInputFilter();

        // A null filter from the subclass falls back to MinMaxDoubleInputFilter(5).
        if(inputFilter == null) {
            inputFilter = new MinMaxDoubleInputFilter(5);
        }

        // Replaces all filters on the field with this single one.
        this.editText.setFilters(new InputFilter[] {inputFilter});

        Button button = (Button) dialog.findViewById(R.id.dialogButtonConfirmation);
        button.setText(R.string.button_ok);

        button = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        button.setText(R.string.button_cancel);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.dialog_fragment_number_input;
    }

    protected EditText getEditText() {
        return editText;
    }

    protected abstract int getTitle();

    /**
     * Subclasses without a unit keep null, which is passed straight to the postfix TextView.
     */
    protected String getNumberUnitName() {
        return null;
    }

    protected abstract IMinMaxInputFilter getMinMaxInputFilter();

    public abstract class InputDialogOkButtonOnClickListener implements View.OnClickListener {

        /**
         * Receives the dialog's EditText; returning true dismisses the dialog, while false leaves
         * it open.
         */
        protected abstract boolean onClick(EditText editText);

        @Override
        public void onClick(View v) {

          if(this.onClick(AbstractNumberInputDialog.this.editText)) {
              AbstractNumberInputDialog.this.dismiss();
          }
        }
    }

}
