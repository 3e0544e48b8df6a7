/*
 * Enumerates medicine forms with stable ids and label resources, and picks the unit label for an
 * amount per form: a piece count or a volume unit obtained from GuiViewUtils. getType maps a
 * stored id back, getUnitResourceId chooses the resource, and getUnitName turns it into text
 * through the given Context.
 */
package de.quamerix.bcare.activities.constants.tasks;

import android.content.Context;
import android.util.SparseArray;

import de.quamerix.bcare.base.R;
import de.quamerix.bcare.utils.GuiViewUtils;

public enum EMedicineType
{
    PILLS(1, R.string.text_medicine_type_pills),
    ORAL_SUSPENSION(2, R.string.text_medicine_type_oral_suspension),
    UNCTION(3, R.string.text_medicine_type_unction),
    DROPS(4, R.string.text_medicine_type_drops),
    SUPPOSITORY(5, R.string.text_medicine_type_suppository),
    INJECTION(6, R.string.text_medicine_type_injection),
    /**
     * OTHERS uses id 20, leaving 7 to 19 free, so getType(7) returns null while getType(20)
     * returns OTHERS.
     */
    OTHERS(20, R.string.text_medicine_type_others);
    
    private static SparseArray<EMedicineType> types = new SparseArray<>();
    
    private int id;
    private int resourceId;
    
    private EMedicineType(int id, int resourceId)
    {
        this.id = id;
        this.resourceId = resourceId;
    }
    
    static
    {
        final EMedicineType[] TYPES = values();
        
        for (EMedicineType type : TYPES)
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
    
    public int getResourceId()
    {
        return this.resourceId;
    }
    
    /**
     * Needs a non-null Context to resolve the string and, for the volume forms, to let
     * getUnitResourceId pick the unit.
     */
    public String getUnitName(Context ctx)
    {
        return ctx.getString(getUnitResourceId(ctx));
    }
    
    /**
     * The context is read only for ORAL_SUSPENSION and UNCTION; OTHERS has no case and falls
     * through to the final return, so it gets statistic_text_amount_pieces.
     */
    public int getUnitResourceId(Context context)
    {
        switch (this)
        {
            case PILLS:
                return R.string.statistic_text_amount_pieces;
            case ORAL_SUSPENSION:
                return GuiViewUtils.getVolumeUnitResourceIdForMl(context);
            case UNCTION:
                return GuiViewUtils.getVolumeUnitResourceIdForMl(context);
            case DROPS:
                return R.string.statistic_text_amount_pieces;
            case SUPPOSITORY:
                return R.string.statistic_text_amount_pieces;
            case INJECTION:
                return R.string.statistic_text_amount_pieces;
        }
        
        return R.string.statistic_text_amount_pieces;
    }
    
    public static EMedicineType getType(int id)
    {
        return types.get(id);
    }
}
