package de.quamerix.bcare.model;

import de.quamerix.bcare.activities.constants.tasks.EHealthType;

import org.apache.commons.lang3.StringUtils;

/**
 * Data object for the type health. To get the name use the method getName()
 * from this object.
 * 
 */
public class HealthData extends AbstractPersistentObject {

    /** string resource name as identifier for translate. */
    private final String name;

    /** health type. */
    private final EHealthType healthType;

    /**
     * Constructor with given params, but use new id for this object.
     * 
     * @param name
     *            name of the health data
     * @param healthType
     *            health type
     */
    public HealthData(String name, EHealthType healthType) {
        // -1 is the id used for health data that is not yet persistent.
        this(-1, name, healthType);
    }

    /**
     * Constructor with given params and given id (the object is already
     * persistent).
     * 
     * @param id
     *            id of this object
     * @param nameTextId
     *            id of the string resource id for the name text
     * @param healthType
     *            type of health
     */
    public HealthData(int id, String nameTextId, EHealthType healthType) {

        super(id);

        // Null and empty names become "" and all others are trimmed, so getName() never returns
        // null and equals() can call equals on it directly. Example: " fever " is stored as
        // "fever".
        if (StringUtils.isNotEmpty(nameTextId)) {
            this.name = nameTextId.trim();
        } else {
            this.name = "";
        }

        this.healthType = healthType;
    }

    /**
     * Get the id of the string resource of the health data.
     * 
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Get the type of health.
     * 
     * @return
     */
    public EHealthType getHealthType() {
        return healthType;
    }

    /**
     * Compare the id and name of both health data objects.
     */
    @Override
    public boolean equals(Object healthObject) {

        boolean areEqual = false;

        if (healthObject instanceof HealthData) {
            HealthData toTest = (HealthData) healthObject;

            // Only id and trimmed name are compared; healthType is ignored, so the same id and
            // name are equal whatever the type.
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
        return "[Id: " + getId() + "; Name: " + name + "; HygieneType: " + healthType + "]";
    }
}
