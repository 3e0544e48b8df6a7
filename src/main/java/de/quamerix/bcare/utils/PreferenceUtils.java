/*
 * Stores per-child values, and the assignment of home-screen widgets to children and task types,
 * in the default shared preferences. The child helpers prefix the caller's key to the child id.
 * All widget assignments live in one comma-separated string under
 * SINGLE_WIDGET_ALREADY_SELECTED_ACTIVITIES; createWidgetChildAndTaskIdEntry writes each entry and
 * getWidgetChildAndTaskId parses it back. The read methods filter or index the parsed entries,
 * while the update and remove methods rebuild the whole string and write it back with commit. When
 * a number fails to parse, each method stops its loop and logs a warning: readers return what they
 * gathered so far, writers skip the write.
 */
package de.quamerix.bcare.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import de.quamerix.bcare.activities.constants.tasks.ETaskType;
import de.quamerix.bcare.model.Child;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public abstract class PreferenceUtils
{
    /**
     * Stores the value under "<prefKey>::<childId>", e.g. "ORDER::7" for child 7, and a null or
     * empty key writes nothing. apply updates memory at once and persists in the background.
     */
    public static void setChildPreference(String prefKey, int prefValue, Child child, Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (StringUtils.isNotEmpty(prefKey))
        {
            sharedPreferences.edit().putInt(prefKey + "::" + child.getId(), prefValue).apply();
        }
    }

    /**
     * Returns prefValue unchanged when the key is null or empty or when no value is stored for
     * this child.
     */
    public static int getChildPreference(String prefKey, int prefValue, Child child, Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (StringUtils.isNotEmpty(prefKey))
        {
            prefValue = sharedPreferences.getInt(prefKey + "::" + child.getId(), prefValue);
        }

        return prefValue;
    }

    /**
     * Same key scheme as the int overload; an int and a String stored under one key would make the
     * other typed getter throw ClassCastException.
     */
    public static void setChildPreference(String prefKey, String prefValue, Child child, Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (StringUtils.isNotEmpty(prefKey))
        {
            sharedPreferences.edit().putString(prefKey + "::" + child.getId(), prefValue).apply();
        }
    }

    public static String getChildPreference(String prefKey, String prefValue, Child child, Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (StringUtils.isNotEmpty(prefKey))
        {
            prefValue = sharedPreferences.getString(prefKey + "::" + child.getId(), prefValue);
        }

        return prefValue;
    }

    /**
     * Collects the task types of all entries whose child id matches, and the set merges
     * duplicates. Entries without the expected separators are skipped.
     */
    public static Set<ETaskType> getTaskWidgetsForChild(Child child, Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String selectedActivitiesString = sharedPreferences.getString("SINGLE_WIDGET_ALREADY_SELECTED_ACTIVITIES", "");
        Set<ETaskType> taskTypes = new HashSet<>();
        if (StringUtils.isNotEmpty(selectedActivitiesString))
        {
            String[] widgetIdsToTaskType = selectedActivitiesString.split(",");
            WidgetPreferenceData data = null;

            try
            {
                for (String widgetIdsToTaskTypeEntry : widgetIdsToTaskType)
                {
                    if ((data = PreferenceUtils.getWidgetChildAndTaskId(widgetIdsToTaskTypeEntry)) != null)
                    {
                        if (data.getChildId() == child.getId())
                        {
                            taskTypes.add(data.taskType);
                        }
                    }
                }
            }
            catch (Exception exception)
            {
                // Reached on a non-numeric part; task types gathered before the bad entry are
                // still returned.
                Log.w("BCARE", "Wrong values for single widget selected activities! " + selectedActivitiesString);
            }
        }

        return taskTypes;
    }

    /**
     * Returns the first entry for appWidgetId in stored order, or null when none matches, nothing
     * is stored, or parsing fails before a match.
     */
    public static WidgetPreferenceData getChildAndTaskForWidgetId(int appWidgetId, Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String selectedActivitiesString = sharedPreferences.getString("SINGLE_WIDGET_ALREADY_SELECTED_ACTIVITIES", "");
        WidgetPreferenceData data = null;
        if (StringUtils.isNotEmpty(selectedActivitiesString))
        {
            String[] widgetIdsToTaskType = selectedActivitiesString.split(",");
            try
            {
                for (String widgetIdsToTaskTypeEntry : widgetIdsToTaskType)
                {
                    WidgetPreferenceData entryData = PreferenceUtils.getWidgetChildAndTaskId(widgetIdsToTaskTypeEntry);
                    if (entryData != null && entryData.appWidgetId == appWidgetId)
                    {
                        data = entryData;
                        break;
                    }
                }
            }
            catch (Exception exception)
            {
                Log.w("BCARE", "Wrong values for single widget selected activities! " + selectedActivitiesString);
            }
        }

        return data;
    }

    /**
     * Keys entries by widget id; when an id appears twice, the later entry replaces the earlier
     * one.
     */
    public static Map<Integer, WidgetPreferenceData> getAllChildrenTasks(Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String selectedActivitiesString = sharedPreferences.getString("SINGLE_WIDGET_ALREADY_SELECTED_ACTIVITIES", "");
        WidgetPreferenceData data = null;

        Map<Integer, WidgetPreferenceData> map = new HashMap<>();
        if (StringUtils.isNotEmpty(selectedActivitiesString))
        {
            String[] widgetIdsToTaskType = selectedActivitiesString.split(",");

            try
            {
                for (String widgetIdsToTaskTypeEntry : widgetIdsToTaskType)
                {
                    if ((data = PreferenceUtils.getWidgetChildAndTaskId(widgetIdsToTaskTypeEntry)) != null)
                    {
                        map.put(data.appWidgetId, data);
                    }
                }
            }
            catch (Exception exception)
            {
                Log.w("BCARE", "Wrong values for single widget selected activities! " + selectedActivitiesString);
            }
        }

        return map;
    }


    /**
     * Appends without looking for an existing entry for this widget, so a widget id can appear
     * more than once. Example: stored "12->3:5", adding widget 14 for child 3 with task type id 2
     * stores "12->3:5,14->3:2". commit writes synchronously.
     */
    public static void setChildWidgetTask(Child child, int appWidgetId, ETaskType taskType, Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String selectedActivitiesString = sharedPreferences.getString("SINGLE_WIDGET_ALREADY_SELECTED_ACTIVITIES", "");
        if (StringUtils.isNotEmpty(selectedActivitiesString))
        {
            selectedActivitiesString += ",";
        }

        selectedActivitiesString += PreferenceUtils.createWidgetChildAndTaskIdEntry(appWidgetId, child.getId(), taskType);
        sharedPreferences.edit().putString("SINGLE_WIDGET_ALREADY_SELECTED_ACTIVITIES", selectedActivitiesString).commit();

    }

    /**
     * Rebuilds the string: each entry of this child that holds oldAppWidgetId is rewritten to
     * newAppWidgetId with the same task type, and other parseable entries are copied unchanged.
     */
    public static void updateAppWidgetIdForChildAndTask(int oldAppWidgetId, int newAppWidgetId, Child child, Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        WidgetPreferenceData data;
        String newSelecteadActivitiesString = "";
        String selectedActivitiesString = sharedPreferences.getString("SINGLE_WIDGET_ALREADY_SELECTED_ACTIVITIES", "");


        if (StringUtils.isNotEmpty(selectedActivitiesString))
        {
            String[] widgetIdsToTaskType = selectedActivitiesString.split(",");

            try
            {
                for (String widgetIdsToTaskTypeEntry : widgetIdsToTaskType)
                {
                    if ((data = PreferenceUtils.getWidgetChildAndTaskId(widgetIdsToTaskTypeEntry)) != null)
                    {
                        // The separator goes only between kept entries, so a dropped entry leaves
                        // no empty slot.
                        if (StringUtils.isNotEmpty(newSelecteadActivitiesString))
                        {
                            newSelecteadActivitiesString += ",";
                        }

                        if (data.childId == child.getId() && data.appWidgetId == oldAppWidgetId)
                        {
                            newSelecteadActivitiesString += PreferenceUtils.createWidgetChildAndTaskIdEntry(newAppWidgetId, child.getId(), data.getTaskType());
                        }
                        else
                        {
                            newSelecteadActivitiesString += widgetIdsToTaskTypeEntry;
                        }
                    }
                    else
                    {
                        // Entries without the expected separators are left out of the rewritten
                        // string.
                        Log.w("BCARE", "Wrong value for single widget selected activities! " + widgetIdsToTaskTypeEntry);
                    }
                }

                // Written only after the loop completes; a parse exception skips this commit and
                // keeps the old string.
                sharedPreferences.edit().putString("SINGLE_WIDGET_ALREADY_SELECTED_ACTIVITIES", newSelecteadActivitiesString).commit();
            }
            catch (Exception exception)
            {
                Log.w("BCARE", "Wrong values for single widget selected activities! " + selectedActivitiesString);
            }
        }
    }

    /**
     * An entry is kept when its widget id differs, or when childId is positive and the entry
     * belongs to another child. Example: from "12->3:5,12->4:1", removing widget 12 for child 3
     * leaves "12->4:1", while childId 0 removes both.
     */
    public static void removeAppWidgetIdForChild(int appWidgetId, int childId, Context context)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        WidgetPreferenceData data;
        String newSelecteadActivitiesString = "";
        String selectedActivitiesString = sharedPreferences.getString("SINGLE_WIDGET_ALREADY_SELECTED_ACTIVITIES", "");

        if (StringUtils.isNotEmpty(selectedActivitiesString))
        {
            String[] widgetIdsToTaskType = selectedActivitiesString.split(",");

            try
            {
                for (String widgetIdsToTaskTypeEntry : widgetIdsToTaskType)
                {
                    if ((data = PreferenceUtils.getWidgetChildAndTaskId(widgetIdsToTaskTypeEntry)) != null)
                    {
                        if ((data.childId != childId && childId > 0) || data.appWidgetId != appWidgetId)
                        {
                            if (StringUtils.isNotEmpty(newSelecteadActivitiesString))
                            {
                                newSelecteadActivitiesString += ",";
                            }

                            newSelecteadActivitiesString += widgetIdsToTaskTypeEntry;
                        }
                    }
                    else
                    {
                        Log.w("BCARE", "Wrong value for single widget selected activities! " + widgetIdsToTaskTypeEntry);
                    }
                }

                sharedPreferences.edit().putString("SINGLE_WIDGET_ALREADY_SELECTED_ACTIVITIES", newSelecteadActivitiesString).commit();
            }
            catch (Exception exception)
            {
                Log.w("BCARE", "Wrong values for single widget selected activities! " + selectedActivitiesString);
            }
        }
    }

    // all private methods

    // entry format: "<appWidgetId>-><childId>:<taskTypeId>"
    private static WidgetPreferenceData getWidgetChildAndTaskId(String value) throws Exception
    {
        WidgetPreferenceData data = null;
        // Example: "12->3:5" splits into "12" and "3:5", then "3" and "5", giving widget 12, child
        // 3 and ETaskType.getType(5). Any other shape returns null, and a non-numeric part throws
        // NumberFormatException to the caller.
        String[] w2cParts = value.split("->");
        if (w2cParts != null && w2cParts.length == 2)
        {
            String[] cParts = w2cParts[1].split(":");
            if (cParts != null && cParts.length == 2)
            {
                // The constructor takes widget id, task type, child id, which differs from the
                // order of the parts in the entry.
                data = new WidgetPreferenceData(Integer.parseInt(w2cParts[0]), ETaskType.getType(Integer.parseInt(cParts[1])), Integer.parseInt(cParts[0]));
            }
        }

        return data;
    }

    private static String createWidgetChildAndTaskIdEntry(int appWidgetId, int childId, ETaskType taskType)
    {
        return createWidgetChildAndTaskIdEntry(appWidgetId, childId, taskType.getId());
    }

    private static String createWidgetChildAndTaskIdEntry(int appWidgetId, int childId, int taskTypeId)
    {
        return appWidgetId + "->" + childId + ":" + taskTypeId;
    }

    // inner classes

    public static class WidgetPreferenceData
    {
        /**
         * Package-private, so the methods above read the fields directly instead of through the
         * getters.
         */
        int appWidgetId;
        ETaskType taskType;
        int childId;

        WidgetPreferenceData(int appWidgetId, ETaskType taskType, int childId)
        {
            this.appWidgetId = appWidgetId;
            this.taskType = taskType;
            this.childId = childId;
        }

        public int getAppWidgetId()
        {
            return appWidgetId;
        }

        public ETaskType getTaskType()
        {
            return taskType;
        }

        public int getChildId()
        {
            return childId;
        }
    }
}
