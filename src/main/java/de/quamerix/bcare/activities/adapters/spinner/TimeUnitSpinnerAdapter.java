/*
 * Offers only the ETimeUnit values passed to the constructor. Each is labelled with a string
 * resource chosen from the unit and the current timeAmount. The overloaded createValues(units)
 * builds these labels, while the no-argument form returns null for this class. setTimeAmount
 * stores a new amount and reloads, so the labels follow it. The closed spinner view appends a
 * fixed postfix string after the label.
 */
package de.quamerix.bcare.activities.adapters.spinner;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.constants.ETimeUnit;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.DateTimeUtils;

public class TimeUnitSpinnerAdapter extends AbstractSpinnerAdapter<ETimeUnit> {

	private int timeAmount;
	private final String postFixString;

	public TimeUnitSpinnerAdapter(Fragment fragment, int timeAmount, ETimeUnit...units) {
	    super(fragment, units);
		this.timeAmount = timeAmount;
		
		// Placed after the timeAmount assignment, which createValues reads when it picks label
		// resources.
		reloadValues(false);
		
		postFixString = fragment.getString(R.string.text_alarm_create_checkup_alarms_time_text);
	}

	@Override
    public int getPosition(ETimeUnit value) {
        int result = 0;
        for(int idx = 0; idx < getValuesArray().size(); idx++) {
            if(getValuesArray().keyAt(idx) == value.getId()) {
                result = idx;
                break;
            }
        }
        return result;
    }
	
	@Override
    protected SparseArray<String> createValues(ETimeUnit...units) {
	    SparseArray<String> result = new SparseArray<>();
        for(ETimeUnit current : units) {
            // Keys are unit ids, so the array orders units by id whatever order they were passed
            // in.
            result.put(current.getId(), getFragment().getString(DateTimeUtils.getTimeUnitResourceId(current, timeAmount)));
        }
        return result;
    }

    @Override
    protected SparseArray<String> createValues() {
        // Returns null here because this adapter builds its labels only from the units passed to
        // the constructor, in the overload above.
        return null;
    }

    public void setTimeAmount(int timeAmount) {
		this.timeAmount = timeAmount;
        reloadValues(true);
	}

	@Override
	public Object getItem(int position) {
		return ETimeUnit.getType(getValuesArray().keyAt(position));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = convertView != null ? (TextView) convertView : null;
		
		if(textView == null) {
			textView = new TextView(getFragment().getActivity());
			textView.setTextSize(16);
		}
		// The label is recomputed from timeAmount on every call rather than read from the values
		// array, then joined to the postfix with one space.
		textView.setText(getFragment().getString(
		        DateTimeUtils.getTimeUnitResourceId((ETimeUnit) getItem(position), timeAmount)) + " " + postFixString);
		return textView;
	}
}
