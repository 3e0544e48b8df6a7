package de.quamerix.bcare.activities.adapters.spinner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.DiaperSizesMappings;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner over the diaper size strings, preceded by an empty string at position 0 for "no size
 * chosen".
 */
public class HygieneSizeSpinnerAdapter extends BaseAdapter {

	private final List<String> list;
	private final Fragment fragment;
	
	/**
	 * The sizes are read through fragment.getActivity(), so the fragment must be attached when
	 * this adapter is built.
	 */
	public HygieneSizeSpinnerAdapter(Fragment fragment) {
		this.list = new ArrayList<String>();
		this.fragment = fragment;
		
		// empty item
		list.add("");
		
		// add all values
		for(String current : DiaperSizesMappings.getDiaperSizes(fragment.getActivity())) {
			list.add(current);
		}
	}
	
	/**
	 * Get position of a item in the list. <br>
	 * If the item could not be find, the position -1 will be returned
	 * 
	 * @param id of the item
	 * @return position of the item or -1 if not found
	 */
	public int getPosition(int id) {
		// A miss returns -1, unlike HygieneAmountSpinnerAdapter, which falls back to the empty
		// entry.
		int result = -1;
		for(int idx = 0; idx < list.size(); idx++) {
			if(list.get(idx).equals(id)) {
				result = idx;
				break;
			}
		}
		return result;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}
	
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions.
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
		textView.setText(list.get(position));
		return view;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = convertView != null ? (TextView) convertView : null;
		
		if(textView == null) {
			textView = new TextView(fragment.getActivity());
			textView.setTextSize(16);
		}
		textView.setText(list.get(position));
		return textView;
	}
}
