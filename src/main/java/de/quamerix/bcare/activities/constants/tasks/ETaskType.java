/*
 * Defines the five top-level task categories with contiguous ids 1 to 5 and label resources,
 * serving as the categories ETaskActivityType constants point to; getType resolves an id.
 */
package de.quamerix.bcare.activities.constants.tasks;

import android.util.SparseArray;

import de.quamerix.bcare.base.R;

public enum ETaskType
{
    EAT(1, R.string.text_task_eat),
    EXPRESS_BREAST_MILK(2, R.string.text_task_express_breast_milk),
    HYGIENE(3, R.string.text_task_hygiene),
    HEALTH(4, R.string.text_task_health),
    PLAY(5, R.string.text_task_play);
    
    private static SparseArray<ETaskType> types = new SparseArray<>();
    
    private int id;
    private int resourceId;
    
    private ETaskType(int id, int resourceId)
    {
        this.id = id;
        this.resourceId = resourceId;
    }
    
    /**
     * Builds the id-to-constant SparseArray during class initialization, which finishes before
     * other classes can call getType, so lookups always see the full map.
     */
    static
    {
        final ETaskType[] TYPES = values();
        
        for (ETaskType type : TYPES)
        {
            if (types.get(type.id) != null)
            {
                throw new IllegalArgumentException("Id for ETaskType already set for " + type + "!");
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
    
    public static ETaskType getType(int id)
    {
        return types.get(id);
    }
}
