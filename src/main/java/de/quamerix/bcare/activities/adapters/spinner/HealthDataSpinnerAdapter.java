package de.quamerix.bcare.activities.adapters.spinner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.activities.constants.tasks.EHealthType;
import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.HealthData;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for health data for spinner.
 */
public class HealthDataSpinnerAdapter extends BaseAdapter
{
	private final Fragment fragment;
	private final HealthData defaultEntry;
	private List<HealthData> list;

	/**
	 * Constructor.
	 *
	 * @param   fragment  fragment of this adapter
	 */
	public HealthDataSpinnerAdapter(Fragment fragment)
	{
		super();

		this.list = new ArrayList<>();
		this.fragment = fragment;
		// A placeholder entry is created once and put first by every setData call.
		this.defaultEntry = new HealthData("", EHealthType.SLEEP);
	}

	/**
	 * Set health data that this adapter shows.
	 *
	 * @param   list  health data to show in this adapter
	 */
	public void setData(List<HealthData> list)
	{
		// A fresh list is built each time with the placeholder first. A null list leaves only the
		// placeholder.
		this.list = new ArrayList<>();
		this.list.add(this.defaultEntry);

		if (list != null)
		{
			for (HealthData healthData : list)
			{
				this.list.add(healthData);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Add a single set of health data entry to this adapter.
	 *
	 * @param   healthData  health data entry to add to this adapter
	 */
	public void addHealthData(HealthData healthData)
	{
		// This does not notify observers, so callers must call notifyDataSetChanged themselves.
		// Before setData, entries are added without the placeholder.
		this.list.add(healthData);
	}

	@Override
	public int getCount()
	{
		return this.list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return this.list.get(position).getId();
	}

	/**
	 * Returns the position of the given string in this adapter.
	 *
	 * @param   name  name of entry to get position for
	 *
	 * @return  position of the given string
	 */
	public int getPosition(String name)
	{
		// Unlike the other spinner adapters, a missing name yields -1, not 0. A list holding only
		// the placeholder also yields -1.
		int result = -1;

		if (this.list.size() > 1)
		{
			int i = 0;

			for (HealthData healthData : this.list)
			{
				if (healthData != null)
				{
					if (healthData.getName().equalsIgnoreCase(name))
					{
						result = i;
						break;
					}
				}

				i++;
			}
		}

		return result;
	}

	/**
	 * Removes given entry from this adapter.
	 *
	 * @param   healthData  data to remove
	 */
	public void remove(HealthData healthData)
	{
		// The entry is matched by name but removed with List.remove, which uses equals on
		// healthData. Iteration stops right after removing.
		for (HealthData foodData : this.list)
		{
			if (foodData != null)
			{
				if (foodData.getName().equals(healthData.getName()))
				{
					this.list.remove(healthData);
					notifyDataSetChanged();
					break;
				}
			}
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		if (view == null)
		{
			view = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.spinner_row_text_only, parent, false);
		}

		TextView textView = (TextView)view.findViewById(R.id.spinnerRowTextOnlyTextView);
		textView.setText(this.list.get(position).getName());

		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView view = (TextView)convertView;

		if (view == null)
		{
			// The fragment must be attached, because its activity is the context for the new
			// TextView.
			view = new TextView(this.fragment.getActivity());
			view.setTextSize(16f);
		}

		view.setText(this.list.get(position).getName());

		return view;
	}
}
