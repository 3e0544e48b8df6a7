/*
 * Contract that statistic pages use to read the chosen time unit and period bounds, and to report
 * a newly selected date.
 */
package de.quamerix.bcare.activities.statistics;

import de.quamerix.bcare.activities.constants.ETimeUnit;

import java.util.Calendar;

public interface IStatisticActivity
{	
	ETimeUnit getSelectedTimeUnit();
	
	long getPeriodStart();
	
	long getPeriodEnd();

	void onNewDateSelected(Calendar date);
}
