/*
 * Checkup reminder for one child that carries a checkup name, a fixed checkup type, a country
 * locale and first and last dates kept as plain longs. Its base reminder type starts as
 * CHECKUP_REMINDER.
 */
package de.quamerix.bcare.model.reminder;

import de.quamerix.bcare.activities.constants.ECheckupType;
import de.quamerix.bcare.activities.constants.EReminderType;

import java.util.Locale;

/**
 * Model of a checkup reminder. Use this class to wrap the data of a checkup reminder.
 */
public class CheckupReminder extends BaseReminder {

    /**
     * Each instance starts with locale de_DE until setCountry replaces it; the setter accepts any
     * value, including null.
     */
    private       Locale       country = new Locale("de", "DE");
    private       String       checkupName;
    private       long         firstDate;
    private       long         lastDate;
    private final ECheckupType checkupType;

    public CheckupReminder(final int reminderId, final int childId, final String checkupName, final ECheckupType checkupType) {
        super(reminderId, childId, EReminderType.CHECKUP_REMINDER);
        this.checkupName = checkupName;
        this.checkupType = checkupType;
    }

    public CheckupReminder(final int childId, final String checkupName, final ECheckupType checkupType) {
        // Delegates with id -1, so two such checkup reminders compare equal under
        // BaseReminder.equals as long as their type is unchanged.
        this(-1, childId, checkupName, checkupType);
    }

    public void setCheckupName(final String checkupName) {
        this.checkupName = checkupName;
    }

    public String getCheckupName() {
        return checkupName;
    }

    public void setCountry(final Locale country) {
        this.country = country;
    }

    public Locale getCountry() {
        return country;
    }

    /**
     * No check links firstDate to lastDate; callers decide their order.
     */
    public void setFirstDate(final long firstDate) {
        this.firstDate = firstDate;
    }

    public long getFirstDate() {
        return firstDate;
    }

    public void setLastDate(final long lastDate) {
        this.lastDate = lastDate;
    }

    public long getLastDate() {
        return lastDate;
    }

    public ECheckupType getCheckupType() {
        return checkupType;
    }
}
