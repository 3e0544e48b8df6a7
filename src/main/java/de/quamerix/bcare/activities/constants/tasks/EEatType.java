/*
 * Describes feeding kinds, each carrying an id, a label string resource and a drawable resource
 * for its button image; getType turns a stored id into the constant.
 */
package de.quamerix.bcare.activities.constants.tasks;

import android.util.SparseArray;

import de.quamerix.bcare.base.R;

public enum EEatType
{
	RIGHT_BREAST(1, R.string.text_eat_type_right_breast, R.drawable.selector_activity_eat_right_breast_button),
	LEFT_BREAST(2, R.string.text_eat_type_left_breast, R.drawable.selector_activity_eat_left_breast_button),
	BOTTLE(3, R.string.text_eat_type_bottle, R.drawable.selector_activity_eat_bottle_button),
	COMPLEMENTARY_FOOD(4, R.string.text_eat_type_complementary_food, R.drawable.selector_activity_eat_food_button);
	
	private static SparseArray<EEatType> types = new SparseArray<>();
	
	/**
	 * Although written before the instance fields, this block still runs after all four constants
	 * are built, because enum constants are the first static fields initialized, and types is
	 * declared just above it.
	 */
	static 
	{
		for (EEatType type : values())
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
    
    private EEatType(int id, int resourceId, int imageResourceId)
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
	
    /**
     * getType(3) yields BOTTLE; an unknown id yields null.
     */
    public static EEatType getType(int id)
    {
    	return types.get(id);
    }
}
