package de.quamerix.bcare.model;

/**
 * A special event of a diary day (e.g. "First tooth"), also used for the event types. Two events
 * are equal when their names are equal.
 */
public class ChildDiaryDayEvent extends AbstractPersistentObject {

    /** The name of the event. */
    private final String name;

    /** The note of the event. */
    private final String note;

    public ChildDiaryDayEvent(int id, String name, String note) {
        super(id);
        this.name = name;
        this.note = note;
    }

    public ChildDiaryDayEvent(String name, String note) {
        this(-1, name, note);
    }

    public ChildDiaryDayEvent(String name) {
        this(name, null);
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof ChildDiaryDayEvent && java.util.Objects.equals(name, ((ChildDiaryDayEvent) object).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        return "[Id: " + getId() + "; Name: " + name + "; Note: " + note + "]";
    }
}
