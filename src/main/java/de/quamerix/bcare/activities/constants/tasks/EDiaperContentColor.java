/*
 * Lists diaper content colors as ids 1 to 6 with no label resource, only the id that getId and
 * getType use to convert between constant and number.
 */
package de.quamerix.bcare.activities.constants.tasks;

import android.util.SparseArray;

public enum EDiaperContentColor
{
    DARK_BROWN(1),
    BROWN(2),
    DARK_GREEN(3),
    GREEN(4),
    YELLOW(5),
    LIGHT_YELLOW(6);
    
    private static SparseArray<EDiaperContentColor> types = new SparseArray<>();
    
    private int id;
    
    private EDiaperContentColor(int id)
    {
        this.id = id;
    }
    
    /**
     * Ids must stay unique: a duplicate throws during class initialization, so the first use of
     * the enum fails instead of silently overwriting an entry.
     */
    static
    {
        final EDiaperContentColor[] TYPES = values();
        
        for (EDiaperContentColor type : TYPES)
        {
            if (types.get(type.id) != null)
            {
                throw new IllegalArgumentException("Id for EDiaperContentColor already set for " + type + "!");
            }
            
            types.put(type.id, type);
        }
    }

    public int getId()
    {
        return this.id;
    }
    
    public static EDiaperContentColor getType(int id)
    {
        return types.get(id);
    }
}
