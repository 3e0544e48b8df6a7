/*
 * Integer input for complementary food, labelled with the weight unit from GuiViewUtils and capped
 * by MinMaxIntegerInputFilter(1000). Both outcomes report to an EatFragment target: OK passes the
 * entered value, and cancelling passes 0. Each report carries the SAVE_TASK_ACTIVITY flag from the
 * arguments. Other target types only produce a warning in the log.
 */
package de.quamerix.bcare.dialogs.input;

import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.fragments.tasks.EatFragment;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.GuiViewUtils;

public class ComplementayFoodAmountInputDialog extends IntegerInputDialog {

    /**
     * Same key string as in BottleAmountInputDialog; set through setSaveTaskActivity and read as
     * false when absent.
     */
    public static final String SAVE_TASK_ACTIVITY = "de.quamerix.bcare.dialogs.input.BottleAmountInputDialog.SAVE_TASK_ACTIVITY";

    @Override
    protected int getTitle() {
        return R.string.dialog_title_input;
    }

    @Override
    protected String getNumberUnitName() {
        return GuiViewUtils.getWeightUnitForG(getActivity());
    }

    @Override
    protected IMinMaxInputFilter getMinMaxInputFilter() {
        return new MinMaxIntegerInputFilter(1000);
    }

    @Override
    protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {

        return new IntegerInputDialogOkButtonOnClickListener() {

            @Override
            protected boolean onClick(int value) {

                boolean saveTaskActivity = getArguments().getBoolean(SAVE_TASK_ACTIVITY);
                Fragment fragment = ComplementayFoodAmountInputDialog.this.getTargetFragment();

                if(fragment instanceof EatFragment){
                    ((EatFragment)fragment).setAmount(value, saveTaskActivity);
                } else {
                    Log.w("BCARE", getClass() + ": Fragment not from expected type! ");
                }

                ComplementayFoodAmountInputDialog.this.dismiss();

                return true;
            }
        };
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // super runs first, and then the target is told about the cancel. For example, with the
        // flag set, setAmount(0, true) is called.
        super.onCancel(dialog);

        boolean saveTaskActivity = getArguments().getBoolean(SAVE_TASK_ACTIVITY);
        Fragment fragment = ComplementayFoodAmountInputDialog.this.getTargetFragment();

        if(fragment instanceof EatFragment){
            ((EatFragment)fragment).setAmount(0, saveTaskActivity);
        } else {
            Log.w("BCARE", getClass() + ": Fragment not from expected type! ");
        }
    }

    public void setSaveTaskActivity(boolean saveTaskActivity) {

        this.getBundle().putBoolean(SAVE_TASK_ACTIVITY, saveTaskActivity);
    }
}
