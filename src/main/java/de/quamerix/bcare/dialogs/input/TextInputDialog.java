package de.quamerix.bcare.dialogs.input;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.dialogs.AbstractBaseConfirmationDialog;

/**
 * Abstract base input dialog for text.
 */
public abstract class TextInputDialog extends AbstractBaseConfirmationDialog {

    /**
     * Same key string as IntegerInputDialog.CURRENT_VALUE. Here it is read through getBundle().
     */
    public static final String CURRENT_VALUE = "de.quamerix.bcare.dialogs.DecimalInputDialog.CURRENT_VALUE";

    private String                value;
    private EditText              editText;

    @Override
    protected void customizeDialogBehaviour(final Dialog dialog) {
        // show keyboard on dialog start
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Initialize/customize dialog and component content.
     * 
     * @param dialog
     *            current dialog
     */
    @Override
    protected void initializeDialogContentView(final Dialog dialog) {

        final Button buttonConfirmation;
        final Button buttonCancel;

        // The title resource comes from the subclass.
        setTitleResourceId(getTitle());

        // Both the single-line and multi-line layouts must contain this id, or the cast and the
        // calls below fail.
        editText = (EditText) dialog.findViewById(R.id.dialogTextEditTextValue);

        // The preset is used only while value is still null. Any later call clears the field to an
        // empty string.
        if (getBundle().containsKey(CURRENT_VALUE) && value == null) {

            value = getBundle().getString(CURRENT_VALUE);
        }
        else {
            value = "";
        }
        editText.setText(String.valueOf(this.value));

        // Puts the cursor after the last character so typing appends to the preset.
        editText.setSelection(editText.getText().length());
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // value keeps the last text present when focus left the field.
                if (hasFocus == false) {
                    value = editText.getText().toString();
                }
            }
        });
        // Both layouts must provide these button ids. Their labels are set here, not in the
        // layout.
        buttonConfirmation = (Button) dialog.findViewById(R.id.dialogButtonConfirmation);
        buttonConfirmation.setText(R.string.button_ok);

        buttonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        buttonCancel.setText(R.string.button_cancel);
    }

    /**
     * Returns layout resource id.
     * 
     * {@inheritDoc}
     */
    @Override
    protected int getLayoutResourceId() {
        // Subclasses switch layouts by overriding isMultiLineDialog. Both layouts need the same
        // view ids.
        return isMultiLineDialog() ? R.layout.dialog_fragment_text_input_multiline : R.layout.dialog_fragment_text_input;
    }

    public void setCurrentValue(final String currentValue) {
        getBundle().putString(CURRENT_VALUE, currentValue);
    }

    /**
     * Returns resource id of title, this text will be displayed as dialog title.
     * 
     * @return title resource Id
     */
    protected abstract int getTitle();

    /**
     * Returns true if dialog contains a multi line input text component.
     * 
     * @return multi line dialog flag
     */
    protected boolean isMultiLineDialog() {
        return false;
    }

    /**
     * OK button onclick listener enables dialog specific validation of entered
     * text.
     */
    public abstract class TextInputDialogOkButtonOnClickListener implements View.OnClickListener {

        /**
         * The dialog closes only when the subclass onClick returns true.
         */
        @Override
        public void onClick(final View v) {
            if (editText.getText().toString() != null) {
                if (onClick(editText.getText().toString())) {
                    dismiss();
                }
            }
            else {
                dismiss();
            }
        }

        /**
         * Return true to close the dialog, false to keep it open.
         */
        protected abstract boolean onClick(final String value);
    }
}
