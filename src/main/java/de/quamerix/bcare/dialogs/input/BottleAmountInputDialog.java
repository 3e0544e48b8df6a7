/*
 * Integer input for a bottle volume, capped by MinMaxIntegerInputFilter(500) and labelled with the
 * volume unit from GuiViewUtils. On OK, the value and the SAVE_TASK_ACTIVITY flag go to the target
 * fragment, which must be an ExpressBreastMilkFragment or an EatFragment. Any other target only
 * logs a warning.
 */
package de.quamerix.bcare.dialogs.input;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.fragments.tasks.EatFragment;
import de.quamerix.bcare.activities.fragments.tasks.ExpressBreastMilkFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.GuiViewUtils;

public class BottleAmountInputDialog extends IntegerInputDialog {

    /**
     * Set by setSaveTaskActivity; getBoolean yields false when it was never set.
     */
    public static final String SAVE_TASK_ACTIVITY = "de.quamerix.bcare.dialogs.input.BottleAmountInputDialog.SAVE_TASK_ACTIVITY";

    @Override
    protected int getTitle() {
        return R.string.text_amount;
    }

    @Override
    protected String getNumberUnitName() {
        return GuiViewUtils.getVolumeUnitForMl(getActivity());
    }

    @Override
    protected IMinMaxInputFilter getMinMaxInputFilter() {
        return new MinMaxIntegerInputFilter(500);
    }

    @Override
    protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

        return new IntegerInputDialogOkButtonOnClickListener() {

            @Override
            protected boolean onClick(int value) {

                boolean saveTaskActivity = getArguments().getBoolean(SAVE_TASK_ACTIVITY);
                Fragment fragment = BottleAmountInputDialog.this.getTargetFragment();

                if(fragment instanceof ExpressBreastMilkFragment) {
                    ((ExpressBreastMilkFragment)fragment).setAmount(value, saveTaskActivity);
                } else if(fragment instanceof EatFragment){
                    ((EatFragment)fragment).setAmount(value, saveTaskActivity);
                } else {
                    Log.w("BCARE", getClass() + ": Fragment not from expected type! ");
                }

                // The dialog dismisses itself here, whatever the target type was.
                BottleAmountInputDialog.this.dismiss();

                return false;
            }
        };
    }

    public void setSaveTaskActivity(boolean saveTaskActivity) {

        this.getBundle().putBoolean(SAVE_TASK_ACTIVITY, saveTaskActivity);
    }
}
