/*
 * Answers whether the app's license is valid; validLicense returns true on every call, whatever
 * Context the checker was built with.
 */
package de.quamerix.bcare.utils;

import android.content.Context;

public class BCareLicenseChecker
{
	private final Context context;


	public BCareLicenseChecker(Context context)
	{
		this.context = context;
	}


	// ---------------------------------------------------------------------------------+
	//                                PUBLIC METHODS                                    |
	// ---------------------------------------------------------------------------------+
	public boolean validLicense()
	{
		return true;
	}
}
