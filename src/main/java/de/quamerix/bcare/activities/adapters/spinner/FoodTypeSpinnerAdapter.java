package de.quamerix.bcare.activities.adapters.spinner;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.model.FoodType;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that shows all food types in their spinner.
 */
public class FoodTypeSpinnerAdapter extends FoodDataSpinnerAdapter<FoodType>
{
    /**
     * Constructor.
     *
     * @param   fragment      fragment of this adapter
     *
     * @param   defaultEntry  default entry of this adapter
     */
    public FoodTypeSpinnerAdapter(Fragment fragment, FoodType defaultEntry)
    {
        super(fragment, defaultEntry);
    }

    @Override
    List<FoodType> getSpinnerData(List<FoodType> rawList, FoodType defaultEntry)
    {
        List<FoodType> list = new ArrayList<>();

        // The default entry is added only together with data. A null rawList gives an empty
        // spinner.
        if (rawList != null)
        {
            list.add(defaultEntry);

            for (FoodType foodType : rawList)
            {
                list.add(foodType);
            }
        }

        return list;
    }
}
