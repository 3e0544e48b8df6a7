/*
 * Maps the two checkup kinds to stable integer ids and back. The static block fills an
 * id-to-constant SparseArray and fails class initialization with an IllegalArgumentException if
 * two constants share an id.
 */
package de.quamerix.bcare.activities.constants;

import android.util.SparseArray;

public enum ECheckupType
{
    CHECKUP(1),
    IMMUNISATION(2);

    private static SparseArray<ECheckupType> types = new SparseArray<ECheckupType>();

    private int id;

    /**
     * Registration happens here because enum constructors cannot read static fields, and all
     * constants already exist when this block runs.
     */
    static
    {
        ECheckupType[] items = ECheckupType.values();

        for (ECheckupType item : items)
        {
            if (ECheckupType.types.get(item.id) != null)
            {
                throw new IllegalArgumentException("Id for ECheckupType already set for " + item + "!");
            }
            ECheckupType.types.put(item.id, item);
        }
    }

    ECheckupType(int typeId)
    {
        id = typeId;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Returns null for an id with no constant, for example 3.
     */
    public static ECheckupType getType(int id)
    {
        return ECheckupType.types.get(id);
    }
}
