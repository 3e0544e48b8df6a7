/*
 * Holds the mutable fields shared by every reminder for one child: firing time, title, sound
 * settings and an active flag. By default there is no sound URI or name, a repetition of one, and
 * the reminder is active. Subclasses supply the reminder type through the constructor. Equality
 * compares only the persistent id and that type, so reminders with different titles, times or
 * children can still be equal.
 */
package de.quamerix.bcare.model.reminder;

import de.quamerix.bcare.activities.constants.EReminderType;
import de.quamerix.bcare.model.AbstractPersistentObject;

/**
 * Base model of a reminder. Use this class or its sub classes to wrap the data of a reminder.
 */
public abstract class BaseReminder extends AbstractPersistentObject {

    private final int          childId;
    private long               time;
    /**
     * Both constructors overwrite this initialiser, so the type always comes from the caller, even
     * when the caller passes null.
     */
    private EReminderType reminderType = EReminderType.TASK_REMINDER;
    private String             title;
    private String             soundUri               = "";
    private String             soundName              = "";
    private int                soundRepeating         = 1;
    private boolean            active                 = true;

    public BaseReminder(final int reminderId, final int childId, final EReminderType reminderType) {
        super(reminderId);
        this.childId = childId;
        this.reminderType = reminderType;
    }

    public BaseReminder(final int childId, final EReminderType reminderType) {
        this(-1, childId, reminderType);
    }

    public int getChildId() {
        return childId;
    }

    public EReminderType getAlarmType() {
        return reminderType;
    }

    /**
     * The type can change after construction, and that changes the result of equals.
     */
    public void setAlarmType(final EReminderType eReminderType) {
        reminderType = eReminderType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(final long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setSoundUri(final String soundUri) {
        this.soundUri = soundUri;
    }

    public String getSoundUri() {
        return soundUri;
    }

    public void setSoundName(final String soundName) {
        this.soundName = soundName;
    }

    public String getSoundName() {
        return soundName;
    }

    public void setSoundRepeating(final int soundRepeating) {
        this.soundRepeating = soundRepeating;
    }

    public int getSoundRepeating() {
        return soundRepeating;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    @Override
    public boolean equals(final Object object) {
        boolean isEqual = false;
        if (object instanceof BaseReminder) {
            final BaseReminder reminder = (BaseReminder) object;
            // Example: two reminders built through the shorter constructor both get id -1, so with
            // TASK_REMINDER they are equal even for different children.
            if (reminder.getId() == this.getId() && reminder.getAlarmType() == this.getAlarmType()) {
                isEqual = true;
            }
        }

        return isEqual;
    }
}
