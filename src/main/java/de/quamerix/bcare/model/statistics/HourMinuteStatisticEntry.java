package de.quamerix.bcare.model.statistics;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Values for charts which shows a duration in a hour:minute manner. The stored value is a duration in milliseconds,
 * returned as hours with the minutes as hundredths, for example 1.30 for one hour and 30 minutes.
 */
public class HourMinuteStatisticEntry extends SingleStatisticEntry {

    public HourMinuteStatisticEntry(final Calendar statisticsDay, final float value) {
        super(statisticsDay, value);
    }

    /**
     * The stored milliseconds are truncated to whole minutes, and the minutes become hundredths.
     * Example: 5,400,000 ms gives 1 h 30 min, which returns 1.30. The result is a display value
     * and is not a decimal number of hours.
     */
    @Override
    public Float getValue() {
        long milliSec = value.longValue();
        long hours = TimeUnit.MILLISECONDS.toHours(milliSec);
        long minutesInMillis = milliSec - TimeUnit.HOURS.toMillis(hours);

        return hours + (TimeUnit.MILLISECONDS.toMinutes(minutesInMillis) / 100.f);
    }
}
