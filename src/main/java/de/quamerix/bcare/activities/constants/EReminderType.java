/*
 * Distinguishes task reminders and checkup reminders by the integer ids 1 and 2, and maps ids back
 * to constants through a SparseArray filled in the static block. A duplicate id fails class
 * initialization.
 */
package de.quamerix.bcare.activities.constants;

import android.util.SparseArray;

public enum EReminderType
{
    TASK_REMINDER(1), CHECKUP_REMINDER(2);

    private static SparseArray<EReminderType> types = new SparseArray<EReminderType>();

    private int id;

    static
    {
        EReminderType[] items = EReminderType.values();

        for (EReminderType item : items)
        {
            if (EReminderType.types.get(item.id) != null)
            {
                throw new IllegalArgumentException("Id for EReminderType already set for " + item + "!");
            }
            EReminderType.types.put(item.id, item);
        }
    }

    EReminderType(int typeId)
    {
        id = typeId;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Returns null for any id other than 1 or 2.
     */
    public static EReminderType getType(int id)
    {
        return EReminderType.types.get(id);
    }
}
