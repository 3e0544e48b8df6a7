/*
 * Builds a framed message or confirmation dialog. createMessageDialogBuilder inflates a shared
 * base layout, puts the subclass layout from getLayoutResourceId into its content frame, and wires
 * the confirmation, cancel and optional middle buttons from overridable listener hooks.
 * onCreateDialog then fills in the title, an HTML message and an optional do-not-show-again
 * checkbox from the argument bundle. The public setters fill that bundle through getBundle before
 * the dialog is shown. The checkbox writes its state straight to the default shared preferences,
 * under a key taken from the arguments or from a subclass hook.
 */
package de.quamerix.bcare.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.quamerix.bcare.base.R;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class for message/confirmation dialogs with additional own content.
 *
 */
public abstract class AbstractBaseConfirmationDialog extends AbstractDialog
{
    /**
     * Argument keys: the setters below write their values and onCreateDialog reads them back, so
     * they travel with the fragment's arguments.
     */
    protected static final String TITLE_RESOURCE_ID = "de.quamerix.bcare.dialogs.TITLE_RESOURCE_ID";
    protected static final String MESSAGE_RESOURCE_ID = "de.quamerix.bcare.dialogs.MESSAGE_RESOURCE_ID";
    protected static final String MESSAGE_STRING = "de.quamerix.bcare.dialogs.MESSAGE_STRING";
    protected static final String CHECKBOX_PREFERENCE_KEY = "de.quamerix.bcare.dialogs.CHECKBOX_PREFERENCE_KEY";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Arguments are read without a null check; AbstractDialog.show creates an empty bundle
        // first, and every setter creates one through getBundle.
        final Dialog dialog = createMessageDialogBuilder(getActivity());

        // A missing title key reads as 0, which leaves the title the layout already has.
        if (getArguments().getInt(TITLE_RESOURCE_ID) != 0)
        {
            TextView title = ((TextView)dialog.findViewById(R.id.messageDialogTitle));
            title.setText(getArguments().getInt(TITLE_RESOURCE_ID));
        }

        CharSequence message = "";

        // A nonzero message resource id wins over a stored string. Both are parsed as HTML, so any
        // markup is rendered rather than shown as text.
        if (getArguments().containsKey(MESSAGE_RESOURCE_ID) && (getArguments().getInt(MESSAGE_RESOURCE_ID) != 0))
        {
            message = Html.fromHtml(getActivity().getString(getArguments().getInt(MESSAGE_RESOURCE_ID)));
        }
        else if (getArguments().containsKey(MESSAGE_STRING))
        {
            message = Html.fromHtml(getArguments().getString(MESSAGE_STRING));
        }

        if (StringUtils.isNotEmpty(message))
        {
            TextView title = ((TextView)dialog.findViewById(R.id.messageDialogMessageText));
            title.setText(message);
        }

        // A key passed in the arguments takes precedence. The subclass hook is asked only when
        // that key is empty, and the hook's default is empty, which leaves the checkbox row as the
        // layout defines it.
        String checkboxPreference = getArguments().getString(CHECKBOX_PREFERENCE_KEY, "");

        if (StringUtils.isEmpty(checkboxPreference))
        {
            checkboxPreference = getDoNotShowAgainCheckboxPreferenceName();
        }

