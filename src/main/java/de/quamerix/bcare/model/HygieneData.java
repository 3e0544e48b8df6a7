package de.quamerix.bcare.model;

import de.quamerix.bcare.activities.constants.tasks.EHygieneType;

import org.apache.commons.lang3.StringUtils;

/**
 * Data object for the type hygiene. To get the name use the method getName()
 * from this object.
 * 
 */
public class HygieneData extends AbstractPersistentObject {

    /** string resource name as identifier for translate. */
    private final String name;

    /** hygiene type. */
    private final EHygieneType hygieneType;

    /**
     * Constructor with given params, but use new id for this object.
     * 
     * @param name
     *            name of the hygiene data
     * @param hygieneType
     *            hygiene type
     */
    public HygieneData(String name, EHygieneType hygieneType) {
        // -1 is the id used for hygiene data that is not yet persistent.
        this(-1, name, hygieneType);
    }

    /**
     * Constructor with given params and given id (the object is already
     * persistent).
     * 
     * @param id
     *            id of this object
     * @param nameTextId
     *            id of the string resource id for the name text
     * @param hygieneType
     *            type of hygiene
     */
    public HygieneData(int id, String nameTextId, EHygieneType hygieneType) {

        super(id);

        // Null and empty names become "" and all others are trimmed, so getName() never returns
        // null and equals() can call equals on it directly. Example: " bath " is stored as "bath".
        if (StringUtils.isNotEmpty(nameTextId)) {
            this.name = nameTextId.trim();
        } else {
            this.name = "";
        }

        this.hygieneType = hygieneType;
    }

    /**
     * Get the id of the string resource of the hygiene data.
     * 
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * Get the type of hygiene.
     * 
     * @return
     */
    public EHygieneType getHygieneType() {
        return hygieneType;
    }

    /**
     * Compare the id and name of both hygiene data objects.
     */
    @Override
    public boolean equals(Object hygieneObject) {

        boolean areEqual = false;

        if (hygieneObject instanceof HygieneData) {
            HygieneData toTest = (HygieneData) hygieneObject;

            // Only id and trimmed name are compared; hygieneType is ignored, so the same id and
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
        return "[Id: " + getId() + "; Name: " + name + "; HygieneType: " + hygieneType + "]";
    }
}
