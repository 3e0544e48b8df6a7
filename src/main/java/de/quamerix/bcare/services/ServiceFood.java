package de.quamerix.bcare.services;

import android.content.Context;

import de.quamerix.bcare.activities.constants.tasks.EEatType;
import de.quamerix.bcare.model.FoodProducer;
import de.quamerix.bcare.model.FoodType;
import de.quamerix.bcare.services.daos.FoodDao;

import java.util.List;
import java.util.Map;

/**
 * Service class for managing food types and food producers.
 */
public class ServiceFood 
{
    /**
     * Created per service instance, so synchronized inserts only exclude each other on the same
     * ServiceFood object.
     */
    private final FoodDao     foodDao;

    /**
     * Initializes the service.
     *
     * @param context Application context.
     */
    public ServiceFood(Context context)
    {
        this.foodDao = new FoodDao(context);
    }

    /**
     * Inserts a food type.
     *
     * @param foodType Food type to store.
     */
    public synchronized void insertFoodType(FoodType foodType)
    {
        // The id returned by the dao is written back into the passed object, so the caller's
        // instance holds the stored id afterwards.
        foodType.setId(foodDao.insertFoodType(foodType));
    }

    /**
     * Inserts a producer.
     *
     * @param producer Producer to store.
     */
    public synchronized void insertFoodProducer(FoodProducer producer)
    {
        // Same as insertFoodType: the returned id replaces the producer's id.
        producer.setId(foodDao.insertFoodProducer(producer));
    }

    /**
     * Deletes a food type.
     *
     * @param foodType Food type to delete.
     *
     * @return <i>true</i> if food type was deleted, otherwise <i>false</i>.
     */
    public boolean deleteFoodType(FoodType foodType)
    {
        // Not synchronized, so it may run alongside an insert on the same instance.
        return this.foodDao.deleteFoodType(foodType);
    }

    /**
     * Deletes a producer.
     *
     * @param producer Producer to delete.
     *
     * @return <i>true</i> if producer was deleted, otherwise <i>false</i>.
     */
    public boolean deleteFoodProducer(FoodProducer producer)
    {
        return this.foodDao.deleteFoodProducer(producer);
    }

    /**
     * Gets a mapping of all food types grouped by EEatType.
     *
     * @return Mapped food types list.
     */
    public Map<EEatType, List<FoodType>> getFoodTypes()
    {
        return this.foodDao.getFoodTypes();
    }

    /**
     * Gets a mapping of all food producer entries grouped by EEatType.
     *
     * @return Mapped food producers list.
     */
    public Map<EEatType, List<FoodProducer>> getFoodProducers()
    {
        return this.foodDao.getFoodProducer();
    }
}