        if (StringUtils.isNotEmpty(checkboxPreference))
        {
            dialog.findViewById(R.id.messageDialogDoNotShowAgainCheckboxLayout).setVisibility(View.VISIBLE);
            final CheckBox doNotShowAgain = ((CheckBox)dialog.findViewById(R.id.messageDialogDoNotShowAgainCheckbox));
            doNotShowAgain.setOnCheckedChangeListener(new OnCheckedChangeListener(checkboxPreference));
            // A click anywhere on the row toggles the box, and the change listener then saves the
            // new state, so both paths store it the same way.
            dialog.findViewById(R.id.messageDialogDoNotShowAgainCheckboxLayout).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    doNotShowAgain.setChecked(!doNotShowAgain.isChecked());
                }
            });
        }

        return dialog;
    }

    @Override
    public String getTagName()
    {
        return getClass().getSimpleName();
    }

    protected Dialog createMessageDialogBuilder(Activity activity)
    {
        // The base layout is inflated without a parent. The subclass layout is inflated against
        // dialogContent only to resolve its layout parameters, then added to the content frame by
        // hand.
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup dialogContent = (ViewGroup)inflater.inflate(R.layout.dialog_fragment_base, null, false);

        FrameLayout frameLayout = (FrameLayout)dialogContent.findViewById(R.id.messageDialogContentLayout);
        frameLayout.addView(inflater.inflate(getLayoutResourceId(), dialogContent, false));

        Dialog dialog = new Dialog(this.getActivity(), R.style.BCareDialog);
        dialog.setCanceledOnTouchOutside(false);
        // Runs before setContentView, so a subclass can make changes that must come before the
        // content is set, such as requesting window features.
        customizeDialogBehaviour(dialog);
        dialog.setContentView(dialogContent);

        // Runs after setContentView, so findViewById resolves, and before the button listeners are
        // attached.
        initializeDialogContentView(dialog);

        dialog.findViewById(R.id.dialogButtonConfirmation).setOnClickListener(getConfirmationButtonOnClickListener(dialog));

        View.OnClickListener cancelButtonOnClickListener = getCancelButtonOnClickListener(dialog);

        // A subclass returning null hides the cancel button with INVISIBLE, which still keeps its
        // space in the layout.
        if (cancelButtonOnClickListener != null)
        {
            View cancelButton = dialog.findViewById(R.id.dialogButtonCancel);
            cancelButton.setOnClickListener(cancelButtonOnClickListener);
        }
        else
        {
            View cancelButton = dialog.findViewById(R.id.dialogButtonCancel);
            cancelButton.setVisibility(View.INVISIBLE);
        }

        View.OnClickListener middleButtonOnClickListener = getMiddleButtonOnClickListener(dialog);

        // The middle button is made visible only when a listener exists; the default hook returns
        // null, leaving it as the layout defines it.
        if (middleButtonOnClickListener != null)
        {
            View middleButton = dialog.findViewById(R.id.dialogButtonMiddle);
            middleButton.setVisibility(View.VISIBLE);
            middleButton.setOnClickListener(middleButtonOnClickListener);
        }

        return dialog;
    }

    protected void customizeDialogBehaviour(Dialog dialog)
    {
        // nothing to do (can be overwritten)
    }

    /**
     * Returns the layout resource id of the message dialog.
     *
     * @return The resource id of the message dialog layout
     */
    protected abstract int getLayoutResourceId();

    /**
     * This method will be called if the dialog has been created and can be used
     * to customize content views.
     *
     * @param dialog The message dialog instance
     */
    protected void initializeDialogContentView(Dialog dialog)
    {
        // nothing to do (can be overwritten)
    }

    /**
     * The default confirmation and cancel listeners only close the dialog; subclasses override
     * them to act on the choice.
     */
    protected View.OnClickListener getConfirmationButtonOnClickListener(final Dialog dialog)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        };
    }

    protected View.OnClickListener getCancelButtonOnClickListener(final Dialog dialog)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        };
    }

    protected View.OnClickListener getMiddleButtonOnClickListener(Dialog dialog)
    {
        return null;
    }

    public void setTitleResourceId(int resourceId)
    {
        getBundle().putInt(TITLE_RESOURCE_ID, resourceId);
    }

    public void setMessage(int resourceId)
    {
        getBundle().putInt(MESSAGE_RESOURCE_ID, resourceId);
    }
    public void setMessage(String message)
    {
        getBundle().putString(MESSAGE_STRING, message);
    }
    /**
     * Must be set before the dialog is created, because the key is read once in onCreateDialog.
     */
    public void setDoNotShowAgainCheckboxPreferenceName(String checkBoxHidePreference)
    {
        getBundle().putString(CHECKBOX_PREFERENCE_KEY, checkBoxHidePreference);
    }

    protected String getDoNotShowAgainCheckboxPreferenceName()
    {
        return "";
    }

    /**
     * A non-static inner class, so it can reach getActivity for the hosting activity's
     * preferences.
     */
    private class OnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener
    {
        private final String checkBoxHidePreferenceKey;

        public OnCheckedChangeListener(final String checkBoxHidePreferenceKey)
        {
            this.checkBoxHidePreferenceKey = checkBoxHidePreferenceKey;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // commit writes synchronously, and the state is saved on every toggle rather than when
            // the dialog closes.
            sharedPreferences.edit().putBoolean(checkBoxHidePreferenceKey, isChecked).commit();
        }
    }
}
