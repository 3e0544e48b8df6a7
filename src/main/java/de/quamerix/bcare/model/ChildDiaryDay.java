package de.quamerix.bcare.model;

import de.quamerix.bcare.model.files.FileData;
import de.quamerix.bcare.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * This objects holds all special events of a child on a day - and all saved
 * files on this day.
 * 
 */
public class ChildDiaryDay extends AbstractPersistentObject implements Comparable<ChildDiaryDay> {

    /** all events of this day. */
    private final List<ChildDiaryDayEvent> events = new ArrayList<ChildDiaryDayEvent>();

    /** the id of the child. */
    private int childId;

    /** all files saved at this day. */
    private final List<FileData> files = new ArrayList<FileData>();

    /** the date of this object. */
    private Calendar date;

    /** the weight (if this was saved on the diary day). */
    private double weight;

    /** the height (if this was saved on the diary day). */
    private double height;

    /** the note. */
    private String note;

    /**
     * Constructor.
     * 
     * @param childId
     *            id of the child (who was at this day there)
     * @param date
     *            the date of this object
     */
    public ChildDiaryDay(int childId, Calendar date) {
        // -1 is the id used for a diary day that is not yet persistent.
        this(-1, childId, date);
    }

    /**
     * Constructor.
     * 
     * @param id
     *            the id of the object (also if the object is not persistent, it
     *            need a id)
     * @param childId
     *            id of the child (who was at this day there)
     * @param date
     *            the date of this object
     */
    public ChildDiaryDay(int id, int childId, Calendar date) {

        super(id);

        this.childId = childId;

        // Routed through setDate so the constructor and the setter store the date the same way;
        // date must not be null.
        setDate(date);
    }

    /**
     * Clone constructor, make a deep copy from given diary day.
     * 
     * @param childDiaryDay
     *            the object for copy
     */
    public ChildDiaryDay(ChildDiaryDay childDiaryDay) {

        // The copy keeps the source's id, so it refers to the same persisted day.
        super(childDiaryDay.getId());

        this.childId = childDiaryDay.getChildId();
        // The date is rebuilt from its millisecond value, so the copy does not share the source's
        // Calendar object.
        setDate(childDiaryDay.getDate());
        this.weight = childDiaryDay.getWeight();
        this.height = childDiaryDay.getHeight();
        this.note = childDiaryDay.getNote();
        // An unsaved edit stays unsaved in the copy.
        setChanged(childDiaryDay.isChanged());

        // copy files
        for (FileData fileData : childDiaryDay.getFiles()) {
            // Each file goes through FileData's copy constructor instead of the same instance
            // being added.
            this.files.add(new FileData(fileData));
        }

        // copy events
        for (ChildDiaryDayEvent event : childDiaryDay.events) {
            // New event objects are built from id, name and note, so the copy's list holds none of
            // the source's event instances.
            this.events.add(new ChildDiaryDayEvent(event.getId(), event.getName(), event.getNote()));
        }
    }

    /**
     * Get the id of the child.
     * 
     * @return
     */
    public int getChildId() {
        return childId;
    }

    /**
     * Set the id of the child for this object.
     * 
     * @param childId
     *            id of the child
     */
    public void setChildId(int childId) {
        this.childId = childId;
    }

    /**
     * Add a new diary day event to this object.
     * 
     * @param newDiaryDayEvent
     */
    public void addChildDiaryDayEvent(ChildDiaryDayEvent newDiaryDayEvent) {

        // A null event is ignored and does not mark the day as changed.
        if (newDiaryDayEvent != null) {
            this.events.add(newDiaryDayEvent);
            setChanged(true);
        }
    }

    /**
     * Remove a diary day event by given name from this object.
     * 
     * @param eventName
     *            Name of the event for removing
     * @return Returns the position from the event in the event list. If the
     *         event was not found, -1 is returned and the list has not changed.
     */
    public int removeChildDiaryDayEvent(String eventName) {

        // Returns the index of the removed event, or -1 when no name matches. Example: with
        // events [A, B, C], removing B returns 1 and removing D returns -1.
        int position = 0;

        for (ChildDiaryDayEvent event : this.events) {

            // Only the first event with a matching name is removed; event names must not be null
            // because equals is called on them.
            if (event.getName().equals(eventName)) {
                this.events.remove(event);
                setChanged(true);
                // Leaving the loop right after remove stops the iterator from moving on over the
                // changed list, which could throw ConcurrentModificationException.
                return position;
            }

            position++;
        }

        return -1;
    }

    /**
     * Get the list of diary day events from this object.
     * 
     * @return
     */
    public List<ChildDiaryDayEvent> getDiaryDayEvents() {
        // Returns the backing list itself, unlike getFiles(); changes made through it do not call
        // setChanged.
        return this.events;
    }

    /**
     * Add a new file for this object. The file can be an image, audio file, or
     * whatever.
     * 
     * @param file
     *            the file (and all other needed data) for adding
     */
    public void addFileData(FileData file) {

        if (file != null) {
            files.add(file);
            setChanged(true);
        }
    }

    /**
     * Remove a file from the file list.
     * 
     * @param file
     *            the file for removing
     */
    public void removeFile(FileData file) {

        if (file != null) {
            // The day is marked as changed even when the file was not in the list.
            files.remove(file);
            setChanged(true);
        }
    }

    /**
     * Get the list with all saved file from this object.
     * 
     * @return
     */
    public List<FileData> getFiles() {

        // give a unmodifiable list back
        return Collections.unmodifiableList(files);
    }

    /**
     * Get the weight of this diary day.
     * 
     * @return
     */
    public double getWeight() {
        return weight;
    }

    /**
     * Set the weight of this diary day.
     * 
     * @param weight
     *            the weight of the diary day
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * Get the height of the diary day.
     * 
     * @return
     */
    public double getHeight() {
        return height;
    }

    /**
     * Set the height of the diary day.
     * 
     * @param height
     *            the height from diary day
     */
    public void setHeight(double height) {
        this.height = height;
    }

    /**
     * Get the note from the diary day.
     * 
     * @return
     */
    public String getNote() {
        return note;
    }

    /**
     * Set the note for the diary day.
     * 
     * @param note
     *            the note for set
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Get the date of the diary day.
     * 
     * @return
     */
    public Calendar getDate() {
        return date;
    }

    /**
     * Set the date for the diary day.
     * 
     * @param date
     *            the date for the diary day
     */
    public void setDate(Calendar date) {
        // date must not be null; only its millisecond value is passed on, so later changes to the
        // caller's Calendar do not affect this day.
        this.date = DateTimeUtils.getCalendarForDatePart(date.getTimeInMillis());
    }

    /**
     * The natural order for diary days is descending by date.
     */
    @Override
    public int compareTo(ChildDiaryDay childDiaryDay) {
        // The arguments are swapped so sorting puts the newest day first. Example: a day on the
        // 5th sorts before a day on the 3rd.
        return childDiaryDay.getDate().compareTo(this.getDate());
    }

    @Override
    public String toString() {
        return "[Id: " + getId() + "; ChildId: " + childId + "; Date: " + date + "; Weight: " + weight + "; Height: "
            + height + "]";
    }
}
