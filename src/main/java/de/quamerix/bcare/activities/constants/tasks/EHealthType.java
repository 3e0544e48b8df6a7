/*
 * Names the two health categories, SLEEP (1) and MEDICINE (2), each with a label resource, and
 * looks up constants by id.
 */
package de.quamerix.bcare.activities.constants.tasks;

import android.util.SparseArray;

import de.quamerix.bcare.base.R;

public enum EHealthType
{
    SLEEP(1, R.string.text_sleep),
    MEDICINE(2, R.string.text_medicine);
    
    private static SparseArray<EHealthType> types = new SparseArray<>();
    
    private int id;
    private int resourceId;
    
    private EHealthType(int id, int resourceId)
    {
        this.id = id;
        this.resourceId = resourceId;
    }
    
    /**
     * Maps each id to its constant so getType can find it in the SparseArray; the loop rejects a
     * second constant with the same id.
     */
    static
    {
        final EHealthType[] TYPES = values();
        
        for (EHealthType type : TYPES)
        {
            if (types.get(type.id) != null)
            {
                throw new IllegalArgumentException("Id for EHealthType already set for " + type + "!");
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
     * Any id other than 1 or 2 returns null.
     */
    public static EHealthType getType(int id)
    {
        return types.get(id);
    }
}
