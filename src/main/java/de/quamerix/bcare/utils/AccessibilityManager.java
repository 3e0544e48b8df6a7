/*
 * Keeps trial and unlock state in the default shared preferences: full access, the end of the test
 * period, full-version ownership, the install time and first start. isTaskAccessible blocks only
 * the restricted task types, and only while full access is off. Ending the trial turns full access
 * off, and setting the full version on turns it back on.
 */
package de.quamerix.bcare.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.quamerix.bcare.activities.constants.tasks.ETaskType;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class AccessibilityManager
{
	private SharedPreferences sharedPreferences;
	/**
	 * Task types that are closed once full access is off; the static block at the end fills this
	 * set.
	 */
	private static final Set<ETaskType> FULL_VERSION_TASKS = new HashSet<ETaskType>();


	public AccessibilityManager(Context context)
	{
		// With a null Context the preferences hold no data, so every getter here returns its
		// default.
		if (context != null)
		{
			this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		else
		{
			this.sharedPreferences = new EmptySharedPreferences();
		}
	}


	// ---------------------------------------------------------------------------------+
	//                                PUBLIC METHODS                                    |
	// ---------------------------------------------------------------------------------+
	public boolean isFullAccessible()
	{
		// The default is true, so features stay open until the trial is ended.
		return this.sharedPreferences.getBoolean("IS_FULL_ACCESSIBLE", true);
	}

	public void setIsFullAccessible(boolean isAccessible)
	{
		this.sharedPreferences.edit().putBoolean("IS_FULL_ACCESSIBLE", isAccessible).commit();
	}

	public boolean isTaskAccessible(ETaskType taskType)
	{
		if (isFullAccessible())
		{
			return true;
		}

		// Only tasks in FULL_VERSION_TASKS are blocked: with full access off, HYGIENE returns
		// false and any other type returns true.
		if (!FULL_VERSION_TASKS.contains(taskType))
		{
			return true;
		}

		return false;
	}

	public boolean isTestPeriodAlreadyEnded()
	{
		return this.sharedPreferences.getBoolean("TEST_PERIOD_ALREADY_ENDED", false);
	}

	public void setTestPeriodAlreadyEnded()
	{
		setIsFullAccessible(false);
		this.sharedPreferences.edit().putBoolean("TEST_PERIOD_ALREADY_ENDED", true).apply();
	}

	public boolean isFullVersion()
	{
		return this.sharedPreferences.getBoolean("IS_FULL_VERSION", false);
	}

	public void setIsFullVersion(boolean isFullVersion)
	{
		this.sharedPreferences.edit().putBoolean("IS_FULL_VERSION", isFullVersion).commit();

		// Passing false leaves the full-access flag as it is.
		if (isFullVersion)
		{
			setIsFullAccessible(true);
		}
	}

	public long getDaysLeft()
	{
		long installDateMillis = this.sharedPreferences.getLong("FIRST_INSTALL_DATE", 0);
		// Without a stored install date, 0 days are left.
		if (installDateMillis == 0)
		{
			return 0;
		}
		// Whole elapsed days are subtracted from 14, so 3.5 days gives 11. A clock set before the
		// install date counts as 0 days, and after more than 14 days the result goes negative.
		long diffInDays = (Calendar.getInstance().getTimeInMillis() - installDateMillis) / (1000 * 60 * 60 * 24);
		// test period lasts 14 days
		return 14 - (diffInDays < 0 ? 0 : diffInDays);
	}

	public void setFirstInstallDate()
	{
		long installDateMillis = this.sharedPreferences.getLong("FIRST_INSTALL_DATE", 0);

		// Records the install time only once; a stored value of 0 or below counts as unset.
		if (installDateMillis <= 0)
		{
			this.sharedPreferences.edit().putLong("FIRST_INSTALL_DATE",
					Calendar.getInstance().getTimeInMillis()).commit();
		}
	}

	public boolean isFirstStart()
	{
		return this.sharedPreferences.getBoolean("IS_FIRST_START", true);
	}

	public void setIsFirstStart(boolean isFirstStart)
	{
		this.sharedPreferences.edit().putBoolean("IS_FIRST_START", isFirstStart).apply();
	}


	static
	{
		FULL_VERSION_TASKS.add(ETaskType.EXPRESS_BREAST_MILK);
		FULL_VERSION_TASKS.add(ETaskType.HYGIENE);
		FULL_VERSION_TASKS.add(ETaskType.HEALTH);
	}
}
