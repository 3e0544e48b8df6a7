package de.quamerix.bcare.model;

import de.quamerix.bcare.activities.constants.tasks.EEatType;

import org.apache.commons.lang3.StringUtils;

/**
 * Common abstract food data class which implements all needed functionality.
 * 
 */
public class AbstractFoodData extends AbstractPersistentObject {

    /** food type. */
    private final EEatType feedType;

    /** name of the food. */
    private final String name;

    /**
     * Constructor with given params but used new id for this persistent object.
     * 
     * @param nameText
     *            name of the new food
     * @param feedType
     *            type of the food
     */
    public AbstractFoodData(String nameText, EEatType feedType) {
        // -1 is the id used for food data that is not yet persistent; the other constructor stores
        // it unchanged.
        this(-1, nameText, feedType);
    }

    /**
     * Constructor with given params and given id (the object is already
     * persistent).
     * 
     * @param id
     *            id of the persistent object
     * @param nameText
     *            name of the new food
     * @param feedType
     *            type of the food
     */
    public AbstractFoodData(int id, String nameText, EEatType feedType) {
        super(id);

        // Null and empty names become "" and all others are trimmed, so getName() never returns
        // null and equals() can call equals on it directly. Example: " Apple " is stored as
        // "Apple".
        if (StringUtils.isNotEmpty(nameText)) {
            this.name = nameText.trim();
        } else {
            this.name = "";
        }

        this.feedType = feedType;
    }

    /**
     * Get the name of the food.
     * 
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Get the feed type.
     * 
     * @return
     */
    public EEatType getFeedType() {
        return feedType;
    }

    /**
     * Compare the id and name of both food objects.
     */
    @Override
    public boolean equals(Object foodObject) {

        boolean areEqual = false;

        if (foodObject instanceof AbstractFoodData) {
            AbstractFoodData toTest = (AbstractFoodData) foodObject;

            // Only id and trimmed name are compared; the feed type is ignored, so two objects that
            // differ only in type are equal.
            if (toTest.getId() == this.getId() && toTest.getName().equals(this.getName())) {
                areEqual = true;
            }
        }

        return areEqual;
    }

    /**
     * Print out the content of the object.
     */
    @Override
    public String toString() {
        return "[Id: " + getId() + "; Name: " + name + "; Type: " + feedType + "]";
    }
}
