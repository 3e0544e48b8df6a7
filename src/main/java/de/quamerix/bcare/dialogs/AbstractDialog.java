package de.quamerix.bcare.dialogs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

/**
 * Base class of all dialogs of this app.
 *
 */
public abstract class AbstractDialog extends DialogFragment
{
    public String getTagName()
    {
        return this.getClass().getSimpleName();
    }

    /**
     * Creates the arguments before showing. The parent becomes the target fragment with request
     * code 0.
     */
    public void show(final Fragment parentFragment)
    {
        initBundle();
        this.setTargetFragment(parentFragment, 0);
        show(parentFragment.getFragmentManager(), getTagName());
    }

    /**
     * commitAllowingStateLoss lets removal succeed even after the state has been saved, without
     * throwing.
     */
    public void dismiss(final Fragment parentFragment)
    {
        if (getFragmentManager() == null)
        {
            // case? - just wrong dialog dismiss instance
            super.dismiss();
        }
        else
        {
            parentFragment.getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * With a fragment manager, this removes itself through its own manager via dismiss(Fragment).
     */
    @Override
    public void dismiss()
    {
        if (getFragmentManager() == null)
        {
            // case? - just wrong dialog dismiss instance, e.g. one already removed: nothing to do
        }
        else
        {
            this.dismiss(this);
        }
    }

    /**
     * Does nothing when the activity is null or finishing.
     */
    public void show(final AppCompatActivity activity)
    {
        if (activity != null && !activity.isFinishing())
        {
            initBundle();
            show(activity.getSupportFragmentManager(), getTagName());
        }
    }

    private void initBundle()
    {
        if (getArguments() == null)
        {
            setArguments(new Bundle());
        }
    }

    /**
     * Creates arguments lazily. Setters must run before the fragment is added, because arguments
     * can't be replaced once state is saved.
     */
    protected Bundle getBundle()
    {
        if (this.getArguments() == null)
        {
            setArguments(new Bundle());
        }

        return getArguments();
    }

    @Override
    public void onDestroyView()
    {
        // keep a retained dialog from being dismissed when its view is destroyed
        if (getDialog() != null && getRetainInstance())
        {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
