/*
 * Decimal number entry on top of AbstractNumberInputDialog. The start value comes from the
 * CURRENT_VALUE argument unless one is already held in the value field. A focus listener copies
 * parsed text into that field. DecimalTextWatcher rewrites each edit so a comma becomes a dot and
 * at most getDecimalScale() digits follow it, reverting edits that do not form a number.
 * DecimalInputDialogOkButtonOnClickListener parses the text on OK and forwards only non-negative
 * values.
 */
package de.quamerix.bcare.dialogs.input;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import org.apache.commons.lang3.math.NumberUtils;

public abstract class DecimalInputDialog extends AbstractNumberInputDialog {

    public static final String CURRENT_VALUE  = "de.quamerix.bcare.dialogs.DecimalInputDialog.CURRENT_VALUE";

    /**
     * Null until it is set from the arguments or from a focus loss with numeric text; it is kept
     * across repeated initializeDialogContentView calls on the same instance.
     */
    private Double value;
    private final DecimalTextWatcher decimalTextWatcher = new DecimalTextWatcher();

    @Override
    protected void initializeDialogContentView(Dialog dialog) {

        super.initializeDialogContentView(dialog);

       final EditText editText = this.getEditText();

       if(this.value == null) {

           if(this.getArguments() != null && this.getArguments().containsKey(CURRENT_VALUE)) {
               this.value = this.getArguments().getDouble(CURRENT_VALUE);
           }
        }

        // For example, 3.0 is shown as "3.0", with the cursor placed at the end.
        if(this.value != null) {
            editText.setText(String.valueOf(this.value));
            this.getEditText().setSelection(this.getEditText().length());
        } else {
            editText.setText("");
        }

        // The watcher is one shared instance, so afterTextChanged can remove and re-add exactly
        // this listener.
        editText.addTextChangedListener(this.getDecimalTextWatcher());
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                String text = editText.getText().toString();

                // Only numeric text on focus loss updates the stored value; anything else keeps
                // the previous one.
                if(!hasFocus && NumberUtils.isNumber(text)) {
                   DecimalInputDialog.this.value = Double.valueOf(text);
                }
            }
        });
    }

    protected Double getCurrentValue() {
        return this.value;
    }

    protected DecimalTextWatcher getDecimalTextWatcher() {
        return decimalTextWatcher;
    }

    public void setCurrentValue(double value) {

        // Zero and negative values are not stored, so the dialog then opens with an empty field.
        if(value > 0.0){
            this.getBundle().putDouble(CURRENT_VALUE, value);
        }
    }

    protected int getDecimalScale() {
        return 2;
    }

    public class DecimalTextWatcher implements TextWatcher {

        private String orgText;
        /**
         * Together with the fields around it, holds the edit start, the inserted length and the
         * text before the edit. beforeTextChanged records them so afterTextChanged can restore the
         * text or place the cursor.
         */
        private int cursorPosition = -1;
        private int insertedCount;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            cursorPosition = start;
            insertedCount = after;
            orgText = s.toString();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            String s = editable.toString().replace(",", ".");

            // The listener is removed while the text is rewritten because setText would call this
            // watcher again.
            DecimalInputDialog.this.getEditText().removeTextChangedListener(DecimalInputDialog.this.getDecimalTextWatcher());

            if(NumberUtils.isNumber(s)) {

                String[] split = s.split("\\.");

                if(this.isTextChangeable(split)) {

                    if (split.length == 2) {
                        // With scale 2, "12,345" becomes "12.345", splits into "12" and "345", and
                        // is set back as "12.34". Text without a point splits into one part and
                        // stays as typed.
                        String parts_1 = (split[1].length() > getDecimalScale())?split[1].substring(0, getDecimalScale()):split[1];
                        DecimalInputDialog.this.getEditText().setText(split[0] + "." + parts_1);
                        int count = DecimalInputDialog.this.getEditText().getText().length();
                        // Cursor goes after the inserted characters at the edit position, capped at the text
                        // length.
                        DecimalInputDialog.this.getEditText().setSelection((cursorPosition + insertedCount <= count)?cursorPosition + insertedCount:count);
                    }

                } else{

                    // When a subclass rejects the split, the text before the edit and its edit
                    // position are restored.
                    DecimalInputDialog.this.getEditText().setText(orgText);
                    DecimalInputDialog.this.getEditText().setSelection(cursorPosition);
                }

            } else if(!s.isEmpty()){

                // Non-numeric, non-empty text such as "1.2.3" is rolled back to the previous text;
                // an empty field is left empty.
                DecimalInputDialog.this.getEditText().setText(orgText);
                DecimalInputDialog.this.getEditText().setSelection(cursorPosition);
            }

            DecimalInputDialog.this.getEditText().addTextChangedListener(DecimalInputDialog.this.getDecimalTextWatcher());
        }

        /**
         * Hook for subclasses; the default accepts every numeric text.
         */
        protected boolean isTextChangeable(String[] split) {
            return true;
        }
    }

    public abstract class DecimalInputDialogOkButtonOnClickListener extends AbstractNumberInputDialog.InputDialogOkButtonOnClickListener {

        @Override
        protected boolean onClick(EditText editText) {

            // Non-numeric text, including an empty field, counts as 0.0 and is passed on.
            double value = 0.0;

            if(NumberUtils.isNumber(editText.getText().toString())) {
                value = NumberUtils.createDouble(editText.getText().toString());
            }

            // Negative values return false without calling onClick, so the dialog stays open.
            return (value >= 0.0) && this.onClick(value);
        }

        protected abstract boolean onClick(double value);
    }
}
