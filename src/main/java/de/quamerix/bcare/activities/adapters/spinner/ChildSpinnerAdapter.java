package de.quamerix.bcare.activities.adapters.spinner;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.Child;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that shows names of children in spinners.
 */
public class ChildSpinnerAdapter extends BaseAdapter
{
	private final List<Child> childs;
	private final Activity activity;

	/**
	 * Constructor.
	 *
	 * @param   activity  activity of this adapter
	 */
	public ChildSpinnerAdapter(Activity activity)
	{
		super();

		// The adapter owns this list and copies entries into it in setChildren.
		this.childs = new ArrayList<>();
		this.activity = activity;
	}

	/**
	 * Set list of children that this adapter displays.
	 *
	 * @param   list  children to display in this adapter
	 */
	public void setChildren(List<Child> list)
	{
		// A null list clears the spinner and still notifies observers.
		this.childs.clear();

		if (list != null)
		{
			this.childs.addAll(list);
		}

		this.notifyDataSetChanged();
	}

	/**
	 * Returns position of child in adapter.
	 *
	 * @param   child  child to get position for
	 *
	 * @return  position of child in adapter
	 */
	public int getPosition(Child child)
	{
		// Children are matched by id. If no child matches, or the list is empty, the result is 0,
		// the first entry. child must not be null.
		int position = 0;

		for (int i = 0; i < this.childs.size(); i++)
		{
			if (this.childs.get(i).getId() == child.getId())
			{
				position = i;
				break;
			}
		}

		return position;
	}

	@Override
	public Object getItem(int position)
	{
		return this.childs.get(position);
	}

	@Override
	public int getCount()
	{
		return this.childs.size();
	}

	@Override
	public long getItemId(int position)
	{
		return this.childs.get(position).getId();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;

		if (view == null)
		{
			view = this.activity.getLayoutInflater().inflate(R.layout.spinner_row_text_only, parent, false);
		}

		Child child = this.childs.get(position);
		TextView textView = (TextView)view.findViewById(R.id.spinnerRowTextOnlyTextView);
		// Drop-down rows are limited to one line, so long first names do not make rows taller.
		textView.setLines(1);
		textView.setText(child.getFirstname());

		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView textView = (TextView)convertView;

		if (textView == null)
		{
			textView = new TextView(this.activity);
			// The collapsed spinner cuts long names with an ellipsis at the end instead of
			// wrapping.
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setLines(1);
			textView.setTextSize(16f);
		}

		textView.setText(this.childs.get(position).getFirstname());

		return textView;
	}
}
