/*
 * Lists every ETaskType not in the blacklist, keyed by type id in a SparseArray that createValues
 * fills with localized labels. Because SparseArray orders its keys ascending, positions follow
 * ids, not enum order. setBlacklist replaces the filter and reloads the values. getItem and
 * getPosition convert between a position and a type through the array's keys.
 */
package de.quamerix.bcare.activities.adapters.spinner;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.constants.tasks.ETaskType;

import java.util.Collections;
import java.util.Set;

public class TaskTypeSpinnerAdapter extends AbstractSpinnerAdapter<ETaskType> {

    private Set<ETaskType> filterTypes = Collections.emptySet();

    public TaskTypeSpinnerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getPosition(ETaskType value) {
        int result = 0;
        for(int idx = 0; idx < getValuesArray().size(); idx++) {
            // An unknown or filtered-out value returns 0, which is the first visible entry.
            if(getValuesArray().keyAt(idx) == value.getId()) {
                result = idx;
                break;
            }
        }
        return result;
    }

    /**
     * Elements in the black list will not appear in the spinner
     *
     * @param blacklist blacklist of element to hide
     */
    public void setBlacklist(Set<ETaskType> blacklist) {
        this.filterTypes = blacklist;
        reloadValues(true);
    }

    @Override
    protected SparseArray<String> createValues() {
        SparseArray<String> result = new SparseArray<>();
        for(ETaskType current : ETaskType.values()) {

            // don't add filter types
            if(filterTypes != null && filterTypes.contains(current)) {
                continue;
            }
            result.put(current.getId(), getFragment().getString(current.getResourceId()));
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        // With kept ids 3 and 1, position 0 holds key 1, so it returns the type with id 1.
        return ETaskType.getType(getValuesArray().keyAt(position));
    }
}
