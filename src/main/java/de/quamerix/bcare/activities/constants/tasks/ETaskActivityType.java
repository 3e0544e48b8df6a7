/*
 * Ties each concrete activity to its ETaskType category, a stable id and a label resource, so one
 * category such as EAT groups breast feeding, bottle and complementary food; getType resolves
 * stored ids.
 */
package de.quamerix.bcare.activities.constants.tasks;

import android.util.SparseArray;

import de.quamerix.bcare.base.R;

public enum ETaskActivityType
{
    /**
     * Referencing ETaskType constants here means loading this enum first initializes ETaskType.
     */
    BREAST_FEEDING(1, ETaskType.EAT, R.string.text_breast_feeding),
    BOTTLE(2, ETaskType.EAT, R.string.text_eat_type_bottle),
    COMPLEMENTARY_FOOD(3, ETaskType.EAT, R.string.text_eat_type_complementary_food),
    EXPRESS(4, ETaskType.EXPRESS_BREAST_MILK, R.string.text_express),
    DIAPER(5, ETaskType.HYGIENE, R.string.text_hygiene_change_diapers),
    /**
     * Ids jump from 5 to 8, so getType(6) and getType(7) return null.
     */
    BATH(8, ETaskType.HYGIENE, R.string.text_hygiene_bath),
    PLAY(9, ETaskType.PLAY, R.string.text_task_play),
    SLEEP(10, ETaskType.HEALTH, R.string.text_sleep),
    MEDICINE(11, ETaskType.HEALTH, R.string.text_medicine);
    
    private static SparseArray<ETaskActivityType> types = new SparseArray<>();
    
    private int id;
    private ETaskType type;
    private int resourceId;
    
    private ETaskActivityType(int id, ETaskType type, int resourceId)
    {
        this.id = id;
        this.type = type;
        this.resourceId = resourceId;
    }
    
    /**
     * Registers every constant by id; a duplicate aborts loading of the enum.
     */
    static 
    {
        final ETaskActivityType[] TYPES = values();
        
        for (ETaskActivityType type : TYPES)
        {
            if (types.get(type.id) != null)
            {
                throw new IllegalArgumentException("Id for EEatType already set for " + type + "!");
            }
            
            types.put(type.id, type);
        }
    }
    
    public int getId()
    {
        return this.id;
    }
    
    /**
     * Returns the category passed to the constructor, e.g. SLEEP and MEDICINE both give HEALTH.
     */
    public ETaskType getTaskType()
    {
        return this.type;
    }
    
    public int getResourceId()
    {
        return this.resourceId;
    }
    
    public static ETaskActivityType getType(int id)
    {
        return types.get(id);
    }
}
