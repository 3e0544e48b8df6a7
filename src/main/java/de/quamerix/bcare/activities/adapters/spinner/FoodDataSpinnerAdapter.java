package de.quamerix.bcare.activities.adapters.spinner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.model.AbstractFoodData;

import java.util.Collections;
import java.util.List;

/**
 * Base adapter that shows food data in spinners.
 * 
 * @param   <T>  class for entries in this adapter
 */
public abstract class FoodDataSpinnerAdapter<T extends AbstractFoodData> extends BaseAdapter
{
    /**
     * This stays an immutable empty list until setFoodData runs. Until then remove finds nothing
     * to delete.
     */
    private List<T> list;
    private final T defaultEntry;
    private boolean editable;
    private final Fragment fragment;
    
    /**
     * Constructor.
     * 
     * @param   fragment      fragment of this adapter
     * 
     * @param   defaultEntry  default entry of this adapter
     */
    public FoodDataSpinnerAdapter(Fragment fragment, T defaultEntry)
    {
        this.list = Collections.emptyList();
        this.editable = true;
        this.fragment = fragment;
        this.defaultEntry = defaultEntry;
    }

    /**
     * Set entries of this adapter.
     * 
     * @param   list  entries for this adapter
     */
    public void setFoodData(List<T> list)
    {
        // The subclass builds the list and decides where the default entry goes and whether it is
        // present.
        this.list = getSpinnerData(list, this.defaultEntry);
        notifyDataSetChanged();
    }
    
    /**
     * Abstract build internal list of this adapter.
     * 
     * @param   rawList       data for this adapter
     * 
     * @param   defaultEntry  default entry for this adapter
     * 
     * @return  internal list of this adapter
     */
    abstract List<T> getSpinnerData(List<T> rawList, T defaultEntry);
    
    /**
     * Set if entries of this adapter are editable or not.
     * 
     * @param   editable  true if entries of this adapter are editable
     */
    public void setEditable(boolean editable)
    {
        // Observers are notified so the collapsed view is redrawn with the new text color.
        this.editable = editable;
        notifyDataSetChanged();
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
        // The search runs only when there is more than one entry. A lone entry, or no match,
        // yields 0. Null entries are skipped but still counted, so indices stay aligned with
        // positions.
        int result = 0;
        
        if (this.list.size() > 1)
        {
            int i = 0;
            
            for (T foodData : this.list)
            {
                if (foodData != null)
                {
                    if (foodData.getName().equalsIgnoreCase(name))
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
     * @param   data  data to remove
     */
    public void remove(AbstractFoodData data)
    {
        // The entry is found by name but removed with List.remove, which uses equals on data.
        // Iteration stops right after removing, so the loop never continues over the modified
        // list.
        for (T foodData : this.list)
        {
            if (foodData != null)
            {
                if (foodData.getName().equals(data.getName()))
                {
                    this.list.remove(data);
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

        TextView textView = (TextView) view.findViewById(R.id.spinnerRowTextOnlyTextView);
        textView.setText(this.list.get(position).getName());
        
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView view = (TextView)convertView;

        if (view == null)
        {
            view = new TextView(this.fragment.getActivity());
            view.setTextSize(16f);
        }

        int textColor;

        // Non-editable adapters grey out the collapsed text. Drop-down rows keep the layout's
        // color.
        if (this.editable)
        {
            textColor = R.color.color_data_text_entry;
        }
        else
        {
            textColor = R.color.color_text_view_disabled;
        }

        view.setTextColor(this.fragment.getResources().getColor(textColor));
        view.setText(this.list.get(position).getName());

        return view;
    }
}
