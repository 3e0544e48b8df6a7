package de.quamerix.bcare.activities.adapters.spinner;

import androidx.fragment.app.Fragment;

import de.quamerix.bcare.model.FoodProducer;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that shows all food producer in their spinner.
 */
public class FoodProducerSpinnerAdapter extends FoodDataSpinnerAdapter<FoodProducer>
{
    /**
     * Constructor.
     *
     * @param   fragment      fragment of this adapter
     *
     * @param   defaultEntry  default entry of this adapter
     */
    public FoodProducerSpinnerAdapter(Fragment fragment, FoodProducer defaultEntry)
    {
        super(fragment, defaultEntry);
    }

    @Override
    List<FoodProducer> getSpinnerData(List<FoodProducer> rawList, FoodProducer defaultEntry)
    {
        // The default entry always comes first, even when rawList is null. The spinner therefore
        // always has at least one row.
        List<FoodProducer> list = new ArrayList<>();
        list.add(defaultEntry);

        if (rawList != null)
        {
            for (FoodProducer foodProducer : rawList)
            {
                list.add(foodProducer);
            }
        }

        return list;
    }
}
