/*
 * Backs a spinner with a blank first entry followed by every EDiaperAmount value in declaration
 * order. Position 0 holds null: it is shown as empty text and reports item id 0. getPosition maps
 * an amount id back to a position by a linear scan. The drop-down row inflates the shared
 * text-only layout, while the closed spinner shows a plain TextView built in code with text size
 * 16.
 */
package de.quamerix.bcare.activities.adapters.spinner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.constants.tasks.EDiaperAmount;
import de.quamerix.bcare.base.R;

import java.util.ArrayList;
import java.util.List;

public class HygieneAmountSpinnerAdapter extends BaseAdapter {

	private final List<EDiaperAmount> list;
	private final Fragment fragment;
	
	public HygieneAmountSpinnerAdapter(Fragment fragment) {
		this.list = new ArrayList<EDiaperAmount>();
		this.fragment = fragment;
		
		// empty item
		list.add(null);
		
		// add all values
		EDiaperAmount[] all = EDiaperAmount.values();
		// Each amount lands one slot after its enum index, because index 0 already holds the blank
		// null entry.
		for(EDiaperAmount current : all) {
			list.add(current);
		}
	}
	
	/**
	 * Get position of a item in the list. <br>
	 * If the item could not be find, the position ZERO (0) will be returned
	 * 
	 * @param id of the item
	 * @return position of the item
	 */
	public int getPosition(int id) {
		int result = 0;
		for(int idx = 0; idx < list.size(); idx++) {
			// The null check skips the blank slot. An id that matches no amount leaves result at
			// 0, so the spinner falls back to the blank entry.
			if(list.get(idx) != null && list.get(idx).getId() == id) {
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
		// The blank null entry reports id 0 instead of dereferencing null.
		return list.get(position) != null ? list.get(position).getId() : 0;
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
		EDiaperAmount amount = list.get(position);
	
		if(amount != null) {
			textView.setText(fragment.getString(amount.getResourceId()));
		}
		else {
			textView.setText("");
		}
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed view is only ever a TextView created below, so a recycled convertView can be
		// cast directly.
		TextView textView = convertView != null ? (TextView) convertView : null;
		
		if(textView == null) {
			textView = new TextView(fragment.getActivity());
			textView.setTextSize(16);
		}
		String text = list.get(position) != null ? fragment.getString(list.get(position).getResourceId()) : "";
		textView.setText(text);
		return textView;
	}
}
