/*
 * Asks for a medicine amount as a decimal between 0 and 1000. The amount is labelled with the unit
 * of the medicine type stored in the dialog's arguments, and on confirmation it is passed to the
 * target fragment if that fragment is a HealthFragment.
 */
package de.quamerix.bcare.dialogs.input;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.constants.tasks.EMedicineType;
import de.quamerix.bcare.activities.fragments.tasks.HealthFragment;
import de.quamerix.bcare.base.R;

/**
 * Medicine amount input dialog.
 */
public class MedicineAmountInputDialog extends DecimalInputDialog {

    private static final String MEDICINE_TYPE = "package de.quamerix.bcare.dialogs.input.MEDICINE_TYPE";

    /**
     * {@inheritDoc}
     */
    @Override
    protected int getTitle() {
        return R.string.text_amount;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getNumberUnitName() {
        final EMedicineType type;
        // A missing MEDICINE_TYPE entry reads as 0 from the Bundle, so setMedicineType should run
        // before the dialog shows its unit.
        type = EMedicineType.getType(getArguments().getInt(MEDICINE_TYPE));

        return type.getUnitName(getActivity());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IMinMaxInputFilter getMinMaxInputFilter() {
        // The minimum defaults to 0, so an edit that turns the text into 1000.5 or a non-number is
        // rejected, while 999.5 is kept.
        return new MinMaxDoubleInputFilter(1000);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {
        return new DecimalInputDialogOkButtonOnClickListener() {

            @Override
            public boolean onClick(final double amount) {

                final Fragment fragment;

                fragment = getTargetFragment();
                if (fragment instanceof HealthFragment) {
                    ((HealthFragment) fragment).setAmount(amount);
                }

                // Returns true even without a HealthFragment target, and in that case the amount
                // is dropped.
                return true;
            }
        };
    }

    public void setMedicineType(final EMedicineType type) {
        getBundle().putInt(MEDICINE_TYPE, type.getId());
    }
}
