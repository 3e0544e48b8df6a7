/*
 * Lists every ETaskActivityType that is not blacklisted, as id-to-label pairs that createValues
 * builds and the base class exposes through getValuesArray. SparseArray keeps its keys ascending,
 * so spinner positions follow type ids, not enum declaration order. getPosition and getItem
 * translate between positions and those ids.
 */
package de.quamerix.bcare.activities.adapters.spinner;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.constants.tasks.ETaskActivityType;

import java.util.Collections;
import java.util.Set;

public class TaskActivityTypeSpinnerAdapter extends AbstractSpinnerAdapter<ETaskActivityType> {

    private Set<ETaskActivityType> filterTypes = Collections.emptySet();

    public TaskActivityTypeSpinnerAdapter(Fragment fragment) {
        super(fragment);
    }

    @Override
    public int getPosition(ETaskActivityType value) {
        int result = 0;
        for(int idx = 0; idx < getValuesArray().size(); idx++) {
            // A value missing from the array, such as a blacklisted type, leaves result at 0 and
            // selects the first shown entry.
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
    public void setBlacklist(Set<ETaskActivityType> blacklist) {
        this.filterTypes = blacklist;
        reloadValues(true);
    }

    @Override
    protected SparseArray<String> createValues() {
        SparseArray<String> result = new SparseArray<>();
        for(ETaskActivityType current : ETaskActivityType.values()) {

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
        // If the kept types have ids 5, 2 and 9, keyAt(0) is 2, so position 0 resolves to the type
        // with id 2.
        return ETaskActivityType.getType(getValuesArray().keyAt(position));
    }
}
