/*
 * Enumerates bottle contents, each with a fixed numeric id and a string resource for its label,
 * and maps stored ids back to constants through getType.
 */
package de.quamerix.bcare.activities.constants.tasks;

import android.util.SparseArray;

import de.quamerix.bcare.base.R;

public enum EBottleFoodType
{
    MOTHERS_MILK(1, R.string.text_content_type_mother_milk),
    PRE_MILK(2, R.string.text_content_type_pre_milk),
    FIRST_MILK(3, R.string.text_content_type_first_milk),
    SECOND_MILK(4, R.string.text_content_type_second_milk);
    
    private static SparseArray<EBottleFoodType> types = new SparseArray<>();
    
    private int id;
    private int resourceId;
    
    private EBottleFoodType(int id, int resourceId)
    {
        this.id = id;
        this.resourceId = resourceId;
    }
    
    /**
     * Fills the id lookup once at class load; enum constructors may not touch non-constant static
     * fields, so the map cannot be filled there. A repeated id aborts initialization of the whole
     * enum.
     */
    static
    {
        final EBottleFoodType[] TYPES = values();
        
        for (EBottleFoodType type : TYPES)
        {
            if (types.get(type.id) != null)
            {
                throw new IllegalArgumentException("Id for EBottleFoodType already set for " + type + "!");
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
    
    public static EBottleFoodType getType(int id)
    {
        return types.get(id);
    }
}
