/*
 * A SharedPreferences that holds no data: each getter hands back the caller's default, contains
 * reports false, and getAll gives a new empty map. Listener registration does nothing and edit
 * returns null. AccessibilityManager uses it when built without a Context.
 */
package de.quamerix.bcare.utils;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EmptySharedPreferences implements SharedPreferences
{
	@Override
	public Map<String, ?> getAll()
	{
		return new HashMap<>();
	}

	@Override
	public String getString(String key, String defValue)
	{
		// A null default becomes an empty string, so callers never receive null.
		return defValue == null ? "" : defValue;
	}

	@Override
	public Set<String> getStringSet(String key, Set<String> defValues)
	{
		// A null default set becomes a new empty set.
		return defValues == null ? new HashSet<String>() : defValues;
	}

	@Override
	public int getInt(String key, int defValue)
	{
		return defValue;
	}

	@Override
	public long getLong(String key, long defValue)
	{
		return defValue;
	}

	@Override
	public float getFloat(String key, float defValue)
	{
		return defValue;
	}

	@Override
	public boolean getBoolean(String key, boolean defValue)
	{
		return defValue;
	}

	@Override
	public boolean contains(String key)
	{
		return false;
	}

	@Override
	public Editor edit()
	{
		return null;
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
	{
		//do nothing!
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener
	                                                               listener)
	{
		//do nothing!
	}
}
