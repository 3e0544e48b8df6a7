package de.quamerix.bcare.activities.adapters.spinner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.constants.tasks.EHygieneType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.HygieneData;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner over hygiene data; after setData the first entry is always the shared default entry of
 * type DIAPER.
 */
public class HygieneDataSpinnerAdapter extends BaseAdapter {

	private List<HygieneData> list;
	private final Fragment fragment;
	private final HygieneData defaultEntry;
	
	public HygieneDataSpinnerAdapter(Fragment fragment) {
		this.list = new ArrayList<HygieneData>();
		this.fragment = fragment;
		
		// Created once and reused by every setData call.
		defaultEntry = new HygieneData("", EHygieneType.DIAPER);
	}
	
	/**
	 * Will delete all current data and set the new one
	 * 
	 * @param data new data to set
	 */
	public void setData(List<HygieneData> data) {
		// A fresh list replaces the old one, so position 0 always holds the default entry after
		// this call.
		list = new ArrayList<HygieneData>();
		list.add(defaultEntry);
		
		if(data != null) {
			for(HygieneData current : data) {
				list.add(current);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Add new hygiene data entry to the list
	 * 
	 * @param hygieneData data to add
	 */
	public void addHygieneData(HygieneData hygieneData) {
		// Appends after the current entries without calling notifyDataSetChanged, so the spinner
		// shows it only after the next refresh.
		list.add(hygieneData);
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
		// Unlike getPosition, this assumes no entry is null.
		return list.get(position).getId();
	}
	
	/**
	 * Get position of a item in the list. <br>
	 * If the item could not be find, the position -1 will be returned
	 * 
	 * @param hygieneDataName name of the item to get the position
	 * @return position if the item of -1 if the item could not find
	 */
	public int getPosition(String hygieneDataName) {
		
		// if this method called before the data has been set, return -1
		if(list.size() <= 1) {
			// A size of 1 or less means only the default entry, or nothing, is present.
			return -1;
		}
		
		int result = 0;
		for(HygieneData current : list) {
			// Names are compared ignoring case, and the first match wins.
			if(current != null && current.getName().equalsIgnoreCase(hygieneDataName)) {
				return result;
			}
			result++;
		}
		return -1;
	}

	/**
	 * Will delete the given hygiene data from the data list
	 * 
	 * @param delete hygiene data to delete
	 */
	public void remove(HygieneData delete) {
		// Matching goes by name, so an entry equal in name to the given one stops the search.
		for(HygieneData current : list) {
			if(current != null && current.getName().equals(delete.getName())) {
				list.remove(delete);
				notifyDataSetChanged();
				// Leaving the loop right after removing keeps the for-each iterator from running
				// over a changed list, which would throw ConcurrentModificationException.
				break;
			}
		}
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
		textView.setText(list.get(position).getName());
		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = convertView != null ? (TextView) convertView : null;
		
		if(textView == null) {
			textView = new TextView(fragment.getActivity());
			textView.setTextSize(16);
		}
		textView.setText(list.get(position).getName());
		return textView;
	}
}
