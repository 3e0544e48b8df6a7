/*
 * Ranks diaper amounts from LITTLE (1) to VERY_MUCH (4), each paired with a label resource, and
 * resolves a stored id back to its constant.
 */
package de.quamerix.bcare.activities.constants.tasks;

import android.util.SparseArray;

import de.quamerix.bcare.base.R;

public enum EDiaperAmount
{
    LITTLE(1, R.string.text_diaper_amount_little),
    NORMAL(2, R.string.text_diaper_amount_normal),
    MUCH(3, R.string.text_diaper_amount_much),
    VERY_MUCH(4, R.string.text_diaper_amount_very_much);
    
    private static SparseArray<EDiaperAmount> types = new SparseArray<>();
    
    private int id;
    private int resourceId;
    
    private EDiaperAmount(int id, int resourceId)
    {
        this.id = id;
        this.resourceId = resourceId;
    }
    
    static
    {
        final EDiaperAmount[] TYPES = values();
        
        for (EDiaperAmount type : TYPES)
        {
            if (types.get(type.id) != null)
            {
                throw new IllegalArgumentException("Id for EDiaperAmount already set for " + type + "!");
            }
            
            types.put(type.id, type);
        }
    }

    public int getId()
    {
        return this.id;
    }
    
    public int getResourceId()
    {
        return this.resourceId;
    }
    
    /**
     * Returns null for an id with no entry, e.g. getType(0) or getType(5), since SparseArray.get
     * yields null for a missing key; callers must handle that.
     */
    public static EDiaperAmount getType(int id)
    {
        return types.get(id);
    }
}
