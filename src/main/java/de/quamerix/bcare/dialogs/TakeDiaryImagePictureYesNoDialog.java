/*
 * Yes/no hint dialog whose confirmation starts taking a diary picture. The request goes to the
 * target fragment when it is an AbstractBaseChildSelectionFragment, and otherwise to the hosting
 * activity when it implements ITakeDiaryPicture. If neither matches, nothing is started, but the
 * dialog is dismissed in every case.
 */
package de.quamerix.bcare.dialogs;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.ITakeDiaryPicture;
import de.quamerix.bcare.activities.fragments.AbstractBaseChildSelectionFragment;

public class TakeDiaryImagePictureYesNoDialog extends AbstractYesNoDialog {

    @Override
    protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Fragment fragment =  TakeDiaryImagePictureYesNoDialog.this.getTargetFragment();

                if(fragment instanceof AbstractBaseChildSelectionFragment) {
                    ((AbstractBaseChildSelectionFragment)fragment).takeDiaryPicture();
                } else if(TakeDiaryImagePictureYesNoDialog.this.getActivity() instanceof ITakeDiaryPicture) {
                    ((ITakeDiaryPicture)TakeDiaryImagePictureYesNoDialog.this.getActivity()).takeDiaryPicture();
                }

                dialog.dismiss();
            }

        };
    }

    @Override
    protected String getDoNotShowAgainCheckboxPreferenceName() {
        // Preference name returned for the do-not-show-again checkbox of this hint.
        return "DONT_SHOW_TAKE_DIARY_PICTURE_HINT_DIALOG";
    }
}
