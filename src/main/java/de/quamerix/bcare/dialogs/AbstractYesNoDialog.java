/*
 * A yes/no dialog that uses the plain message content layout and supplies the string resource for
 * the do-not-show-again checkbox text.
 */
package de.quamerix.bcare.dialogs;

import de.quamerix.bcare.base.R;

/**
 * Base class for yes-no confirmation dialogs.
 *
 */
public abstract class AbstractYesNoDialog extends AbstractBaseConfirmationDialog
{
    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.dialog_fragment_message_content;
    }

    protected int getDoNotShowAgainCheckboxResourceId()
    {
        return R.string.text_do_not_show_again_checkbox;
    }
}
