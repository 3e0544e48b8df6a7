/*
 * Backs a spinner with the seven EMedicineType constants listed in TYPES, in that order. A
 * position is the index into TYPES and also serves as the item id. getPosition reverses that
 * mapping and returns -1 for a type not in the array. Both views display the type's string
 * resource: the drop-down row uses the shared text-only layout, and the closed view is a plain
 * TextView with text size 16.
 */
package de.quamerix.bcare.activities.adapters.spinner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.constants.tasks.EMedicineType;
import de.quamerix.bcare.base.R;

public class MedicineTypeSpinnerAdapter extends BaseAdapter {

	/**
	 * Array order defines spinner order. Reordering it changes the values that getPosition and
	 * getItemId return for every type.
	 */
	private static final EMedicineType[] TYPES = new EMedicineType[] { EMedicineType.ORAL_SUSPENSION, EMedicineType.DROPS, EMedicineType.SUPPOSITORY,
		EMedicineType.UNCTION, EMedicineType.PILLS, EMedicineType.INJECTION, EMedicineType.OTHERS};
	
	private final Fragment fragment;
	
	public MedicineTypeSpinnerAdapter(Fragment fragment) {
		this.fragment = fragment;
	}
	
	/**
	 * Get position of a item in the list.
	 * 
	 * @param type of the item
	 * @return position of the item or -1 if not found
	 */
	public int getPosition(EMedicineType type) {
		int result = -1;
		for(int idx = 0; idx < TYPES.length; idx++) {
			// Enum constants are singletons, so reference comparison is enough. A null type never
			// matches and yields -1.
			if(TYPES[idx] == type) {
				result = idx;
				break;
			}
		}
		return result;
	}
	
	@Override
	public int getCount() {
		return TYPES.length;
	}
	
	@Override
	public Object getItem(int position) {
		return TYPES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		
		if (view == null) {
			view = null;
		}
		if (view == null) {
			view = fragment.getActivity().getLayoutInflater().inflate(R.layout.spinner_row_text_only, parent, false);
		}
		TextView textView = (TextView) view.findViewById(R.id.spinnerRowTextOnlyTextView);
		// setText with an int treats it as a string resource id, so no getString call is needed.
		textView.setText(TYPES[position].getResourceId());
		return view;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = convertView != null ? (TextView) convertView : null;
		
		if(textView == null) {
			textView = new TextView(fragment.getActivity());
			textView.setTextSize(16);
		}
		textView.setText(TYPES[position].getResourceId());
		return textView;
	}
}
