package de.quamerix.bcare.activities.adapters.spinner;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.base.R;

/**
 * Abstract spinner adapter.
 *
 * @param  <T>  class for data entries of this adapter
 */
public abstract class AbstractSpinnerAdapter<T> extends BaseAdapter
{
	private final Fragment fragment;

	private SparseArray<String> valuesArray;

	/**
	 * List of values for this adapter.
	 */
	private T[] values;

	/**
	 * Constructor.
	 *
	 * @param   fragment  fragment that creates this adapter
	 */
	public AbstractSpinnerAdapter(final Fragment fragment)
	{
		super();

		this.fragment = fragment;
		// This runs inside the base constructor, before the subclass's field initializers and
		// constructor body. createValues must not rely on subclass fields, and it must return
		// non-null, because getCount reads the array directly.
		this.valuesArray = this.createValues();
	}

	/**
	 * Constructor.
	 *
	 * @param   fragment  fragment that creates this adapter
	 *
	 * @param   values    set of values for this adapter
	 */
	public AbstractSpinnerAdapter(final Fragment fragment, final T... values)
	{
		super();

		this.fragment = fragment;
		// Values are kept so reloadValues can pass them to createValues(T...) again later.
		this.values = values;
		this.valuesArray = this.createValues(values);
	}

	/**
	 * Abstracts creates the values for this spinner from some data source.
	 *
	 * @param   values  optional set of values for this adapter
	 *
	 * @return  values of this spinner as sparse array
	 */
	@SuppressWarnings("WeakerAccess")
	protected SparseArray<String> createValues(T... values)
	{
		// The default implementation ignores the given values and uses the no-argument source.
		return this.createValues();
	}

	/**
	 * Reloads data of this adapter.
	 *
	 * @param   notifyChange  true if underlying adapter should be called to notify change form data
	 */
	protected void reloadValues(final boolean notifyChange)
	{
		// The no-argument source is preferred; the values are tried only if it returns null. If
		// both return null, the previous array stays and no change is reported.
		SparseArray<String> valuesArray = this.createValues();

		if (valuesArray == null)
		{
			valuesArray = this.createValues(this.values);
		}

		if (valuesArray != null)
		{
			this.valuesArray = valuesArray;

			if (notifyChange)
			{
				this.notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount()
	{
		return this.valuesArray.size();
	}

	/**
	 * Creates the values for this spinner from some data source.
	 *
	 * @return  values of this spinner as sparse array
	 */
	protected abstract SparseArray<String> createValues();

	/**
	 * Returns the values of this adapter as an sparse array.
	 *
	 * @return  the values of this adapter
	 */
	@SuppressWarnings("WeakerAccess")
	protected SparseArray<String> getValuesArray()
	{
		return this.valuesArray;
	}

	@Override
	public long getItemId(int position)
	{
		// The id is the sparse array key, not the position. SparseArray keeps keys in ascending
		// order, so positions follow key order.
		return this.valuesArray.keyAt(position);
	}

	/**
	 * Returns the selected value.
	 *
	 * @param   position  the position of the value
	 *
	 * @return  the value at the given position
	 */
	@Override
	public abstract Object getItem(int position);

	/**
	 * Returns the position of the given value.
	 *
	 * @param   value  the value
	 *
	 * @return  position of the given value
	 */
	public abstract int getPosition(T value);

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		View view = (View)convertView;

		if (view == null)
		{
			// The fragment must be attached here, because getActivity is used to inflate the row.
			view = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.spinner_row_text_only, parent, false);
		}

		TextView textView = (TextView)view.findViewById(R.id.spinnerRowTextOnlyTextView);
		textView.setText(this.valuesArray.valueAt(position));

		return view;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// convertView is assumed to be a TextView created by this method.
		TextView view = (TextView)convertView;

		if (view == null)
		{
			view = new TextView(this.fragment.getActivity());
			view.setTextSize(16f);
		}

		view.setText(this.valuesArray.valueAt(position));

		return view;
	}

	/**
	 * Returns fragment of this adapter.
	 *
	 * @return the fragment of this adapter
	 */
	protected Fragment getFragment()
	{
		return this.fragment;
	}
}
