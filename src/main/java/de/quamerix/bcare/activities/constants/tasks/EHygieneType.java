/*
 * Lists hygiene actions with an id, a label resource and an image resource; getType resolves a
 * stored id to its constant and getImageResourceId supplies the picture for each.
 */
package de.quamerix.bcare.activities.constants.tasks;

import android.util.SparseArray;

import de.quamerix.bcare.base.R;

public enum EHygieneType
{
    /**
     * POTTY and BRUSH_TEETH share the plain ic_hygiene drawable, while DIAPER and BATH point to
     * their own selector drawables.
     */
    DIAPER(1, R.string.text_hygiene_change_diapers, R.drawable.selector_activity_hygiene_change_diaper_button),
    POTTY(2, R.string.text_hygiene_potty, R.drawable.ic_hygiene),
    BRUSH_TEETH(3, R.string.text_hygiene_brush_teeth, R.drawable.ic_hygiene),
    BATH(4, R.string.text_hygiene_bath, R.drawable.selector_activity_hygiene_bath_button);
    
    private static SparseArray<EHygieneType> types = new SparseArray<>();
    
    /**
     * Runs once after all constants exist; on a duplicate id it throws, so every id in the list
     * above must differ.
     */
    static 
    {
        for (EHygieneType type : values())
        {
            if (types.get(type.id) != null)
            {
                throw new IllegalArgumentException("Id for EEatType already set for " + type + "!");
            }
            
            types.put(type.id, type);
        }
    }
    
    private int id;
    private int resourceId;
    private int imageResourceId;
    
    private EHygieneType(int id, int resourceId, int imageResourceId)
    {
        this.id = id;
        this.resourceId = resourceId;
        this.imageResourceId = imageResourceId;
    }

    
    public int getId()
    {
        return this.id;
    }
    
    public int getResourceId()
    {
        return this.resourceId;
    }
    
    public int getImageResourceId()
    {
        return this.imageResourceId;
    }
    
    public static EHygieneType getType(int id)
    {
        return types.get(id);
    }
}
