package de.quamerix.bcare.model;

/**
 * Base class of all objects that are stored in the database. An id of -1 (or any id <= 0) marks an
 * object that is not yet stored.
 */
public abstract class AbstractPersistentObject {

    /** The database id. */
    private int id;

    /** True when the object was edited after it was loaded or saved. */
    private boolean changed;

    /**
     * Constructor.
     *
     * @param id the database id, -1 if the object is not yet stored
     */
    public AbstractPersistentObject(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Set the database id. The changed flag is left as it is.
     *
     * @param id the database id
     */
    public void setId(int id) {
        this.id = id;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }
}
