/*
 * Value object for one checkup's due window: country, checkup name, checkup type, and first and
 * last date as long values. Everything is set in the constructor except the obligation flag, which
 * is set afterwards.
 */
package de.quamerix.bcare.services.daos.model;

import de.quamerix.bcare.activities.constants.ECheckupType;

import java.util.Locale;

public class CheckupAlarmDate {

    private final Locale country;
    private final String checkupName;
    private final long firstDate;
    private final long lastDate;
    private final ECheckupType checkupType;
    /**
     * obligation is the only non-final field. It is false until setObligation is called, as the
     * date result handler does for every row.
     */
    private boolean obligation;

    public CheckupAlarmDate(Locale country, String checkupName, long firstDate, long lastDate, ECheckupType checkupType) {
        this.country = country;
        this.checkupName = checkupName;
        this.firstDate = firstDate;
        this.lastDate = lastDate;
        this.checkupType = checkupType;
    }

    public long getFirstDate() {
        return firstDate;
    }

    public long getLastDate() {
        return lastDate;
    }

    public boolean isObligation() {
        return obligation;
    }

    public void setObligation(boolean obligation) {
        this.obligation = obligation;
    }

    public Locale getCountry() {
        return this.country;
    }

    public String getCheckupName() {
        return this.checkupName;
    }

    public ECheckupType getCheckupType() {
        return this.checkupType;
    }
}
