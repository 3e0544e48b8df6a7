package de.quamerix.bcare.model;

import de.quamerix.bcare.activities.constants.tasks.EEatType;

/**
 * Special type of food to feed the baby with. A food type consists of a name
 * and a great food type.
 * 
 */
public class FoodType extends AbstractFoodData {

    /** string resource id for the food type name. */
    private int nameId = -1;

    /**
     * Constructor with given params but used new id for this persistent object.
     * 
     * @param nameText
     *            name of the new food type
     * @param feedType
     *            type of the food
     */
    public FoodType(String nameText, EEatType feedType) {
        // nameId stays -1 here; callers set it separately when the name comes from a string
        // resource.
        super(nameText, feedType);
    }

    /**
     * Constructor with given params and given id (the object is already
     * persistent).
     * 
     * @param id
     *            id of the persistent object
     * @param nameText
     *            name of the new food type
     * @param feedType
     *            type of the food
     */
    public FoodType(int id, String nameText, EEatType feedType) {
        super(id, nameText, feedType);
    }

    /**
     * Set an id of string resource with the name of this object.
     * 
     * @param nameId
     *            the id of string resource with the name
     */
    public void setNameId(int nameId) {
        // nameId is not part of equals(), which compares only id and name, so two food types that
        // differ only in nameId are equal.
        this.nameId = nameId;
    }

    /**
     * Get an id of string resource with the name of this object, -1 if none
     * was set.
     * 
     * @return
     */
    public int getNameId() {
        return nameId;
    }
}
