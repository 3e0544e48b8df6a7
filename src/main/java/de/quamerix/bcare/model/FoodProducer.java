package de.quamerix.bcare.model;

import de.quamerix.bcare.activities.constants.tasks.EEatType;

/**
 * 
 * A food producer for specific food type.
 * 
 */
public class FoodProducer extends AbstractFoodData {

    /**
     * Constructor with values for creating a new object, that is not yet
     * persistent (has no id).
     * 
     * @param nameText
     *            name of the food producer
     * @param feedType
     *            the type of food for the producer
     */
    public FoodProducer(String nameText, EEatType feedType) {
        // AbstractFoodData assigns id -1 and trims the name; a null or empty name becomes "".
        super(nameText, feedType);
    }

    /**
     * Constructor with values for an object with a given id.
     * 
     * @param id
     *            the id of the object
     * @param nameText
     *            name of the food producer
     * @param feedType
     *            the type of food for the producer
     */
    public FoodProducer(int id, String nameText, EEatType feedType) {
        // Equality comes from AbstractFoodData and compares only id and name, not the feed type.
        super(id, nameText, feedType);
    }
}
