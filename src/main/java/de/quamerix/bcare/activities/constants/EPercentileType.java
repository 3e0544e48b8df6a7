/*
 * Distinguishes weight and height percentiles by the integer ids 1 and 2, with a static
 * id-to-constant SparseArray for reverse lookup. A duplicate id fails class initialization.
 */
package de.quamerix.bcare.activities.constants;

import android.util.SparseArray;

public enum EPercentileType
{
    WEIGHT(1), HEIGHT(2);

    private static SparseArray<EPercentileType> types = new SparseArray<EPercentileType>();

    private int id;

    static
    {
        EPercentileType[] items = EPercentileType.values();

        for (EPercentileType item : items)
        {
            if (EPercentileType.types.get(item.id) != null)
            {
                throw new IllegalArgumentException("Id for EPercentileType already set for " + item + "!");
            }
            EPercentileType.types.put(item.id, item);
        }
    }

    EPercentileType(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    /**
     * Returns null for ids without a constant, so a caller reading a stored id has to handle that
     * case.
     */
    public static EPercentileType getType(int id)
    {
        return EPercentileType.types.get(id);
    }
}
