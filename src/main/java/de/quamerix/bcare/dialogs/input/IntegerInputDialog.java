package de.quamerix.bcare.dialogs.input;

import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Integer input dialog.
 */
public abstract class IntegerInputDialog extends AbstractNumberInputDialog {

    /**
     * Bundle key for the preset value written by setCurrentValue. TextInputDialog uses the same
     * key string.
     */
    public static final String CURRENT_VALUE                         = "de.quamerix.bcare.dialogs.DecimalInputDialog.CURRENT_VALUE";

    private Integer     value;

    /**
     * Initialize/customize dialog and component content.
     * 
     * @param dialog
     *            current dialog
     */
    @Override
    protected void initializeDialogContentView(final Dialog dialog) {
        super.initializeDialogContentView(dialog);

        final EditText editText;

        editText = getEditText();
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);

        // The preset is applied only while value is still null. Any later call takes the else
        // branch, which empties the field and resets value to 0.
        if (getArguments() != null && value == null && getArguments().containsKey(CURRENT_VALUE)) {

            value = getArguments().getInt(CURRENT_VALUE);
            editText.setText(String.valueOf(value));
        }
        else {
            editText.setText("");
            value = 0;
        }
        // Puts the cursor after the last character so typing appends to the preset.
        editText.setSelection(editText.getText().length());
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                final String value;

                value = editText.getText().toString();
                // The field is copied into value only when it loses focus and holds text that
                // NumberUtils accepts as a number.
                if (hasFocus == false && NumberUtils.isNumber(value)) {
                    IntegerInputDialog.this.value = Integer.valueOf(value);
                }
            }
        });
    }

    /**
     * Read back in initializeDialogContentView only through getArguments().
     */
    public void setCurrentValue(final int currentValue) {
        getBundle().putInt(CURRENT_VALUE, currentValue);
    }

    /**
     * OK button onclick listener enables dialog specific validation of entered
     * data.
     */
    public abstract class IntegerInputDialogOkButtonOnClickListener extends InputDialogOkButtonOnClickListener {

        /**
         * {@inheritDoc}
         */
        @Override
        protected boolean onClick(final EditText editText) {

            final boolean isNumber;
            final int intValue;

            isNumber = NumberUtils.isNumber(editText.getText().toString());
            intValue = isNumber ? Integer.valueOf(editText.getText().toString()) : 0;

            // Closes only if the value is not negative and the subclass accepts it. Non-numeric
            // text is passed on as 0.
            return !(intValue < NumberUtils.INTEGER_ZERO || onClick(intValue) == false);
        }

        /**
         * Implementing onClick use this method to handle interactions with
         * checked/tested integer value.
         * 
         * @param intValue
         *            entered data is converted and given as integer value
         * @return <ul>
         *         <li>true dialog will be closed</li>
         *         <li>false dialog remains opened</li>
         *         </ul>
         */
        protected abstract boolean onClick(final int intValue);
    }
}
