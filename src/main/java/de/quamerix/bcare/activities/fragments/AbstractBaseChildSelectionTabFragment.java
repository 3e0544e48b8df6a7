/*
 * Base for tab fragments whose selected child comes from the hosting tab activity:
 * onActivityCreated copies the activity's selection when it is not null, and setChild pushes later
 * selections, calling updateChildSelectionChanged only for a different child while the fragment is
 * attached.
 */
package de.quamerix.bcare.activities.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.AbstractChildSelectionBaseTabActivity;
import de.quamerix.bcare.model.Child;

/**
 * Base Class for every fragment used by child selection base activity.
 *
 */
public abstract class AbstractBaseChildSelectionTabFragment extends Fragment {

    private Child selectedChild;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() instanceof AbstractChildSelectionBaseTabActivity) {
            Child child = ((AbstractChildSelectionBaseTabActivity)getActivity()).getSelectedChild();

            if (child != null) {
                selectedChild = child;
            }
        }
    }

    public void setChild(Child child) {

        // Null or equal children are ignored; when the fragment is not attached, the child is only
        // stored and no callback runs.
        if (child != null && !child.equals(selectedChild)) {
            selectedChild = child;

            if (getActivity() != null) {
                updateChildSelectionChanged(child);
            }
        }
    }

    protected abstract void updateChildSelectionChanged(Child child);

    public Child getSelectedChild() {
        return selectedChild;
    }
}
